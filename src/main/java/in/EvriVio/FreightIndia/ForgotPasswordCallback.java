/*
 * Handles the reply to the email-update request that LoginActivity.sendForgotPassword enqueues. It
 * holds the activity, the address that was sent and the dialog field that entered it, so it can
 * retry or report back. Both callbacks first dismiss the activity's shared progress dialog.
 * Transport failures and non-200 replies show an alert whose positive button resends the same
 * address through sendForgotPassword and whose negative button calls finishAffinity. A 200 reply
 * is decoded with ApiRequestBuilder and, by its IsValid, IsAuthorisedUser and IsUpdate flags,
 * saves the email and opens Splash, reopens the email dialog with an error, logs the user out, or
 * shows the server message.
 */
package in.EvriVio.FreightIndia;

import android.content.Intent;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.api.ApiRequestBuilder;
import dialog.AlertDialogBuilder;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import in.EvriVio.FreightIndia.fragments.Splash;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

class ForgotPasswordCallback implements Callback<JsonObject> {
    /**
     * Owning activity: it supplies progressDialog, submitEmailDialog and sendForgotPassword, and
     * it is the context for every alert and toast here.
     */
    final LoginActivity loginActivity;
    /**
     * Address that was submitted; it is resent unchanged on retry and saved to prefs when the
     * server accepts it.
     */
    final String email;
    /**
     * Email input of the submit-email dialog; it is passed back on retry and receives the server's
     * message as its error when the update is refused.
     */
    final MaterialEditText emailField;

