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

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;
import toast.ToastHelper;
import dialog.AlertDialogBuilder;

public class BrokerFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener {

    View rootView;
    ProgressBar progressBar;
    TextView emptyText;
    SwipeRefreshLayout swipeRefresh;
    LinearLayout contentLayout;
    FloatingActionButton addFab;
    Button addButton;
    List<Broker> brokers = new ArrayList<>();

    private BrokerAdapter adapter;

    /* ================= STATE ================= */
    String filterType = null;
    String filterValue = null;
    /**
     * City chosen in the add dialog, 0 until one is chosen.
     */
    int selectedCityId = 0;
    int filterCityId = 0;
    /**
     * Parallel lists: cityIds[i] belongs to cityNames[i] and contactTypeValues[i] to
     * contactTypeNames[i]; the dialog treats position 0 as no choice.
     */
    ArrayList<Integer> cityIds = new ArrayList<>();
    ArrayList<String> cityNames = new ArrayList<>();
    ArrayList<String> contactTypeValues = new ArrayList<>();
    ArrayList<String> contactTypeNames = new ArrayList<>();

    Activity activity = null;
    AddBrokerDialog addBrokerDialog;
    BrokerFilterDialog filterDialog;
    ProgressDialog progressDialog;

    /* ================= ADD BROKER DIALOG ================= */
    private class AddBrokerDialog extends Dialog {

        Context context;

        MaterialEditText businessName, contactName, mobileNumber;
        SearchableSpinner city;
        Spinner contactDesignation, status;
        TextView cityError, contactTypeError;
        Button submitButton;

        boolean isActive = false;
        String contactType;

        /**
         * Form dialog for adding a broker. It reads the fragment's lists and writes fragment state
         * (progressBar, selectedCityId, progressDialog), so it works only as an inner class of an
         * attached fragment.
         */
        public AddBrokerDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must come before setContentView; the platform rejects window features requested
            // after content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.add_broker_detail_layout);
            // This assigns the fragment's progressBar field, so once the dialog is created that
            // field refers to the bar inside the dialog layout.
            progressBar = findViewById(R.id.progress_bars);
            businessName = findViewById(R.id.business_name);
            contactName = findViewById(R.id.contact_name);
            mobileNumber = findViewById(R.id.mobile_number);
            cityError = findViewById(R.id.cityIdError);
            contactTypeError = findViewById(R.id.contactTypeError);
            businessName.setOnFocusChangeListener((View v,
                                                   boolean hasFocus) -> validateBusinessName(v, hasFocus));
            contactName.setOnFocusChangeListener((View v,
                                                  boolean hasFocus) -> validateContactName(v, hasFocus));
            mobileNumber.setOnFocusChangeListener((View v,
                                                   boolean hasFocus) -> validateMobileNumber(v, hasFocus));

            /* Contact Type */
            contactDesignation = findViewById(R.id.contactDesignationEdit);
            // Built with the fragment's activity and the shared contactTypeNames list, so activity
            // must be set and the list filled before the dialog is created.
            ArrayAdapter<String> designationAdapter =
                    new ArrayAdapter<>(activity, R.layout.custom_spinner, contactTypeNames);
            contactDesignation.setAdapter(designationAdapter);


            status = findViewById(R.id.status);

            submitButton = findViewById(R.id.buttonSubmit);

