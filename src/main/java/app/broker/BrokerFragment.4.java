package app.broker;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.SearchableSpinner.SearchableSpinner;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import org.json.JSONException;
import org.json.JSONObject;

import toast.ToastHelper;
import app.api.ApiRequestBuilder;
import api.ApiClient;
import app.api.ApiService;
import dialog.AlertDialogBuilder;
import network.ApiCall;
import network.ApiCallback;
import network.ApiResponse;

/**
 * Fragment holding the broker list and its filters. It is the refresh listener, and its city and
 * contact-type lists are shared with the edit dialog.
 */
public class BrokerFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    View rootView;

    ProgressBar progressBar;
    LinearLayout contentLayout;
    TextView emptyText;
    SwipeRefreshLayout swipeRefresh;
    Button addButton;

    FloatingActionButton addFab;

    private BrokerAdapter adapter;

    AddBrokerDialog addBrokerDialog;

    BrokerFilterDialog filterDialog;

    ProgressDialog progressDialog;

    List<Broker> brokers = new ArrayList<>();
    String searchText = null, contactFilter = null, businessFilter = null;
    /**
     * 0 means no city selected; the edit dialog reads and writes this field.
     */
    int selectedCityId = 0;
    int lastPosition = 0;
    /**
     * cityIds and cityNames are kept parallel by index, as are contactTypeValues and
     * contactTypeNames. The dialog treats position 0 in each as no choice.
     */
    ArrayList<Integer> cityIds = new ArrayList<>();
    ArrayList<String> cityNames = new ArrayList<>();
    ArrayList<String> contactTypeValues = new ArrayList<>();
    ArrayList<String> contactTypeNames = new ArrayList<>();

    Activity activity = null;

    // Dialog for editing a broker's contact details and status.
    private class BrokerInfoDialog extends Dialog {

        MaterialEditText businessNameEdit, contactNameEdit, mobileNumberEdit;
        Spinner statusSpinner, contactTypeSpinner;
        int statusId;
        String contactType;
        SearchableSpinner citySpinner;
        TextView cityError, contactTypeError;

        Button submitButton;
        Context context;
        boolean isActive = false;

        public BrokerInfoDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.edit_broker_detail);

            String contactName = AppUtil.prefs.getContactName();
            String businessName = AppUtil.prefs.getBusinessName();
            String mobileNumber = AppUtil.prefs.getMobileNumber();
            // The contact name, business name and mobile number are captured in locals before this
            // call and only written into the edit fields further down.
            AppUtil.prefs.clearDraft();
            contactType = AppUtil.prefs.getContactTypeId();
            // This writes the fragment's selectedCityId, not a dialog field. The city listener
            // below updates the same field and the request sends it, so the value outlives the
            // dialog.
            selectedCityId = AppUtil.prefs.getCityId();
            statusId = AppUtil.prefs.getBrokerId();
            boolean active = AppUtil.prefs.getStatus();

            progressBar = findViewById(R.id.progres_bars);

            businessNameEdit = findViewById(R.id.business_name_edit);
            contactNameEdit = findViewById(R.id.contact_name_edit);
            mobileNumberEdit = findViewById(R.id.mobile_number_edit);

            cityError = findViewById(R.id.cityIdError);
            contactTypeError = findViewById(R.id.contactTypeError);

            citySpinner = findViewById(R.id.city_edit);
            citySpinner.setTitle("Select City");
            citySpinner.setPositiveButton("Select");

            businessNameEdit.setOnFocusChangeListener((view, hasFocus) -> validateBusinessName(view, hasFocus));
            contactNameEdit.setOnFocusChangeListener((view, hasFocus) -> validateContactName(view, hasFocus));

            // The adapters use the fragment's activity field, so it must be assigned before the
            // dialog is shown. The progress dialog and alerts use it as well.
            ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, cityNames);
            cityAdapter.setDropDownViewResource(R.layout.custom_spinner);
            citySpinner.setAdapter(cityAdapter);
            // cityIds and cityNames are parallel, so spinner position i stands for cityIds.get(i).
            // Position 0 counts as no city, which is why a stored id of 0 skips preselection.
            if (selectedCityId != 0) {
                citySpinner.setSelection(cityIds.indexOf(selectedCityId));
            }
            citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                    // Picking position 0 leaves selectedCityId at its previous value; validateForm
                    // still rejects position 0 on submit.
                    if (index > 0) {
                        cityError.setVisibility(View.GONE);
                        selectedCityId = cityIds.get(index);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            contactTypeSpinner = findViewById(R.id.contact_type_spinner);
            ArrayAdapter<String> contactTypeAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, contactTypeNames);
            contactTypeSpinner.setAdapter(contactTypeAdapter);
            // contactTypeValues and contactTypeNames are parallel lists. The spinner shows the
            // names and the listener stores the value at the same position.
            contactTypeSpinner.setSelection(contactTypeValues.indexOf(contactType));

            statusSpinner = findViewById(R.id.status_spinner);
            // Position 0 means active and 1 inactive, matching the listener below. That listener
            // is the only place isActive changes from its initial false.
            if (active) {
                statusSpinner.setSelection(0);
            } else {
                statusSpinner.setSelection(1);
            }
            statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int index, long arg3) {
                    if (index == 0) {
                        isActive = true;
                    } else if (index == 1) {
                        isActive = false;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            contactTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int index, long arg3) {
                    // Position 0 is stored too, but validateForm refuses to submit while the
                    // spinner is on position 0.
                    contactType = contactTypeValues.get(index);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            submitButton = findViewById(R.id.buttonSubmit);
            contactNameEdit.setText(contactName);
            // Prefilled text gets the cursor at its end, and business name takes focus first.
            contactNameEdit.setSelection(contactNameEdit.getText().length());
            mobileNumberEdit.setText(mobileNumber);
            mobileNumberEdit.setSelection(mobileNumberEdit.getText().length());
            businessNameEdit.setText(businessName);
            businessNameEdit.setSelection(businessNameEdit.getText().length());
            businessNameEdit.requestFocus();

            submitButton.setOnClickListener(view -> onSubmitClicked(view));
        }

        private void validateBusinessName(View view, boolean hasFocus) {
            // The check runs only when focus leaves the field, not on every keystroke.
            if (!hasFocus) {
                if (TextUtils.isEmpty(businessNameEdit.getText().toString().trim())) {
                    businessNameEdit.setError(getString(R.string.provide_business_name));
                    businessNameEdit.setErrorColor(Color.parseColor("#CC0000"));
                } else if (!businessNameEdit.getText().toString().matches("^[a-zA-Z0-9 ]{2,20}$")) {
                    businessNameEdit.setError(getString(R.string.business_name_alphabet));
                    businessNameEdit.setErrorColor(Color.parseColor("#CC0000"));
                }
            }
        }

        private void validateContactName(View view, boolean hasFocus) {
            if (!hasFocus) {
                if (TextUtils.isEmpty(Objects.requireNonNull(contactNameEdit.getText()).toString().trim())) {
                    contactNameEdit.setError(getString(R.string.provide_contact_name));
                    contactNameEdit.setErrorColor(Color.parseColor("#CC0000"));
                } else if (!contactNameEdit.getText().toString().matches("^[a-zA-Z'.\\s]{2,20}")) {
                    contactNameEdit.setError(getString(R.string.contact_name_alphabet));
                    contactNameEdit.setErrorColor(Color.parseColor("#CC0000"));
                }
            }
        }

        private void onSubmitClicked(View view) {
            validateForm();
        }

        /**
         * Every check runs, so all field errors show at once. Each failing check overwrites
         * viewToFocus, so the last failing field in this order gets focus: contact type, business
         * name, contact name, city, mobile number. For example, a bad business name plus an empty
         * mobile number focuses the mobile field.
         */
        private void validateForm() {
            boolean error = false;
            View viewToFocus = null;

            if (contactTypeSpinner.getSelectedItemPosition() == 0) {
                error = true;
                // getSelectedView is the row currently shown for position 0, so the error text is
                // written over the visible placeholder rather than into a separate field.
                TextView errorText = (TextView) contactTypeSpinner.getSelectedView();
                errorText.setError("");
                errorText.setTextColor(Color.RED);
                errorText.setText(R.string.provide_contact_type);
                viewToFocus = contactTypeSpinner;
            }

            if (TextUtils.isEmpty(businessNameEdit.getText().toString().trim())) {
                error = true;
                businessNameEdit.setError(getString(R.string.provide_business_name));
                businessNameEdit.setErrorColor(Color.parseColor("#CC0000"));
                viewToFocus = businessNameEdit;
            } else if (!businessNameEdit.getText().toString().matches("^[a-zA-Z0-9 ]{2,20}$")) {
                error = true;
                businessNameEdit.setError(getString(R.string.business_name_alphabet));
                businessNameEdit.setErrorColor(Color.parseColor("#CC0000"));
                viewToFocus = businessNameEdit;
            }

            if (TextUtils.isEmpty(Objects.requireNonNull(contactNameEdit.getText()).toString().trim())) {
                error = true;
                contactNameEdit.setError(getString(R.string.provide_contact_name));
                contactNameEdit.setErrorColor(Color.parseColor("#CC0000"));
                viewToFocus = contactNameEdit;
            } else if (!contactNameEdit.getText().toString().matches("^[a-zA-Z'.\\s]{2,20}")) {
                error = true;
                contactNameEdit.setError(getString(R.string.contact_name_alphabet));
                contactNameEdit.setErrorColor(Color.parseColor("#CC0000"));
                viewToFocus = contactNameEdit;
            }

            if (citySpinner.getSelectedItemPosition() == 0) {
                cityError.setVisibility(View.VISIBLE);
                error = true;
                cityError.setText(getText(R.string.provide_source_city));
                cityError.setTextColor(Color.parseColor("#CC0000"));
                viewToFocus = citySpinner;
            } else {
                cityError.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(Objects.requireNonNull(mobileNumberEdit.getText()).toString().trim())) {
                error = true;
                mobileNumberEdit.setError(getString(R.string.provide_mobile_no));
                viewToFocus = mobileNumberEdit;
            } else if (!mobileNumberEdit.getText().toString().matches("^[6-9][0-9]{9}")) {
                error = true;
                mobileNumberEdit.setError(getString(R.string.mobile_no_characters));
                viewToFocus = mobileNumberEdit;
            }

            // viewToFocus is non-null here whenever error is true, because each branch that sets
            // error also sets viewToFocus.
            if (error) {
                viewToFocus.requestFocus();
            } else {
                saveBrokerDetail();
            }
        }

        private void saveBrokerDetail() {
            // progressDialog is a fragment field, created once and reused by every save and retry.
            // setCancelable(false) keeps the user from dismissing it while the request is pending.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            // Showing a dialog on a finishing activity can fail with a window token error, so it
            // is skipped then. The callbacks check isShowing before dismissing.
            if (!requireActivity().isFinishing())
                progressDialog.show();

            String loginId = AppUtil.prefs.getLoginId();
            String token = AppUtil.prefs.getLastLoginTime();

            String businessName = Objects.requireNonNull(businessNameEdit.getText()).toString().trim();

            String contactName = Objects.requireNonNull(contactNameEdit.getText()).toString().trim();

            String MobileNumber = Objects.requireNonNull(mobileNumberEdit.getText()).toString().trim();

            ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
            // statusId from prefs and isActive from the status spinner are sent as separate
            // values; the spinner never changes statusId.
            JsonObject json = requestBuilder.buildBrokerRegistrationRequest(loginId, token, String.valueOf(statusId),
                    businessName, contactName, MobileNumber, contactType, selectedCityId, isActive);

            ApiService apiService = ApiClient.getInstance().create(ApiService.class);
            ApiCall<JsonObject> apiCall = apiService.request(ConfigForAPIURL.addBrokerDetails, json);
            apiCall.enqueue(new ApiCallback<JsonObject>() {
                @Override
                public void onFailure(ApiCall<JsonObject> call, Throwable t) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // SocketTimeoutException is an IOException, so this branch has to stay ahead
                    // of the IOException branch below. Otherwise timeouts would get the generic
                    // internet-connection title.
                    if (t instanceof SocketTimeoutException) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitle("Connection Timeout");
                        alert.setMessage(getString(R.string.error_msg));
                        alert.setPositiveButton(getString(R.string.ok));
                        alert.setNegativeButton(getString(R.string.cancel));
                        alert.showCancelButton(true);
                        // In every alert here the positive button, labelled with R.string.ok,
                        // calls finishAffinity. That closes this activity together with those
                        // below it in the task. The negative button, labelled with
                        // R.string.cancel, resends the same form by calling saveBrokerDetail
                        // again.
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder builder) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder builder) {
                                saveBrokerDetail();
                                alert.closeAlert();
                            }
                        });
                        alert.show();
                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitle("Check your internet connection");
                        alert.setMessage(getString(R.string.error_msg));
                        alert.setPositiveButton(getString(R.string.ok));
                        alert.setNegativeButton(getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder builder) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder builder) {
                                saveBrokerDetail();
                                alert.closeAlert();
                            }
                        });
                        alert.show();
                    } else if (t instanceof IOException) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitle("Check your internet connection");
                        alert.setMessage(getString(R.string.error_msg));
                        alert.setPositiveButton(getString(R.string.ok));
                        alert.setNegativeButton(getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder builder) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder builder) {
                                saveBrokerDetail();
                                alert.closeAlert();
                            }
                        });
                        alert.show();
                    } else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitle("Network Error : " + t.getLocalizedMessage());
                        alert.setMessage(getString(R.string.error_msg));
                        alert.setPositiveButton(getString(R.string.ok));
                        alert.setNegativeButton(getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder builder) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder builder) {
                                saveBrokerDetail();
                                alert.closeAlert();
                            }
                        });
                        alert.show();
                    }
                }

                @Override
                public void onResponse(ApiCall<JsonObject> call, ApiResponse<JsonObject> response) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    JsonObject jsonObject = response.body();
                    int code = response.code();
                    // Only a 200 response is decrypted and parsed. Any other code shows an alert
                    // titled with the message and code, e.g. "Internal Server Error - 500", with
                    // the same exit and retry buttons.
                    if (code == 200) {
                        try {
                            ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
                            JSONObject jsonRootObject = requestBuilder.decryptResponse(jsonObject);
                            // The response flags nest. IsValid false shows Message as a long
                            // toast. IsAuthorisedUser false logs out and closes the task. IsSaved
                            // true reloads the list and closes this dialog, while IsSaved false
                            // only shows Message and leaves the form open. A missing key makes
                            // getBoolean throw JSONException, which is only printed, so the dialog
                            // then stays open with no message.
                            if (jsonRootObject.getBoolean("IsValid")) {
                                if (jsonRootObject.getBoolean("IsAuthorisedUser")) {
                                    String message = jsonRootObject.getString("Message");
                                    if (jsonRootObject.getBoolean("IsSaved")) {
                                        ToastHelper.make(activity, (message), Toast.LENGTH_SHORT).show();
                                        // The list reload runs before dismiss, through the
                                        // fragment's own SwipeRefreshLayout callback.
                                        onRefresh();
                                        dismiss();
                                    } else {
                                        ToastHelper.make(activity, (message), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    AppUtil.logoutUser(activity);
                                    ToastHelper.make(activity, jsonRootObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                ToastHelper.make(activity, jsonRootObject.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitle(response.message() + " - " + response.code());
                        alert.setMessage(getString(R.string.error_msg));
                        alert.setPositiveButton(getString(R.string.ok));
                        alert.setNegativeButton(getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder builder) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder builder) {
                                saveBrokerDetail();
                                alert.closeAlert();
                            }
                        });
                        alert.show();
                    }
                }
            });
        }
    }
}