    ForgotPasswordCallback(LoginActivity loginActivity, String email, MaterialEditText emailField) {
        this.loginActivity = loginActivity;
        this.email = email;
        this.emailField = emailField;
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // The progress dialog is dismissed only while the activity is not finishing.
        if ((!loginActivity.isFinishing()) && loginActivity.progressDialog.isShowing())
            loginActivity.progressDialog.dismiss();
        // Once the activity is finishing, no alert is built at all, so a late failure does nothing
        // further.
        if (loginActivity.isFinishing()) {
            return;
        }
        // Timeout is tested first because SocketTimeoutException is an IOException subclass and
        // would otherwise fall into the connection-message branch below.
        if (t instanceof SocketTimeoutException) {
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(loginActivity, 1);
            alertDialogBuilder.setTitleText("Connection Timeout");
            alertDialogBuilder.setMessage(loginActivity.getString(R.string.error_msg));
            alertDialogBuilder.setPositiveText(loginActivity.getString(R.string.ok));
            alertDialogBuilder.setNegativeText(loginActivity.getString(R.string.cancel));
            alertDialogBuilder.showCancelButton(true);
            alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder alertDialog) {
                    // finishAffinity closes this activity and the same-affinity activities below
                    // it in the task, not only the alert.
                    loginActivity.finishAffinity();
                }
            });
            alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder alertDialog) {
                    // Retry reuses the same email and field, re-shows the progress dialog and
                    // enqueues a fresh request with a new callback; only then is this alert
                    // closed.
                    loginActivity.sendForgotPassword(email, emailField);
                    alertDialogBuilder.closeDialog();
                }
            });
            alertDialogBuilder.show();
        } else if (t instanceof NoConnectionError) {
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(loginActivity, 1);
            alertDialogBuilder.setTitleText("Check your internet connection");
            alertDialogBuilder.setMessage(loginActivity.getString(R.string.internet_error_msg));
            alertDialogBuilder.setPositiveText(loginActivity.getString(R.string.ok));
            alertDialogBuilder.setNegativeText(loginActivity.getString(R.string.cancel));
            alertDialogBuilder.showCancelButton(true);
            alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder alertDialog) {
                    // finish the activity for no internet connection
                    loginActivity.finishAffinity();
                }
            });
            alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder alertDialog) {
                    loginActivity.sendForgotPassword(email, emailField);
                    alertDialogBuilder.closeDialog();
                }
            });
            alertDialogBuilder.show();
        } else if (t instanceof IOException) {
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(loginActivity, 1);
            alertDialogBuilder.setTitleText("Check your internet connection");
            alertDialogBuilder.setMessage(loginActivity.getString(R.string.internet_error_msg));
            alertDialogBuilder.setPositiveText(loginActivity.getString(R.string.ok));
            alertDialogBuilder.setNegativeText(loginActivity.getString(R.string.cancel));
            alertDialogBuilder.showCancelButton(true);
            alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder alertDialog) {
                    // finish the activity for no internet connection
                    loginActivity.finishAffinity();
                }
            });
            alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder alertDialog) {
                    loginActivity.sendForgotPassword(email, emailField);
                    alertDialogBuilder.closeDialog();
                }
            });
            alertDialogBuilder.show();
        } else {
            // A call cancelled through Call.cancel() also arrives here; it is only logged, with no
            // alert and no retry.
            if (call.isCanceled()) {
                System.out.println("Call was cancelled forcefully");
            } else {
                //Generic error handling
                System.out.println("Network Error :: " + t.getLocalizedMessage());
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(loginActivity, 1);
                // The title carries the throwable's localized message, so an error with message
                // "x" is titled "Network Error : x".
                alertDialogBuilder.setTitleText("Network Error : " + t.getLocalizedMessage());
                alertDialogBuilder.setMessage(loginActivity.getString(R.string.error_msg));
                alertDialogBuilder.setPositiveText(loginActivity.getString(R.string.ok));
                alertDialogBuilder.setNegativeText(loginActivity.getString(R.string.cancel));
                alertDialogBuilder.showCancelButton(true);
                alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder alertDialog) {
                        loginActivity.finishAffinity();
                    }
                });
                alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder alertDialog) {
                        loginActivity.sendForgotPassword(email, emailField);
                        alertDialogBuilder.closeDialog();
                    }
                });
                alertDialogBuilder.show();
            }
        }
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // Same alive check as in onFailure before the progress dialog is dismissed.
        if ((!loginActivity.isFinishing()) && loginActivity.progressDialog.isShowing())
            loginActivity.progressDialog.dismiss();
        JsonObject responseBody = response.body();
        // Only exactly 200 counts as success; any other code, e.g. 500 with message "Internal
        // Server Error", gives an alert titled "Internal Server Error - 500" with the same retry
        // and cancel buttons.
        if (response.code() == 200) {
            try {
                // decryptResponse turns the Gson body into an org.json object; each flag below is
                // read with getBoolean or getString, so a missing key throws JSONException and
                // ends in the catch, which only prints it.
                JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(responseBody);
                if (jsonObject.getBoolean("IsValid")) {
                    if (jsonObject.getBoolean("IsAuthorisedUser")) {
                        if (jsonObject.getBoolean("IsUpdate")) {
                            // Accepted update: the address is stored and the Splash screen is
                            // started; this activity is not finished here.
                            AppUtil.prefs.setEmail(email);
                            Intent intent = new Intent(loginActivity, Splash.class);
                            loginActivity.startActivity(intent);
                        } else {
                            ((android.app.Dialog) loginActivity.submitEmailDialog).show();
                            emailField.setError(jsonObject.getString("Message"));
                        }
                    } else {
                        // Not authorised: the session is cleared through AppUtil.logoutUser, the
                        // message is toasted, and finishAffinity closes the activity and those
                        // below it.
                        AppUtil.logoutUser(loginActivity);
                        Toast.makeText(loginActivity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        loginActivity.finishAffinity();
                    }
                } else {
                    // IsValid false: only the message is shown; the submit-email dialog stays
                    // dismissed.
                    Toast.makeText(loginActivity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(loginActivity, 1);
            alertDialogBuilder.setTitleText(response.message() + " - " + response.code());
            alertDialogBuilder.setMessage(loginActivity.getString(R.string.error_msg));
            alertDialogBuilder.setPositiveText(loginActivity.getString(R.string.ok));
            alertDialogBuilder.setNegativeText(loginActivity.getString(R.string.cancel));
            alertDialogBuilder.showCancelButton(true);
            alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder alertDialog) {
                    loginActivity.finishAffinity();
                }
            });
            alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder alertDialog) {
                    loginActivity.sendForgotPassword(email, emailField);
                    alertDialogBuilder.closeDialog();
                }
            });
            alertDialogBuilder.show();
        }
    }
}
