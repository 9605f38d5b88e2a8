/*
 * Screen where a signed-in user changes their password. onCreate binds three password fields and
 * two buttons, and the submit button runs validateForm. Only a form that passes every check
 * reaches sendChangePasswordRequest. Validation compares the typed current password with the one
 * held in the shared AppUtil.prefs. The request is posted asynchronously through the Retrofit
 * ApiService, and the callback decrypts the reply and checks the IsValid, IsAuthorisedUser and
 * IsSuccess flags in turn. HTTP errors and transport failures open dialogs whose OK button calls
 * sendChangePasswordRequest again and whose cancel button closes the whole task with
 * finishAffinity.
 */
package in.EvriVio.FreightIndia.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import app.session.PrefsManager;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends Activity {

    /**
     * Bound in onCreate and read again inside the network callback after a reply arrives, so they
     * must stay attached to this activity's inflated views.
     */
    MaterialEditText currentPasswordField;
    MaterialEditText newPasswordField;
    MaterialEditText confirmPasswordField;
    Button submitButton;
    ImageButton backButton;

    // load native library
    static {
        // Runs once when the class is initialised, before any onCreate; if the library cannot be
        // found, class initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView so that whatever locale it sets is already in force when
        // the layout is inflated and strings are looked up.
        AppUtil.setLocale(this);
        setContentView(R.layout.change_password);

        // prefs is a shared static that is created here only when it is null, so an instance made
        // elsewhere is reused. validateForm and sendChangePasswordRequest then read it without
        // their own null check.
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(this);
        }

        currentPasswordField = (MaterialEditText) findViewById(R.id.currentPassword);
        newPasswordField = (MaterialEditText) findViewById(R.id.newPassword);
        confirmPasswordField = (MaterialEditText) findViewById(R.id.confirmPassword);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        backButton = (ImageButton) findViewById(R.id.btnImage);

        // Method references keep the click handling in the two private methods below; back simply
        // closes this screen.
        backButton.setOnClickListener(this::onBackClicked);
        submitButton.setOnClickListener(this::onSubmitClicked);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onSubmitClicked(View view) {
        validateForm();
    }

    /**
     * Each field's error is set independently, so several fields can show messages at once. A
     * later check overwrites focusView, and sendChangePasswordRequest runs only when no check set
     * cancel.
     */
    private void validateForm() {

        // Messages from a previous attempt are removed so that only problems found in this pass
        // remain visible.
        currentPasswordField.setError(null);
        newPasswordField.setError(null);
        confirmPasswordField.setError(null);

        // The stored password that the current-password field must equal exactly. It is compared
        // without trimming, so a typed trailing space makes the values differ.
        String password = AppUtil.prefs.getPassword();

        View focusView = null;
        boolean cancel = false;

        // fields are checked from the bottom up so the topmost invalid field gets the focus
        if (TextUtils.isEmpty(confirmPasswordField.getText().toString().trim())) {
            confirmPasswordField.setError(getString(R.string.confirm_new_password_error));
            focusView = confirmPasswordField;
            cancel = true;
        } else if (!newPasswordField.getText().toString().trim().equals(confirmPasswordField.getText().toString())) {
            confirmPasswordField.setError(getString(R.string.match_confirm_new_password_error));
            focusView = confirmPasswordField;
            cancel = true;
        } else if (!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
            confirmPasswordField.setError(getString(R.string.match_confirm_new_password_error));
            focusView = confirmPasswordField;
            cancel = true;
        }

        if (TextUtils.isEmpty(newPasswordField.getText().toString().trim())) {
            newPasswordField.setError(getString(R.string.provide_new_password_error));
            focusView = newPasswordField;
            cancel = true;
        } else if (newPasswordField.getText().toString().length() < 6) {
            newPasswordField.setError(getString(R.string.password_should_minimum_characters));
            focusView = newPasswordField;
            cancel = true;
        } else if (currentPasswordField.getText().toString().trim().equals(newPasswordField.getText().toString())) {
            newPasswordField.setError(getString(R.string.same_old_new_password_error));
            focusView = newPasswordField;
            cancel = true;
        }

        if (TextUtils.isEmpty(currentPasswordField.getText().toString().trim())) {
            currentPasswordField.setError(getString(R.string.provide_old_password_error));
            focusView = currentPasswordField;
            cancel = true;
        } else if (!currentPasswordField.getText().toString().equals(password)) {
            currentPasswordField.setError(getString(R.string.old_password_error));
            newPasswordField.setText("");
            confirmPasswordField.setText("");
            focusView = currentPasswordField;
            cancel = true;
        }

        // Every branch that sets cancel also sets focusView, so it is non-null here whenever
        // cancel is true.
        if (cancel) {
            focusView.requestFocus();
        } else {
            sendChangePasswordRequest();
        }
    }

    /**
     * Reads the session login id and last login time from prefs, and the trimmed old and new
     * passwords from the fields. The retry buttons call this again, so it re-reads the fields each
     * time; they still hold the values because they are only cleared on success.
     */
    private void sendChangePasswordRequest() {

        String serverLoginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        String oldPassword = currentPasswordField.getText().toString().trim();
        String newPassword = newPasswordField.getText().toString().trim();

        ApiRequestBuilder builder = new ApiRequestBuilder();
        // The four values are passed in the order the builder method takes them: login id, last
        // login time, old password, new password.
        JsonObject requestObject = builder.buildPasswordChangeRequest(serverLoginId, lastLoginTime, oldPassword, newPassword);

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        // enqueue returns at once, and Retrofit on Android delivers onResponse or onFailure on the
        // main thread. That is why the callbacks can touch views and show toasts directly.
        apiService.post(ConfigForAPIURL.changePassword, requestObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Read before the status check; Retrofit leaves body() null for non-2xx codes, and
                // it is only used inside the 200 branch.
                JsonObject result = response.body();
                if (response.code() == 200) {
                    try {
                        ApiRequestBuilder builder = new ApiRequestBuilder();
                        // A missing flag or Message key throws JSONException, which is only
                        // printed, so the screen is left unchanged.
                        JSONObject responseObject = builder.decryptResponse(result);

                        // The flags nest in order IsValid, IsAuthorisedUser, IsSuccess; the stored
                        // password changes only when all three are true.
                        boolean isValidUser = responseObject.getBoolean("IsValid");
                        if (isValidUser) {
                            boolean isAuthorisedUser = responseObject.getBoolean("IsAuthorisedUser");
                            if (isAuthorisedUser) {
                                boolean success = responseObject.getBoolean("IsSuccess");
                                if (success) {
                                    // The stored copy becomes the trimmed new value, so the next
                                    // validateForm checks the current field against it. All fields
                                    // are then emptied.
                                    AppUtil.prefs.setPassword(newPasswordField.getText().toString().trim());
                                    currentPasswordField.setText("");
                                    newPasswordField.setText("");
                                    confirmPasswordField.setText("");
                                } else {
                                    Toast.makeText(ChangePassword.this, responseObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // An unauthorised session is logged out, and finishAffinity closes
                                // every activity in this task.
                                AppUtil.logoutUser(ChangePassword.this);
                                Toast.makeText(ChangePassword.this, responseObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        } else {
                            Toast.makeText(ChangePassword.this, responseObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                        // Reached after whichever branch above ran, including success and logout,
                        // so the server Message is toasted in those cases too.
                        Toast.makeText(ChangePassword.this, responseObject.getString("Message"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any status other than 200 shows a custom dialog titled with the HTTP message
                    // and code, for example "Not Found - 404". Back and outside touches cannot
                    // dismiss it, so the user must pick retry or cancel.
                    Dialog dialog = new Dialog(ChangePassword.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView info = (TextView) dialog.findViewById(R.id.dialog_info);
                    TextView headerInfo = (TextView) dialog.findViewById(R.id.header);
                    headerInfo.setText((response.message() + " - " + response.code()));
                    info.setText(getString(R.string.error_msg));
                    Button dialog_ok = (Button) dialog.findViewById(R.id.dialog_ok);
                    dialog_ok.setOnClickListener(v -> {
                        // Resends with the current field values, then dismisses this dialog; a
                        // further failure opens a new dialog.
                        sendChangePasswordRequest();
                        dialog.dismiss();
                    });
                    Button dialog_cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                    dialog_cancel.setOnClickListener(v -> {
                        finishAffinity();
                    });
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Failures are sorted by exception type. SocketTimeoutException must come before
                // IOException, because it is a subclass and would otherwise get the generic
                // connection title.
                if (t instanceof SocketTimeoutException) {
                    // The OK button resends the request and closes this dialog; cancel closes the
                    // whole task.
                    final AlertDialogBuilder builder = new AlertDialogBuilder(ChangePassword.this, 1);
                    builder.setTitle("Connection Timeout");
                    builder.setMessage(getString(R.string.error_msg));
                    builder.setPositiveText(getString(R.string.ok));
                    builder.setNegativeText(getString(R.string.cancel));
                    builder.setNegativeButtonVisible(true);
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {

                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            sendChangePasswordRequest();
                            builder.close();
                        }
                    });
                    builder.show();
                } else if (t instanceof NoConnectionError) {
                    final AlertDialogBuilder builder = new AlertDialogBuilder(ChangePassword.this, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(getString(R.string.error_msg));
                    builder.setPositiveText(getString(R.string.ok));
                    builder.setNegativeText(getString(R.string.cancel));
                    builder.setNegativeButtonVisible(true);
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            sendChangePasswordRequest();
                            builder.close();
                        }
                    });
                    builder.show();
                } else if (t instanceof IOException) {
                    final AlertDialogBuilder builder = new AlertDialogBuilder(ChangePassword.this, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(getString(R.string.error_msg));
                    builder.setPositiveText(getString(R.string.ok));
                    builder.setNegativeText(getString(R.string.cancel));
                    builder.setNegativeButtonVisible(true);
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            sendChangePasswordRequest();
                            builder.close();
                        }
                    });
                    builder.show();
                } else {
                    // A call cancelled on purpose only logs and opens no dialog; any other error
                    // shows its localized message in the title.
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        final AlertDialogBuilder builder = new AlertDialogBuilder(ChangePassword.this, 1);
                        builder.setTitle("Network Error : " + t.getLocalizedMessage());
                        builder.setMessage(getString(R.string.error_msg));
                        builder.setPositiveText(getString(R.string.ok));
                        builder.setNegativeText(getString(R.string.cancel));
                        builder.setNegativeButtonVisible(true);
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                finishAffinity();
                            }
                        });
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                sendChangePasswordRequest();
                                builder.close();
                            }
                        });
                        builder.show();
                    }
                }
            }
        });
    }
}
