package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import toast.ToastHelper;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import dialog.AlertDialogBuilder;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.ApiCall;
import network.ApiCallback;
import network.ApiResponse;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

public class PostaLoad extends Fragment {

    /**
     * Static, so the value is shared by every PostaLoad instance and stays set until something
     * resets it.
     */
    static boolean hasPreferredTransporter =false;
    int rateIndex;

    String loadIdentifier;

    Spinner firstSpinner;
    Spinner categorySpinner;
    Spinner thirdSpinner;
    Spinner countrySpinner;
    Spinner dispatchSpinner;
    LinearLayout footerLayout;

    LinearLayout destinationLayout4;
    ImageView cargoIcon;

    Button submitButton;

    Button cancelButton;

    MaterialEditText amountField;
    CheckBox chMonCheckBox;

    TextView firstLabel2;
    TextView dateLabel2;
    TextView destCityError;


    TextView bodyTypeText;
    MaterialAutoCompleteTextView cityAutoComplete;
    ImageView deleteSourceCity5;
    MaterialAutoCompleteTextView autoCompleteField;
    LinearLayout containerLayout;

    CheckBox preselectCheckBox;

    CheckBox reserveCheckBox;

    public Button submitButton2;

    TextView conditionErrorText;
    String dropTimeText;
    /**
     * -1 means no payment type is chosen. Any other value is a server Id, not a spinner index.
     */
    int lastSelectedPosition = -1;

    MaterialEditText otherPaymentField;
    Button submitButton3;
    TextView headerText;

    MaterialEditText remarksField;

    Activity hostActivity = null;

    AddPaymentDialog forgotPasswordDialog;
    ProgressDialog progressDialog;

    int count = 0;
    String savedText = null;
    String pendingText = null;
    String extraText = null;


    /**
     * Dialog for picking a payment type for the load in loadIdentifier and sending it to the
     * server. As an inner class it reads and writes the fragment's fields (firstSpinner,
     * lastSelectedPosition, dropTimeText, progressDialog). hostActivity must be set before it is
     * created, because it is the context for the progress dialog, toasts and alerts.
     */
    private class AddPaymentDialog extends Dialog {
        Context context;
        /**
         * Parallel lists: the name at index i is shown in the spinner and the Id at the same index
         * is sent. Index 0 always holds the "Select" placeholder with Id "0".
         */
        ArrayList<String> paymentTypeNames = new ArrayList<>();
        ArrayList<String> paymentTypeIds = new ArrayList<>();

        public AddPaymentDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.add_payment_detail_popup);

            // Initialize views
            firstSpinner = findViewById(R.id.spinnerUnit);
            submitButton3 = findViewById(R.id.buttonSubmit);
            cancelButton = findViewById(R.id.buttonCancel);
            otherPaymentField = findViewById(R.id.et_otherpayment);
            conditionErrorText = findViewById(R.id.tv_payment_Condition_error);

            // Fetch and display payment types
            loadPaymentTypes();