            status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position 0 sets active and 1 inactive; isActive stays false until the
                    // spinner reports a selection.
                    if (i == 0) {
                        isActive = true;
                    } else if (i == 1) {
                        isActive = false;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            city = findViewById(R.id.city);
            city.setTitle("Select City");
            city.setPositiveButton("Select");
            ArrayAdapter<String> arrayAdapter1 = new ArrayAdapter<>(activity, R.layout.custom_spinner, cityNames);
            arrayAdapter1.setDropDownViewResource(R.layout.custom_spinner);
            city.setAdapter(arrayAdapter1);
            city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Position 0 counts as no choice and is ignored, so selectedCityId keeps its
                    // earlier value; validateForm checks the spinner position, not this id.
                    // cityIds must stay index-aligned with cityNames, which feeds the adapter.
                    if (position > 0) {
                        cityError.setVisibility(View.GONE);
                        selectedCityId = cityIds.get(position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            contactDesignation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Same rule as the city spinner: contactTypeValues must line up with
                    // contactTypeNames by index, and position 0 leaves contactType unchanged.
                    if (position > 0) {
                        contactTypeError.setVisibility(View.GONE);
                        contactType = contactTypeValues.get(position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Clicking only validates; validateForm sends the request when every check passes.
            submitButton.setOnClickListener((View v) -> onSubmitClicked(v));
        }

        /* ================= VALIDATION ================= */
        private void onSubmitClicked(View view) {
            validateForm();
        }

        /**
         * Runs only when the field loses focus. The trimmed name must be 2 to 20 letters, digits
         * or spaces: "Acme 2" passes, "A" and "Acme & Co" fail. Empty and badly formed input get
         * different messages.
         */
        private void validateBusinessName(View view, boolean hasFocus) {
            if (!hasFocus) {
                if (TextUtils.isEmpty(Objects.requireNonNull(businessName.getText()).toString().trim())) {
                    businessName.setError(getString(R.string.provide_business_name));
                    businessName.setErrorColor(Color.parseColor("#CC0000"));
                } else if (!businessName.getText().toString().trim()
                        .matches("^[a-zA-Z0-9 ]{2,20}$")) {
                    businessName.setError(getString(R.string.business_name_alphabet));
                    businessName.setErrorColor(Color.parseColor("#CC0000"));
                }
            }
        }

        /**
         * Runs only when the field loses focus. Allows 2 to 20 letters, apostrophes, dots or
         * whitespace, so "St. Ann's" passes and "Ann2" fails. Here the text is matched untrimmed;
         * validateForm trims first.
         */
        private void validateContactName(View view, boolean hasFocus) {
            if (!hasFocus) {
                if (TextUtils.isEmpty(Objects.requireNonNull(contactName.getText()).toString().trim())) {
                    contactName.setError(getString(R.string.provide_contact_name));
                    contactName.setErrorColor(Color.parseColor("#CC0000"));
                } else if (!contactName.getText().toString()
                        .matches("^[a-zA-Z'.\\s]{2,20}")) {
                    contactName.setError(getString(R.string.contact_name_alphabet));
                    contactName.setErrorColor(Color.parseColor("#CC0000"));
                }
            }
        }

        /**
         * Ten digits with the first from 6 to 9: "9876543210" passes, "5876543210" and "987654321"
         * fail. The pattern sees the untrimmed text, so surrounding spaces fail here even though
         * the submitted value is trimmed.
         */
        private void validateMobileNumber(View view, boolean hasFocus) {
            if (!hasFocus) {
                if (TextUtils.isEmpty(Objects.requireNonNull(mobileNumber.getText()).toString().trim())) {
                    mobileNumber.setError(getString(R.string.provide_mobile_no));
                    mobileNumber.setErrorColor(Color.parseColor("#CC0000"));
                } else if (!mobileNumber.getText().toString()
                        .matches("^[6-9][0-9]{9}")) {
                    mobileNumber.setError(getString(R.string.mobile_no_characters));
                    mobileNumber.setErrorColor(Color.parseColor("#CC0000"));

                }
            }
        }

        /**
         * Every check runs even after one fails, so all errors show together. Each failing check
         * overwrites focusView, so focus lands on the last failing field in this order: contact
         * type, business name, city, contact name, mobile number. The request is sent only when no
         * check fails.
         */
        private void validateForm() {
            boolean cancel = false;
            View focusView = null;


            // Position 0 means no contact type chosen, so a request never goes out while the
            // spinner still shows it.
            if (contactDesignation.getSelectedItemPosition() == 0) {
                contactTypeError.setVisibility(View.VISIBLE);
                contactTypeError.setText(getText(R.string.provide_contact_type));
                contactTypeError.setTextColor(Color.parseColor("#CC0000"));
                focusView = contactDesignation;
                cancel = true;
            }


            if (TextUtils.isEmpty(Objects.requireNonNull(businessName.getText()).toString().trim())) {
                businessName.setError(getString(R.string.provide_business_name));
                businessName.setErrorColor(Color.parseColor("#CC0000"));
                focusView = businessName;
                cancel = true;
            } else if (!businessName.getText().toString().trim()
                    .matches("^[a-zA-Z0-9 ]{2,20}$")) {
                businessName.setError(getString(R.string.business_name_alphabet));
                businessName.setErrorColor(Color.parseColor("#CC0000"));
                focusView = businessName;
                cancel = true;
            }

            // Unlike the contact-type check, a valid city also hides its error here.
            if (city.getSelectedItemPosition() == 0) {
                cityError.setVisibility(View.VISIBLE);
                cityError.setText(getText(R.string.provide_source_city));
                cityError.setTextColor(Color.parseColor("#CC0000"));
                focusView = city;
                cancel = true;
            } else {
                cityError.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(Objects.requireNonNull(contactName.getText()).toString().trim())) {
                contactName.setError(getString(R.string.provide_contact_name));
                contactName.setErrorColor(Color.parseColor("#CC0000"));
                focusView = contactName;
                cancel = true;
            } else if (!contactName.getText().toString().trim()
                    .matches("^[a-zA-Z'.\\s]{2,20}")) {
                contactName.setError(getString(R.string.contact_name_alphabet));
                contactName.setErrorColor(Color.parseColor("#CC0000"));
                focusView = contactName;
                cancel = true;
            }

            if (TextUtils.isEmpty(Objects.requireNonNull(mobileNumber.getText()).toString().trim())) {
                mobileNumber.setError(getString(R.string.provide_mobile_no));
                mobileNumber.setErrorColor(Color.parseColor("#CC0000"));
                focusView = mobileNumber;
                cancel = true;
            } else if (!mobileNumber.getText().toString()
                    .matches("^[6-9][0-9]{9}")) {
                mobileNumber.setError(getString(R.string.mobile_no_characters));
                mobileNumber.setErrorColor(Color.parseColor("#CC0000"));
                focusView = mobileNumber;
                cancel = true;
            }


            if (cancel) {
                // focusView is never null here, because every branch that sets cancel also sets
                // focusView.
                focusView.requestFocus();
            } else {
                submitBroker();
            }
        }

        /* ================= API CALL ================= */
        private void submitBroker() {
            // The progress dialog is a fragment field, created once and reused by retries from the
            // error prompts. It is shown only while the host activity is not finishing, to avoid
            // attaching a window to an activity that is closing; requireActivity throws if the
            // fragment is no longer attached.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            if (!requireActivity().isFinishing()) {
                progressDialog.show();
            }

            String loginId = AppUtil.prefs.getLoginId();
            String authToken = AppUtil.prefs.getLastLoginTime();

            String businessNameStr = Objects.requireNonNull(businessName.getText()).toString().trim();
            String contactNameStr = Objects.requireNonNull(contactName.getText()).toString().trim();
            String mobileNumberStr = Objects.requireNonNull(mobileNumber.getText()).toString().trim();

            ApiRequestBuilder builder = new ApiRequestBuilder();

            // Text values are trimmed; contactType and selectedCityId come from the spinner
            // listeners rather than being read from the spinners at this point.
            JsonObject brokerRequest = builder.buildBrokerRegistrationRequest(loginId, authToken, null,
                    businessNameStr, contactNameStr, mobileNumberStr, contactType, selectedCityId, isActive);

            ApiService apiService = ApiClient.getClient()
                    .create(ApiService.class);

            apiService.postRequest(ConfigForAPIURL.addBrokerDetails, brokerRequest)
                    .enqueue(new Callback<JsonObject>() {

                        @Override
                        public void onResponse(Call<JsonObject> call,
                                               Response<JsonObject> response) {

                            // Dismissed before any branch runs, so no outcome, including the retry
                            // prompts, is left under the progress dialog.
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            JsonObject body = response.body();

                            if (response.code() == 200) {

                                try {
                                    ApiRequestBuilder builder = new ApiRequestBuilder();
                                    JSONObject res = builder.decryptResponse(body);

                                    // The decrypted reply is read as three nested flags. IsValid
                                    // false shows Message. IsAuthorisedUser false logs the user
                                    // out and closes every activity in the task. IsSaved true
                                    // reloads the list and closes this dialog; IsSaved false only
                                    // shows Message, leaving the form open for another try.
                                    if (res.getBoolean("IsValid")) {

                                        if (res.getBoolean("IsAuthorisedUser")) {

                                            String message = res.getString("Message");

                                            if (res.getBoolean("IsSaved")) {

                                                ToastHelper.makeText(activity,
                                                        message,
                                                        Toast.LENGTH_SHORT).show();

                                                // Refresh list
                                                loadBrokers();

                                                dismiss();

                                            } else {

                                                ToastHelper.makeText(activity,
                                                        message,
                                                        Toast.LENGTH_SHORT).show();
                                            }

                                        } else {

                                            // Logout runs before the toast and before
                                            // finishAffinity, which closes every activity in this
                                            // task.
                                            AppUtil.logoutUser(activity);
                                            ToastHelper.makeText(activity,
                                                    res.getString("Message"),
                                                    Toast.LENGTH_SHORT).show();

                                            activity.finishAffinity();
                                        }

                                    } else {

                                        ToastHelper.makeText(activity,
                                                res.getString("Message"),
                                                Toast.LENGTH_LONG).show();
                                    }

                                } catch (JSONException e) {
                                    // A missing key or malformed reply ends here: the progress
                                    // dialog is already gone, nothing is shown and the form stays
                                    // open.
                                    e.printStackTrace();
                                }

                            } else {

                                AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);

                                builder.setTitleText(response.message() + " - "
                                        + response.code());
                                builder.setContentText(getString(R.string.error_msg));
                                builder.setConfirmText(getString(R.string.ok));
                                builder.setCancelText(getString(R.string.cancel));
                                builder.showCancelButton(true);

                                // One callback closes every activity in the task; the other calls
                                // submitBroker again, which re-reads the current field values and
                                // posts a fresh request without running validateForm.
                                builder.setCancelClickListener(alertDialog ->
                                        activity.finishAffinity());

                                builder.setConfirmClickListener(alertDialog -> {
                                    submitBroker();
                                    builder.dismissWithAnimation();
                                });

                                builder.show();
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call,
                                              Throwable t) {

                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            // SocketTimeoutException is itself an IOException, so this test has to
                            // stay ahead of the IOException branch or timeouts would get the
                            // generic internet message.
                            if (t instanceof SocketTimeoutException) {

                                AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);

                                builder.setTitleText("Connection Timeout");
                                builder.setContentText(getString(R.string.error_msg));
                                builder.setConfirmText(getString(R.string.ok));
                                builder.setCancelText(getString(R.string.cancel));
                                builder.showCancelButton(true);

                                builder.setCancelClickListener(alertDialog ->
                                        activity.finishAffinity());

                                builder.setConfirmClickListener(alertDialog -> {
                                    submitBroker();
                                    builder.dismissWithAnimation();
                                });

                                builder.show();

                            } else if (t instanceof com.android.volley.NoConnectionError) {

                                AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);

                                builder.setTitleText("Check your internet connection");
                                builder.setContentText(getString(R.string.error_msg));
                                builder.setConfirmText(getString(R.string.ok));
                                builder.setCancelText(getString(R.string.cancel));
                                builder.showCancelButton(true);

                                builder.setCancelClickListener(alertDialog ->
                                        activity.finishAffinity());

                                builder.setConfirmClickListener(alertDialog -> {
                                    submitBroker();
                                    builder.dismissWithAnimation();
                                });

                                builder.show();

                            } else if (t instanceof IOException) {

                                AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);

                                builder.setTitleText("Check your internet connection");
                                builder.setContentText(getString(R.string.error_msg));
                                builder.setConfirmText(getString(R.string.ok));
                                builder.setCancelText(getString(R.string.cancel));
                                builder.showCancelButton(true);

                                builder.setCancelClickListener(alertDialog ->
                                        activity.finishAffinity());

                                builder.setConfirmClickListener(alertDialog -> {
                                    submitBroker();
                                    builder.dismissWithAnimation();
                                });

                                builder.show();

                            } else if (call.isCanceled()) {

                                // A cancelled call gets no prompt and is only logged. Failures
                                // caught by the earlier branches are reported even if the call was
                                // cancelled.
                                System.out.println("Call was cancelled forcefully");

                            } else {

                                System.out.println("Network Error :: "
                                        + t.getLocalizedMessage());

                                AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);

                                builder.setTitleText("Network Error : "
                                        + t.getLocalizedMessage());
                                builder.setContentText(getString(R.string.error_msg));
                                builder.setConfirmText(getString(R.string.ok));
                                builder.setCancelText(getString(R.string.cancel));
                                builder.showCancelButton(true);

                                builder.setCancelClickListener(alertDialog ->
                                        activity.finishAffinity());

                                builder.setConfirmClickListener(alertDialog -> {
                                    submitBroker();
                                    builder.dismissWithAnimation();
                                });

                                builder.show();
                            }
                        }
                    });
        }
    }

}
