/*
 * Runs a two-step phone login screen: a valid ten-digit mobile number is first checked against the
 * server, and only an existing number reveals the password row for the actual login. Each network
 * step shows the shared progressDialog, builds its body with ApiRequestBuilder, enqueues it
 * through ApiService, and on failure offers an alert whose retry re-invokes the same method. A
 * successful login writes the returned profile into AppUtil.prefs, then routes by payment status
 * and role to the drawer, a terms dialog, an email prompt or a payment screen. Side actions dial,
 * message, email, open the driver login and check location settings.
 */
package in.EvriVio.FreightIndia;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NoConnectionError;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.textfield.TextInputEditText;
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
import util.StringUtils;

import in.EvriVio.FreightIndia.Activity.DriverLoginActivity;
import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.utils.BackgroundLocationUpdateService;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {


    /**
     * Static, so it is reachable without an instance and outlives it; reassigned from the layout
     * on every onCreate and read by the login request and its response handler.
     */
    public static TextInputEditText passwordField;
    /**
     * Mobile number input; its text drives the whole flow through the watcher set up in onCreate
     * and is stored as the user id after a login.
     */
    public static TextInputEditText userNameField;
    /**
     * Address accepted by SubmitEmailDialog; reset to null each time that dialog builds its views.
     */
    String forgotEmail = null;
    /**
     * One progress dialog, created lazily by whichever request runs first and shared by every
     * request here and by ForgotPasswordCallback, which dismisses it; a later request re-shows the
     * same instance.
     */
    ProgressDialog progressDialog;
    LinearLayout callLayout;
    TextView callTextView;
    TextView whatsAppTextView;
    LinearLayout whatsAppLayout;
    LinearLayout emailLayout;
    TextView emailTextView;
    /**
     * Row holding the password input; kept hidden until checkMobileUser reports an existing
     * number.
     */
    static LinearLayout passwordLayout;
    LinearLayout orLayout;
    /**
     * Its label switches between submit for the number step and login for the password step.
     */
    static Button loginButton;
    TextView forgotPasswordText;
    TextView userErrorText;
    TextView passwordErrorText;
    TextView registerText;
    TextView driverLoginText;
    /**
     * Kept as a field because ForgotPasswordCallback shows it again when the server refuses the
     * address.
     */
    LoginActivity.SubmitEmailDialog submitEmailDialog;
    /**
     * Forgot-password dialog opened from the link, which becomes visible only after the number is
     * known to exist.
     */
    LoginActivity.ForgotPasswordDialog mf;
    /**
     * Null until requestLocationSettings first runs; once non-null, later calls to that method
     * skip its body.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Sent as-is with every login request; starts empty.
     */
    public static String pushToken = "";
    /**
     * Chooses what the button does: false runs the number check, true runs validateFields and the
     * password login; set back to false whenever a valid number is typed.
     */
    boolean isExistingUser = false;
    /**
     * Set just before dialCallNumber, which dials only while it is true and then clears it.
     */
    boolean callPending = false;
    /**
     * Sent with the login request as the device identifier; starts empty.
     */
    static String deviceId = "";
    /**
     * Number prefilled into userNameField at start: the temporary mobile number if one is stored,
     * else the stored user id.
     */
    String savedUserName = "";


    static {
        // Loads the bundled native library when the class is initialised; if it cannot be found,
        // class loading fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    /**
     * Sends the mobile number and password to the authorisedUser endpoint; reached from
     * submitMobile once isExistingUser is true, and from each retry button in its own alerts.
     */
    private void loginWithPassword() {
        if (progressDialog == null) {
            // Created on first use only; later calls reuse the instance and just reset its message
            // and show it.
            progressDialog = new ProgressDialog(LoginActivity.this);
        }
        // Non-cancelable, so the user cannot dismiss it with back; only the callbacks below close
        // it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        progressDialog.show();

        // Both values are trimmed; requireNonNull throws NullPointerException if a field returns
        // no Editable.
        String userName = Objects.requireNonNull(userNameField.getText()).toString().trim();
        String password = Objects.requireNonNull(passwordField.getText()).toString().trim();

        // Build request body via ApiRequestBuilder
        JsonObject requestBody = new ApiRequestBuilder()
                .buildLoginRequest(userName, password, pushToken, deviceId);

        // A service is created per call; the endpoint key is passed to one generic request method
        // along with the prepared body.
        ApiService dataApi = ApiClient.getInstance().createService(ApiService.class);
        dataApi.request(ConfigForAPIURL.authorisedUser, requestBody).enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The progress dialog is dismissed only while the activity is not finishing.
                if ((!isFinishing()) && progressDialog.isShowing())
                    progressDialog.dismiss();
                // Order matters: SocketTimeoutException extends IOException, so it is tested first
                // to get the timeout title rather than the connection message.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(LoginActivity.this, 1);
                    alertDialogBuilder.setTitleText("Connection Timeout");
                    alertDialogBuilder.setMessage(getString(R.string.error_msg));
                    alertDialogBuilder.setPositiveText(getString(R.string.ok));
                    alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            // finishAffinity closes this activity and the same-affinity activities
                            // below it, not just the alert.
                            LoginActivity.this.finishAffinity();
                        }
                    });
                    alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            // Retry re-reads both fields, so edits made since the failure are what
                            // gets sent.
                            loginWithPassword();
                            alertDialogBuilder.closeDialog();
                        }
                    });
                    alertDialogBuilder.show();
                } else if (t instanceof NoConnectionError) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(LoginActivity.this, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setMessage(getString(R.string.internet_error_msg));
                    alertDialogBuilder.setPositiveText(getString(R.string.ok));
                    alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            // finish the activity for no internet connection
                            LoginActivity.this.finishAffinity();
                        }
                    });
                    alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loginWithPassword();
                            alertDialogBuilder.closeDialog();
                        }
                    });
                    alertDialogBuilder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(LoginActivity.this, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setMessage(getString(R.string.internet_error_msg));
                    alertDialogBuilder.setPositiveText(getString(R.string.ok));
                    alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            // finish the activity for no internet connection
                            LoginActivity.this.finishAffinity();
                        }
                    });
                    alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loginWithPassword();
                            alertDialogBuilder.closeDialog();
                        }
                    });
                    alertDialogBuilder.show();
                } else {
                    // A call cancelled on purpose is only logged; no alert and no retry are
                    // offered.
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        //Generic error handling
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(LoginActivity.this, 1);
                        alertDialogBuilder.setTitleText("Network Error : " + t.getLocalizedMessage());
                        alertDialogBuilder.setMessage(getString(R.string.error_msg));
                        alertDialogBuilder.setPositiveText(getString(R.string.ok));
                        alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                        alertDialogBuilder.showCancelButton(true);
                        alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                LoginActivity.this.finishAffinity();
                            }
                        });
                        alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loginWithPassword();
                                alertDialogBuilder.closeDialog();
                            }
                        });
                        alertDialogBuilder.show();
                    }
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if ((!isFinishing()) && progressDialog.isShowing())
                    progressDialog.dismiss();
                // The body may be null for error replies; it is only used inside the 200 branch.
                JsonObject responseBody = response.body();
                // Only code 200 is parsed; anything else goes to the alert at the end, titled with
                // the HTTP message and code.
                if (response.code() == 200) {
                    try {
                        // Every key below is read with a get method, so a missing key throws
                        // JSONException, which is only printed; any prefs written before that key
                        // stay written.
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(responseBody);

                        if (jsonObject.getBoolean("IsValid")) {
                            // AuthorizedUser arrives as a JSON string nested inside the reply, so
                            // it is parsed a second time.
                            JSONObject objLogin = new JSONObject(jsonObject.getString("AuthorizedUser"));

                            if (objLogin.getBoolean("IsAuthorised")) {

                            // A location tracking service still running from an earlier session is
                            // stopped and all of this app's notifications removed before the new
                            // user's data is stored.
                            if (isLocationServiceRunning()) {
                                stopService(new Intent(LoginActivity.this, BackgroundLocationUpdateService.class));
                                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager.cancelAll();
                            }

                                // ApiSecret is stored through setLastLoginTime; sendForgotPassword
                                // later reads it back with getLastLoginTime for the email-update
                                // request.
                                String secret = objLogin.getString("ApiSecret");
                                AppUtil.prefs.setLastLoginTime(secret);

                                AppUtil.prefs.setLoginId(objLogin.getString("UId"));
                                // Stores the raw field texts, without the trim applied when the
                                // request was built.
                                AppUtil.prefs.setUserId(userNameField.getText().toString());
                                AppUtil.prefs.setPassword(passwordField.getText().toString());
                                AppUtil.prefs.setLoginId(objLogin.getString("LoginId"));
                                AppUtil.prefs.setSubLoginId(objLogin.getString("LoginMapId"));
                                AppUtil.prefs.setRollId(objLogin.getInt("MemberRoleId"));
                                AppUtil.prefs.setFullName(objLogin.getString("FullName"));
                                AppUtil.prefs.setEmail(objLogin.getString("Email"));
                                AppUtil.prefs.setMobileNo(objLogin.getString("UserName"));

                                // Flags below are copied straight from the reply; getBoolean also
                                // accepts the strings "true" and "false".
                                AppUtil.prefs.setIsVerified(objLogin.getBoolean("IsVerified"));

                                // getInt throws JSONException if LastMobileAppVersion is absent or
                                // not numeric, which aborts the remaining writes.
                                AppUtil.prefs.setLatestAppVersion(objLogin.getInt("LastMobileAppVersion"));

                                AppUtil.prefs.setIsSpacial(objLogin.getBoolean("IsAllowToSpecialCustomer"));

                                // Driver, vehicle and OTP values from any earlier driver session
                                // are blanked.
                                AppUtil.prefs.setDriverNo("");
                                AppUtil.prefs.setVehicleNo("");
                                AppUtil.prefs.setOtp("");

                                // Preference flags from the reply are stored here; the
                                // preferred-customer list itself is read further down.
                                AppUtil.prefs.setIsPref(objLogin.getBoolean("IsPref"));
                                AppUtil.prefs.setIsShowPref(objLogin.getBoolean("PrefTransLogin"));

                                AppUtil.prefs.setIsTracking(objLogin.getBoolean("IsTracking"));
                                AppUtil.prefs.setIsTruckOperator(objLogin.getBoolean("IsTruckOperator"));
                                AppUtil.prefs.setIsTruckSupplier(objLogin.getBoolean("IsTruckSupplier"));

                                // The reply's UserId is kept under its own setter, separate from
                                // the user id saved from the number field.
                                AppUtil.prefs.setEWayBillUserId(objLogin.getString("UserId"));

                                // Package state and credit are stored as returned; the expiry date
                                // is kept as the reply's string.
                                AppUtil.prefs.setIsPackageExpired(objLogin.getBoolean("IsPackageExpired"));
                                AppUtil.prefs.setPackageName(objLogin.getString("PackageName"));
                                AppUtil.prefs.setPackageCredit(objLogin.getString("Credit"));
                                AppUtil.prefs.setPackageExpiryDate(objLogin.getString("PackageExpiryDate"));

                                ArrayList<String> prefArrList = new ArrayList<>();
                                // TransporterPreferdCustomers is a JSON array encoded inside a
                                // string; each entry subscribes to the messaging topic entry +
                                // "LoadPost", e.g. "42" gives "42LoadPost".
                                JSONArray prefJsonArr = new JSONArray(objLogin.getString("TransporterPreferdCustomers"));
                                for (int i = 0; i < prefJsonArr.length(); i++) {
                                    FirebaseMessaging.getInstance().subscribeToTopic(prefJsonArr.getString(i) + "LoadPost");
                                    prefArrList.add(prefJsonArr.getString(i));
                                }
                                // The HashSet drops duplicates before saving, e.g. [A, B, A] is
                                // stored as {A, B}, while the loop above subscribed to A's topic
                                // twice.
                                Set<String> arrDup = new HashSet<>(prefArrList);
                                AppUtil.prefs.setPrefTransportersList(arrDup);

                                AppUtil.prefs.setIsVendor(objLogin.getBoolean("IsVendor"));

                                String imagePath = objLogin.getString("Image");
                                // Example: "~/Uploads/p.jpg" has "~" at index 0, so substring(2)
                                // keeps "Uploads/p.jpg"; the +2 skips the "~" and the character
                                // after it. With no "~" the index is -1 and only the first
                                // character is dropped. Empty or literal "null" stores null.
                                if ((!imagePath.isEmpty()) && (!imagePath.equals("null"))) {
                                    int subStringIndex = imagePath.lastIndexOf("~");
                                    imagePath = imagePath.substring(subStringIndex + 2);
                                    AppUtil.prefs.setImageUrl(imagePath);
                                } else {
                                    AppUtil.prefs.setImageUrl(null);
                                }

                                // Marked logged in before routing, so each branch below starts
                                // with a saved session.
                                AppUtil.prefs.setHasLoggedIn(Boolean.TRUE);
                                // Paid users and role 1 continue here; everyone else must first
                                // supply an email or pay. The role is read back from prefs, which
                                // were just written from MemberRoleId.
                                if (objLogin.getBoolean("IsPayment") || objLogin.getInt("MemberRoleId") == 1) {
                                    int roleId = AppUtil.prefs.getRollId();
                                    // Role 1 passes the check above, but no screen is started for
                                    // it in this branch, so the login screen stays.
                                    if (roleId != 1) {
                                        // Role 4 opens the drawer directly with the mobile number
                                        // as "ID"; this activity is not finished.
                                        if (roleId == 4) {
                                            Intent intent = new Intent(LoginActivity.this, NavigationDrawer.class);
                                            intent.putExtra("ID", userNameField.getText().toString().trim());
                                            startActivity(intent);
                                        } else {
                                            // Any other paying role must press agree on the terms
                                            // dialog before the drawer opens and this activity
                                            // finishes.
                                            Dialog dialog = new Dialog(LoginActivity.this);
                                            // must be called before set content
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.setContentView(R.layout.terms_and_conditions_layout);
                                            Button agree_button = (Button) dialog.findViewById(R.id.agree_button);

                                            // Dismisses the dialog before starting the drawer and
                                            // finishing, so it does not outlive this activity's
                                            // window.
                                            agree_button.setOnClickListener(view -> {
                                                dialog.dismiss();
                                                Intent intent = new Intent(LoginActivity.this, NavigationDrawer.class);
                                                intent.putExtra("ID", userNameField.getText().toString().trim());
                                                startActivity(intent);
                                                finish();
                                            });

                                            // Neither a tap outside nor back closes it; agree is
                                            // the only way on.
                                            dialog.setCanceledOnTouchOutside(false);
                                            dialog.setCancelable(false);
                                            dialog.show();
                                        }
                                    }
                                } else {
                                    // Unpaid user with no email on file: ask for one first; its
                                    // submit goes through sendForgotPassword to the updateEmail
                                    // endpoint.
                                    if (objLogin.getString("Email").equals("") || objLogin.getString("Email").isEmpty()) {
                                        submitEmailDialog = new SubmitEmailDialog(LoginActivity.this);
                                        submitEmailDialog.setTitle("Forgot Password");
                                        submitEmailDialog.setCanceledOnTouchOutside(false);
                                        submitEmailDialog.setCancelable(false);
                                        submitEmailDialog.show();
                                        // The width is stretched to the screen after show():
                                        // copyFrom keeps the window's current attributes and only
                                        // width and height are replaced.
                                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                        Window window = submitEmailDialog.getWindow();
                                        lp.copyFrom(window.getAttributes());
                                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                        window.setAttributes(lp);
                                    } else {
                                        // Unpaid user with an email goes to the payment screen
                                        // with the registration package id, amount and name from
                                        // the reply, and this screen finishes.
                                        Intent intent = new Intent(LoginActivity.this, EaseBuzzRegistrationPayment.class);
                                        intent.putExtra("RegistrationPackageId", objLogin.getString("RegistrationPackageId"));
                                        intent.putExtra("RegistrationPackageAmount", objLogin.getString("RegistrationPackageAmount"));
                                        intent.putExtra("RegistrationPackageName", objLogin.getString("RegistrationPackageName"));
                                        startActivity(intent);
                                        LoginActivity.this.finish();
                                    }
                                }
                            } else {
                                // Credentials rejected: the server message is shown and the
                                // password row stays for another attempt.
                                Toast.makeText(LoginActivity.this, objLogin.getString("Message"), Toast.LENGTH_SHORT).show();
                            }


                        } else {
                            // IsValid false: only the message is shown; nothing is stored.
                            Toast.makeText(LoginActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-200 reply, e.g. code 500 with message "Internal Server Error", gives
                    // the title "Internal Server Error - 500"; retry re-runs the whole login.
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(LoginActivity.this, 1);
                    alertDialogBuilder.setTitleText(response.message() + " - " + response.code());
                    alertDialogBuilder.setMessage(getString(R.string.error_msg));
                    alertDialogBuilder.setPositiveText(getString(R.string.ok));
                    alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            LoginActivity.this.finishAffinity();
                        }
                    });
                    alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loginWithPassword();
                            alertDialogBuilder.closeDialog();
                        }
                    });
                    alertDialogBuilder.show();
                }
            }
        });
    }

    /**
     * First step: asks the checkUserNameExist endpoint whether the typed mobile number is
     * registered; called through submitMobile while isExistingUser is false, including
     * automatically from the number watcher.
     */
    private void checkMobileUser() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(LoginActivity.this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        progressDialog.show();
        // The number is trimmed before it is sent; requireNonNull throws if the field returns no
        // Editable.
        String mobileNo = Objects.requireNonNull(userNameField.getText()).toString().trim();

        // Build request body via ApiRequestBuilder
        JsonObject requestBody = new ApiRequestBuilder()
                .buildUserNameRequest(mobileNo);
        // Same generic request method as the login, with a body built from the number alone.
        ApiService dataApi = ApiClient.getInstance().createService(ApiService.class);
        dataApi.request(ConfigForAPIURL.checkUserNameExist, requestBody)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if ((!isFinishing()) && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (t instanceof SocketTimeoutException) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(LoginActivity.this, 1);
                            alertDialogBuilder.setTitleText("Connection Timeout");
                            alertDialogBuilder.setMessage(getString(R.string.error_msg));
                            alertDialogBuilder.setPositiveText(getString(R.string.ok));
                            alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);
                            alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialog) {
                                    LoginActivity.this.finishAffinity();
                                }
                            });
                            alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialog) {
                                    // Retry re-reads the number field, so it checks whatever is
                                    // typed there now.
                                    checkMobileUser();
                                    alertDialogBuilder.closeDialog();
                                }
                            });
                            alertDialogBuilder.show();
                        } else if (t instanceof NoConnectionError) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(LoginActivity.this, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setMessage(getString(R.string.internet_error_msg));
                            alertDialogBuilder.setPositiveText(getString(R.string.ok));
                            alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);
                            alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialog) {
                                    // finish the activity for no internet connection
                                    LoginActivity.this.finishAffinity();
                                }
                            });
                            alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialog) {
                                    checkMobileUser();
                                    alertDialogBuilder.closeDialog();
                                }
                            });
                            alertDialogBuilder.show();
                        } else if (t instanceof IOException) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(LoginActivity.this, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setMessage(getString(R.string.internet_error_msg));
                            alertDialogBuilder.setPositiveText(getString(R.string.ok));
                            alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);
                            alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialog) {
                                    // finish the activity for no internet connection
                                    LoginActivity.this.finishAffinity();
                                }
                            });
                            alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialog) {
                                    checkMobileUser();
                                    alertDialogBuilder.closeDialog();
                                }
                            });
                            alertDialogBuilder.show();
                        } else {
                            if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                //Generic error handling
                                System.out.println("Network Error :: " + t.getLocalizedMessage());
                                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(LoginActivity.this, 1);
                                alertDialogBuilder.setTitleText("Network Error : " + t.getLocalizedMessage());
                                alertDialogBuilder.setMessage(getString(R.string.error_msg));
                                alertDialogBuilder.setPositiveText(getString(R.string.ok));
                                alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                                alertDialogBuilder.showCancelButton(true);
                                alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder alertDialog) {
                                        LoginActivity.this.finishAffinity();
                                    }
                                });
                                alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder alertDialog) {
                                        checkMobileUser();
                                        alertDialogBuilder.closeDialog();
                                    }
                                });
                                alertDialogBuilder.show();
                            }
                        }
                    }

                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if ((!isFinishing()) && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        JsonObject responseBody = response.body();
                        // Only 200 is parsed; other codes fall to the alert at the end with retry
                        // and cancel.
                        if (response.code() == 200) {
                            try {
                                // Missing IsValid or IsExistUserName keys throw JSONException,
                                // which is only printed, leaving the screen in the number step.
                                JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(responseBody);
                                if (jsonObject.getBoolean("IsValid")) {
                                    // Known number: reveal the password row and forgot link, move
                                    // focus to the password, and set isExistingUser so the next
                                    // button press logs in.
                                    if (jsonObject.getBoolean("IsExistUserName")) {
                                        passwordLayout.setVisibility(View.VISIBLE);
                                        passwordField.requestFocus();
                                        forgotPasswordText.setVisibility(View.VISIBLE);
                                        isExistingUser = true;
                                        // From here the button runs validateFields instead of the
                                        // number check.
                                        loginButton.setText(getString(R.string.login));
                                    } else {
                                        // Unknown number: it is saved as the new mobile number,
                                        // registration is flagged, and the register form opens on
                                        // top of this screen.
                                        AppUtil.prefs.setNewMobileNo(userNameField.getText().toString());
                                        AppUtil.prefs.setIsRegister(Boolean.TRUE);
                                        Intent intentRegister = new Intent(LoginActivity.this, RegisterFormActivity.class);
                                        startActivity(intentRegister);
                                    }
                                } else {
                                    // IsValid false: only the server message is shown; the screen
                                    // stays in the number step.
                                    Toast.makeText(LoginActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(LoginActivity.this, 1);
                            alertDialogBuilder.setTitleText(response.message() + " - " + response.code());
                            alertDialogBuilder.setMessage(getString(R.string.error_msg));
                            alertDialogBuilder.setPositiveText(getString(R.string.ok));
                            alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);
                            alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialog) {
                                    LoginActivity.this.finishAffinity();
                                }
                            });
                            alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialog) {
                                    checkMobileUser();
                                    alertDialogBuilder.closeDialog();
                                }
                            });
                            alertDialogBuilder.show();
                        }
                    }
                });
    }

    /**
     * Dispatches on isExistingUser: password login once the number is known, otherwise the
     * existence check.
     */
    private void submitMobile() {
        if (isExistingUser) {
            loginWithPassword();
        } else {
            checkMobileUser();
        }
    }

    /**
     * Checks both fields before the password login; the button calls it only while isExistingUser
     * is true.
     */
    public void validateFields() {
        // Clears the fields' own error markers; the separate error text views are shown below when
        // needed.
        userNameField.setError(null);
        passwordField.setError(null);

        boolean isError = false;
        View focusView = null;

        // Empty number and invalid number get different messages in the same error text.
        if (TextUtils.isEmpty(userNameField.getText().toString())) {
            userErrorText.setVisibility(View.VISIBLE);
            userErrorText.setText(R.string.provide_mobile_no);
            focusView = userNameField;
            isError = true;
        } else if (!userNameField.getText().toString().matches("^[6-9][0-9]{9}")) {
            userErrorText.setVisibility(View.VISIBLE);
            userErrorText.setText(R.string.invalid_mobile_no);
            focusView = userNameField;
            isError = true;
        }
        // The password is checked independently, so both errors can show at once.
        if (TextUtils.isEmpty(passwordField.getText().toString())) {
            passwordErrorText.setVisibility(View.VISIBLE);
            passwordErrorText.setText(R.string.provide_password);
            // focusView is overwritten here, so with both fields wrong the password field gets
            // focus.
            focusView = passwordField;
            isError = true;
        }
        // focusView is non-null whenever isError is true, since each error branch sets both.
        if (isError) {
            focusView.requestFocus();
        } else
        {
            // isExistingUser is true on this path, so this goes to loginWithPassword.
            submitMobile();
        }
    }

    /**
     * Prompt for an email address when an unpaid account has none; shown from the login reply and
     * shown again by ForgotPasswordCallback if the server refuses the address.
     */
    private class SubmitEmailDialog extends Dialog {

        MaterialEditText emailField;
        Button submitButton;
        Button cancelButton;
        Context context;

        public SubmitEmailDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // requestWindowFeature has to come before setContentView, or the platform throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.submit_email_popup);
            submitButton = (Button) findViewById(R.id.btnSubmit);
            cancelButton = (Button) findViewById(R.id.btnCancel);
            // Reset whenever the views are built so an earlier address is not carried over.
            forgotEmail = null;
            // Its reference is handed to sendForgotPassword, so the callback can set errors on
            // this exact field.
            emailField = (MaterialEditText) findViewById(R.id.etEmailId);
            cancelButton.setOnClickListener(view -> {
                onCancelSubmit(view);
            });
            submitButton.setOnClickListener(view -> {
                onSubmitEmail(view);
            });
        }

        /**
         * Cancel calls finishAffinity, closing this activity and those below it rather than only
         * the dialog.
         */
        private void onCancelSubmit(View view) {
            LoginActivity.this.finishAffinity();
        }

        private void onSubmitEmail(View view) {

            boolean isError = false;
            // Validation uses the trimmed text with the platform EMAIL_ADDRESS pattern; empty and
            // malformed input get different messages on the field.
            if (TextUtils.isEmpty(Objects.requireNonNull(emailField.getText()).toString().trim())) {
                emailField.setError(getString(R.string.please_provide_email_address));
                isError = true;
            } else if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
                emailField.setError(getString(R.string.please_provide_valid_email_address));
                isError = true;
            }
            if (!isError) {
                // The dialog is dismissed before the request; its emailField is passed along so
                // ForgotPasswordCallback can reopen the dialog and set the server's error there.
                forgotEmail = emailField.getText().toString();
                this.dismiss();
                sendForgotPassword(forgotEmail, emailField);
            }
        }
    }

    /**
     * Forgot-password prompt that accepts either a registered mobile number or an email; it sends
     * the value to the sendForgotPassword endpoint and closes only when the server confirms the
     * send.
     */
    private class ForgotPasswordDialog extends Dialog implements
            View.OnClickListener {

        MaterialEditText emailField;
        Button submitButton;
        Context context;

        public ForgotPasswordDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The layout must be set before the views below can be found.
            setContentView(R.layout.forgot_password_layout);
            emailField = (MaterialEditText) findViewById(R.id.forget);
            submitButton = (Button) findViewById(R.id.buttonSubmit);
            // The dialog itself is the click listener, so clicks route to its onClick.
            submitButton.setOnClickListener(this);
        }

        private void validateEmailOrMobile() {
            emailField.setError(null);
            boolean isError = false;
            View focusView = null;
            // Empty input is tested on the trimmed text, while the pattern checks below use the
            // untrimmed text.
            if (TextUtils.isEmpty(Objects.requireNonNull(emailField.getText()).toString().trim())) {
                emailField.setError(getString(R.string.please_provide_registered_mobile_number));
                focusView = emailField;
                isError = true;
            } else if ((!emailField.getText().toString().matches("^[6-9][0-9]{9}"))
                    && (!emailField.getText().toString().matches("[a-zA-Z0-9+._%-+]{1,256}@[a-zA-Z0-9][a-zA-Z0-9-]{0,64}(.[a-zA-Z0-9][a-zA-Z0-9-]{0,25})+"))) {
                emailField.setError(getString(R.string.invalid_mobile_number_and_email_id));
                focusView = emailField;
                isError = true;
            }
            // Only valid input reaches the network; otherwise the field keeps focus with its
            // error.
            if (isError) {
                focusView.requestFocus();
            } else {
                sendPasswordRequest();
            }
        }

        /**
         * Sends the trimmed input, mobile number or email, built with buildUserLookupRequest; each
         * retry from the alerts calls this again and re-reads the field.
         */
        private void sendPasswordRequest() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(LoginActivity.this);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            progressDialog.show();
            // The value is trimmed here even though validation matched the raw text.
            String mobileNo = Objects.requireNonNull(emailField.getText()).toString().trim();
            // Build request body via ApiRequestBuilder
            JsonObject requestBody = new ApiRequestBuilder()
                    .buildUserLookupRequest(mobileNo);
            // Reuses the activity's shared progressDialog and the same generic request method as
            // the other calls.
            ApiService dataApi = ApiClient.getInstance().createService(ApiService.class);
            dataApi.request(ConfigForAPIURL.sendForgotPassword, requestBody)
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            // The progress dialog is dismissed only while the activity is not
                            // finishing.
                            if ((!isFinishing()) && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // Timeout is tested before IOException because it is a subclass of it.
                            if (t instanceof SocketTimeoutException) {
                                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(LoginActivity.this, 1);
                                alertDialogBuilder.setTitleText("Connection Timeout");
                                alertDialogBuilder.setMessage(getString(R.string.error_msg));
                                alertDialogBuilder.setPositiveText(getString(R.string.ok));
                                alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                                alertDialogBuilder.showCancelButton(true);
                                alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder alertDialog) {
                                        LoginActivity.this.finishAffinity();
                                    }
                                });
                                alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder alertDialog) {
                                        sendPasswordRequest();
                                        alertDialogBuilder.closeDialog();
                                    }
                                });
                                alertDialogBuilder.show();
                            } else if (t instanceof NoConnectionError) {
                                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(LoginActivity.this, 1);
                                alertDialogBuilder.setTitleText("Check your internet connection");
                                alertDialogBuilder.setMessage(getString(R.string.internet_error_msg));
                                alertDialogBuilder.setPositiveText(getString(R.string.ok));
                                alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                                alertDialogBuilder.showCancelButton(true);
                                alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder alertDialog) {
                                        // finish the activity for no internet connection
                                        LoginActivity.this.finishAffinity();
                                    }
                                });
                                alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder alertDialog) {
                                        sendPasswordRequest();
                                        alertDialogBuilder.closeDialog();
                                    }
                                });
                                alertDialogBuilder.show();
                            } else if (t instanceof IOException) {
                                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(LoginActivity.this, 1);
                                alertDialogBuilder.setTitleText("Check your internet connection");
                                alertDialogBuilder.setMessage(getString(R.string.internet_error_msg));
                                alertDialogBuilder.setPositiveText(getString(R.string.ok));
                                alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                                alertDialogBuilder.showCancelButton(true);
                                alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder alertDialog) {
                                        // finish the activity for no internet connection
                                        LoginActivity.this.finishAffinity();
                                    }
                                });
                                alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder alertDialog) {
                                        sendPasswordRequest();
                                        alertDialogBuilder.closeDialog();
                                    }
                                });
                                alertDialogBuilder.show();
                            } else {
                                if (call.isCanceled()) {
                                    System.out.println("Call was cancelled forcefully");
                                } else {
                                    //Generic error handling
                                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(LoginActivity.this, 1);
                                    alertDialogBuilder.setTitleText("Network Error : " + t.getLocalizedMessage());
                                    alertDialogBuilder.setMessage(getString(R.string.error_msg));
                                    alertDialogBuilder.setPositiveText(getString(R.string.ok));
                                    alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                                    alertDialogBuilder.showCancelButton(true);
                                    alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                        @Override
                                        public void onClick(AlertDialogBuilder alertDialog) {
                                            LoginActivity.this.finishAffinity();
                                        }
                                    });
                                    alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                        @Override
                                        public void onClick(AlertDialogBuilder alertDialog) {
                                            sendPasswordRequest();
                                            alertDialogBuilder.closeDialog();
                                        }
                                    });
                                    alertDialogBuilder.show();
                                }
                            }
                        }

                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            if ((!isFinishing()) && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            JsonObject responseBody = response.body();
                            // Only 200 is parsed; other codes get the alert with retry and cancel.
                            if (response.code() == 200) {
                                try {
                                    JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(responseBody);
                                    // Message is read before the flags, so a reply without it goes
                                    // straight into the catch.
                                    String message = jsonObject.getString("Message");
                                    if (jsonObject.getBoolean("IsValid")) {
                                        // Only a valid reply with IsSend true dismisses the
                                        // dialog; every other case toasts the message and leaves
                                        // the dialog open for another attempt.
                                        if (jsonObject.getBoolean("IsSend")) {
                                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                                            ForgotPasswordDialog.this.dismiss();
                                        } else {
                                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(LoginActivity.this, 1);
                                alertDialogBuilder.setTitleText(response.message() + " - " + response.code());
                                alertDialogBuilder.setMessage(getString(R.string.error_msg));
                                alertDialogBuilder.setPositiveText(getString(R.string.ok));
                                alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                                alertDialogBuilder.showCancelButton(true);
                                alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder alertDialog) {
                                        LoginActivity.this.finishAffinity();
                                    }
                                });
                                alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder alertDialog) {
                                        sendPasswordRequest();
                                        alertDialogBuilder.closeDialog();
                                    }
                                });
                                alertDialogBuilder.show();
                            }
                        }
                    });
        }

        @Override
        public void onClick(View viewElement) {
            // The submit button is the only view given this listener, so any click here validates.
            validateEmailOrMobile();
        }
    }

    /**
     * Asks the updateEmail endpoint to attach the email to the logged-in account, using the stored
     * login id and the ApiSecret saved during login; package-visible and final so
     * ForgotPasswordCallback can call it again on retry.
     */
    final void sendForgotPassword(String email, MaterialEditText emailField) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(LoginActivity.this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // The progress dialog is dismissed by ForgotPasswordCallback, not by this class.
        progressDialog.show();

        // Build request body via ApiRequestBuilder
        JsonObject requestBody = new ApiRequestBuilder()
                .buildEmailCheckRequest(AppUtil.prefs.getLoginId(), AppUtil.prefs.getLastLoginTime(), email);

        // The callback gets the field so it can show the server's refusal inside the email dialog.
        ApiService dataApi = ApiClient.getInstance().createService(ApiService.class);
        dataApi.request(ConfigForAPIURL.updateEmail, requestBody)
                .enqueue(new ForgotPasswordCallback(LoginActivity.this, email, emailField));
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, finishAffinity also closes the same-affinity activities
        // below this one.
        super.onBackPressed();
        finishAffinity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Locale is applied before the layout is inflated.
        AppUtil.setLocale(this);

        setContentView(R.layout.updated_login_layout);

        // Prefs are created here if they do not exist yet, before the first reads of stored
        // numbers below.
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(this);
        }

        // Any running location tracking service is stopped and notifications cleared each time
        // this screen is created.
        if (isLocationServiceRunning()) {
            stopService(new Intent(LoginActivity.this, BackgroundLocationUpdateService.class));
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }

        // The temporary mobile number wins over the stored user id; when it is empty, the last
        // logged-in user id is prefilled instead.
        savedUserName = AppUtil.prefs.getTempMobileNumber();
        if (StringUtils.isEmpty(savedUserName)) {
            savedUserName = AppUtil.prefs.getUserId();
        }

        callLayout = findViewById(R.id.callLL);
        whatsAppLayout = findViewById(R.id.whatsAppLL);

        callTextView = findViewById(R.id.callTextView);

        // Contact rows for call, messaging and email each route to a small handler defined below.
        callLayout.setOnClickListener(view -> {
            onCallClicked(view);
        });
        // The static button is reassigned here, before the number check below can change its
        // label.
        loginButton = findViewById(R.id.login);

        whatsAppTextView = findViewById(R.id.whatsAppTextView);
        whatsAppLayout.setOnClickListener(view -> {
            onWhatsAppClicked(view);
        });
        emailLayout = findViewById(R.id.email);
        emailTextView = findViewById(R.id.email_TextView);
        emailLayout.setOnClickListener(view -> {
            onEmailClicked(view);
        });
        orLayout = findViewById(R.id.or);
        // The static row is reassigned before any branch below hides it.
        passwordLayout = findViewById(R.id.passwordLL);

        driverLoginText = findViewById(R.id.driverLogin);
        driverLoginText.setOnClickListener(view -> {
            onDriverLoginClicked(view);
        });

        userErrorText = findViewById(R.id.userError);
        passwordErrorText = findViewById(R.id.passwordError);
        findViewById(R.id.tslogo).setOnClickListener(view -> {
            onTsLogoClicked(view);
        });

        // Hides the soft keyboard only if some view already has focus.
        hideKeyboard();


        forgotPasswordText = findViewById(R.id.forgotPassword);
        // Forgot and register links start invisible; the forgot link appears when the number is
        // confirmed to exist.
        forgotPasswordText.setVisibility(View.INVISIBLE);
        forgotPasswordText.setOnClickListener(view -> {
            onForgotPasswordClicked(view);
        });

        registerText = findViewById(R.id.register);
        registerText.setVisibility(View.INVISIBLE);
        registerText.setOnClickListener(view -> {
            onRegisterClicked(view);
        });

        userNameField = findViewById(R.id.userName);
        // The text is set before the watcher is attached, so this prefill does not fire it; the
        // valid-number case is handled explicitly below instead.
        userNameField.setText(savedUserName);
        // Cursor goes to the end of the prefilled number.
        userNameField.setSelection(userNameField.getText().length());
        //check if mobile number in user name then
        if (userNameField.getText().toString().matches("^[6-9][0-9]{9}")) {
            userErrorText.setVisibility(View.GONE);
            userErrorText.setText("");
            passwordErrorText.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);
            forgotPasswordText.setVisibility(View.INVISIBLE);
            // Back to the number step: the button submits the number rather than logging in.
            loginButton.setText(String.valueOf(getText(R.string.submit)));
            isExistingUser = false;
            submitMobile();
        } else {
            // Any other prefill keeps the password row hidden and waits for the user.
            if (!userNameField.getText().toString().matches("^[6-9][0-9]{9}")) {
                passwordLayout.setVisibility(View.GONE);
                passwordErrorText.setVisibility(View.GONE);
                forgotPasswordText.setVisibility(View.INVISIBLE);
                loginButton.setText(String.valueOf(getText(R.string.submit)));
                isExistingUser = false;
            }
        }
        // Attached only now, so later edits, not the prefill, drive automatic checks.
        userNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit that leaves a full valid number resets to the number step and starts a
                // new existence check, so switching to another valid number sends another request;
                // incomplete numbers just keep the password row hidden.
                if (userNameField.getText().toString().matches("^[6-9][0-9]{9}")) {
                    userErrorText.setVisibility(View.GONE);
                    userErrorText.setText("");
                    passwordErrorText.setVisibility(View.GONE);
                    passwordLayout.setVisibility(View.GONE);
                    forgotPasswordText.setVisibility(View.INVISIBLE);
                    loginButton.setText(String.valueOf(getText(R.string.submit)));
                    isExistingUser = false;
                    submitMobile();
                } else {
                    if (!userNameField.getText().toString().matches("^[6-9][0-9]{9}")) {
                        passwordLayout.setVisibility(View.GONE);
                        passwordErrorText.setVisibility(View.GONE);
                        forgotPasswordText.setVisibility(View.INVISIBLE);
                        loginButton.setText(String.valueOf(getText(R.string.submit)));
                        isExistingUser = false;
                    }
                }
            }
        });
        // Password field is looked up after the number watcher, which does not touch it.
        passwordField = findViewById(R.id.password);
        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The password error text is cleared on typing only while the number is valid.
                if (userNameField.getText().toString().matches("^[6-9][0-9]{9}")) {
                    passwordErrorText.setVisibility(View.GONE);
                    passwordErrorText.setText("");
                }
            }
        });
        // Replaces the GONE set above with INVISIBLE, so the password row keeps its space; a reply
        // to the check started above can still make it visible.
        passwordLayout.setVisibility(View.INVISIBLE);
        loginButton.setText(getString(R.string.submit));
        // Applies the saved language last; this also resets the button label and hints through
        // updateHints.
        applySavedLanguage();

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                // Password step: validate both fields, then log in.
                if (isExistingUser) {
                    validateFields();
                } else if (!isExistingUser && (!userNameField.getText().toString().isEmpty())) {
                    // The error reuses the "provide mobile number" text, not the invalid-number
                    // one.
                    if (!userNameField.getText().toString().matches("^[6-9][0-9]{9}")) {
                        userErrorText.setVisibility(View.VISIBLE);
                        userErrorText.setText(R.string.provide_mobile_no);
                    } else {
                        submitMobile();
                    }
                }
                else {
                    // Number step with empty text: shows the "provide mobile number" error.
                    userNameField.setError(null);
                    passwordField.setError(null);
                    if (TextUtils.isEmpty(userNameField.getText().toString()))
                    {
                        userErrorText.setVisibility(View.VISIBLE);
                        userErrorText.setText(R.string.provide_mobile_no);
                    }
                }
            }
        });
    }

    private void onCallClicked(View view) {
        // callPending must be set first, since dialCallNumber does nothing while it is false.
        callPending = true;
        dialCallNumber();
    }

    private void onWhatsAppClicked(View view) {
        // Hyphens are stripped from the displayed number, e.g. "98-765-43210" becomes
        // "9876543210".
        openWhatsApp(whatsAppTextView.getText().toString().replaceAll("-", ""));
    }


    private void onEmailClicked(View view) {
        sendEmail();
    }

    private void onDriverLoginClicked(View view) {
        // Opens the driver login on top; this activity stays in the stack.
        Intent intent = new Intent(LoginActivity.this, DriverLoginActivity.class);
        startActivity(intent);
    }

    private void onTsLogoClicked(View view) {
        // Opens a fixed web address with whichever app handles ACTION_VIEW.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://company.example/"));
        startActivity(i);
    }

    private void applySavedLanguage() {
        // An empty saved locale makes setLanguage return at once, keeping the current language.
        String languageToLoad = AppUtil.prefs.getSavedLocale();
        setLanguage(languageToLoad);
    }

    private void onForgotPasswordClicked(View vie) {
        // A new dialog is built on each click; the field then points to the newest one.
        mf = new ForgotPasswordDialog(LoginActivity.this);
        mf.setTitle("Forgot Password");
        mf.show();
    }

    private void onRegisterClicked(View vie) {
        // Started by an action string rather than a class, so it relies on some activity declaring
        // that action.
        Intent intentRegister = new Intent("in.EvriVio.FreightIndia.RegisterFormActivity");
        startActivity(intentRegister);
    }

    public void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        // With no focused view there is no window token to hide from, so nothing happens.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void dialCallNumber() {
        if (this.callPending) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL opens the dialer with the number filled in, without placing the call;
            // hyphens are removed first.
            intent.setData(Uri.parse("tel:" + callTextView.getText().toString().replaceAll("-", "")));
            this.startActivity(intent);
            // Cleared after dialing so one click dials only once.
            this.callPending = false;
        }
    }

    private void sendEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // Restricted to one mail app package; if it is not installed, startActivity throws
        // ActivityNotFoundException and a toast is shown instead.
        emailIntent.setPackage("com.google.android.gm");
        emailIntent.setType("text/plain");
        // The recipient is the address shown on screen; subject and body are empty.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTextView.getText().toString()});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        try {
            this.startActivity(emailIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, getString(R.string.there_are_no_email), Toast.LENGTH_SHORT).show();
        }
    }

    private void openWhatsApp(String mobileNumber) {
        PackageManager packageManager = this.getPackageManager();
        Intent i = new Intent(Intent.ACTION_VIEW);
        try {
            // Builds a click-to-chat link with the phone number and empty URL-encoded text; encode
            // declares UnsupportedEncodingException, hence the try.
            String url = "https://api.whatsapp.com/send?phone=" + mobileNumber + "&text=" + URLEncoder.encode("", "UTF-8");
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse(url));
            // Starts only if the messaging app package can handle the link; otherwise nothing
            // happens.
            if (i.resolveActivity(packageManager) != null) {
                this.startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setLanguage(String languageToLoad) {
        // An empty language code leaves the locale untouched and skips the hints update.
        if (languageToLoad.equalsIgnoreCase("")) {
            return;
        }
        String country = "IN";
        // The country is fixed to "IN", so "hi" becomes the hi_IN locale.
        Locale locale = new Locale(languageToLoad, country);
        // Saved again and set as the JVM default before the resources are updated.
        saveLanguage(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Updates the base context's resources so later getString calls use the new language;
        // views inflated earlier keep their text until updateHints resets some of them.
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        updateHints();
    }

    private void saveLanguage(String lang) {
        // Stored in prefs so applySavedLanguage picks it up on the next onCreate.
        AppUtil.prefs.setSavedLocale(lang);
    }

    private void updateHints() {
        // Re-applies localized hints and labels; the button is set to submit even if the password
        // step was showing.
        userNameField.setHint(R.string.Mobile_Nimber);
        passwordField.setHint(R.string.password);

        loginButton.setText(getString(R.string.submit));
        forgotPasswordText.setText(R.string.forgot_password);
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
    }

    private void requestLocationSettings() {
        // Runs only while googleApiClient is null; the field is non-null after this block, so
        // later calls do nothing.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                    .addApi(LocationServices.API)
                    .build();
            googleApiClient.connect();
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(100);
            // Request interval 30 000 ms, fastest 5 000 ms; the settings check tests whether the
            // device can meet this request.
            locationRequest.setInterval(30000L);
            locationRequest.setFastestInterval(5000L);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            builder.setAlwaysShow(true);

            // The result is handed to onLocationResult, which starts the system resolution dialog
            // when settings need changing.
            LocationServices.SettingsApi
                    .checkLocationSettings(googleApiClient,
                            builder.build())
                    .setResultCallback(result -> onLocationResult(result));

            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API).build();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the code passed to startResolutionForResult in onLocationResult: accepted
        // settings call requestLocationSettings again, refusal shows a toast and finishes this
        // screen.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK)
                requestLocationSettings();
            else {
                Toast.makeText(this, getString(R.string.please_turn_on_gps), Toast.LENGTH_LONG).show();
                this.finish();
            }
        } else if (requestCode == 100) {
            // Request code 100 rebuilds the activity through recreate.
            recreate();
        }
    }

    private boolean isLocationServiceRunning() {
        // Scans running services by class name and returns true as soon as
        // BackgroundLocationUpdateService is found.
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE lifts the limit on how many services are listed.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BackgroundLocationUpdateService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void onLocationResult(LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        // Only RESOLUTION_REQUIRED is acted on; success and other codes fall through with nothing
        // done.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    // Shows the system dialog; its outcome returns to onActivityResult with code
                    // 1000, and a failure to send the intent is ignored.
                    status.startResolutionForResult(this, 1000);
                } catch (IntentSender.SendIntentException e) {
                    // Ignore the error.
                }
                break;
        }
    }

}