            // Handle spinner selection
            firstSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the placeholder, so it clears the choice instead of storing Id
                    // "0".
                    if (position > 0) {
                        // Visibility depends on the spinner index, not on the server Id.
                        if (position == 13) {
                            otherPaymentField.setVisibility(View.VISIBLE);
                        } else {
                            otherPaymentField.setVisibility(View.GONE);
                        }
                        conditionErrorText.setVisibility(View.GONE);
                        // Stores the server Id of the chosen type. parseInt throws if the server
                        // sends a non-numeric Id.
                        lastSelectedPosition = Integer.parseInt(paymentTypeIds.get(position));
                        dropTimeText = paymentTypeNames.get(position);
                    } else {
                        lastSelectedPosition = -1;
                        dropTimeText = "";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });

            submitButton3.setOnClickListener(this::onSubmitClicked);
            cancelButton.setOnClickListener(this::onCancelClicked);
        }

        private void onSubmitClicked(View v) {
            validateAndSubmit();
        }

        private void onCancelClicked(View v) {
            dismiss();
        }


        /**
         * Clears old errors, then runs every check before deciding. The only checks are "nothing
         * chosen" and "Id 15", and they exclude each other, so focusView is always set whenever
         * cancel is true.
         */
        private void validateAndSubmit() {
            conditionErrorText.setError(null);
            otherPaymentField.setError(null);
            View focusView = null;
            boolean cancel = false;


            if (lastSelectedPosition < 0) {
                conditionErrorText.setVisibility(View.VISIBLE);
                focusView = conditionErrorText;
                cancel = true;
            }


            // Compares against the stored server Id, so the extra text is required only when the
            // chosen type's Id is 15.
            if (lastSelectedPosition == 15) {
                if (TextUtils.isEmpty(Objects.requireNonNull(otherPaymentField.getText()).toString().trim())) {
                    otherPaymentField.setError(getString(R.string.payment_field_is_empty));
                    focusView = otherPaymentField;
                    cancel = true;
                } else if (otherPaymentField.getText().toString().trim().length() < 5) {
                    otherPaymentField.setError(getString(R.string.Required_minimum_character));
                    focusView = otherPaymentField;
                    cancel = true;
                }
            }

            if (cancel) {
                focusView.requestFocus();
            } else {
                submitPayment();
            }

        }

        /**
         * Sends the chosen type Id and the trimmed extra text for loadIdentifier. The extra text
         * is sent whatever type is chosen, and it is empty if never filled.
         */
        private void submitPayment() {
            // One progress dialog is created lazily and shared by both requests in this dialog.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(hostActivity);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));

            // Showing a dialog on a finishing activity throws a window-token error, so the spinner
            // is skipped then. The request still goes out.
            if (!requireActivity().isFinishing()) {
                progressDialog.show();
            }

            String companyId = AppUtil.prefs.getLoginId();
            String userId = AppUtil.prefs.getUserId();

            // requireNonNull throws if the field returns null text instead of sending an empty
            // value.
            String otherPaymentType = Objects.requireNonNull(otherPaymentField.getText()).toString().trim();

            ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
            JsonObject requestBody = requestBuilder.buildLoadPostPaymentRequest(
                    companyId, userId, loadIdentifier, lastSelectedPosition, otherPaymentType);

            ApiService apiService = ApiClient.getInstance().create(ApiService.class);

            apiService.post(ConfigForAPIURL.addLoadPostPaymentType, requestBody).enqueue(new ApiCallback<JsonObject>() {
                @Override
                public void onResponse(ApiCall<JsonObject> call, ApiResponse<JsonObject> response) {
                    // Dismissed first on every path, so the spinner never outlives the response.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    JsonObject myResponse = response.body();
                    try {
                        // Only HTTP 200 bodies are decrypted. Any other code goes to the retry
                        // alert below.
                        if (response.code() == 200) {
                            ApiRequestBuilder decryptBuilder = new ApiRequestBuilder();
                            JSONObject responseData = decryptBuilder.decryptResponse(myResponse);

                            // Three flags are checked in order: IsValid, then IsAuthorisedUser,
                            // then IsSaved. Each failure shows the server's Message. Only a save
                            // closes the dialog.
                            boolean isValid = responseData.getBoolean("IsValid");

                            if (isValid) {
                                boolean isAuthorised = responseData.getBoolean("IsAuthorisedUser");

                                if (isAuthorised) {
                                    boolean isSaved = responseData.getBoolean("IsSaved");

                                    if (isSaved) {
                                        String message = responseData.getString("Message");
                                        ToastHelper.makeText(hostActivity, message, Toast.LENGTH_LONG).show();
                                        dismiss();
                                    } else {
                                        String errorMessage = responseData.getString("Message");
                                        ToastHelper.makeText(hostActivity, errorMessage, Toast.LENGTH_LONG).show();
                                    }
                                } else {

                                        // Logout runs before Message is read. If Message is
                                        // missing, the JSONException skips the toast and
                                        // finishAffinity, and the user stays logged out inside the
                                        // app.
                                        AppUtil.logoutUser(hostActivity);
                                        String message = responseData.getString("Message");
                                        ToastHelper.makeText(hostActivity, message, Toast.LENGTH_SHORT).show();
                                        hostActivity.finishAffinity();

                                }
                            } else {
                                String errorMessage = responseData.getString("Message");
                                ToastHelper.makeText(hostActivity, errorMessage, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Positive button closes the host activity. Negative button sends the
                            // same request again and then closes the alert.
                            final AlertDialogBuilder alertDialog = new AlertDialogBuilder(hostActivity, 1);
                            alertDialog.setTitleText(response.message() + " - " + response.code());
                            alertDialog.setMessage(getString(R.string.error_msg));
                            alertDialog.setPositiveButton(getString(R.string.ok));
                            alertDialog.setNegativeButton(getString(R.string.cancel));
                            alertDialog.showCancelButton(true);
                            alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    hostActivity.finish();
                                }
                            });
                            alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    submitPayment();
                                    alertDialog.closeDialog();
                                }
                            });
                            alertDialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(ApiCall<JsonObject> call, Throwable t) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // SocketTimeoutException is a subclass of IOException, so it must be tested
                    // before the IOException branch or it would get that branch's title.
                    if (t instanceof SocketTimeoutException) {
                        // Connection timeout error
                        final AlertDialogBuilder alertDialog = new AlertDialogBuilder(hostActivity, 1);
                        alertDialog.setTitleText("Connection Timeout");
                        alertDialog.setMessage(getString(R.string.error_msg));
                        alertDialog.setPositiveButton(getString(R.string.ok));
                        alertDialog.setNegativeButton(getString(R.string.cancel));
                        alertDialog.showCancelButton(true);
                        alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                // Positive button on every failure alert closes the whole task
                                // with finishAffinity. Negative button retries.
                                hostActivity.finishAffinity();
                            }
                        });
                        alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                submitPayment();
                                alertDialog.closeDialog();
                            }
                        });
                        alertDialog.show();
                    } else if (t instanceof NoConnectionError) {
                        final AlertDialogBuilder alertDialog = new AlertDialogBuilder(hostActivity, 1);
                        alertDialog.setTitleText("Check your internet connection");
                        alertDialog.setMessage(getString(R.string.error_msg));
                        alertDialog.setPositiveButton(getString(R.string.ok));
                        alertDialog.setNegativeButton(getString(R.string.cancel));
                        alertDialog.showCancelButton(true);
                        alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                hostActivity.finishAffinity();
                            }
                        });
                        alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                submitPayment();
                                alertDialog.closeDialog();
                            }
                        });
                        alertDialog.show();
                    } else if (t instanceof IOException) {
                        // Generic network error
                        final AlertDialogBuilder alertDialog = new AlertDialogBuilder(hostActivity, 1);
                        alertDialog.setTitleText("Check your internet connection");
                        alertDialog.setMessage(getString(R.string.error_msg));
                        alertDialog.setPositiveButton(getString(R.string.ok));
                        alertDialog.setNegativeButton(getString(R.string.cancel));
                        alertDialog.showCancelButton(true);
                        alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                hostActivity.finishAffinity();
                            }
                        });
                        alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                submitPayment();
                                alertDialog.closeDialog();
                            }
                        });
                        alertDialog.show();
                    } else if (call.isCanceled()) {
                        // Call was cancelled forcefully
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        final AlertDialogBuilder alertDialog = new AlertDialogBuilder(hostActivity, 1);
                        alertDialog.setTitleText("Network Error : " + t.getLocalizedMessage());
                        alertDialog.setMessage(getString(R.string.error_msg));
                        alertDialog.setPositiveButton(getString(R.string.ok));
                        alertDialog.setNegativeButton(getString(R.string.cancel));
                        alertDialog.showCancelButton(true);
                        alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                hostActivity.finishAffinity();
                            }
                        });
                        alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                submitPayment();
                                alertDialog.closeDialog();
                            }
                        });
                        alertDialog.show();
                    }
                }
            });

            dismiss();
        }
        /**
         * Fetches the payment types for the company and user, rebuilds both lists and fills the
         * spinner. Every alert here retries this load, not the submit.
         */
        private void loadPaymentTypes() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(hostActivity);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));

            if (!requireActivity().isFinishing()) {
                progressDialog.show();
            }

            String companyId = AppUtil.prefs.getLoginId();
            String userId = AppUtil.prefs.getUserId();

            ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
            JsonObject requestBody = requestBuilder.buildVerifyRequest(companyId, userId);

            ApiService apiService = ApiClient.getInstance().create(ApiService.class);

            apiService.post(ConfigForAPIURL.loadPostsPaymentType, requestBody).enqueue(new ApiCallback<JsonObject>() {
                @Override
                public void onResponse(ApiCall<JsonObject> call, ApiResponse<JsonObject> response) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    JsonObject myResponse = response.body();
                    try {
                        if (response.code() == 200) {
                            ApiRequestBuilder decryptBuilder = new ApiRequestBuilder();
                            JSONObject responseData = decryptBuilder.decryptResponse(myResponse);

                            boolean isValid = responseData.getBoolean("IsValid");

                            if (isValid) {
                                boolean isAuthorised = responseData.getBoolean("IsAuthorisedUser");

                                if (isAuthorised) {
                                    // Fresh lists on each success, so a retry replaces the entries
                                    // instead of appending duplicates after the old ones.
                                    paymentTypeNames = new ArrayList<>();
                                    paymentTypeIds = new ArrayList<>();

                                    // The field holds the array as a JSON string, so it is parsed
                                    // a second time. A missing Name or Id in any item aborts the
                                    // whole fill through the JSONException handler.
                                    JSONArray paymentTypesArray = new JSONArray(responseData.getString("LoadPostPaymentType"));

                                    // Placeholder goes in first so server item i ends up at
                                    // spinner index i + 1.
                                    paymentTypeNames.add("Select");
                                    paymentTypeIds.add("0");

                                    for (int i = 0; i < paymentTypesArray.length(); i++) {
                                        JSONObject item = paymentTypesArray.getJSONObject(i);
                                        paymentTypeNames.add(item.getString("Name"));
                                        paymentTypeIds.add(item.getString("Id"));
                                    }

                                    // Filled only after both lists are complete, keeping names and
                                    // Ids aligned by index.
                                    populateSpinner();
                                } else {
                                    AppUtil.logoutUser(hostActivity);
                                    String message = responseData.getString("Message");
                                    ToastHelper.makeText(hostActivity, message, Toast.LENGTH_SHORT).show();
                                    hostActivity.finishAffinity();
                                }
                            } else {
                                String errorMessage = responseData.getString("Message");
                                ToastHelper.makeText(hostActivity, errorMessage, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // On a non-200 code, positive closes the whole task (unlike submit,
                            // which finishes only the activity). Negative reloads the types.
                            final AlertDialogBuilder alertDialog = new AlertDialogBuilder(hostActivity, 1);
                            alertDialog.setTitleText(response.message() + " - " + response.code());
                            alertDialog.setMessage(getString(R.string.error_msg));
                            alertDialog.setPositiveButton(getString(R.string.ok));
                            alertDialog.setNegativeButton(getString(R.string.cancel));
                            alertDialog.showCancelButton(true);
                            alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    hostActivity.finishAffinity();
                                }
                            });
                            alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadPaymentTypes();
                                    alertDialog.closeDialog();
                                }
                            });
                            alertDialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(ApiCall<JsonObject> call, Throwable t) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Same order as in submit: the timeout check comes before the general
                    // IOException check.
                    if (t instanceof SocketTimeoutException) {
                        // Connection timeout error
                        final AlertDialogBuilder alertDialog = new AlertDialogBuilder(hostActivity, 1);
                        alertDialog.setTitleText("Connection Timeout");
                        alertDialog.setMessage(getString(R.string.error_msg));
                        alertDialog.setPositiveButton(getString(R.string.ok));
                        alertDialog.setNegativeButton(getString(R.string.cancel));
                        alertDialog.showCancelButton(true);
                        alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                hostActivity.finishAffinity();
                            }
                        });
                        alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadPaymentTypes();
                                alertDialog.closeDialog();
                            }
                        });
                        alertDialog.show();
                    } else if (t instanceof NoConnectionError) {
                        final AlertDialogBuilder alertDialog = new AlertDialogBuilder(hostActivity, 1);
                        alertDialog.setTitleText("Check your internet connection");
                        alertDialog.setMessage(getString(R.string.error_msg));
                        alertDialog.setPositiveButton(getString(R.string.ok));
                        alertDialog.setNegativeButton(getString(R.string.cancel));
                        alertDialog.showCancelButton(true);
                        alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                hostActivity.finishAffinity();
                            }
                        });
                        alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadPaymentTypes();
                                alertDialog.closeDialog();
                            }
                        });
                        alertDialog.show();
                    } else if (t instanceof IOException) {
                        // Generic network error
                        final AlertDialogBuilder alertDialog = new AlertDialogBuilder(hostActivity, 1);
                        alertDialog.setTitleText("Check your internet connection");
                        alertDialog.setMessage(getString(R.string.error_msg));
                        alertDialog.setPositiveButton(getString(R.string.ok));
                        alertDialog.setNegativeButton(getString(R.string.cancel));
                        alertDialog.showCancelButton(true);
                        alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                hostActivity.finishAffinity();
                            }
                        });
                        alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadPaymentTypes();
                                alertDialog.closeDialog();
                            }
                        });
                        alertDialog.show();
                    } else if (call.isCanceled()) {
                        // Call was cancelled forcefully
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        final AlertDialogBuilder alertDialog = new AlertDialogBuilder(hostActivity, 1);
                        alertDialog.setTitleText("Network Error : " + t.getLocalizedMessage());
                        alertDialog.setMessage(getString(R.string.error_msg));
                        alertDialog.setPositiveButton(getString(R.string.ok));
                        alertDialog.setNegativeButton(getString(R.string.cancel));
                        alertDialog.showCancelButton(true);
                        alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                hostActivity.finishAffinity();
                            }
                        });
                        alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadPaymentTypes();
                                alertDialog.closeDialog();
                            }
                        });
                        alertDialog.show();
                    }
                }
            });

        }

        private void populateSpinner() {
            // Adapter over paymentTypeNames. Rebinding after each load replaces the shown list.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(hostActivity, R.layout.custom_spinner, paymentTypeNames);
            firstSpinner.setAdapter(adapter);
            // Preselects only when both the static flag and the checkbox are set. Setting the
            // selection fires the listener, which stores that item's Id as if the user had picked
            // it.
            if (hasPreferredTransporter && preselectCheckBox.isChecked()) {
                // Index 8 counts the placeholder, so it selects the eighth server item.
                int preferredTransporterPosition = 8;
                firstSpinner.setSelection(preferredTransporterPosition);
            }
        }
    }

}
