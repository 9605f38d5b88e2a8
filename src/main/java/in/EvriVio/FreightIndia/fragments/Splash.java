/*
 * Decides where the app goes at launch and, for returning users, logs in again with the stored
 * credentials. onCreate picks one route: a pending share-location request goes to the tracking
 * screen, a user flagged by getIsFirstTimeUser as false gets the language picker, a user without a
 * stored session goes to the welcome screen, and everyone else goes through performLogin.
 * performLogin sends the stored id and password, plus the static location and IP strings, to the
 * server and copies the decrypted user record into AppUtil.prefs. It then routes by payment state
 * and role. If the account has no email on file, ForgotPasswordDialog collects one, submitEmail
 * saves it, and recreate() runs the whole flow again. The single progressDialog field is shared by
 * both network calls.
 */
package in.EvriVio.FreightIndia.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Patterns;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NoConnectionError;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import app.session.PrefsManager;
import dialog.AlertDialogBuilder;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.Activity.NoInternetActivity;
import in.EvriVio.FreightIndia.Activity.PermissionsActivity;
import in.EvriVio.FreightIndia.Activity.TrackingTruckActivity;
import in.EvriVio.FreightIndia.Activity.WelcomeActivity;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.EaseBuzzRegistrationPayment;
import in.EvriVio.FreightIndia.GPSTracker;
import in.EvriVio.FreightIndia.LoginActivity;
import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.NetworkChangeReceiver;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.utils.BackgroundLocationUpdateService;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launch activity; every screen it starts is chosen from stored preferences, launch intent extras
 * and the server's login reply.
 */
public class Splash extends AppCompatActivity {

    /**
     * Copy of the stored has-logged-in flag; onCreate reads it only when the device has a
     * connection.
     */
    boolean hasValidSession = false;
    static {
        System.loadLibrary("native-lib");
    }
    GPSTracker locationTracker;

    /**
     * Static, so these values outlive recreate(). proceedAfterLocation fills both, and
     * performLogin sends both. They stay empty strings until a location fix has been taken.
     */
    static String userLocation = "";
    static String ipAddress = "";
    LanguageDialog languageDialog;
    /**
     * The field shares its name with the inner dialog class. performLogin assigns it when the
     * server reports an empty email, and EmailSubmitCallback shows the same instance again when an
     * update is refused.
     */
    ForgotPasswordDialog ForgotPasswordDialog;
    /**
     * Reset to null each time the email dialog is built, and set only after the typed address
     * passes validation.
     */
    String enteredEmail = null;
    /**
     * Created lazily and reused by both submitEmail and performLogin, so only one spinner ever
     * exists. Each callback dismisses it before handling the reply.
     */
    ProgressDialog progressDialog;
    NoInternetActivity noInternetScreen;
    /**
     * Holds whatever getIsFirstTimeUser returns. When it is false the language picker is shown;
     * when true the session checks run.
     */
    boolean isLoggedIn = false;
    String lastPostId = "0";
    /**
     * Static, so the chosen locale is kept at class level across activity instances.
     */
    private static Locale myLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so the layout inflates with the saved
        // language's strings.
        AppUtil.setLocale(Splash.this);
        setContentView(R.layout.new_splash_screen);

