/*
 * Shows an enquiry form prefilled from stored user details, fetches the message categories for its
 * spinner, validates the input and posts it to the server. onCreate binds the views and starts
 * loadMessageCategories. The category callback fills two parallel lists that the spinner listener
 * and submitEnquiry read by position. The submit button runs validateForm, which calls
 * submitEnquiry only when every check passes. Both network calls decrypt a 200 response through
 * ApiRequestBuilder, show a retry dialog on other status codes or failures, and run again when the
 * user confirms.
 */
package app.broker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.session.PrefsManager;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import dialog.AlertDialogBuilder;

/**
 * Takes the context it is shown in and keeps it, because the toasts and error dialogs raised from
 * the network callbacks need it after construction.
 */
public class EnquiryDialog extends Dialog {
    static {System.loadLibrary("native-lib");}
    MaterialEditText nameField, emailField, phoneField, messageField;
    Button submitButton;
    Spinner categorySpinner;
    ProgressBar progressBar;
    Context context;
    TextView categoryError;
    /**
     * Set by the spinner listener for positions above 0 only. selectedCategoryId is what
     * submitEnquiry sends as the category id, while the category name it sends is read from the
     * spinner itself.
     */
    String selectedCategoryName, selectedCategoryId;
    /**
     * Kept index-aligned with the spinner: index 0 holds the placeholder prompt with id "0", and
     * each later index holds one server category, so categoryIds.get(i) is the id of spinner row
     * i.
     */
    ArrayList<String> categoryNames = new ArrayList<String>();
    ArrayList<String> categoryIds = new ArrayList<String>();
    public EnquiryDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, which Android requires for
        // window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.enquiry);
        // Prefs are created here when absent, so the dialog can read the stored user details even
        // if AppUtil.prefs was never initialised elsewhere.
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(context);
        }

        categorySpinner = findViewById(R.id.messageCategory);
        nameField = findViewById(R.id.nameEnquiry);
        emailField = findViewById(R.id.emailEnquiry);
        phoneField = findViewById(R.id.phoneEnquiry);
        messageField = findViewById(R.id.messageEnquiry);
        progressBar = findViewById(R.id.progress_bar);
        submitButton = findViewById(R.id.buttonEnquiry);
        categoryError = findViewById(R.id.messageCategoryError);


        String name = AppUtil.prefs.getFullName();
        String email = AppUtil.prefs.getEmail();
        String phone = AppUtil.prefs.getMobileNo();

        nameField.setText(name);
        phoneField.setText(phone);
        emailField.setText(email);

        // Name and phone are locked to the stored profile values; email stays editable only when
        // no email is stored.
        nameField.setEnabled(false);
        phoneField.setEnabled(false);

        nameField.setTextColor(Color.parseColor("#000000"));
        phoneField.setTextColor(Color.parseColor("#000000"));


        // A non-empty stored email is locked like name and phone; an empty one leaves the field
        // editable so the user can type it.
        if(!TextUtils.isEmpty(Objects.requireNonNull(emailField.getText()).toString().trim())){
            emailField.setEnabled(false);
            emailField.setTextColor(Color.parseColor("#000000"));
        }else {
            emailField.setEnabled(true);
        }

        // The request runs asynchronously, so the spinner has no adapter until the callback calls
        // populateCategorySpinner.
        loadMessageCategories();

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the placeholder prompt and is ignored, leaving the previous
                // selection values as they were. For example, picking row 2 stores the second
                // server category's name and categoryIds.get(2).
                if (i > 0) {
                    selectedCategoryName = adapterView.getItemAtPosition(i).toString();
                    selectedCategoryId = categoryIds.get(i);
                    categoryError.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        submitButton.setOnClickListener(v -> onSubmitClicked(v));
    }

    private void onSubmitClicked(View v) {
        validateForm();
    }

    /**
     * Runs every check rather than stopping at the first failure, so all invalid fields show their
     * errors at once. Each failure overwrites focusView, so focus lands on the last failing field
     * in the order name, category, phone, email, message. For example, an empty phone and an empty
     * message focus the message field.
     */
    private void validateForm() {

        // Old errors are cleared first, so a field fixed since the last attempt no longer shows
        // its message.
        nameField.setError(null);
        emailField.setError(null);
        phoneField.setError(null);
        messageField.setError(null);

        boolean cancel = false;
        View focusView = null;


        // Name is disabled and prefilled, so this fails only when the stored full name is empty.
        if (TextUtils.isEmpty(Objects.requireNonNull(nameField.getText()).toString().trim())) {
            nameField.setError(getContext().getString(R.string.name_is_required));
            focusView = nameField;
            cancel = true;
        }

        // No selection (-1) happens when the categories could not be loaded
        if(categorySpinner.getSelectedItemPosition() <= 0){
            // Position 0 is the placeholder row, so it counts as missing just like -1.
            categoryError.setVisibility(View.VISIBLE);
            categoryError.setText(getContext().getString(R.string.please_select_message_category));
            focusView = categorySpinner;
            cancel = true;
        }else if(categorySpinner.getSelectedItemPosition() > 0){
            categoryError.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(Objects.requireNonNull(phoneField.getText()).toString().trim())) {
            phoneField.setError(getContext().getString(R.string.please_provide_mobile_number));
            focusView = phoneField;
            cancel = true;
        } else if (!phoneField.getText().toString().matches("^[6-9][0-9]{9}")) {
            phoneField.setError(getContext().getString(R.string.mobile_no_must_have_numeric));
            focusView = phoneField;
            cancel = true;
        }

        if (TextUtils.isEmpty(Objects.requireNonNull(emailField.getText()).toString().trim())) {
            emailField.setError(getContext().getString(R.string.please_provide_email_address));
            focusView = emailField;
            cancel = true;
        } else if (!emailField.getText().toString().matches("^[a-zA-Z0-9_%+-]+(\\.[a-zA-Z0-9_%+-]+)*@[a-zA-Z0-9-]+(?:\\.[a-zA-Z0-9-]+)*$")) {
            emailField.setError(getContext().getString(R.string.invalid_email));
            focusView = emailField;
            cancel = true;
        }

        if(TextUtils.isEmpty(Objects.requireNonNull(messageField.getText()).toString().trim())){
            messageField.setError(getContext().getString(R.string.message_is_required));
            focusView = messageField;
            cancel = true;
        }

        // focusView is non-null whenever cancel is true, since every branch that sets cancel also
        // sets it.
        if (cancel) {
            focusView.requestFocus();
        } else {
            submitEnquiry();
        }

    }

    /**
     * Shows the progress bar, issues a GET for the category list and, on a decrypted 200 response,
     * rebuilds both lists and the spinner adapter. It is also called from every retry button, and
     * each call makes a fresh request.
     */
    private void loadMessageCategories() {
        progressBar.setVisibility(View.VISIBLE);

        // Get API service
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<JsonObject> call = apiService.getRequest(ConfigForAPIURL.inquiryMessageCategories);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressBar.setVisibility(View.GONE);
                // Under Retrofit the body is null for non-200 codes, and it is only used inside
                // the 200 branch.
                JsonObject jsonObject = response.body();
                int code = response.code();

                if (code == 200) {
                    try {
                        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
                        // decryptResponse turns the raw body into a JSONObject. The
                        // MessageCategories value is read as a string and then parsed, so the
                        // array arrives as JSON text inside that object.
                        JSONObject responseJson = requestBuilder.decryptResponse(jsonObject);

                        // Parse MessageCategories array
                        JSONArray messageCategories = new JSONArray(responseJson.getString("MessageCategories"));

                        try {
                            // Fresh lists replace the old ones on every load, so a retry does not
                            // append duplicates. The placeholder is added first to keep names and
                            // ids aligned with spinner positions.
                            categoryNames = new ArrayList<>();
                            categoryIds = new ArrayList<>();
                            categoryNames.add(EnquiryDialog.this.context.getString(R.string.select_message_category));
                            categoryIds.add("0");

                            // Each category needs both Name and Id. A missing key throws
                            // JSONException, which is only printed, and the spinner is then left
                            // without the new adapter.
                            for (int i = 0; i < messageCategories.length(); i++) {
                                JSONObject category = messageCategories.getJSONObject(i);
                                categoryNames.add(category.getString("Name"));
                                categoryIds.add(category.getString("Id"));
                            }

                            populateCategorySpinner();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Show error dialog
                    Dialog demo = new Dialog(context);
                    demo.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    demo.setContentView(R.layout.dialog_demo);
                    TextView message = demo.findViewById(R.id.dialog_info);
                    TextView header = demo.findViewById(R.id.header);
                    String temp = String.valueOf(response.message()) + " - " + response.code();
                    header.setText(temp);
                    message.setText(context.getString(R.string.error_msg));
                    Button okButton = demo.findViewById(R.id.dialog_ok);
                    Button cancelButton = demo.findViewById(R.id.dialog_cancel);

                    // OK retries before dismissing. The retry makes a new request and, on another
                    // error status, opens a new dialog.
                    okButton.setOnClickListener(v1 -> { loadMessageCategories(); demo.dismiss(); });
                    cancelButton.setOnClickListener(v1 -> demo.dismiss());

                    demo.setCanceledOnTouchOutside(false);
                    demo.setCancelable(false);
                    demo.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressBar.setVisibility(View.GONE);

                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(context, 1);
                    alert.setTitleText("Connection Timeout");
                    alert.setContentText(context.getString(R.string.error_msg));
                    alert.setConfirmText(context.getString(R.string.ok));
                    alert.setCancelText(context.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) { alert.dismissAlert(); }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) { loadMessageCategories(); alert.dismissAlert(); }
                    });
                    alert.show();
                } else if (t instanceof NoConnectionError) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(context, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(context.getString(R.string.error_msg));
                    alert.setConfirmText(context.getString(R.string.ok));
                    alert.setCancelText(context.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) { alert.dismissAlert(); }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) { loadMessageCategories(); alert.dismissAlert(); }
                    });
                    alert.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(context, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(context.getString(R.string.error_msg));
                    alert.setConfirmText(context.getString(R.string.ok));
                    alert.setCancelText(context.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) { alert.dismissAlert(); }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) { loadMessageCategories(); alert.dismissAlert(); }
                    });
                    alert.show();
                } else if (call.isCanceled()) {
                    // Cancellation only prints a log line; no alert or retry is offered.
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder alert = new AlertDialogBuilder(context, 1);
                    alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                    alert.setContentText(context.getString(R.string.error_msg));
                    alert.setConfirmText(context.getString(R.string.ok));
                    alert.setCancelText(context.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) { alert.dismissAlert(); }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) { loadMessageCategories(); alert.dismissAlert(); }
                    });
                    alert.show();
                }
            }
        });
    }

    /**
     * Reads the trimmed field values at call time, so a retry after an error resends whatever the
     * form holds then. The category name comes from the spinner's current row and the id from
     * selectedCategoryId.
     */
    private void submitEnquiry() {
        progressBar.setVisibility(View.VISIBLE);
        String name = Objects.requireNonNull(nameField.getText()).toString().trim();
        String mobile = Objects.requireNonNull(phoneField.getText()).toString().trim();
        String email = Objects.requireNonNull(emailField.getText()).toString().trim();
        // getSelectedItem is non-null here because validation only passes with a position above 0,
        // which implies an adapter is set.
        String category = categorySpinner.getSelectedItem().toString();
        String message = Objects.requireNonNull(messageField.getText()).toString().trim();

        // Build request using ApiRequestBuilder
        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        // buildEnquiryRequest packages these six values into the JSON body posted to saveInquiry.
        JsonObject request = requestBuilder.buildEnquiryRequest(
                name, mobile, email, selectedCategoryId, category, message);

        // Get API service
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<JsonObject> call = apiService.postRequest(ConfigForAPIURL.saveInquiry, request);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressBar.setVisibility(View.GONE);
                JsonObject jsonObject = response.body();
                int code = response.code();

                if (code == 200) {
                    try {
                        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
                        JSONObject responseJson = requestBuilder.decryptResponse(jsonObject);

                        // Check response
                        boolean isValid = responseJson.getBoolean("IsValid");
                        if (isValid) {
                            boolean isSaved = responseJson.getBoolean("IsSaved");
                            if (isSaved) {
                                Toast.makeText(context, responseJson.getString("Message"), Toast.LENGTH_SHORT).show();
                                dismiss();
                            } else {
                                Toast.makeText(context, responseJson.getString("Message"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, responseJson.getString("Message"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Show error dialog
                    Dialog demo = new Dialog(context);
                    demo.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    demo.setContentView(R.layout.dialog_demo);
                    TextView message = demo.findViewById(R.id.dialog_info);
                    TextView header = demo.findViewById(R.id.header);
                    String temp = String.valueOf(response.message()) + " - " + response.code();
                    header.setText(temp);
                    message.setText(EnquiryDialog.this.context.getString(R.string.error_msg));
                    Button okButton = demo.findViewById(R.id.dialog_ok);
                    Button cancelButton = demo.findViewById(R.id.dialog_cancel);

                    // OK resubmits with the current field values before closing this error dialog.
                    okButton.setOnClickListener(v1 -> { submitEnquiry(); demo.dismiss(); });
                    cancelButton.setOnClickListener(v1 -> demo.dismiss());

                    demo.setCanceledOnTouchOutside(false);
                    demo.setCancelable(false);
                    demo.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressBar.setVisibility(View.GONE);

                // Uses the same branch order and alerts as the category load, except that each
                // confirm button calls submitEnquiry and resends the form.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(context, 1);
                    alert.setTitleText("Connection Timeout");
                    alert.setContentText(context.getString(R.string.error_msg));
                    alert.setConfirmText(context.getString(R.string.ok));
                    alert.setCancelText(context.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) { alert.dismissAlert(); }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) { submitEnquiry(); alert.dismissAlert(); }
                    });
                    alert.show();
                } else if (t instanceof NoConnectionError) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(context, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(context.getString(R.string.error_msg));
                    alert.setConfirmText(context.getString(R.string.ok));
                    alert.setCancelText(context.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) { alert.dismissAlert(); }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) { submitEnquiry(); alert.dismissAlert(); }
                    });
                    alert.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(context, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(context.getString(R.string.error_msg));
                    alert.setConfirmText(context.getString(R.string.ok));
                    alert.setCancelText(context.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) { alert.dismissAlert(); }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) { submitEnquiry(); alert.dismissAlert(); }
                    });
                    alert.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder alert = new AlertDialogBuilder(context, 1);
                    alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                    alert.setContentText(context.getString(R.string.error_msg));
                    alert.setConfirmText(context.getString(R.string.ok));
                    alert.setCancelText(context.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) { alert.dismissAlert(); }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) { submitEnquiry(); alert.dismissAlert(); }
                    });
                    alert.show();
                }
            }
        });

    }

    /**
     * Builds a new adapter over the current categoryNames list each time, so spinner rows and
     * categoryIds line up by position.
     */
    private void populateCategorySpinner() {
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(context, R.layout.custom_spinner, categoryNames);
        categorySpinner.setAdapter(categoryAdapter);
    }
}
