/*
 * Shows a swipe-to-refresh list of tracked contacts fetched from the server with optional name,
 * mobile and vehicle filters. It also lets the user add a contact, filter the list, delete a row,
 * ask for a live or last location, and check package credit. Server calls share one pattern: build
 * a JsonObject with ApiRequestBuilder from the login id and last login time in AppUtil.prefs, post
 * it through ApiService, decrypt a 200 reply and walk its IsValid and authorisation flags, or on
 * failure offer a dialog that re-runs the same method. loadConsents only appends to the consents
 * list the adapter renders, so onRefresh, onResume and the filter dialog clear that list before
 * reloading.
 */
package app.broker;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import app.session.PrefsManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import dialog.AlertDialogBuilder;


import in.EvriVio.FreightIndia.Activity.ManageSubscriptionPackages;
import in.EvriVio.FreightIndia.Activity.ViewLastLocationOnMap;
import in.EvriVio.FreightIndia.Activity.ViewLiveLocationOnMap;
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.widget.Toast;

/**
 * Lists the consents whose status is pending (the second tab of LiveLocationTabsFragment) and asks
 * for their live location. It also hosts the add-number, filter and package-credit dialogs.
 */
public class PendingLiveLocationFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Inflated layout root, kept so loadConsents can look up the RecyclerView through it each time
     * it keeps a row.
     */
    View rootView;
    /**
     * Recreated on every press of the filter button, so its input fields start fresh each time;
     * the filter values that last between openings are the fragment fields further down.
     */
    LocationFilterDialog filterDialog;
    /**
     * Static, so it is shared by every instance of this fragment class; it is assigned in
     * loadConsents and read by the paths that clear the list.
     */
    private static RecyclerView consentRecycler;
    /**
     * Static like consentRecycler. It is assigned only inside loadConsents when at least one
     * pending row is added. A non-empty consents list therefore implies this adapter is set.
     */
    private static ConsentAdapter consentAdapter;
    /**
     * Backing list passed to ConsentAdapter by reference, so the adapter renders exactly this
     * object. loadConsents only appends to it; without the clear that onRefresh, onResume and both
     * filter actions perform first, a reload would show each row twice.
     */
    List<ShipmentData> consents = new ArrayList<ShipmentData>();
    FloatingActionButton addMobileButton, filterButton;
    ProgressBar progressBar;
    ProgressDialog progressDialog;
    LinearLayout anLayout;
    TextView noConsentText;
    TextView totalCreditText;
    /**
     * Only used for the initial text of totalCreditText; a loaded reply writes the server's
     * TotalCredit string straight into the view and leaves this field as it is.
     */
    int totalCredit = 0;
    SwipeRefreshLayout swipeRefresh;
    PrefsManager sessionHelper;
    Context attachedContext;
    AddMobileDialog addMobileDialog;
    LinearLayout checkCreditLayout;
    CreditCheckDialog creditCheckDialog;

    /**
     * Joined vehicle number sent as the vehicle filter by loadConsents. It starts empty and is
     * reset to empty by the filter dialog's Cancel button.
     */
    String vehicleFilter = "";
    /**
     * The three parts are kept separately so the filter dialog can put each back into its own
     * input field when it is opened again.
     */
    String vehiclePart1 = "";
    String vehiclePart2 = "";
    String vehiclePart3 = "";
    /**
     * Mobile and name filters passed to buildConsentStatusRequest; applyFilters sets them from the
     * dialog inputs and clearFilters resets them.
     */
    String mobileFilter = "";
    String personNameFilter = "";

    /**
     * Written by validateSubscription's reply just before showCreditDialog runs. CreditCheckDialog
     * reads it in onCreate to choose between the package details and the request screen, so it has
     * to be set before the dialog is shown.
     */
    boolean hasPackage = false;

    /**
     * Keeps onResume from starting a second load while one is marked running. onResume sets it
     * before calling loadConsents, and loadConsents clears it once a 200 reply has been handled.
     */
    boolean isFetching = false;

    /**
     * Host activity cached in onCreateView; reply callbacks, dialogs, toasts and intents all use
     * it as their context.
     */
    Activity activity = null;

    // Loads the 'native-lib' library.
    static {
        System.loadLibrary("native-lib");
    }

    //1. check package status
    private void validateSubscription() {
        // Asks the checkPackageStatus endpoint about the user's package and shows the result in
        // CreditCheckDialog. The progress dialog is one fragment field shared by every request
        // here: it is built once with the host activity and afterwards only reconfigured, so each
        // reply callback finds it non-null when it dismisses it.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // requireActivity throws if the fragment is no longer attached. While the activity is
        // finishing the dialog is not shown, and the isShowing check in the callbacks then skips
        // the dismiss.
        if (!requireActivity().isFinishing())
            progressDialog.show();
        // Login id and last login time come from the shared AppUtil.prefs, which onCreateView
        // creates when it is missing. The login id is passed twice, as both the first and the
        // third argument of the request builder.
        String UserLoginId = AppUtil.prefs.getLoginId();
        String LastLoginTime = AppUtil.prefs.getLastLoginTime();
        String LoginId = AppUtil.prefs.getLoginId();
        ApiRequestBuilder irb = new ApiRequestBuilder();
        JsonObject body = irb.buildUserNameCheckRequest(UserLoginId, LastLoginTime,LoginId);
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        // enqueue runs the request in the background; Retrofit on Android delivers the callback on
        // the main thread, which is why the handlers below can touch views and show dialogs
        // directly.
        service.request(ConfigForAPIURL.checkPackageStatus, body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Dismissed before anything else, so every branch below, the error dialogs
                // included, starts with the spinner gone.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // Retrofit's body() is null for replies that are not successful, which is why the
                // body is only decoded inside the 200 branch.
                JsonObject respBody = response.body();
                String message;
                // Only HTTP 200 is decoded. Any other code, another 2xx included, goes to the
                // error dialog in the else branch.
                if (response.code() == 200) {
                    JSONObject decrypted;
                    try {
                        // decryptResponse turns the wrapped body into a plain JSONObject. A
                        // missing key read through getBoolean or getString below throws
                        // JSONException, which is only printed, so the screen stays as it was.
                        decrypted = new ApiRequestBuilder().decryptResponse(respBody);
                        boolean isValid = decrypted.getBoolean("IsValid");
                        if (isValid) {
                            boolean validUser = decrypted.getBoolean("IsAuthorisedOwner");
                            // IsAuthorisedOwner false ends the session: the user is logged out,
                            // the server Message is shown briefly, and finishAffinity closes this
                            // activity and those below it in the same task.
                            if (validUser) {
                                boolean validSubscribe = decrypted.getBoolean("IsAuthorisedUser");
                                // The owner is known but may lack a subscription, and hasPackage
                                // records which screen CreditCheckDialog will draw. ExpiryDt and
                                // CreditPoints are read as strings and shown exactly as received.
                                if (validSubscribe) {
                                    String expiryDate = decrypted.getString("ExpiryDt");
                                    String creditPoints = decrypted.getString("CreditPoints");
                                    hasPackage = true;
                                    showCreditDialog(expiryDate,creditPoints);
                                } else {
                                    hasPackage = false;
                                    // Empty strings are passed because the no-package screen hides
                                    // the fields that would display them.
                                    showCreditDialog("","");
                                }
                            } else {
                                AppUtil.logoutUser(activity);
                                message = decrypted.getString("Message");
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else {
                            // IsValid false: the server's Message is shown as a long toast and
                            // nothing else changes.
                            message = decrypted.getString("Message");
                            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // show error dialog
                    final Dialog dialog = new Dialog(activity);
                    // A non-200 reply gets the dialog_demo layout with the HTTP reason and code in
                    // its header, e.g. "Not Found - 404". The OK button re-runs the whole check,
                    // and the Cancel button closes the task.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView dialog_info = dialog.findViewById(R.id.dialog_info);
                    TextView title = dialog.findViewById(R.id.header);
                    title.setText(response.message() + " - " + response.code());
                    dialog_info.setText(activity.getString(R.string.error_msg));
                    Button dialog_ok = dialog.findViewById(R.id.dialog_ok);
                    dialog_ok.setOnClickListener(view -> {
                        validateSubscription();
                        dialog.dismiss();
                    });
                    Button dialog_cancel = dialog.findViewById(R.id.dialog_cancel);
                    dialog_cancel.setOnClickListener(view -> exitApp(view));
                    // Neither an outside tap nor the back key closes it, so the user has to choose
                    // between retrying and exiting.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Failures are tested by type in a fixed order. SocketTimeoutException is a
                // subclass of IOException, so it has to be tested before the IOException branch;
                // otherwise a timeout would get the connection message instead of the timeout
                // title.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                if (t instanceof SocketTimeoutException) {
                    // In these alert dialogs the positive (OK) button closes the task with
                    // finishAffinity, while the negative (Cancel) button re-runs
                    // validateSubscription and then closes the alert.
                    AlertDialogBuilder alertBuilder = new AlertDialogBuilder(activity, 1);
                    alertBuilder.setTitleText("Connection Timeout");
                    alertBuilder.setMessage(activity.getString(R.string.error_msg));
                    alertBuilder.setPositiveButtonText(activity.getString(R.string.ok));
                    alertBuilder.setNegativeButtonText(activity.getString(R.string.cancel));
                    alertBuilder.showCancelButton(true);
                    alertBuilder.setPositiveButtonListener(clickedDialog -> activity.finishAffinity());
                    alertBuilder.setNegativeButtonListener(alertBuilder12 -> {
                        validateSubscription();
                        alertBuilder.close();
                    });
                    alertBuilder.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    // Volley's NoConnectionError is named in full. Its dialog has the same text
                    // and buttons as the IOException branch below.
                    AlertDialogBuilder alertBuilder = new AlertDialogBuilder(activity, 1);
                    alertBuilder.setTitleText("Check your internet connection");
                    alertBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                    alertBuilder.setPositiveButtonText(activity.getString(R.string.ok));
                    alertBuilder.setNegativeButtonText(activity.getString(R.string.cancel));
                    alertBuilder.showCancelButton(true);
                    alertBuilder.setPositiveButtonListener(clickedDialog -> activity.finishAffinity());
                    alertBuilder.setNegativeButtonListener(alertBuilder1 -> {
                        validateSubscription();
                        alertBuilder.close();
                    });
                    alertBuilder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder alertBuilder = new AlertDialogBuilder(activity, 1);
                    alertBuilder.setTitleText("Check your internet connection");
                    alertBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                    alertBuilder.setPositiveButtonText(activity.getString(R.string.ok));
                    alertBuilder.setNegativeButtonText(activity.getString(R.string.cancel));
                    alertBuilder.showCancelButton(true);
                    alertBuilder.setPositiveButtonListener(clickedDialog -> activity.finishAffinity());
                    alertBuilder.setNegativeButtonListener(alertBuilder1 -> {
                        validateSubscription();
                        alertBuilder.close();
                    });
                    alertBuilder.show();
                } else if (call.isCanceled()) {
                    // A cancelled call that matched none of the types above is only logged; no
                    // dialog is shown for it.
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // Any other throwable puts its localized message into the title, with the same
                    // exit and retry buttons as the other branches.
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder alertBuilder = new AlertDialogBuilder(activity, 1);
                    alertBuilder.setTitleText("Network Error : " + t.getLocalizedMessage());
                    alertBuilder.setMessage(activity.getString(R.string.error_msg));
                    alertBuilder.setPositiveButtonText(activity.getString(R.string.ok));
                    alertBuilder.setNegativeButtonText(activity.getString(R.string.cancel));
                    alertBuilder.showCancelButton(true);
                    alertBuilder.setPositiveButtonListener(clickedDialog -> activity.finishAffinity());
                    alertBuilder.setNegativeButtonListener(alertBuilder2 -> {
                        validateSubscription();
                        alertBuilder.close();
                    });
                    alertBuilder.show();
                }
            }

            // Closes this activity and those below it in its task; used by the Cancel button of
            // the non-200 dialog.
            private void exitApp(View view) {
                activity.finishAffinity();
            }
        });
    }

//2. add number

    private class AddMobileDialog extends Dialog {
        /**
         * Form for adding a tracked contact: person name, mobile number and a vehicle number split
         * into three inputs. Its views are looked up in onCreate, which runs on the first show(),
         * so these fields are null until the dialog has been shown.
         */
        MaterialEditText mobileInput;
        MaterialEditText vehiclePart1Input;
        MaterialEditText vehiclePart2Input;
        MaterialEditText vehiclePart3Input;
        MaterialEditText personNameInput;
        Button submitButton, cancelButton;
        Context context;

        public AddMobileDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // requestWindowFeature has to come before setContentView; the platform throws if the
            // feature is requested after content has been set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.add_mobile_number_for_tracking);
            personNameInput = findViewById(R.id.personName);
            mobileInput = findViewById(R.id.mobileNo);
            vehiclePart1Input = findViewById(R.id.vP1);
            vehiclePart2Input = findViewById(R.id.vP2);
            vehiclePart3Input = findViewById(R.id.vP3);
            // The three watchers move focus between the vehicle inputs as the user types. Two
            // letters in part one jump to part two, two digits in part two jump to part three, and
            // emptying part two or part three steps back one input. For example, typing A then B
            // moves the cursor on to part two.
            vehiclePart1Input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String state = Objects.requireNonNull(vehiclePart1Input.getText()).toString().trim();
                    // After trim a two-character match can neither start nor end with a space, so
                    // in practice this fires once two letters have been typed.
                    if (state.matches("[a-zA-Z ]{2}")) {
                        vehiclePart2Input.requestFocus();
                    }
                }
            });
            vehiclePart2Input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String state = Objects.requireNonNull(vehiclePart2Input.getText()).toString().trim();
                    // Exactly two digits, e.g. 12, move on to part three; other non-empty text
                    // such as 1 or 123 keeps focus here.
                    if (state.matches("^[0-9]{2}")) {
                        vehiclePart3Input.requestFocus();
                    } else {
                        // Only an emptied part two steps back to part one; a partly typed value
                        // keeps focus where it is.
                        if (vehiclePart2Input.getText().toString().trim().length() == 0) {
                            vehiclePart1Input.requestFocus();
                        }
                    }
                }
            });
            vehiclePart3Input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String state = Objects.requireNonNull(vehiclePart3Input.getText()).toString().trim();
                    // Clearing part three returns focus to part two, just as clearing part two
                    // returns it to part one.
                    if (state.length() == 0) {
                        vehiclePart2Input.requestFocus();
                    }
                }
            });
            // This assigns the fragment's progressBar field from this dialog's layout. The filter
            // dialog does the same, so the field holds the bar from whichever of the two dialogs
            // was created last.
            progressBar = (ProgressBar) findViewById(R.id.progress_bars);
            submitButton = (Button) findViewById(R.id.buttonSubmit);
            cancelButton = (Button) findViewById(R.id.buttonCancel);
            // Submit only validates; the request is sent only when every input passes.
            cancelButton.setOnClickListener(this::dismissOnCancel);
            submitButton.setOnClickListener(this::onSubmitClick);
        }

        private void dismissOnCancel(View view) {
            dismiss();
        }

        private void onSubmitClick(View view) {
            validateInputs();

        }

        /**
         * Runs the checks from vehicle part three up through part two, part one and mobile to the
         * name, and every failure overwrites focusView. Focus therefore lands on the failing input
         * checked last. For instance, with an empty part two and a mobile of 12345 both inputs
         * show their error, but focus goes to the mobile input.
         */
        private void validateInputs() {
            // Reset errors.
            personNameInput.setError(null);
            mobileInput.setError(null);
            boolean cancel = false;
            View focusView = null;

            // Part three is required and must be at most two letters followed by exactly four
            // digits. AB1234 and 1234 pass, while AB123 and ABC1234 fail.
            if (TextUtils.isEmpty(Objects.requireNonNull(vehiclePart3Input.getText()).toString().trim())) {
                vehiclePart3Input.setError(getText(R.string.required));
                vehiclePart3Input.setErrorColor(Color.parseColor("#CC0000"));
                focusView = vehiclePart3Input;
                cancel = true;
            } else if (!vehiclePart3Input.getText().toString().matches("^[A-Za-z]{0,2}[0-9]{4}")) {
                vehiclePart3Input.setError(getText(R.string.invalid));
                vehiclePart3Input.setErrorColor(Color.parseColor("#CC0000"));
                focusView = vehiclePart3Input;
                cancel = true;
            }

            // Part two must be exactly two digits, e.g. 05; one digit or any letter fails.
            if (TextUtils.isEmpty(Objects.requireNonNull(vehiclePart2Input.getText()).toString().trim())) {
                vehiclePart2Input.setError(getText(R.string.required));
                vehiclePart2Input.setErrorColor(Color.parseColor("#CC0000"));
                focusView = vehiclePart2Input;
                cancel = true;
            } else if (!vehiclePart2Input.getText().toString().matches("^[0-9]{2}")) {
                vehiclePart2Input.setError(getText(R.string.invalid));
                vehiclePart2Input.setErrorColor(Color.parseColor("#CC0000"));
                focusView = vehiclePart2Input;
                cancel = true;
            }

            // Part one must be exactly two letters of either case, e.g. AB or ab; a digit or a
            // third letter fails.
            if (TextUtils.isEmpty(Objects.requireNonNull(vehiclePart1Input.getText()).toString().trim())) {
                vehiclePart1Input.setError(getText(R.string.required));
                vehiclePart1Input.setErrorColor(Color.parseColor("#CC0000"));
                focusView = vehiclePart1Input;
                cancel = true;
            } else if (!vehiclePart1Input.getText().toString().matches("[a-zA-Z]{2}")) {
                vehiclePart1Input.setError(getText(R.string.invalid));
                vehiclePart1Input.setErrorColor(Color.parseColor("#CC0000"));
                focusView = vehiclePart1Input;
                cancel = true;
            }

            // Check for a valid mobile no.
            if (TextUtils.isEmpty(Objects.requireNonNull(mobileInput.getText()).toString().trim())) {
                // Ten digits with a first digit from 6 to 9. 9876543210 passes, while 5876543210
                // and the nine-digit 987654321 fail. Unlike the other inputs, the error colour is
                // left at the widget default here.
                mobileInput.setError(getString(R.string.provide_mobile_no));
                focusView = mobileInput;
                cancel = true;
            } else if (!mobileInput.getText().toString().matches("^[6-9][0-9]{9}")) {
                mobileInput.setError(getString(R.string.mobile_no_characters));
                focusView = mobileInput;
                cancel = true;
            }
            // Check for a valid name.
            if (TextUtils.isEmpty(Objects.requireNonNull(personNameInput.getText()).toString().trim())) {
                personNameInput.setError(getText(R.string.provide_person_name));
                personNameInput.setErrorColor(Color.parseColor("#CC0000"));
                focusView = personNameInput;
                cancel = true;
            } else if (!personNameInput.getText().toString().trim().matches("^[a-zA-Z '.\\s]{2,30}")) {
                // The trimmed name must be 2 to 30 characters of letters, spaces, apostrophes and
                // dots, so O'Neil J. passes while a single letter or a name with digits fails.
                personNameInput.setError(getString(R.string.valid_person_name));
                personNameInput.setErrorColor(Color.parseColor("#CC0000"));
                focusView = personNameInput;
                cancel = true;
            }

            // Every check runs before this decision, so all bad inputs show their errors at once
            // instead of stopping at the first.
            if (cancel) {
                // There was an error; focus the form field with the error.
                focusView.requestFocus();
            } else {
                submitMobileNumber();
            }

        }

        /**
         * Sends the new contact to the accessTokenCheck endpoint. It reads the inputs again rather
         * than taking values from validateInputs, so a retry from the error dialogs sends whatever
         * the inputs hold at that moment.
         */
        private void submitMobileNumber() {
            // Same lazily built progress dialog as the other requests; the field belongs to the
            // fragment, not to this dialog.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));

            if (!requireActivity().isFinishing())
                progressDialog.show();

            String UserLoginId = AppUtil.prefs.getLoginId();

            String LastLoginTime = AppUtil.prefs.getLastLoginTime();
            String personName = Objects.requireNonNull(personNameInput.getText()).toString().trim();
            String mobileNo = Objects.requireNonNull(mobileInput.getText()).toString().trim();
            String vP1 = Objects.requireNonNull(vehiclePart1Input.getText()).toString().trim();
            String vP2 = Objects.requireNonNull(vehiclePart2Input.getText()).toString().trim();
            String vP3 = Objects.requireNonNull(vehiclePart3Input.getText()).toString().trim();
            // The trimmed parts are joined with no separator, e.g. AB + 12 + CD3456 gives
            // AB12CD3456.
            String vehicleNo = vP1 + vP2 + vP3;
            ApiRequestBuilder irb = new ApiRequestBuilder();
            JsonObject body = irb.buildContactRequest(UserLoginId, LastLoginTime, personName, mobileNo,vehicleNo);
            ApiService service = ApiClient.getInstance().create(ApiService.class);
            // The reply is checked as IsValid, then IsAuthorisedUser, then IsSaved, each read with
            // getBoolean from the decrypted object.
            service.request(ConfigForAPIURL.accessTokenCheck, body).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    JsonObject respBody = response.body();
                    String message;
                    if (response.code() == 200) {
                        JSONObject decrypted;
                        try {
                            decrypted = new ApiRequestBuilder().decryptResponse(respBody);
                            boolean isValid = decrypted.getBoolean("IsValid");
                            if (isValid) {
                                boolean validUser = decrypted.getBoolean("IsAuthorisedUser");
                                if (validUser) {
                                    boolean isSaved = decrypted.getBoolean("IsSaved");
                                    // Saved: a toast, then this form closes, then onRefresh clears
                                    // and reloads the list, where the new contact shows if the
                                    // server returns it with a pending status.
                                    if (isSaved) {
                                        message = decrypted.getString("Message");
                                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                                        dismiss();
                                        onRefresh();
                                    } else {
                                        // Not saved: the server Message says why, and the form
                                        // stays open with its input for another attempt.
                                        message = decrypted.getString("Message");
                                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    // An unauthorised user is logged out and the task closed, as
                                    // in validateSubscription.
                                    AppUtil.logoutUser(activity);
                                    message = decrypted.getString("Message");
                                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                message = decrypted.getString("Message");
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // show error dialog
                        final Dialog dialog = new Dialog(activity);
                        // Non-200: the same retry or exit dialog as validateSubscription, except
                        // that OK resends this form's data.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_demo);
                        TextView dialog_info = dialog.findViewById(R.id.dialog_info);
                        TextView title = dialog.findViewById(R.id.header);
                        title.setText(response.message() + " - " + response.code());
                        dialog_info.setText(activity.getString(R.string.error_msg));
                        Button dialog_ok = dialog.findViewById(R.id.dialog_ok);
                        dialog_ok.setOnClickListener(view -> {
                            submitMobileNumber();
                            dialog.dismiss();
                        });
                        Button dialog_cancel = dialog.findViewById(R.id.dialog_cancel);
                        dialog_cancel.setOnClickListener(view -> exitApp(view));
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Failure handling has the same order and buttons as validateSubscription,
                    // with submitMobileNumber as the retry.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (t instanceof SocketTimeoutException) {
                        AlertDialogBuilder alertBuilder = new AlertDialogBuilder(activity, 1);
                        alertBuilder.setTitleText("Connection Timeout");
                        alertBuilder.setMessage(activity.getString(R.string.error_msg));
                        alertBuilder.setPositiveButtonText(activity.getString(R.string.ok));
                        alertBuilder.setNegativeButtonText(activity.getString(R.string.cancel));
                        alertBuilder.showCancelButton(true);
                        alertBuilder.setPositiveButtonListener(clickedDialog -> activity.finishAffinity());
                        alertBuilder.setNegativeButtonListener(alertBuilder12 -> {
                            submitMobileNumber();
                            alertBuilder.close();
                        });
                        alertBuilder.show();
                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder alertBuilder = new AlertDialogBuilder(activity, 1);
                        alertBuilder.setTitleText("Check your internet connection");
                        alertBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                        alertBuilder.setPositiveButtonText(activity.getString(R.string.ok));
                        alertBuilder.setNegativeButtonText(activity.getString(R.string.cancel));
                        alertBuilder.showCancelButton(true);
                        alertBuilder.setPositiveButtonListener(clickedDialog -> activity.finishAffinity());
                        alertBuilder.setNegativeButtonListener(alertBuilder1 -> {
                            submitMobileNumber();
                            alertBuilder.close();
                        });
                        alertBuilder.show();
                    } else if (t instanceof IOException) {
                        AlertDialogBuilder alertBuilder = new AlertDialogBuilder(activity, 1);
                        alertBuilder.setTitleText("Check your internet connection");
                        alertBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                        alertBuilder.setPositiveButtonText(activity.getString(R.string.ok));
                        alertBuilder.setNegativeButtonText(activity.getString(R.string.cancel));
                        alertBuilder.showCancelButton(true);
                        alertBuilder.setPositiveButtonListener(clickedDialog -> activity.finishAffinity());
                        alertBuilder.setNegativeButtonListener(alertBuilder1 -> {
                            submitMobileNumber();
                            alertBuilder.close();
                        });
                        alertBuilder.show();
                    } else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder alertBuilder = new AlertDialogBuilder(activity, 1);
                        alertBuilder.setTitleText("Network Error : " + t.getLocalizedMessage());
                        alertBuilder.setMessage(activity.getString(R.string.error_msg));
                        alertBuilder.setPositiveButtonText(activity.getString(R.string.ok));
                        alertBuilder.setNegativeButtonText(activity.getString(R.string.cancel));
                        alertBuilder.showCancelButton(true);
                        alertBuilder.setPositiveButtonListener(clickedDialog -> activity.finishAffinity());
                        alertBuilder.setNegativeButtonListener(alertBuilder2 -> {
                            submitMobileNumber();
                            alertBuilder.close();
                        });
                        alertBuilder.show();
                    }
                }

                private void exitApp(View view) {
                    activity.finishAffinity();
                }
            });
        }
    }


    //3. check consent list api
    private void loadConsents() {
        // Fetches the consents that match the current filters and appends the kept rows to
        // consents, so callers clear the list first. The swipe indicator is stopped at once
        // because the blocking progress dialog takes its place while the request runs.
        swipeRefresh.setRefreshing(false);
        if (progressDialog == null)
            progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }
        String UserLoginId = AppUtil.prefs.getLoginId();
        String LastLoginTime = AppUtil.prefs.getLastLoginTime();
        // The request always sends this status; rows are still filtered on "pending" after the
        // reply.
        String ConsentStatus = "PENDING";

        ApiRequestBuilder irb = new ApiRequestBuilder();
        // personNameFilter, vehicleFilter and mobileFilter are sent as they stand; until a filter
        // is applied they keep the empty values the fields start with.
        JsonObject body = irb.buildConsentStatusRequest(UserLoginId, LastLoginTime, personNameFilter, vehicleFilter, ConsentStatus, mobileFilter);
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        service.request(ConfigForAPIURL.consentCheckByLoginId, body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Stopped again in the reply, because the user can pull to refresh while a request
                // is running, and that turns the indicator back on.
                swipeRefresh.setRefreshing(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                JsonObject respBody = response.body();
                String message;
                if (response.code() == 200) {
                    JSONObject decrypted;
                    try {
                        decrypted = new ApiRequestBuilder().decryptResponse(respBody);
                        boolean isValid = decrypted.getBoolean("IsValid");
                        if (isValid) {
                            boolean validUser = decrypted.getBoolean("IsAuthorisedUser");
                            if (validUser) {
                                // AllConsentData arrives as a string that holds a JSON array, so
                                // it is read with getString and then parsed; text that is not an
                                // array throws JSONException.
                                JSONArray array = new JSONArray(decrypted.getString("AllConsentData"));
                                if (array.length() != 0) {
                                    noConsentText.setVisibility(View.GONE);
                                } else {
                                    noConsentText.setVisibility(View.VISIBLE);
                                }
                                // TotalCredit is shown as the server's string, replacing the 0 set
                                // in onCreateView.
                                totalCreditText.setText(decrypted.getString("TotalCredit"));
                                for (int i = 0; i < array.length(); i++) {
                                    // Each element must carry Id, MobileNo, Name, VehicleNo and
                                    // ConsentStatus. getString throws on a missing key, which ends
                                    // the loop with the rows added so far.
                                    JSONObject consentsData = array.getJSONObject(i);
                                    String ConsentStatus = consentsData.getString("ConsentStatus");
                                    // Only rows whose status, lowercased, is exactly "pending" are
                                    // kept, because String.matches must match the whole string. So
                                    // "PENDING" and "Pending" pass, while every other status is
                                    // dropped even though the server returned it.
                                    if (ConsentStatus.toLowerCase().matches("pending")) {
                                        // Values are copied as strings; a JSON null comes through
                                        // getString as the text null, which the adapter later
                                        // shows as NA.
                                        ShipmentData consent = new ShipmentData();
                                        consent.id = consentsData.getString("Id");
                                        consent.mobileNo = consentsData.getString("MobileNo");
                                        consent.name = consentsData.getString("Name");
                                        consent.vehicleNo = consentsData.getString("VehicleNo");
                                        consent.consentStatus = consentsData.getString("ConsentStatus");
                                        consents.add(consent);
                                        // The recycler, a new adapter over the same consents list,
                                        // and a layout manager are set for each kept row. Because
                                        // the list object never changes, the adapter set last sees
                                        // every row added so far.
                                        consentRecycler = (RecyclerView) rootView.findViewById(R.id.manage_plant_page_listView);
                                        consentAdapter = new ConsentAdapter(activity, consents);
                                        consentRecycler.setAdapter(consentAdapter);
                                        consentRecycler.setLayoutManager(new LinearLayoutManager(activity));
                                    }
                                }
                                // Visibility is decided a second time from the kept rows, not from
                                // the raw array. A response with rows but none pending still ends
                                // with the empty-list text shown.
                                if (consents.size() != 0) {
                                    noConsentText.setVisibility(View.GONE);
                                } else {
                                    noConsentText.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // An unauthorised user is logged out and the task closed.
                                AppUtil.logoutUser(activity);
                                message = decrypted.getString("Message");
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else {
                            message = decrypted.getString("Message");
                            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        }
                        // This is the only place that clears isFetching, after a 200 reply has
                        // been handled, so the next onResume can load again.
                        isFetching = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // show error dialog
                    final Dialog dialog = new Dialog(activity);
                    // Non-200: OK calls loadConsents again and Cancel closes the task.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView dialog_info = dialog.findViewById(R.id.dialog_info);
                    TextView title = dialog.findViewById(R.id.header);
                    title.setText(response.message() + " - " + response.code());
                    dialog_info.setText(activity.getString(R.string.error_msg));
                    Button dialog_ok = dialog.findViewById(R.id.dialog_ok);
                    dialog_ok.setOnClickListener(view -> {
                        loadConsents();
                        dialog.dismiss();
                    });
                    Button dialog_cancel = dialog.findViewById(R.id.dialog_cancel);
                    dialog_cancel.setOnClickListener(view -> exitApp(view));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Failure paths match the other requests, with loadConsents as the retry; the
                // swipe indicator is stopped first, as in onResponse.
                swipeRefresh.setRefreshing(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder alertBuilder = new AlertDialogBuilder(activity, 1);
                    alertBuilder.setTitleText("Connection Timeout");
                    alertBuilder.setMessage(activity.getString(R.string.error_msg));
                    alertBuilder.setPositiveButtonText(activity.getString(R.string.ok));
                    alertBuilder.setNegativeButtonText(activity.getString(R.string.cancel));
                    alertBuilder.showCancelButton(true);
                    alertBuilder.setPositiveButtonListener(clickedDialog -> activity.finishAffinity());
                    alertBuilder.setNegativeButtonListener(alertBuilder12 -> {
                        loadConsents();
                        alertBuilder.close();
                    });
                    alertBuilder.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder alertBuilder = new AlertDialogBuilder(activity, 1);
                    alertBuilder.setTitleText("Check your internet connection");
                    alertBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                    alertBuilder.setPositiveButtonText(activity.getString(R.string.ok));
                    alertBuilder.setNegativeButtonText(activity.getString(R.string.cancel));
                    alertBuilder.showCancelButton(true);
                    alertBuilder.setPositiveButtonListener(clickedDialog -> activity.finishAffinity());
                    alertBuilder.setNegativeButtonListener(alertBuilder1 -> {
                        loadConsents();
                        alertBuilder.close();
                    });
                    alertBuilder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder alertBuilder = new AlertDialogBuilder(activity, 1);
                    alertBuilder.setTitleText("Check your internet connection");
                    alertBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                    alertBuilder.setPositiveButtonText(activity.getString(R.string.ok));
                    alertBuilder.setNegativeButtonText(activity.getString(R.string.cancel));
                    alertBuilder.showCancelButton(true);
                    alertBuilder.setPositiveButtonListener(clickedDialog -> activity.finishAffinity());
                    alertBuilder.setNegativeButtonListener(alertBuilder1 -> {
                        loadConsents();
                        alertBuilder.close();
                    });
                    alertBuilder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder alertBuilder = new AlertDialogBuilder(activity, 1);
                    alertBuilder.setTitleText("Network Error : " + t.getLocalizedMessage());
                    alertBuilder.setMessage(activity.getString(R.string.error_msg));
                    alertBuilder.setPositiveButtonText(activity.getString(R.string.ok));
                    alertBuilder.setNegativeButtonText(activity.getString(R.string.cancel));
                    alertBuilder.showCancelButton(true);
                    alertBuilder.setPositiveButtonListener(clickedDialog -> activity.finishAffinity());
                    alertBuilder.setNegativeButtonListener(alertBuilder2 -> {
                        loadConsents();
                        alertBuilder.close();
                    });
                    alertBuilder.show();
                }
            }

            private void exitApp(View view) {
                activity.finishAffinity();
            }
        });
    }

    //4. consent list with live and last location
    class ConsentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Adapter over the fragment's consents list, held by reference, so appends and clears
         * change what it shows; whoever changes the list still has to notify it.
         */
        List<ShipmentData> consents;
        private final Context context;

        public ConsentAdapter(Context context, List<ShipmentData> report) {
            this.context = context;
            this.consents = report;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated against the parent but not attached to it, because RecyclerView attaches
            // row views itself.
            View consentView = inflater.inflate(R.layout.expandable_view_live_location, viewGroup, false);
            return new ConsentViewHolder(consentView);
        }

        @Override
        public int getItemCount() {
            return consents.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            // Name, mobile and vehicle each fall back to NA when null, empty or the literal text
            // null, the form a JSON null takes after getString. For example, a row whose Name is
            // null shows NA while its mobile number still shows.
            ConsentViewHolder vh = (ConsentViewHolder) viewHolder;
            if ((consents.get(position).name != null) && !(consents.get(position).name.isEmpty()) && !(consents.get(position).name.equals("null"))) {
                vh.nameText.setText(consents.get(position).name);
            } else {
                vh.nameText.setText("NA");
            }
            if ((consents.get(position).mobileNo != null) && !(consents.get(position).mobileNo.isEmpty()) && !(consents.get(position).mobileNo.equals("null"))) {
                vh.mobileText.setText(consents.get(position).mobileNo);
            } else {
                vh.mobileText.setText("NA");
            }
            if ((consents.get(position).vehicleNo != null) && !(consents.get(position).vehicleNo.isEmpty()) && !(consents.get(position).vehicleNo.equals("null"))) {
                vh.vehicleText.setText(consents.get(position).vehicleNo);
            } else {
                vh.vehicleText.setText("NA");
            }
            // The status is shown as received, without the NA fallback.
            vh.consentStatusText.setText(consents.get(position).consentStatus);
            // This listener and the two below capture the position the row was bound at, so they
            // act on consents.get(position) as it was at that bind.
            vh.liveLocationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exact, case-sensitive match: only ALLOWED goes straight to the request. Any
                    // other text, a pending status included, first shows the consent dialog, whose
                    // Allow button sends the same request.
                    if (consents.get(position).consentStatus.matches("ALLOWED")) {
                        requestLiveLocation();
                    } else {
                        final Dialog dialog = new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_demo);
                        TextView title = (TextView) dialog.findViewById(R.id.header);
                        title.setText(getString(R.string.consent_request));
                        TextView dialog_info = (TextView) dialog.findViewById(R.id.dialog_info);
                        // The message quotes the raw status, e.g. "Consent status PENDING. Please
                        // allow consent to view location."
                        dialog_info.setText("Consent status " + consents.get(position).consentStatus + ". Please allow consent to view location.");
                        Button dialog_ok = (Button) dialog.findViewById(R.id.dialog_ok);
                        dialog_ok.setText("Allow");
                        dialog_ok.setOnClickListener(view1 -> onAllowConfirmed(dialog, view1));
                        Button dialog_cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                        dialog_cancel.setOnClickListener(view12 -> closeDialog(dialog, view12));
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }

                // Allow only triggers requestLiveLocation and closes the dialog; this dialog sends
                // no consent change of its own.
                private void onAllowConfirmed(Dialog dialog, View view) {
                    requestLiveLocation();
                    dialog.dismiss();
                }

                private static void closeDialog(Dialog dialog, View view12) {
                    dialog.dismiss();
                }

                // Asks the locationAPI endpoint for the row's current position, using the row's Id
                // and MobileNo. It runs inside the row's click listener, so it uses the bound
                // position and the fragment's shared progress dialog.
                private void requestLiveLocation() {
                    if (progressDialog == null)
                        progressDialog = new ProgressDialog(activity);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(getString(R.string.please_wait_colon));
                    if (!requireActivity().isFinishing())
                        progressDialog.show();
                    String UserLoginId = AppUtil.prefs.getLoginId();
                    String LastLoginTime = AppUtil.prefs.getLastLoginTime();
                    String Id = consents.get(position).id;
                    String MobileNo = consents.get(position).mobileNo;
                    ApiRequestBuilder irb = new ApiRequestBuilder();
                    JsonObject body = irb.buildMobileVerifyRequest(UserLoginId, LastLoginTime, Id, MobileNo);
                    ApiService service = ApiClient.getInstance().create(ApiService.class);
                    service.request(ConfigForAPIURL.locationAPI, body).enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                            JsonObject respBody = response.body();
                            String message;
                            if (response.code() == 200) {
                                JSONObject decrypted;
                                try {
                                    decrypted = new ApiRequestBuilder().decryptResponse(respBody);
                                    boolean isValid = decrypted.getBoolean("IsValid");
                                    if (isValid) {
                                        boolean validUser = decrypted.getBoolean("IsAuthorisedUser");
                                        if (validUser) {
                                            boolean validOtp = decrypted.getBoolean("IsSaved");
                                            // IsSaved true with both coordinates present opens the
                                            // live map. Both have to be non-empty and not the text
                                            // null, because getDouble below throws on text that is
                                            // not a number. For example, Latitude 19.07 and
                                            // Longitude 72.87 become the lat and lon extras.
                                            if (validOtp) {
                                                if (!decrypted.getString("Latitude").isEmpty() && !decrypted.getString("Latitude").equals("null") && !decrypted.getString("Longitude").isEmpty() && !decrypted.getString("Longitude").equals("null")) {
                                                    // The map activity gets lat and lon as doubles, plus
                                                    // MobileNo and VehicleNo taken from the row rather
                                                    // than from the reply.
                                                    Intent intent = new Intent(activity, ViewLiveLocationOnMap.class);
                                                    intent.putExtra("lat", decrypted.getDouble("Latitude"));
                                                    intent.putExtra("lon", decrypted.getDouble("Longitude"));
                                                    intent.putExtra("MobileNo", consents.get(position).mobileNo);
                                                    intent.putExtra("VehicleNo", consents.get(position).vehicleNo);
                                                    startActivity(intent);
                                                } else {
                                                    // Saved but without usable coordinates: the list is
                                                    // reloaded instead of opening a map.
                                                    onRefresh();
                                                }
                                            } else {
                                                // IsSaved false shows the server's Message as a long
                                                // toast.
                                                message = decrypted.getString("Message");
                                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            AppUtil.logoutUser(activity);
                                            message = decrypted.getString("Message");
                                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                            activity.finishAffinity();
                                        }
                                    } else {
                                        message = decrypted.getString("Message");
                                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // show error dialog
                                final Dialog dialog = new Dialog(activity);
                                // Same retry or exit dialog as the other requests, with OK
                                // retrying this row's location request.
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_demo);
                                TextView dialog_info = dialog.findViewById(R.id.dialog_info);
                                TextView title = dialog.findViewById(R.id.header);
                                title.setText(response.message() + " - " + response.code());
                                dialog_info.setText(activity.getString(R.string.error_msg));
                                Button dialog_ok = dialog.findViewById(R.id.dialog_ok);
                                dialog_ok.setOnClickListener(view -> {
                                    requestLiveLocation();
                                    dialog.dismiss();
                                });
                                Button dialog_cancel = dialog.findViewById(R.id.dialog_cancel);
                                dialog_cancel.setOnClickListener(view -> exitApp(view));
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                dialog.show();
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            // Failure paths follow the same order as validateSubscription, with
                            // requestLiveLocation as the retry.
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                            if (t instanceof SocketTimeoutException) {
                                AlertDialogBuilder alertBuilder = new AlertDialogBuilder(activity, 1);
                                alertBuilder.setTitleText("Connection Timeout");
                                alertBuilder.setMessage(activity.getString(R.string.error_msg));
                                alertBuilder.setPositiveButtonText(activity.getString(R.string.ok));
                                alertBuilder.setNegativeButtonText(activity.getString(R.string.cancel));
                                alertBuilder.showCancelButton(true);
                                alertBuilder.setPositiveButtonListener(clickedDialog -> activity.finishAffinity());
                                alertBuilder.setNegativeButtonListener(alertBuilder12 -> {
                                    requestLiveLocation();
                                    alertBuilder.close();
                                });
                                alertBuilder.show();
                            } else if (t instanceof com.android.volley.NoConnectionError) {
                                AlertDialogBuilder alertBuilder = new AlertDialogBuilder(activity, 1);
                                alertBuilder.setTitleText("Check your internet connection");
                                alertBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                                alertBuilder.setPositiveButtonText(activity.getString(R.string.ok));
                                alertBuilder.setNegativeButtonText(activity.getString(R.string.cancel));
                                alertBuilder.showCancelButton(true);
                                alertBuilder.setPositiveButtonListener(clickedDialog -> activity.finishAffinity());
                                alertBuilder.setNegativeButtonListener(alertBuilder1 -> {
                                    requestLiveLocation();
                                    alertBuilder.close();
                                });
                                alertBuilder.show();
                            } else if (t instanceof IOException) {
                                AlertDialogBuilder alertBuilder = new AlertDialogBuilder(activity, 1);
                                alertBuilder.setTitleText("Check your internet connection");
                                alertBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                                alertBuilder.setPositiveButtonText(activity.getString(R.string.ok));
                                alertBuilder.setNegativeButtonText(activity.getString(R.string.cancel));
                                alertBuilder.showCancelButton(true);
                                alertBuilder.setPositiveButtonListener(clickedDialog -> activity.finishAffinity());
                                alertBuilder.setNegativeButtonListener(alertBuilder1 -> {
                                    requestLiveLocation();
                                    alertBuilder.close();
                                });
                                alertBuilder.show();
                            } else if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                System.out.println("Network Error :: " + t.getLocalizedMessage());
                                AlertDialogBuilder alertBuilder = new AlertDialogBuilder(activity, 1);
                                alertBuilder.setTitleText("Network Error : " + t.getLocalizedMessage());
                                alertBuilder.setMessage(activity.getString(R.string.error_msg));
                                alertBuilder.setPositiveButtonText(activity.getString(R.string.ok));
                                alertBuilder.setNegativeButtonText(activity.getString(R.string.cancel));
                                alertBuilder.showCancelButton(true);
                                alertBuilder.setPositiveButtonListener(clickedDialog -> activity.finishAffinity());
                                alertBuilder.setNegativeButtonListener(alertBuilder2 -> {
                                    requestLiveLocation();
                                    alertBuilder.close();
                                });
                                alertBuilder.show();
                            }
                        }

                        private void exitApp(View view) {
                            activity.finishAffinity();
                        }
                    });
                }
            });
            // The last-location and delete buttons use the same captured position as the
            // live-location button.
            vh.lastLocationButton.setOnClickListener(view -> showLastLocation(position,view));
            vh.deleteIcon.setOnClickListener(view -> confirmDeleteConsent(position,view));
        }

        /**
         * Opens the last-location map only for an exact ALLOWED status, passing MobileNo and Id;
         * every other status gets a long toast that names it.
         */
        private void showLastLocation(int position, View view) {
            if (consents.get(position).consentStatus.matches("ALLOWED")) {
                Intent intent = new Intent(activity, ViewLastLocationOnMap.class);
                intent.putExtra("MobileNo", consents.get(position).mobileNo);
                intent.putExtra("Id", consents.get(position).id);
                startActivity(intent);
            } else {
                Toast.makeText(activity, "Consent status " + consents.get(position).consentStatus + ". Please allow consent to view location.", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Asks for confirmation before removing a row. The delete request runs only from the
         * confirm button and, unlike the other requests, shows no progress dialog.
         */
        private void confirmDeleteConsent(int position, View view) {

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.delete_consent_popup);
            // The title view is looked up with an id from com.karumi.dexter.R, so the delete
            // layout has to contain a view with that id for setText to work.
            TextView title = (TextView) dialog.findViewById(com.karumi.dexter.R.id.title);
            title.setText("Delete Consent");
            TextView dialog_info = (TextView) dialog.findViewById(R.id.dialog_info);
            dialog_info.setText("Are you sure want delete this consent ?");
            Button delete = (Button) dialog.findViewById(R.id.dialog_ok);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteConsent();
                }

                // Posts the row's Id with a false flag to removeConsentUser. The reply is checked
                // as IsValid, IsAuthorisedUser, then IsDelete.
                private void deleteConsent() {
                    String UserLoginId = AppUtil.prefs.getLoginId();
                    String LastLoginTime = AppUtil.prefs.getLastLoginTime();
                    String Id = consents.get(position).id;
                    ApiRequestBuilder irb = new ApiRequestBuilder();
                    JsonObject body = irb.buildActiveStatusRequest(UserLoginId, LastLoginTime, Id,false);
                    ApiService service = ApiClient.getInstance().create(ApiService.class);
                    service.request(ConfigForAPIURL.removeConsentUser, body).enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            JsonObject respBody = response.body();
                            String message;
                            if (response.code() == 200) {
                                JSONObject decrypted;
                                try {
                                    decrypted = new ApiRequestBuilder().decryptResponse(respBody);
                                    boolean isValid = decrypted.getBoolean("IsValid");
                                    if (isValid) {
                                        boolean validUser = decrypted.getBoolean("IsAuthorisedUser");
                                        if (validUser) {
                                            boolean isDeleted = decrypted.getBoolean("IsDelete");
                                            // Deleted: a toast, then the confirmation closes,
                                            // onRefresh clears and reloads the list, and the
                                            // adapter is told about this position.
                                            if (isDeleted) {
                                                message = decrypted.getString("Message");
                                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                                                dialog.cancel();
                                                onRefresh();
                                                notifyItemChanged(position);
                                            } else {
                                                message = decrypted.getString("Message");
                                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            AppUtil.logoutUser(activity);
                                            message = decrypted.getString("Message");
                                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                            activity.finishAffinity();
                                        }
                                    } else {
                                        message = decrypted.getString("Message");
                                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // show error dialog
                                final Dialog dialog = new Dialog(activity);
                                // This local dialog hides the confirmation dialog's name within
                                // this block, so OK and Cancel here act on the new error dialog
                                // while the confirmation stays open behind it.
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_demo);
                                TextView dialog_info = dialog.findViewById(R.id.dialog_info);
                                TextView title = dialog.findViewById(R.id.header);
                                title.setText(response.message() + " - " + response.code());
                                dialog_info.setText(activity.getString(R.string.error_msg));
                                Button dialog_ok = dialog.findViewById(R.id.dialog_ok);
                                dialog_ok.setOnClickListener(view -> {
                                    deleteConsent();
                                    dialog.dismiss();
                                });
                                Button dialog_cancel = dialog.findViewById(R.id.dialog_cancel);
                                dialog_cancel.setOnClickListener(view -> exitApp(view));
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                dialog.show();
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            // There is no progress dialog to dismiss here because deleteConsent
                            // never shows one. Otherwise the failure branches match the other
                            // requests, with deleteConsent as the retry.
                            if (t instanceof SocketTimeoutException) {
                                AlertDialogBuilder alertBuilder = new AlertDialogBuilder(activity, 1);
                                alertBuilder.setTitleText("Connection Timeout");
                                alertBuilder.setMessage(activity.getString(R.string.error_msg));
                                alertBuilder.setPositiveButtonText(activity.getString(R.string.ok));
                                alertBuilder.setNegativeButtonText(activity.getString(R.string.cancel));
                                alertBuilder.showCancelButton(true);
                                alertBuilder.setPositiveButtonListener(clickedDialog -> activity.finishAffinity());
                                alertBuilder.setNegativeButtonListener(alertBuilder12 -> {
                                    deleteConsent();
                                    alertBuilder.close();
                                });
                                alertBuilder.show();
                            } else if (t instanceof com.android.volley.NoConnectionError) {
                                AlertDialogBuilder alertBuilder = new AlertDialogBuilder(activity, 1);
                                alertBuilder.setTitleText("Check your internet connection");
                                alertBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                                alertBuilder.setPositiveButtonText(activity.getString(R.string.ok));
                                alertBuilder.setNegativeButtonText(activity.getString(R.string.cancel));
                                alertBuilder.showCancelButton(true);
                                alertBuilder.setPositiveButtonListener(clickedDialog -> activity.finishAffinity());
                                alertBuilder.setNegativeButtonListener(alertBuilder1 -> {
                                    deleteConsent();
                                    alertBuilder.close();
                                });
                                alertBuilder.show();
                            } else if (t instanceof IOException) {
                                AlertDialogBuilder alertBuilder = new AlertDialogBuilder(activity, 1);
                                alertBuilder.setTitleText("Check your internet connection");
                                alertBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                                alertBuilder.setPositiveButtonText(activity.getString(R.string.ok));
                                alertBuilder.setNegativeButtonText(activity.getString(R.string.cancel));
                                alertBuilder.showCancelButton(true);
                                alertBuilder.setPositiveButtonListener(clickedDialog -> activity.finishAffinity());
                                alertBuilder.setNegativeButtonListener(alertBuilder1 -> {
                                    deleteConsent();
                                    alertBuilder.close();
                                });
                                alertBuilder.show();
                            } else if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                System.out.println("Network Error :: " + t.getLocalizedMessage());
                                AlertDialogBuilder alertBuilder = new AlertDialogBuilder(activity, 1);
                                alertBuilder.setTitleText("Network Error : " + t.getLocalizedMessage());
                                alertBuilder.setMessage(activity.getString(R.string.error_msg));
                                alertBuilder.setPositiveButtonText(activity.getString(R.string.ok));
                                alertBuilder.setNegativeButtonText(activity.getString(R.string.cancel));
                                alertBuilder.showCancelButton(true);
                                alertBuilder.setPositiveButtonListener(clickedDialog -> activity.finishAffinity());
                                alertBuilder.setNegativeButtonListener(alertBuilder2 -> {
                                    deleteConsent();
                                    alertBuilder.close();
                                });
                                alertBuilder.show();
                            }
                        }

                        private void exitApp(View view) {
                            activity.finishAffinity();
                        }
                    });
                }
            });
            // Cancel closes the confirmation with cancel() and sends nothing.
            Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
            cancel.setOnClickListener(view1 -> dismissDialog(dialog,view1));
            dialog.show();



        }

        private static void dismissDialog(Dialog dialog, View view) {
            dialog.cancel();
        }

        /**
         * Holds one row's views, looked up once per inflated row so onBindViewHolder can set text
         * and listeners without searching the layout again.
         */
        class ConsentViewHolder extends RecyclerView.ViewHolder {

            TextView nameText, mobileText, vehicleText, consentStatusText;
            Button liveLocationButton, lastLocationButton;
            ImageView deleteIcon;
            RelativeLayout cardLayout;

            public ConsentViewHolder(final View view) {
                super(view);
                nameText = (TextView) view.findViewById(R.id.name);
                mobileText = (TextView) view.findViewById(R.id.mobileNo);
                vehicleText = (TextView) view.findViewById(R.id.vehicleNo);
                consentStatusText = (TextView) view.findViewById(R.id.consent);
                liveLocationButton = (Button) view.findViewById(R.id.btnShowLiveLocation);
                lastLocationButton = (Button) view.findViewById(R.id.btnShowLastLocation);
                deleteIcon = (ImageView) view.findViewById(R.id.btnDelete);
                cardLayout = (RelativeLayout) view.findViewById(R.id.card);
            }
        }
    }
    //5. check credit points

    private class CreditCheckDialog extends Dialog {
        /**
         * Shows either the package expiry and credit points or a prompt to get a package. The
         * choice is made once, in onCreate, from the fragment's hasPackage.
         */
        Button requestButton;
        Button cancelButton;
        TextView expiryText;
        TextView creditText;
        TextView packageMessageText;
        TextView headerText;
        LinearLayout packageDetailLayout;
        Context context;
        /**
         * Expiry and credit values are captured at construction and shown as given: the ExpiryDt
         * and CreditPoints strings, or empty strings when there is no package.
         */
        String expiryDate;
        String creditPoints;

        public CreditCheckDialog(Context context, String expiryDt, String creditPoints) {
            super(context);
            this.context = context;
            this.expiryDate = expiryDt;
            this.creditPoints = creditPoints;

        }

        @Override
        protected void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.credit_check_popup);
            headerText = findViewById(R.id.header);
            packageDetailLayout = findViewById(R.id.packageDetailLL);
            expiryText = findViewById(R.id.expiryDate);
            creditText = findViewById(R.id.totalCredit);
            packageMessageText = findViewById(R.id.packageMessage);
            requestButton = (Button) findViewById(R.id.btnRequest);
            cancelButton = (Button) findViewById(R.id.buttonCancel);
            // With a package: details visible, request button hidden, header set to
            // package_details. Without one: details hidden, message and request button shown,
            // header set to send_request.
            if (hasPackage) {
                packageDetailLayout.setVisibility(View.VISIBLE);
                packageMessageText.setVisibility(View.GONE);
                requestButton.setVisibility(View.GONE);
                expiryText.setText(expiryDate);
                creditText.setText(creditPoints);
                headerText.setText(getString(R.string.package_details));
            } else {
                packageDetailLayout.setVisibility(View.GONE);
                packageMessageText.setVisibility(View.VISIBLE);
                requestButton.setVisibility(View.VISIBLE);
                headerText.setText(getString(R.string.send_request));
            }
            cancelButton.setOnClickListener(this::dismissOnCancel);
            requestButton.setOnClickListener(this::onRequestClick);
        }

        private void dismissOnCancel(View view) {
            dismiss();
        }

        /**
         * Opens the package screen through the fragment's startActivity, then closes this dialog.
         */
        private void onRequestClick(View view) {
            Intent managePackage = new Intent(activity, ManageSubscriptionPackages.class);
            PendingLiveLocationFragment.this.startActivity(managePackage);
            dismiss();
        }
    }

    //6. filter
    private class LocationFilterDialog extends Dialog {
        /**
         * Filter form with the same inputs and focus-moving watchers as AddMobileDialog, but with
         * no validation: whatever is typed, empty included, becomes the new filter.
         */
        MaterialEditText mobileInput;
        MaterialEditText vehiclePart1Input;
        MaterialEditText vehiclePart2Input;
        MaterialEditText vehiclePart3Input;
        MaterialEditText personNameInput;
        Button submitButton, cancelButton;
        Context context;

        public LocationFilterDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.location_layout_filter);
            personNameInput = findViewById(R.id.personName);
            mobileInput = findViewById(R.id.mobileNo);
            vehiclePart1Input = findViewById(R.id.vP1);
            vehiclePart2Input = findViewById(R.id.vP2);
            vehiclePart3Input = findViewById(R.id.vP3);
            // Same focus rules as AddMobileDialog: two letters in part one or two digits in part
            // two move forward, and an emptied part two or part three steps back.
            vehiclePart1Input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String state = Objects.requireNonNull(vehiclePart1Input.getText()).toString().trim();
                    if (state.matches("[a-zA-Z ]{2}")) {
                        vehiclePart2Input.requestFocus();
                    }
                }
            });
            vehiclePart2Input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String state = Objects.requireNonNull(vehiclePart2Input.getText()).toString().trim();
                    if (state.matches("^[0-9]{2}")) {
                        vehiclePart3Input.requestFocus();
                    } else {
                        if (vehiclePart2Input.getText().toString().trim().length() == 0) {
                            vehiclePart1Input.requestFocus();
                        }
                    }
                }
            });
            vehiclePart3Input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String state = Objects.requireNonNull(vehiclePart3Input.getText()).toString().trim();
                    if (state.length() == 0) {
                        vehiclePart2Input.requestFocus();
                    }
                }
            });
            // Previous filter values are put back so the dialog reopens as it was left; empty
            // values and the text null are skipped. The watchers are already attached, so setting
            // text here can move focus, e.g. a saved part one of AB sends focus to part two.
            if (mobileFilter != null && !mobileFilter.isEmpty() && !mobileFilter.equals("null")) {
                mobileInput.setText(mobileFilter);
            }
            if (personNameFilter != null && !personNameFilter.isEmpty() && !personNameFilter.equals("null")) {
                personNameInput.setText(personNameFilter);
            }
            if (vehiclePart1 != null && !vehiclePart1.isEmpty() && !vehiclePart1.equals("null")) {
                vehiclePart1Input.setText(vehiclePart1);
            }
            if (vehiclePart2 != null && !vehiclePart2.isEmpty() && !vehiclePart2.equals("null")) {
                vehiclePart2Input.setText(vehiclePart2);
            }
            if (vehiclePart3 != null && !vehiclePart3.isEmpty() && !vehiclePart3.equals("null")) {
                vehiclePart3Input.setText(vehiclePart3);
            }
            // As in AddMobileDialog, this reassigns the fragment's progressBar field.
            progressBar = (ProgressBar) findViewById(R.id.progress_bars);
            submitButton = (Button) findViewById(R.id.buttonSubmit);
            cancelButton = (Button) findViewById(R.id.buttonCancel);
            // Cancel does more than close the dialog: it wipes every filter and reloads the full
            // list.
            cancelButton.setOnClickListener(this::clearFilters);
            submitButton.setOnClickListener(this::applyFilters);
        }

        /**
         * Saves the trimmed parts for prefill, and builds vehicleFilter from the inputs' text as
         * typed, e.g. AB, 12 and CD3456 give AB12CD3456. The list is then cleared and reloaded
         * with the new filters before the dialog closes.
         */
        private void applyFilters(View view) {
            vehiclePart1 = Objects.requireNonNull(vehiclePart1Input.getText()).toString().trim();
            vehiclePart2 = Objects.requireNonNull(vehiclePart2Input.getText()).toString().trim();
            vehiclePart3 = Objects.requireNonNull(vehiclePart3Input.getText()).toString().trim();
            mobileFilter = Objects.requireNonNull(mobileInput.getText()).toString().trim();
            personNameFilter = Objects.requireNonNull(personNameInput.getText()).toString().trim();
            vehicleFilter = vehiclePart1Input.getText().toString() + vehiclePart2Input.getText().toString() + vehiclePart3Input.getText().toString();
            // Clearing the recycled view pool drops row views bound to old positions before the
            // adapter is told its data changed.
            if (consents.size() != 0) {
                consents.clear();
                consentRecycler.getRecycledViewPool().clear();
                consentAdapter.notifyDataSetChanged();
            }
            loadConsents();
            dismiss();
        }

        /**
         * Resets all six filter fields and blanks the inputs, then clears and reloads the list.
         * Blanking the inputs runs the watchers, which may move focus, but the dialog closes right
         * after.
         */
        private void clearFilters(View view) {
            vehicleFilter = "";
            vehiclePart1 = "";
            vehiclePart2 = "";
            vehiclePart3 = "";
            personNameFilter = "";
            mobileFilter = "";
            vehiclePart1Input.setText("");
            vehiclePart2Input.setText("");
            vehiclePart3Input.setText("");
            mobileInput.setText("");
            personNameInput.setText("");
            if (consents.size() != 0) {
                consents.clear();
                consentRecycler.getRecycledViewPool().clear();
                consentAdapter.notifyDataSetChanged();
            }
            loadConsents();
            dismiss();
        }
    }

    /**
     * attachedContext holds the context from attach until detach and is null otherwise.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachedContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.attachedContext = null;
    }

    /**
     * Runs each time the fragment comes back to the foreground. In the fragment lifecycle it
     * follows onCreateView, so the list views wired there are in place when it clears the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A load starts only when isFetching is false, so returning to the screen while a load is
        // marked running does not send a second request.
        if (!isFetching) {
            isFetching = true;
            // Same clear-before-load rule as onRefresh. The size check keeps the adapter calls off
            // a list that never had a pending row.
            if (consents.size() != 0) {
                consents.clear();
                consentRecycler.getRecycledViewPool().clear();
                consentAdapter.notifyDataSetChanged();
            }
            loadConsents();
        }
    }

    /**
     * Inflates the list layout and wires the buttons, the credit area and the swipe gesture to
     * this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_live_location_layout, container, false);
        // Cached for the reply callbacks, which run after this method and use activity as their
        // context.
        activity = getActivity();
        // Everything below, the swipe listener included, is set up only when AppUtil.setLocale
        // returns true; otherwise the bare inflated layout is returned.
        if (AppUtil.setLocale(requireActivity())) {
            // AppUtil.prefs is created here when still null, because every request reads the login
            // id and last login time from it.
            if (AppUtil.prefs == null)
                AppUtil.prefs = new PrefsManager(activity);
            activity.setTitle(getString(R.string.view_live_location));
            sessionHelper = new PrefsManager(getActivity());
            anLayout = rootView.findViewById(R.id.anLL);
            noConsentText = rootView.findViewById(R.id.noCountTxtVw);
            totalCreditText = rootView.findViewById(R.id.totalCredit);
            // Shows 0 until a loaded reply sets TotalCredit.
            totalCreditText.setText(Integer.toString(totalCredit));
            addMobileButton = rootView.findViewById(R.id.addMobileNo);
            filterButton = rootView.findViewById(R.id.location_filter);
            addMobileButton.setOnClickListener(this::showAddMobileDialog);
            filterButton.setOnClickListener(this::showLocationFilterDialog);
            checkCreditLayout = rootView.findViewById(R.id.checkCredit);

            // Tapping the credit area runs validateSubscription, whose reply opens
            // CreditCheckDialog.
            checkCreditLayout.setOnClickListener(this::onCheckCreditClick);

            swipeRefresh = rootView.findViewById(R.id.swipes_refresh_layout);
            swipeRefresh.setOnRefreshListener(this);
            // Posted to the view's queue, so it runs on the UI thread after the current pass; it
            // stops the refresh indicator and empties the list.
            swipeRefresh.post(this::clearConsentList);
        }
        return rootView;
    }

    private void onCheckCreditClick(View view) {
        validateSubscription();
    }

    /**
     * Builds a new form on each tap, so its inputs start blank. The current window attributes are
     * copied first, so only width and height change: full screen width, height fitted to the
     * content.
     */
    private void showAddMobileDialog(View view) {
        addMobileDialog = new AddMobileDialog(activity);
        addMobileDialog.setTitle("Forgot Password");
        addMobileDialog.show();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = addMobileDialog.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    /**
     * Same window sizing as the add form. A new dialog is built each time and refilled from the
     * saved filter fields in its onCreate.
     */
    private void showLocationFilterDialog(View view) {
        filterDialog = new LocationFilterDialog(activity);
        filterDialog.setTitle("Forgot Password");
        filterDialog.show();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = filterDialog.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    private void clearConsentList() {
        swipeRefresh.setRefreshing(false);
        consents.clear();
    }

    /**
     * Called by the swipe gesture and after a contact is saved, a location reply has no
     * coordinates, or a row is deleted. It clears the list and the recycled views, notifies the
     * adapter, then reloads.
     */
    @Override
    public void onRefresh() {
        if (consents.size() != 0) {
            consents.clear();
            consentRecycler.getRecycledViewPool().clear();
            consentAdapter.notifyDataSetChanged();
        }
        loadConsents();
    }

    /**
     * Builds a new credit dialog from validateSubscription's values. hasPackage has to be set
     * already, because show() runs the dialog's onCreate, which reads it.
     */
    private void showCreditDialog(String expiryDt, String creditPoints) {
        creditCheckDialog = new CreditCheckDialog(activity, expiryDt, creditPoints);
        creditCheckDialog.setTitle("Forgot Password");
        creditCheckDialog.show();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = creditCheckDialog.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }
}
