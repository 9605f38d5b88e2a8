/*
 * Handles the reply to the payment init request that EaseBuzzRegistrationPayment.initiatePayment
 * sends. On HTTP 200 with status 1, it starts the checkout activity with the returned access key
 * through the activity's paymentResultLauncher, so the outcome comes back to onPaymentResult. Any
 * other status shows the server's error_desc and closes the activity. Network failures and non-200
 * codes show a dialog whose buttons either close activities or call initiatePayment again with the
 * order id, amount and package name held in this callback.
 */
package in.EvriVio.FreightIndia;

import android.content.Intent;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.easebuzz.payment.kit.PWECouponsActivity;
import com.google.gson.JsonObject;

import dialog.AlertDialogBuilder;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.ui.ToastFactory;

class PaymentInitCallback implements Callback<JsonObject> {
    final EaseBuzzRegistrationPayment activity;
    /**
     * These values are kept so that every retry button can resend the init request for the same
     * order, amount and package name.
     */
    final String orderId, amount, packageName;

    PaymentInitCallback(EaseBuzzRegistrationPayment activity, String orderId, String amount, String packageName) {
        this.activity = activity;
        this.orderId = orderId;
        this.amount = amount;
        this.packageName = packageName;
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable th) {
        // The progress dialog is dismissed only while the activity is alive. The method then stops
        // if the activity is finishing, so no error dialog is built for a closing screen.
        if (!activity.isFinishing() && activity.progressDialog.isShowing())
            activity.progressDialog.dismiss();
        if (activity.isFinishing()) {
            return;
        }

        // SocketTimeoutException is a subclass of IOException, so it must be tested before the
        // IOException branch. Otherwise timeouts would get the internet-connection dialog instead.
        if (th instanceof SocketTimeoutException) {
            // connection timeout
            AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
            dialog.setTitle("Connection Timeout");
            dialog.setMessage(activity.getString(R.string.error_msg));
            dialog.setPositiveText(activity.getString(R.string.ok));
            dialog.setNegativeText(activity.getString(R.string.cancel));
            dialog.showNegativeButton(true);
            // OK calls finishAffinity, which closes this activity and the activities below it in
            // the task that share its affinity.
            dialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                    activity.finishAffinity();
                }
            });
            // Cancel retries: initiatePayment shows the progress dialog again and resends the
            // request, and only then is this error dialog dismissed.
            dialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                    activity.initiatePayment(orderId, amount, packageName);
                    dialog.dismissDialog();
                }
            });
            dialog.show();
        } else if (th instanceof NoConnectionError) {
            // no internet connection
            AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
            // The OK and Cancel buttons behave as in the timeout dialog; only the title and
            // message differ.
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
                    activity.initiatePayment(orderId, amount, packageName);
                    dialog.dismissDialog();
                }
            });
            dialog.show();
        } else if (th instanceof IOException) {
            // no internet connection
            AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
            // This branch catches any other IOException, which is how Retrofit reports a request
            // that could not be sent or whose response could not be read.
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
                    activity.initiatePayment(orderId, amount, packageName);
                    dialog.dismissDialog();
                }
            });
            dialog.show();
        } else if (call.isCanceled()) {
            // A cancelled call only logs a line; no dialog is shown.
            System.out.println("Call was cancelled forcefully");
        } else {
            // Any other throwable puts its message into both the log and the dialog title.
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
                    activity.initiatePayment(orderId, amount, packageName);
                    dialog.dismissDialog();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // The progress dialog is dismissed before the body is examined, so the branches below run
        // with it closed unless the activity is finishing.
        if (!activity.isFinishing() && activity.progressDialog.isShowing())
            activity.progressDialog.dismiss();

        JsonObject jobject = response.body();
        // Only an exact 200 counts as success; other 2xx codes fall through to the server-error
        // dialog.
        if (response.code() == 200) {
            try {
                // The Gson body is re-parsed, through its JSON text, into an org.json object. A
                // missing status or data key throws JSONException, which is only printed, and the
                // activity stays open with no dialog.
                JSONObject jObj = new JSONObject(jobject.toString());
                if (jObj.getInt("status") == 1) {
                    String access_key = jObj.getString("data");
                    // open the Easebuzz checkout screen with the received access key
                    Intent intent = new Intent(activity, PWECouponsActivity.class);
                    // REORDER_TO_FRONT brings an existing instance of the checkout activity
                    // forward instead of stacking a second one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("access_key", access_key);
                    intent.putExtra("pay_mode", ConfigForAPIURL.payMode);
                    // Launching through the registered launcher routes the checkout result to
                    // onPaymentResult on the activity.
                    activity.paymentResultLauncher.launch(intent);
                } else {
                    ToastFactory.makeErrorToast(activity, jObj.getString("error_desc"), Toast.LENGTH_LONG).show();
                    // finish closes only this activity, unlike the finishAffinity used by the
                    // failure dialogs.
                    activity.finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // server-side error
            AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
            // The title shows the HTTP reason phrase and code, for example "Internal Server Error
            // - 500".
            dialog.setTitle(response.message() + " - " + response.code());
            dialog.setMessage(activity.getString(R.string.error_msg));
            dialog.setPositiveText(activity.getString(R.string.ok));
            dialog.setNegativeText(activity.getString(R.string.cancel));
            dialog.showNegativeButton(true);
            // For a server error, OK closes only this activity, while Cancel resends the init
            // request.
            dialog.setPositiveListener(closeDialog -> closeActivity(closeDialog));
            dialog.setNegativeListener(retryDialog -> retryPaymentInit(orderId, amount, packageName, dialog, retryDialog));
            dialog.show();
        }
    }

    private void closeActivity(AlertDialogBuilder dialog) {
        activity.finish();
    }

    /**
     * Resends the init request with the stored values, then dismisses the error dialog.
     */
    private void retryPaymentInit(String orderId, String amount, String packageName,
                                  AlertDialogBuilder dialog, AlertDialogBuilder d) {
        activity.initiatePayment(orderId, amount, packageName);
        dialog.dismissDialog();
    }
}
