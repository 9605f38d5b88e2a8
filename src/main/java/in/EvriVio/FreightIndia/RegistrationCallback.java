/*
 * Handles the reply to startRegistration's addAutoPaymentId request, which is the first step of
 * the registration payment. A 200 reply is decrypted with ApiRequestBuilder.decryptResponse. If
 * the reply is valid and the user is authorised, the returned OrderId is saved to prefs and passed
 * to initiatePayment, together with the amount and package name held here. An unauthorised user is
 * logged out and the task's activities are closed, while an invalid reply only shows the server
 * message. Failures and non-200 codes show a dialog whose Cancel button calls startRegistration
 * again.
 */
package in.EvriVio.FreightIndia;

import android.widget.Toast;

import app.api.ApiRequestBuilder;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import dialog.AlertDialogBuilder;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RegistrationCallback implements Callback<JsonObject> {
    final EaseBuzzRegistrationPayment activity;
    /**
     * These values are carried so that a retry can call startRegistration with the same amount and
     * package name, and so that a successful reply can pass them on to initiatePayment.
     */
    final String amount, packageName;

    RegistrationCallback(EaseBuzzRegistrationPayment activity, String amount, String packageName) {
        this.activity = activity;
        this.amount = amount;
        this.packageName = packageName;
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable th) {
        // The progress dialog is dismissed only while the activity is alive, and the method
        // returns early for a finishing activity, so no error dialog is built for it.
        if (!activity.isFinishing() && activity.progressDialog.isShowing())
            activity.progressDialog.dismiss();
        if (activity.isFinishing()) {
            return;
        }

        // SocketTimeoutException extends IOException, so this test must stay ahead of the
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
            // Cancel restarts the flow from the order-id request, and then dismisses this dialog.
            dialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                    activity.startRegistration(amount, packageName);
                    dialog.dismissDialog();
                }
            });
            dialog.show();
        } else if (th instanceof NoConnectionError) {
            // no internet connection
            AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
            // The OK and Cancel buttons behave as in the timeout dialog, with internet-error text.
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
                    activity.startRegistration(amount, packageName);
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
                    activity.startRegistration(amount, packageName);
                    dialog.dismissDialog();
                }
            });
            dialog.show();
        } else if (call.isCanceled()) {
            // A cancelled call only logs a line and shows no dialog.
            System.out.println("Call was cancelled forcefully");
        } else {
            // The throwable's message goes into both the log and the dialog title.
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
                    activity.startRegistration(amount, packageName);
                    dialog.dismissDialog();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        if (!activity.isFinishing() && activity.progressDialog.isShowing())
            activity.progressDialog.dismiss();

        JsonObject resultJson = response.body();
        // Only an exact 200 is treated as success, and the body is decrypted before any key is
        // read.
        if (response.code() == 200) {
            try {
                // The decrypted JSON must hold IsValid, Message and, for authorised users,
                // IsAuthorisedUser and OrderId. A missing key throws JSONException, which is
                // printed, and the screen is left with no dialog.
                JSONObject jObj = new ApiRequestBuilder().decryptResponse(resultJson);
                if (jObj.getBoolean("IsValid")) {
                    if (jObj.getBoolean("IsAuthorisedUser")) {
                        String orderId = jObj.getString("OrderId");
                        // The id is saved before the payment starts, because submitPaymentResponse
                        // falls back to this stored id when the checkout response has no txnid.
                        AppUtil.prefs.setOrderId(orderId);
                        activity.initiatePayment(orderId, amount, packageName);
                    } else {
                        // The logout runs first, then the toast, then finishAffinity closes this
                        // activity and those below it with the same affinity.
                        AppUtil.logoutUser(activity);
                        Toast.makeText(activity, jObj.getString("Message"), Toast.LENGTH_LONG).show();
                        activity.finishAffinity();
                    }
                } else {
                    // An invalid reply leaves the activity open with only a toast, and nothing is
                    // retried automatically.
                    Toast.makeText(activity, jObj.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // server error
            AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
            dialog.setTitle(response.message() + " - " + response.code());
            dialog.setMessage(activity.getString(R.string.error_msg));
            dialog.setPositiveText(activity.getString(R.string.ok));
            dialog.setNegativeText(activity.getString(R.string.cancel));
            dialog.showNegativeButton(true);
            // For a server error, OK closes only this activity, unlike the finishAffinity used in
            // onFailure.
            dialog.setPositiveListener(closeDialog -> closeActivity(closeDialog));
            // Cancel re-sends the order-id request with the stored amount and package name.
            dialog.setNegativeListener(retryDialog -> retryRegistration(amount, packageName, dialog, retryDialog));
            dialog.show();
        }
    }

    private void closeActivity(AlertDialogBuilder dialog) {
        activity.finish();
    }

    private void retryRegistration(String amount, String packageName,
                                   AlertDialogBuilder dialog, AlertDialogBuilder d) {
        // Restarts the flow first, then dismisses the error dialog.
        activity.startRegistration(amount, packageName);
        dialog.dismissDialog();
    }
}
