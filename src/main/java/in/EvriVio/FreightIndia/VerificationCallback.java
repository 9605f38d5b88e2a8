/*
 * Handles the backend's reply to submitPaymentResponse, which is the last step of the registration
 * payment. The reply is decrypted, and it must be valid and must authorise both the owner and the
 * user. In that case the app moves to Splash with a successmessage flag of 1 or 0, taken from the
 * checkout status, and the task's activities are closed. An unauthorised owner is logged out
 * instead. Failures and non-200 codes show a dialog whose Cancel button resubmits the same
 * checkout JSON kept in this callback, and whose OK button calls finishAffinity.
 */
package in.EvriVio.FreightIndia;

import android.content.Intent;
import android.widget.Toast;

import app.api.ApiRequestBuilder;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.fragments.Splash;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class VerificationCallback implements Callback<JsonObject> {

    final EaseBuzzRegistrationPayment activity;
    /**
     * The raw checkout result is kept so that retries can rebuild the notification from it and
     * onResponse can read its status.
     */
    final JSONObject paymentResponseJson;

    VerificationCallback(EaseBuzzRegistrationPayment activity, JSONObject paymentResponseJson) {
        this.activity = activity;
        this.paymentResponseJson = paymentResponseJson;
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable th) {
        // Unlike the other callbacks, this dismissal depends on the dialog having no owner
        // activity recorded, not on isFinishing.
        if (activity.progressDialog.getOwnerActivity() == null && activity.progressDialog.isShowing())
            activity.progressDialog.dismiss();
        if (activity.isFinishing()) {
            return;
        }

        // SocketTimeoutException extends IOException, so this test must come before the
        // IOException branch.
        if (th instanceof SocketTimeoutException) {
            // connection timeout
            AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
            dialog.setTitle("Connection Timeout");
            dialog.setMessage(activity.getString(R.string.error_msg));
            dialog.setPositiveText(activity.getString(R.string.ok));
            dialog.setNegativeText(activity.getString(R.string.cancel));
            dialog.showNegativeButton(true);
            dialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                    activity.finishAffinity();
                }
            });
            // Cancel resubmits the stored checkout JSON, which rebuilds the notification request
            // and shows the progress dialog again, and then dismisses this dialog.
            dialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                    activity.submitPaymentResponse(paymentResponseJson);
                    dialog.dismissDialog();
                }
            });
            dialog.show();
        } else if (th instanceof NoConnectionError) {
            // no internet connection
            AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
            dialog.setTitle("Check your internet connection");
            dialog.setMessage(activity.getString(R.string.internet_error_msg));
            dialog.setPositiveText(activity.getString(R.string.ok));
            dialog.setNegativeText(activity.getString(R.string.cancel));
            dialog.showNegativeButton(true);
            // In every dialog of this class, OK calls finishAffinity instead of finishing only
            // this activity.
            dialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                    activity.finishAffinity();
                }
            });
            dialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                    activity.submitPaymentResponse(paymentResponseJson);
                    dialog.dismissDialog();
                }
            });
            dialog.show();
        } else if (th instanceof IOException) {
            // no internet connection
            AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
            // This branch catches any remaining IOException, which is how Retrofit reports a
            // request that failed to send or to read.
            dialog.setTitle("Check your internet connection");
            dialog.setMessage(activity.getString(R.string.internet_error_msg));
            dialog.setPositiveText(activity.getString(R.string.ok));
            dialog.setNegativeText(activity.getString(R.string.cancel));
            dialog.showNegativeButton(true);
            dialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                    activity.finishAffinity();
                }
            });
            dialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                    activity.submitPaymentResponse(paymentResponseJson);
                    dialog.dismissDialog();
                }
            });
            dialog.show();
        } else if (call.isCanceled()) {
            // A cancelled call only logs a line and shows no dialog.
            System.out.println("Call was cancelled forcefully");
        } else {
            System.out.println("Network Error :: " + th.getLocalizedMessage());
            AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
            dialog.setTitle("Network Error : " + th.getLocalizedMessage());
            dialog.setMessage(activity.getString(R.string.error_msg));
            dialog.setPositiveText(activity.getString(R.string.ok));
            dialog.setNegativeText(activity.getString(R.string.cancel));
            dialog.showNegativeButton(true);
            dialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                    activity.finishAffinity();
                }
            });
            dialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                    activity.submitPaymentResponse(paymentResponseJson);
                    dialog.dismissDialog();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        JsonObject resultJson = response.body();
        if (activity.progressDialog.getOwnerActivity() == null && activity.progressDialog.isShowing())
            activity.progressDialog.dismiss();

        // Only an exact 200 is decrypted. decryptResponse is called outside the try, so only the
        // key reads below are covered by the JSONException catch.
        if (response.code() == 200) {
            JSONObject jObj = new ApiRequestBuilder().decryptResponse(resultJson);
            try {
                // There are three nested checks. An invalid reply or an unauthorised user only
                // shows the message and leaves the screen open, while an unauthorised owner is
                // logged out and the task's activities are closed.
                if (jObj.getBoolean("IsValid")) {
                    if (jObj.getBoolean("IsAuthorisedOwner")) {
                        if (jObj.getBoolean("IsAuthorisedUser")) {
                            Intent i = new Intent(activity, Splash.class);
                            // This is an exact, case-sensitive comparison: "success" sends 1 and
                            // any other value sends 0. A checkout JSON without a status throws
                            // here, and the catch below leaves the screen open.
                            if (paymentResponseJson.getString("status").equals("success")) {
                                i.putExtra("successmessage", 1);
                            } else {
                                i.putExtra("successmessage", 0);
                            }
                            Toast.makeText(activity, jObj.getString("Message"), Toast.LENGTH_SHORT).show();
                            // Splash is started first, and then finishAffinity closes this
                            // activity and those below it with the same affinity.
                            activity.startActivity(i);
                            activity.finishAffinity();
                        } else {
                            Toast.makeText(activity, jObj.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The toast is shown before the logout, so the server message is still
                        // displayed as the activities close.
                        Toast.makeText(activity, jObj.getString("Message"), Toast.LENGTH_LONG).show();
                        AppUtil.logoutUser(activity);
                        activity.finishAffinity();
                    }
                } else {
                    Toast.makeText(activity, jObj.getString("Message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // server-side error
            AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
            dialog.setTitle(response.message() + " - " + response.code());
            dialog.setMessage(activity.getString(R.string.error_msg));
            dialog.setPositiveText(activity.getString(R.string.ok));
            dialog.setNegativeText(activity.getString(R.string.cancel));
            dialog.showNegativeButton(true);
            // Unlike in the other two callbacks, OK after a server error calls finishAffinity here
            // instead of closing only this activity.
            dialog.setPositiveListener(closeDialog -> closeActivity(closeDialog));
            dialog.setNegativeListener(retryDialog -> retryVerification(paymentResponseJson, dialog, retryDialog));
            dialog.show();
        }
    }

    private void closeActivity(AlertDialogBuilder dialog) {
        activity.finishAffinity();
    }

    /**
     * Resubmits the stored checkout JSON, then dismisses the error dialog.
     */
    private void retryVerification(JSONObject jsonResult, AlertDialogBuilder dialog, AlertDialogBuilder d) {
        activity.submitPaymentResponse(jsonResult);
        dialog.dismissDialog();
    }
}
