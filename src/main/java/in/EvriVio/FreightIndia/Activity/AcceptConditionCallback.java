/*
 * Handles the reply to the quotation-accept request that SubmitClickListener.submitLoadPost
 * enqueues. It reaches the host activity, its progress dialog, the popup and the list row through
 * the submit, forgot, adapter and notification chain. Both callbacks first dismiss the progress
 * dialog that submitLoadPost showed. A failure is reported in an AlertDialogBuilder with retry and
 * exit listeners, while a 200 body is decrypted and acted on through its IsValid, IsAuthorisedUser
 * and IsAllowed flags. Any other status gets a plain dialog whose OK button re-runs submitLoadPost
 * and whose Cancel button closes the task's activities.
 */
package in.EvriVio.FreightIndia.Activity;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiRequestBuilder;

class AcceptConditionCallback
implements Callback<JsonObject> {
    /**
     * Gives access to the popup and to the ForgotPasswordClickListener, whose adapter holds the
     * activity and whose holder holds the row. It is also used to re-send the request on retry.
     */
    final SubmitClickListener submit;

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // progressDialog is non-null here because submitLoadPost creates it before enqueuing; the
        // isFinishing check keeps the dismiss away from a window that is being torn down.
        if (!this.submit.forgot.adapter.notification.isFinishing() && this.submit.forgot.adapter.notification.progressDialog.isShowing()) {
            this.submit.forgot.adapter.notification.progressDialog.dismiss();
        }
        // SocketTimeoutException is itself an IOException, so this test must come before the
        // IOException branch or timeouts would get the generic connection title.
        if (t instanceof SocketTimeoutException) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this.submit.forgot.adapter.notification, 1);
            builder.setTitleText("Connection Timeout");
            builder.setMessage(this.submit.forgot.adapter.notification.getString(R.string.error_msg));
            builder.setPositiveText(this.submit.forgot.adapter.notification.getString(R.string.ok));
            builder.setNegativeText(this.submit.forgot.adapter.notification.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setNegativeListener(new ExitAppListener(this));
            builder.setPositiveListener(new RetryListener(this, builder));
            builder.show();
        } else if (t instanceof NoConnectionError) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this.submit.forgot.adapter.notification, 1);
            builder.setTitleText("Check your internet connection");
            builder.setMessage(this.submit.forgot.adapter.notification.getString(R.string.error_msg));
            builder.setPositiveText(this.submit.forgot.adapter.notification.getString(R.string.ok));
            builder.setNegativeText(this.submit.forgot.adapter.notification.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setNegativeListener(new ExitAppListenerTwo(this));
            builder.setPositiveListener(new RetryListenerTwo(this, builder));
            builder.show();
        } else if (t instanceof IOException) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this.submit.forgot.adapter.notification, 1);
            builder.setTitleText("Check your internet connection");
            builder.setMessage(this.submit.forgot.adapter.notification.getString(R.string.error_msg));
            builder.setPositiveText(this.submit.forgot.adapter.notification.getString(R.string.ok));
            builder.setNegativeText(this.submit.forgot.adapter.notification.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setNegativeListener(new ExitAppListenerThree(this));
            builder.setPositiveListener(new RetryListenerThree(this, builder));
            builder.show();
        } else if (call.isCanceled()) {
            System.out.println("Call was cancelled forcefully");
        } else {
            // Any other failure puts its localized message into the dialog title.
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            AlertDialogBuilder builder = new AlertDialogBuilder(this.submit.forgot.adapter.notification, 1);
            builder.setTitleText("Network Error : " + t.getLocalizedMessage());
            builder.setMessage(this.submit.forgot.adapter.notification.getString(R.string.error_msg));
            builder.setPositiveText(this.submit.forgot.adapter.notification.getString(R.string.ok));
            builder.setNegativeText(this.submit.forgot.adapter.notification.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setNegativeListener(new ExitAppListenerFour(this));
            builder.setPositiveListener(new RetryListenerFour(this, builder));
            builder.show();
        }
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        if (!this.submit.forgot.adapter.notification.isFinishing() && this.submit.forgot.adapter.notification.progressDialog.isShowing()) {
            this.submit.forgot.adapter.notification.progressDialog.dismiss();
        }
        JsonObject userObj = response.body();
        // Only status 200 is decrypted; every other status falls to the dialog in the else branch.
        if (response.code() == 200) {
            try {

                // decryptResponse turns the Gson body into an org.json object; a missing flag or
                // Message key throws JSONException, which only prints a stack trace and leaves the
                // popup open with no message.
                JSONObject mainObj = new ApiRequestBuilder().decryptResponse(userObj);

                if (mainObj.getBoolean("IsValid")) {
                    if (mainObj.getBoolean("IsAuthorisedUser")) {
                        // When IsAllowed is false nothing happens beyond the dismissed progress
                        // dialog: no toast is shown and the popup stays open.
                        if (mainObj.getBoolean("IsAllowed")) {
                            // Hides the quote button of the row held by the listener's holder,
                            // then toasts the server Message and closes the popup.
                            this.submit.forgot.holder.getQuoteButton.setVisibility(View.GONE);
                            Toast.makeText(this.submit.forgot.adapter.notification, mainObj.getString("Message"), Toast.LENGTH_LONG).show();
                            this.submit.popup.dismiss();

                        }
                    } else {
                        // The user is reported as unauthorised, so the session is logged out and
                        // finishAffinity closes this activity and the ones below it in the task.
                        AppUtil.logoutUser(this.submit.forgot.adapter.notification);
                        Toast.makeText(this.submit.forgot.adapter.notification, mainObj.getString("Message"), Toast.LENGTH_SHORT).show();
                        this.submit.forgot.adapter.notification.finishAffinity();
                    }
                } else {
                    Toast.makeText(this.submit.forgot.adapter.notification, mainObj.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            final Dialog dialog = new Dialog(this.submit.forgot.adapter.notification);
            // Feature 1 is Window.FEATURE_NO_TITLE, which has to be requested before
            // setContentView.
            dialog.requestWindowFeature(1);
            dialog.setContentView(R.layout.dialog_demo);
            TextView textView = dialog.findViewById(R.id.dialog_info);
            TextView textView2 = dialog.findViewById(R.id.header);
            // The header shows the HTTP reason and code, for example "Not Found - 404".
            textView2.setText(response.message() + " - " + response.code());
            textView.setText(this.submit.forgot.adapter.notification.getString(R.string.error_msg));
            Button ok = dialog.findViewById(R.id.dialog_ok);
            ok.setOnClickListener(v -> retryRequest(dialog,v));
            Button cancel = dialog.findViewById(R.id.dialog_cancel);
            cancel.setOnClickListener(v -> exitApp(v));
            // Outside touches and the back key are both disabled, so the user must press retry or
            // exit.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void exitApp(View view) {
        this.submit.forgot.adapter.notification.finishAffinity();
    }

    /**
     * Re-sends through submitLoadPost, which shows the progress dialog again and enqueues a fresh
     * AcceptConditionCallback, then closes this error dialog.
     */
    private void retryRequest(Dialog dialog, View view) {
        this.submit.submitLoadPost();
        dialog.dismiss();
    }

    AcceptConditionCallback(SubmitClickListener submitClickListener) {
        this.submit = submitClickListener;
    }
}