        // AppUtil.prefs is a shared static; it is created here only if no earlier screen has done
        // so, because everything below reads it.
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(this);
        }

        noInternetScreen = new NoInternetActivity();
        // The receiver is registered for connectivity broadcasts on every onCreate, including each
        // time recreate() runs.
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        Date today = new Date();
        // Records the launch time in milliseconds since the epoch.
        AppUtil.prefs.setLastDate(today.getTime());
        isLoggedIn = AppUtil.prefs.getIsFirstTimeUser();

        // A one-shot flag: it is cleared before navigating, so the next launch takes the normal
        // route. The "Id" extra is forwarded to the tracking screen as ShareLocationId.
        if (AppUtil.prefs.getIsShareLocationLogin() == true) {
            AppUtil.prefs.setIsShareLocationLogin(Boolean.FALSE);
            Intent intent = new Intent(Splash.this, TrackingTruckActivity.class);
            intent.putExtra("ShareLocationId", getIntent().getCharSequenceExtra("Id"));
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        } else {
            // The picker appears after a 3000 ms delay on the main thread, which keeps the splash
            // layout visible meanwhile.
            if (!isLoggedIn) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    showLanguageDialog();
                }, 3000);
            } else {
                // Connectivity is checked once here; with no network neither the welcome screen
                // nor the login call is reached.
                if (isNetworkAvailable()) {
                    hasValidSession = AppUtil.prefs.getHasLoggedIn();
                    if (!hasValidSession) {
                        // A plain thread waits 2000 ms, and the finally block navigates to the
                        // welcome screen whether or not the sleep is interrupted.
                        Thread t = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } finally {
                                    Intent i = new Intent(Splash.this, WelcomeActivity.class);
                                    startActivity(i);
                                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                    finish();
                                }
                            }
                        };
                        t.start();
                    } else {
                        performLogin();
                    }
                } else {
                    // A dialog of type 1 with the cancel button hidden, so Retry is the visible
                    // choice. Retry calls recreate(), which repeats the whole onCreate decision,
                    // including the network check.
                    AlertDialogBuilder messageDialog = new AlertDialogBuilder(Splash.this, 1);
                    messageDialog.setTitleText(getString(R.string.internet_error));
                    messageDialog.setContentText(getString(R.string.internet_error_msg));
                    messageDialog.setConfirmText(getString(R.string.retry));
                    messageDialog.showCancelButton(false);
                    messageDialog.setCancelClickListener(clickedButton -> {
                        messageDialog.closeDialog();
                        finish();
                    });
                    messageDialog.setConfirmClickListener(clickedButton -> {
                        messageDialog.closeDialog();
                        recreate();
                    });
                    messageDialog.show();
                }
            }
        }
        // Runs last, after whichever route was taken, and re-applies the stored language code; an
        // empty code changes nothing.
        applySavedLanguage();

    }

    /**
     * Reads the saved language code from prefs and hands it to applyLanguage, which also writes it
     * back unchanged.
     */
    private void applySavedLanguage() {
        String currentLanguage = AppUtil.prefs.getSavedLocale();
        applyLanguage(currentLanguage);
    }

    /**
     * Builds the non-cancelable picker, shows it, then widens its window to the full screen width.
     * The window attributes are copied after show() so the dialog's own values are the starting
     * point.
     */
    private void showLanguageDialog() {

        languageDialog = new LanguageDialog(this);
        languageDialog.setTitle("Forgot Password");
        languageDialog.setCancelable(false);
        languageDialog.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = languageDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Sets the process default locale and updates the base context's resources. For example, "hi"
     * becomes the locale hi_IN, with the country fixed to IN, and "hi" is saved to prefs.
     */
    private void applyLanguage(String lang) {
        // An empty code (nothing saved yet) returns early, so the locale and prefs are left
        // untouched.
        if (lang.equalsIgnoreCase("")) {
            return;
        }

        myLocale = new Locale(lang, "IN");
        saveLanguage(lang);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Dialog for choosing English or Hindi. A valid choice applies the language and moves on to
     * the permissions screen.
     */
    private class LanguageDialog extends Dialog {
        Context context;
        Button okButton;
        RadioGroup languageGroup;
        RadioButton selectedLanguageButton;
        /**
         * Holds the id returned by getCheckedRadioButtonId, which is -1 when no button is checked.
         */
        int checkedButtonId = 0;

        public LanguageDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.select_language_popup);
            languageGroup = (RadioGroup) findViewById(R.id.radioGroup);
            okButton = findViewById(R.id.ok);
            okButton.setOnClickListener(v -> {
                checkedButtonId = languageGroup.getCheckedRadioButtonId();
                // The check catches the -1 for "nothing selected" (and any id of 0) and shows a
                // toast instead of continuing.
                if (checkedButtonId <= 0) {
                    Toast.makeText(Splash.this, getString(R.string.kindly_select_a_language), Toast.LENGTH_SHORT).show();
                } else {
                    selectedLanguageButton = (RadioButton) findViewById(checkedButtonId);
                    // The button label is compared with String.matches, so the string resource is
                    // read as a regular expression against the whole label. A label that matches
                    // neither resource does nothing.
                    if (selectedLanguageButton.getText().toString().matches(getString(R.string.lang_eng))) {
                        applyLanguage("en");
                        // Starting the permissions screen and finishing this one means the splash
                        // is not returned to by Back.
                        startActivity(new Intent(context, PermissionsActivity.class));
                        finish();
                    } else if (selectedLanguageButton.getText().toString().matches(getString(R.string.lang_hn))) {
                        applyLanguage("hi");
                        startActivity(new Intent(context, PermissionsActivity.class));
                        finish();
                    }
                }
            });
        }
    }

    private void saveLanguage(String lang) {
        AppUtil.prefs.setSavedLocale(lang);
    }

    /**
     * Email capture dialog, shown by performLogin when the server reports an empty email for an
     * account that needs payment.
     */
    private class ForgotPasswordDialog extends Dialog {
        Context context;
        Button submitButton;
        Button cancelButton;
        MaterialEditText emailField;

        public ForgotPasswordDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.submit_email_popup);
            submitButton = (Button) findViewById(R.id.btnSubmit);
            cancelButton = (Button) findViewById(R.id.btnCancel);
            // Clears any address left from an earlier showing, because onCreate of a Dialog runs
            // only on its first show().
            enteredEmail = null;
            emailField = (MaterialEditText) findViewById(R.id.etEmailId);

            // finishAffinity closes this activity and the ones below it in the task, so cancelling
            // leaves the app.
            cancelButton.setOnClickListener(v-> finishAffinity());

            submitButton.setOnClickListener(v -> {
                String emailId = emailField.getText().toString().trim();
                boolean cancel = false;
// Check for a valid email address.
                if (TextUtils.isEmpty(emailId.toString().trim())) {
                    emailField.setError(getString(R.string.please_provide_email_address));
                    cancel = true;
                } else if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
                    emailField.setError(getString(R.string.please_provide_valid_email_address));
                    cancel = true;
                }
                // Only on a valid address is the dialog dismissed before the request goes out. The
                // field object is passed along so the callback can set a server error on it later.
                if (cancel == false) {
                    enteredEmail = emailField.getText().toString();
                    dismiss();
                    submitEmail(enteredEmail, emailField);
                }
            });
        }
    }

    /**
     * Posts the email to the updateEmail endpoint. The request also carries the stored login id
     * and the value performLogin last saved from ApiSecret, so a successful login must come first.
     * Retries from the callback call this method again with the same arguments.
     */
    final void submitEmail(final String email, final MaterialEditText emailField) {
        // Reuses the spinner created by performLogin when there is one.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();

        String lastLogin = AppUtil.prefs.getLastLoginTime();

        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        JsonObject requestBody = apiRequestBuilder.buildEmailCheckRequest(

                loginId, lastLogin, email
        );

        ApiClient apiClient = ApiClient.getInstance();
        ApiService apiService = apiClient.create(ApiService.class);
        Call<JsonObject> apiCall = apiService.post(ConfigForAPIURL.updateEmail, requestBody);

        // The request is asynchronous. The reply goes to EmailSubmitCallback, which holds the
        // email and field so it can retry.
        apiCall.enqueue(new EmailSubmitCallback(this, email, emailField));
    }

    /**
     * Retrofit callback for the email update. It keeps the activity, the submitted email and the
     * field so that every error dialog can re-run submitEmail with the same input.
     */
    class EmailSubmitCallback implements Callback<JsonObject> {
        final Splash activity;
        final String email;
        final MaterialEditText emailField;

        EmailSubmitCallback(Splash activity, String email, MaterialEditText emailField) {
            this.activity = activity;
            this.email = email;
            this.emailField = emailField;
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            // The spinner is dismissed only while the activity is alive, so no dialog is touched
            // on a finishing window.
            if (!activity.isFinishing()) {
                if (activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
            }
            // SocketTimeoutException is itself an IOException, so it has to be tested before the
            // IOException branch to get its own "Connection Timeout" title.
            if (t instanceof SocketTimeoutException) {
                AlertDialogBuilder messageDialog = new AlertDialogBuilder(activity, 1);
                messageDialog.setTitleText("Connection Timeout");
                messageDialog.setContentText(activity.getString(R.string.error_msg));
                messageDialog.setConfirmText(activity.getString(R.string.ok));
                messageDialog.setCancelText(activity.getString(R.string.cancel));
                messageDialog.showCancelButton(true);
                messageDialog.setCancelClickListener(clickedButton -> activity.finishAffinity());
                messageDialog.setConfirmClickListener(clickedButton -> {
                    activity.submitEmail(email, emailField);
                    messageDialog.closeDialog();
                });
                messageDialog.show();
            } else if (t instanceof NoConnectionError) {
                AlertDialogBuilder messageDialog = new AlertDialogBuilder(activity, 1);
                messageDialog.setTitleText("Check your internet connection");
                messageDialog.setContentText(activity.getString(R.string.internet_error_msg));
                messageDialog.setConfirmText(activity.getString(R.string.ok));
                messageDialog.setCancelText(activity.getString(R.string.cancel));
                messageDialog.showCancelButton(true);
                messageDialog.setCancelClickListener(clickedButton -> activity.finishAffinity());
                messageDialog.setConfirmClickListener(clickedButton -> {
                    activity.submitEmail(email, emailField);
                    messageDialog.closeDialog();
                });
                messageDialog.show();
            } else if (t instanceof IOException) {
                AlertDialogBuilder messageDialog = new AlertDialogBuilder(activity, 1);
                messageDialog.setTitleText("Check your internet connection");
                messageDialog.setContentText(activity.getString(R.string.internet_error_msg));
                messageDialog.setConfirmText(activity.getString(R.string.ok));
                messageDialog.setCancelText(activity.getString(R.string.cancel));
                messageDialog.showCancelButton(true);
                messageDialog.setCancelClickListener(clickedButton -> activity.finishAffinity());
                messageDialog.setConfirmClickListener(clickedButton -> {
                    activity.submitEmail(email, emailField);
                    messageDialog.closeDialog();
                });
                messageDialog.show();
            } else {
                // A call cancelled on purpose is only logged, and no dialog is shown.
                if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder messageDialog = new AlertDialogBuilder(activity, 1);
                    messageDialog.setTitleText("Network Error : " + t.getLocalizedMessage());
                    messageDialog.setContentText(activity.getString(R.string.error_msg));
                    messageDialog.setConfirmText(activity.getString(R.string.ok));
                    messageDialog.setCancelText(activity.getString(R.string.cancel));
                    messageDialog.showCancelButton(true);
                    messageDialog.setCancelClickListener(clickedButton -> activity.finishAffinity());
                    messageDialog.setConfirmClickListener(clickedButton -> {
                        activity.submitEmail(email, emailField);
                        messageDialog.closeDialog();
                    });
                    messageDialog.show();
                }
            }
        }

        @Override
        public void onResponse(Call<JsonObject> call, Response<JsonObject> resp) {
            if (!activity.isFinishing()) {
                if (activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
            }
            JsonObject result = resp.body();
            if (resp.code() == 200) {
                try {
                    ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
                    // decryptResponse turns the reply into an org.json object. A missing key from
                    // here on throws JSONException and is only logged, which leaves the screen as
                    // it is.
                    JSONObject obj = apiRequestBuilder.decryptResponse(result);
                    boolean isValid = obj.getBoolean("IsValid");
                    if (isValid) {
                        boolean IsAuthorisedUser = obj.getBoolean("IsAuthorisedUser");
                        if (IsAuthorisedUser) {
                            // IsUpdate true means the email was accepted. It is stored, and
                            // recreate() reruns onCreate, which logs in again; the new email then
                            // leads to the payment screen.
                            if (obj.getBoolean("IsUpdate")) {
                                AppUtil.prefs.setEmail(email);
                                activity.recreate();
                            } else {
                                // A refused update reopens the same dialog instance. Its views
                                // survive dismiss, so the server message shows as an error on the
                                // field the user typed into.
                                activity.ForgotPasswordDialog.show();
                                emailField.setError(obj.getString("Message"));
                            }
                        } else {
                            // The server says the account is not authorised: the stored session is
                            // cleared, the message is shown, and the task is closed.
                            AppUtil.logoutUser(activity);
                            Toast.makeText(activity, obj.getString("Message"), Toast.LENGTH_SHORT).show();
                            activity.finishAffinity();
                        }
                    } else {
                        // IsValid false only shows the server message, leaving the user on the
                        // splash screen.
                        Toast.makeText(activity, obj.getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A non-200 reply is titled with the reason phrase and code, for example "Not
                // Found - 404". OK resubmits the same email.
                AlertDialogBuilder messageDialog = new AlertDialogBuilder(activity, 1);
                messageDialog.setTitleText(resp.message() + " - " + resp.code());
                messageDialog.setContentText(activity.getString(R.string.error_msg));
                messageDialog.setConfirmText(activity.getString(R.string.ok));
                messageDialog.setCancelText(activity.getString(R.string.cancel));
                messageDialog.showCancelButton(true);
                messageDialog.setCancelClickListener(clickedButton -> activity.finishAffinity());
                messageDialog.setConfirmClickListener(clickedButton -> {
                    activity.submitEmail(email, emailField);
                    messageDialog.closeDialog();
                });
                messageDialog.show();
            }
        }
    }

    /**
     * Logs in with the credentials stored in prefs and, on success, refreshes the whole cached
     * profile before routing. It is called from onCreate, from proceedAfterLocation and from its
     * own retry dialogs.
     */
    private void performLogin() {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);

        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        progressDialog.show();

        String lid = AppUtil.prefs.getUserId();
        String pwd = AppUtil.prefs.getPassword();

        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();

        // userLocation and ipAddress are the static strings from proceedAfterLocation; they are
        // empty if no location fix has been taken in this process.
        JsonObject requestBody = apiRequestBuilder.buildLoginRequest(
                lid, pwd, userLocation, ipAddress
        );

        ApiClient apiClient = ApiClient.getInstance();
        ApiService apiService = apiClient.create(ApiService.class);
        Call<JsonObject> apiCall = apiService.post(ConfigForAPIURL.authorisedUser, requestBody);

        apiCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The failure handling mirrors EmailSubmitCallback, except that every retry calls
                // performLogin again.
                if (!isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                // Checked before the IOException branch because SocketTimeoutException is a
                // subclass of IOException.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder messageDialog = new AlertDialogBuilder(Splash.this, 1);
                    messageDialog.setTitleText("Connection Timeout");
                    messageDialog.setContentText(getString(R.string.error_msg));
                    messageDialog.setConfirmText(getString(R.string.ok));
                    messageDialog.setCancelText(getString(R.string.cancel));
                    messageDialog.showCancelButton(true);
                    messageDialog.setCancelClickListener(clickedButton -> finishAffinity());
                    messageDialog.setConfirmClickListener(clickedButton -> {
                        performLogin();
                        messageDialog.closeDialog();
                    });
                    messageDialog.show();
                } else if (t instanceof NoConnectionError) {
                    AlertDialogBuilder messageDialog = new AlertDialogBuilder(Splash.this, 1);
                    messageDialog.setTitleText("Check your internet connection");
                    messageDialog.setContentText(getString(R.string.internet_error_msg));
                    messageDialog.setConfirmText(getString(R.string.ok));
                    messageDialog.setCancelText(getString(R.string.cancel));
                    messageDialog.showCancelButton(true);
                    messageDialog.setCancelClickListener(clickedButton -> finishAffinity());
                    messageDialog.setConfirmClickListener(clickedButton -> {
                        performLogin();
                        messageDialog.closeDialog();
                    });
                    messageDialog.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder messageDialog = new AlertDialogBuilder(Splash.this, 1);
                    messageDialog.setTitleText("Check your internet connection");
                    messageDialog.setContentText(getString(R.string.internet_error_msg));
                    messageDialog.setConfirmText(getString(R.string.ok));
                    messageDialog.setCancelText(getString(R.string.cancel));
                    messageDialog.showCancelButton(true);
                    messageDialog.setCancelClickListener(clickedButton -> finishAffinity());
                    messageDialog.setConfirmClickListener(clickedButton -> {
                        performLogin();
                        messageDialog.closeDialog();
                    });
                    messageDialog.show();
                } else {
                    // A deliberately cancelled call is only logged, with no dialog.
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder messageDialog = new AlertDialogBuilder(Splash.this, 1);
                        messageDialog.setTitleText("Network Error : " + t.getLocalizedMessage());
                        messageDialog.setContentText(getString(R.string.error_msg));
                        messageDialog.setConfirmText(getString(R.string.ok));
                        messageDialog.setCancelText(getString(R.string.cancel));
                        messageDialog.showCancelButton(true);
                        messageDialog.setCancelClickListener(clickedButton -> finishAffinity());
                        messageDialog.setConfirmClickListener(clickedButton -> {
                            performLogin();
                            messageDialog.closeDialog();
                        });
                        messageDialog.show();
                    }
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> resp) {
                if (!isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                JsonObject result = resp.body();
                if (resp.code() == 200) {
                    try {
                        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
                        JSONObject obj = apiRequestBuilder.decryptResponse(result);
                        // Message is read before IsValid, so it is there for the toast, for the
                        // login-failed dialog, and for a reply that lacks it (which throws into
                        // the catch).
                        String retMessage = obj.getString("Message");
                        boolean isValid = obj.getBoolean("IsValid");
                        if (isValid) {
                            // AuthorizedUser arrives as a JSON string inside the decrypted object,
                            // so it is parsed a second time.
                            JSONObject jObject = new JSONObject(obj.getString("AuthorizedUser"));
                            boolean isAuthorised = jObject.getBoolean("IsAuthorised");
                            if (isAuthorised) {

                                // Any running background location service is stopped before the
                                // new session values are written.
                                stopService(new Intent(Splash.this, BackgroundLocationUpdateService.class));
                                // The ApiSecret value is stored under the last-login-time key;
                                // submitEmail later reads it back from there.
                                AppUtil.prefs.setLastLoginTime(jObject.getString("ApiSecret"));
                                AppUtil.prefs.setLoginId(jObject.getString("UId"));
                                AppUtil.prefs.setLoginId(jObject.getString("LoginId"));
                                AppUtil.prefs.setSubLoginId(jObject.getString("LoginMapId"));
                                AppUtil.prefs.setRollId(jObject.getInt("MemberRoleId"));
                                AppUtil.prefs.setFullName(jObject.getString("FullName"));
                                AppUtil.prefs.setEmail(jObject.getString("Email"));
                                AppUtil.prefs.setMobileNo(jObject.getString("UserName"));
                                AppUtil.prefs.setIsVerified(jObject.getBoolean("IsVerified"));
                                AppUtil.prefs.setLatestAppVersion(jObject.getInt("LastMobileAppVersion"));
                                AppUtil.prefs.setIsSpacial(jObject.getBoolean("IsAllowToSpecialCustomer"));
                                // Driver number, vehicle number and OTP are reset to empty strings
                                // on each successful login.
                                AppUtil.prefs.setDriverNo("");
                                AppUtil.prefs.setVehicleNo("");
                                AppUtil.prefs.setOtp("");
                                AppUtil.prefs.setIsPref(jObject.getBoolean("IsPref"));
                                AppUtil.prefs.setIsShowPref(jObject.getBoolean("PrefTransLogin"));
                                AppUtil.prefs.setIsTracking(jObject.getBoolean("IsTracking"));
                                AppUtil.prefs.setIsTruckOperator(jObject.getBoolean("IsTruckOperator"));
                                AppUtil.prefs.setIsTruckSupplier(jObject.getBoolean("IsTruckSupplier"));
                                AppUtil.prefs.setEWayBillUserId(jObject.getString("UserId"));
                                AppUtil.prefs.setIsPackageExpired(jObject.getBoolean("IsPackageExpired"));
                                AppUtil.prefs.setPackageName(jObject.getString("PackageName"));
                                AppUtil.prefs.setPackageCredit(jObject.getString("Credit"));
                                AppUtil.prefs.setPackageExpiryDate(jObject.getString("PackageExpiryDate"));
                                ArrayList<String> arrayList = new ArrayList<String>();
                                // TransporterPreferdCustomers is itself a JSON string holding an
                                // array of ids, parsed a second time here.
                                JSONArray data1 = new JSONArray(jObject.getString("TransporterPreferdCustomers"));
                                for (int i = 0; i < data1.length(); i++) {
                                    // Each id gets its own messaging topic, made of the id plus
                                    // "LoadPost"; for example, "42" subscribes to "42LoadPost".
                                    FirebaseMessaging.getInstance().subscribeToTopic(data1.getString(i) + "LoadPost");
                                    arrayList.add(data1.getString(i));
                                }
                                // The HashSet drops duplicate ids before the list is saved.
                                HashSet<String> tources = new HashSet<String>(arrayList);
                                AppUtil.prefs.setPrefTransportersList(tources);

                                // An empty image string or the literal text "null" stores a null
                                // image URL.
                                String image = jObject.getString("Image");
                                if (!image.isEmpty() && !image.equals("null")) {
                                    // Keeps the text from two characters after the last "~". For
                                    // example, "~/Uploads/a.png" becomes "Uploads/a.png". With no
                                    // "~", lastIndexOf returns -1, so only the first character is
                                    // dropped.
                                    image = image.substring(image.lastIndexOf("~") + 2);
                                    AppUtil.prefs.setImageUrl(image);
                                } else {
                                    AppUtil.prefs.setImageUrl(null);
                                }

                                // An unpaid account goes to payment unless its role id is 1; paid
                                // accounts and role 1 fall through to the role switch.
                                boolean isPayment = jObject.getBoolean("IsPayment");
                                if (!isPayment && jObject.getInt("MemberRoleId") != 1) {
                                    // A non-empty email opens the payment screen with the package
                                    // id, amount, name and the login id. Otherwise the email
                                    // dialog is shown first.
                                    if(!jObject.getString("Email").equals("") && !jObject.getString("Email").isEmpty()) {
                                        Intent intent = new Intent(Splash.this, EaseBuzzRegistrationPayment.class);
                                        intent.putExtra("RegistrationPackageId", jObject.getString("RegistrationPackageId"));
                                        intent.putExtra("RegistrationPackageAmount", jObject.getString("RegistrationPackageAmount"));
                                        intent.putExtra("RegistrationPackageName", jObject.getString("RegistrationPackageName"));
                                        intent.putExtra("ID", lid);
                                        startActivity(intent);
                                        finishAffinity();
                                    }else {
                                        // The dialog instance is kept in the field so
                                        // EmailSubmitCallback can show it again if the server
                                        // refuses the address.
                                        ForgotPasswordDialog = new ForgotPasswordDialog(Splash.this);
                                        ForgotPasswordDialog.setTitle("Forgot Password");
                                        ForgotPasswordDialog.setCanceledOnTouchOutside(false);
                                        ForgotPasswordDialog.setCancelable(false);
                                        ForgotPasswordDialog.show();

                                        // The width is set after show() so it overrides the
                                        // dialog's default size.
                                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                        Window window = ForgotPasswordDialog.getWindow();
                                        lp.copyFrom(window.getAttributes());
                                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                        window.setAttributes(lp);
                                    }

                                } else {
                                    // Reads the role back from prefs, where it was just written
                                    // from MemberRoleId.
                                    int rollId = AppUtil.prefs.getRollId();
                                    switch (rollId) {
                                        // Role 1 leaves this switch without starting any screen.
                                        case 1:
                                            break;
                                        // Role 4 goes straight to the drawer. LoadPostId and
                                        // NotificationFor are forwarded from the launch intent,
                                        // each defaulting to 0.
                                        case 4:
                                            Intent i = new Intent(Splash.this, NavigationDrawer.class);
                                            i.putExtra("LoadPostId", getIntent().getIntExtra("LoadPostId", 0));
                                            i.putExtra("NotificationFor", getIntent().getIntExtra("NotificationFor", 0));
                                            // setFlags replaces all earlier flags, so only
                                            // NEW_TASK | CLEAR_TASK from the second call take
                                            // effect.
                                            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(i);
                                            finishAffinity();
                                            break;
                                        default:
                                            // A successmessage extra equal to 1 shows a terms
                                            // dialog first, which can't be cancelled; only Agree
                                            // continues to the drawer.
                                            if (getIntent().getIntExtra("successmessage", 0) == 1) {
                                                final Dialog dialog = new Dialog(Splash.this);
                                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                dialog.setContentView(R.layout.terms_and_conditions_layout);
                                                Button agreeButton = dialog.findViewById(R.id.agree_button);
                                                agreeButton.setOnClickListener(view -> {
                                                    dialog.dismiss();
                                                    Intent i1 = new Intent(Splash.this, NavigationDrawer.class);
                                                    i1.putExtra("LoadPostId", getIntent().getIntExtra("LoadPostId", 0));
                                                    i1.putExtra("NotificationFor", getIntent().getIntExtra("NotificationFor", 0));
                                                    i1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    startActivity(i1);
                                                    finishAffinity();
                                                });
                                                dialog.setCanceledOnTouchOutside(false);
                                                dialog.setCancelable(false);
                                                dialog.show();
                                            } else {
                                                Intent i1 = new Intent(Splash.this, NavigationDrawer.class);
                                                i1.putExtra("LoadPostId", getIntent().getIntExtra("LoadPostId", 0));
                                                i1.putExtra("NotificationFor", getIntent().getIntExtra("NotificationFor", 0));
                                                i1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(i1);
                                                finishAffinity();
                                            }
                                    }
                                }
                            } else {
                                // IsAuthorised false shows the server message. OK goes to the
                                // login screen and finishes this one, while Cancel only closes the
                                // dialog.
                                AlertDialogBuilder messageDialog = new AlertDialogBuilder(Splash.this, 1);
                                messageDialog.setTitleText(getString(R.string.login_failed));
                                messageDialog.setContentText(retMessage);
                                messageDialog.setConfirmText(getString(R.string.ok));
                                messageDialog.setCancelText(getString(R.string.cancel));
                                messageDialog.showCancelButton(true);
                                messageDialog.setCancelClickListener(clickedButton -> messageDialog.closeDialog());
                                messageDialog.setConfirmClickListener(clickedButton -> {
                                    Intent i = new Intent(Splash.this, LoginActivity.class);
                                    startActivity(i);
                                    messageDialog.closeDialog();
                                    finish();
                                });
                                messageDialog.show();
                            }
                        } else {
                            // IsValid false on login only shows a toast, and no navigation
                            // follows.
                            Toast.makeText(Splash.this, retMessage, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-200 reply shows the reason phrase and code. Retry closes the dialog,
                    // then calls performLogin again.
                    AlertDialogBuilder messageDialog = new AlertDialogBuilder(Splash.this, 1);
                    messageDialog.setTitleText(resp.message() + " - " + resp.code());
                    messageDialog.setContentText(getString(R.string.error_msg));
                    messageDialog.setConfirmText(getString(R.string.ok));
                    messageDialog.setCancelText(getString(R.string.cancel));
                    messageDialog.showCancelButton(true);
                    messageDialog.setCancelClickListener(clickedButton -> finishAffinity());
                    messageDialog.setConfirmClickListener(clickedButton -> {
                        messageDialog.closeDialog();
                        performLogin();
                    });
                    messageDialog.show();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLocationSettings();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Collects the Wi-Fi IP and a location fix, then logs in if credentials are stored. Without an
     * available location it starts nothing.
     */
    private void proceedAfterLocation() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        locationTracker = new GPSTracker(Splash.this);
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // formatIpAddress turns the Wi-Fi IPv4 int into dotted form; the value is static and sent
        // by performLogin.
        ipAddress = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        if (locationTracker.getLocationAvailable()) {
            double lat=locationTracker.getLatitude();
            double lng=locationTracker.getLongitude();
            // Latitude and longitude are joined with a comma, for example "28.61,77.2", with no
            // space.
            userLocation = Double.toString(lat) + "," + Double.toString(lng);
            String lid = AppUtil.prefs.getUserId();
            String pwd = AppUtil.prefs.getPassword();
            // A stored id or password that is null, empty or the literal "null" counts as missing
            // and leads to the welcome screen instead.
            if (lid!=null && !lid.isEmpty() && !lid.equals("null")  && pwd!=null && !pwd.isEmpty() && !pwd.equals("null")) {
                performLogin();
            } else {
                startActivity(new Intent(Splash.this, WelcomeActivity.class));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            recreate();
        }
    }

    /**
     * Stays non-null after the first settings check, which keeps requestLocationSettings from
     * repeating it.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Asks Play services whether the device settings meet a high-accuracy location request. The
     * result arrives in onLocationResult.
     */
    private void requestLocationSettings() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                    .addApi(LocationServices.API)
                    .build();
            googleApiClient.connect();
            // The request uses high accuracy, a 30000 ms interval and a 5000 ms fastest interval.
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            // setAlwaysShow(true) asks the settings check to always offer the location prompt.
            builder.setAlwaysShow(true);

            LocationServices
                    .SettingsApi.checkLocationSettings(googleApiClient, builder.build())
                    .setResultCallback(result -> onLocationResult(result));

            // After the check the field holds a second client that is never connected; its only
            // effect is keeping the field non-null.
            googleApiClient = new GoogleApiClient.Builder(Splash.this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    /**
     * True only when there is an active network and it reports itself connected; a null active
     * network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Any status code other than the three listed returns without action, so the splash stays on
     * screen.
     */
    private void onLocationResult(LocationSettingsResult locationSettingsResult) {
        int statusCode = locationSettingsResult.getStatus().getStatusCode();
        // Proceed on success, resolution required or settings change unavailable
        if (statusCode == 0 || statusCode == 6 || statusCode == 8502) {
            proceedAfterLocation();
        }
    }
}
