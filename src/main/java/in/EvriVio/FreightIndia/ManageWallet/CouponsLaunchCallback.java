/*
 * Handles the reply to the create-payment request that
 * EasebuzzOnlinePaymentActivity.initiatePayment sends. A 200 reply whose status is 1 carries an
 * access key. That key and the pay mode go to PWECouponsActivity through the activity's
 * resultLauncher, so the payment outcome comes back to the activity's onPaymentResult. Any other
 * reply, and any transport failure, dismisses the activity's shared progressDialog and shows an
 * AlertDialogBuilder dialog. The nested listener classes behind its buttons either close the
 * activity, alone or with finishAffinity, or call initiatePayment again with the orderId and
 * amount held here.
 */
package in.EvriVio.FreightIndia.ManageWallet;

import android.content.Intent;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.easebuzz.payment.kit.PWECouponsActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.ToastFactory;

/**
 * A new instance is made for every enqueued create-payment call. The nested listeners read its
 * three fields, so a retry can resend the same order without asking the server for a new order id.
 */
class CouponsLaunchCallback implements Callback<JsonObject> {
    final EasebuzzOnlinePaymentActivity activity;
    /**
     * orderId and amount are exactly what initiatePayment received. The amount stays a string, so
     * a retry parses and hashes it the same way as the first attempt.
     */
    final String orderId;
    final String amount;
    CouponsLaunchCallback(EasebuzzOnlinePaymentActivity activity,String orderId,String amount){
        this.activity =activity;
        this.orderId =orderId;
        this.amount =amount;
    }

    /**
     * Picks a dialog by the throwable's type, testing the more specific types first. Each dialog
     * exits on its positive button and calls initiatePayment again on its negative button. A
     * cancelled call of any other type is only logged.
     */
    @Override
    public void onFailure(Call<JsonObject> arg0, Throwable t) {
        // The progress dialog goes first so it does not stay over the error dialog. The
        // isFinishing test keeps this from touching the window of an activity that is being torn
        // down.
        if(!activity.isFinishing() && activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
        // When the activity is finishing, no error dialog is built, because there is no live
        // window to show it in.
        if(activity.isFinishing()) {
            return;
        }
        // SocketTimeoutException is a subtype of IOException. This test has to stay ahead of the
        // IOException branch, or a timeout would get the internet-connection dialog instead of the
        // timeout one.
        if(t instanceof SocketTimeoutException){
            final AlertDialogBuilder alertDialog =new AlertDialogBuilder(activity, 1);
            alertDialog.setTitleText("Connection Timeout");
            alertDialog.setMessage(activity.getString(R.string.error_msg));
            alertDialog.setPositiveButton(activity.getString(R.string.ok));
            alertDialog.setNegativeButton(activity.getString(R.string.cancel));
            alertDialog.setCancelButtonVisible(true);
            // The positive button, labelled with the ok string, ends the activity through
            // finishAffinity. The negative button, labelled with the cancel string, is the one
            // that retries.
            AlertDialogBuilder.DialogButtonListener l1=new ExitOnTimeout(this);
            AlertDialogBuilder.DialogButtonListener l2=new RetryCouponsOnTimeout(this,alertDialog);
            alertDialog.setPositiveListener(l1);
            alertDialog.setNegativeListener(l2);
            alertDialog.show();
        }
        else if(t instanceof NoConnectionError){
            final AlertDialogBuilder alertDialog =new AlertDialogBuilder(activity, 1);
            alertDialog.setTitleText("Check your internet connection");
            alertDialog.setMessage(activity.getString(R.string.internet_error_msg));
            alertDialog.setPositiveButton(activity.getString(R.string.ok));
            alertDialog.setNegativeButton(activity.getString(R.string.cancel));
            alertDialog.setCancelButtonVisible(true);
            AlertDialogBuilder.DialogButtonListener l1=new ExitOnConnectionError(this);
            AlertDialogBuilder.DialogButtonListener l2=new RetryCouponsOnConnectionError(this,alertDialog);
            alertDialog.setPositiveListener(l1);
            alertDialog.setNegativeListener(l2);
            alertDialog.show();
        }
        else if(t instanceof IOException){
            final AlertDialogBuilder alertDialog =new AlertDialogBuilder(activity, 1);
            alertDialog.setTitleText("Check your internet connection");
            alertDialog.setMessage(activity.getString(R.string.internet_error_msg));
            alertDialog.setPositiveButton(activity.getString(R.string.ok));
            alertDialog.setNegativeButton(activity.getString(R.string.cancel));
            alertDialog.setCancelButtonVisible(true);
            AlertDialogBuilder.DialogButtonListener l1=new ExitOnIoError(this);
            AlertDialogBuilder.DialogButtonListener l2=new RetryCouponsOnIoError(this,alertDialog);
            alertDialog.setPositiveListener(l1);
            alertDialog.setNegativeListener(l2);
            alertDialog.show();
        }
        else if(arg0.isCanceled()){
            System.out.println("Call was cancelled forcefully");
        }
        else {
            // The title carries the throwable's localized message as it is. When that message is
            // null, string concatenation makes the title read Network Error : null.
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            final AlertDialogBuilder alertDialog =new AlertDialogBuilder(activity, 1);
            alertDialog.setTitleText("Network Error : " + t.getLocalizedMessage());
            alertDialog.setMessage(activity.getString(R.string.error_msg));
            alertDialog.setPositiveButton(activity.getString(R.string.ok));
            alertDialog.setNegativeButton(activity.getString(R.string.cancel));
            alertDialog.setCancelButtonVisible(true);
            AlertDialogBuilder.DialogButtonListener l1=new ExitOnNetworkError(this);
            AlertDialogBuilder.DialogButtonListener l2=new RetryCouponsOnNetworkError(this,alertDialog);
            alertDialog.setPositiveListener(l1);
            alertDialog.setNegativeListener(l2);
            alertDialog.show();
        }
    }

    /**
     * Runs for every HTTP reply, not just successes, so the status code is tested before the body
     * is used.
     */
    @Override
    public void onResponse(Call<JsonObject> arg0, Response<JsonObject> arg1) {
       if(!activity.isFinishing() && activity.progressDialog.isShowing()) activity.progressDialog.dismiss();

        JsonElement obj =arg1.body();

        // Only code 200 counts as success. A 201 or a 204 falls to the error dialog just like a
        // 500.
        if(arg1.code()== 200){
            try{
                // The Gson tree is turned back into text and parsed by org.json, so the body is
                // read as plain JSON. The other callbacks in this package pass the body through
                // decryptResponse instead.
                JSONObject ObjResp = new JSONObject(obj.toString());
                // A status of 1 means the data field holds the access key. getInt throws
                // JSONException when status is missing or not a number, and that lands in the
                // catch below.
                if(ObjResp.getInt("status")== 1){
                    String access_key=ObjResp.getString("data");
                    Intent couponsIntent =new Intent(activity, PWECouponsActivity.class);
                    // REORDER_TO_FRONT brings a PWECouponsActivity that is already running in this
                    // task to the front, instead of stacking a second copy.
                    couponsIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    couponsIntent.putExtra("access_key", access_key);
                    couponsIntent.putExtra("pay_mode", ConfigForAPIURL.payMode);
                    // Launching through resultLauncher, which onCreate registered, sends whatever
                    // the coupons screen returns to onPaymentResult.
                    activity.resultLauncher.launch(couponsIntent);
                }
                else{
                    // For any other status, the server's error_desc is shown and finish closes
                    // only this activity, so the user goes back to the screen that opened it.
                    ToastFactory.makeErrorToast(activity, ObjResp.getString("error_desc"), Toast.LENGTH_LONG).show();
                    activity.finish();
                }
            }
            catch (JSONException e) {
                // A body that does not parse is only printed. The progress dialog is already
                // dismissed and no dialog appears, so the activity stays open with nothing further
                // shown.
                e.printStackTrace();
            }
        }
        else{
            final AlertDialogBuilder alertDialog =new AlertDialogBuilder(activity, 1);
            // The title joins the HTTP reason phrase and the code. A 502 reply with the reason Bad
            // Gateway shows Bad Gateway - 502.
            alertDialog.setTitleText(arg1.message()+" - "+arg1.code());
            alertDialog.setMessage(activity.getString(R.string.error_msg));
            alertDialog.setPositiveButton(activity.getString(R.string.ok));
            alertDialog.setNegativeButton(activity.getString(R.string.cancel));
            alertDialog.setCancelButtonVisible(true);
            // For a server error, the positive button closes only this activity. The
            // transport-failure dialogs above use finishAffinity instead.
            AlertDialogBuilder.DialogButtonListener l1=new CloseOnServerError(this);
            AlertDialogBuilder.DialogButtonListener l2=new RetryCouponsOnServerError(this,alertDialog);
            alertDialog.setPositiveListener(l1);
            alertDialog.setNegativeListener(l2);
            alertDialog.show();
        }
    }

    /**
     * Negative-button listener for the generic network-error dialog. It starts a new
     * create-payment call for the stored order and amount, then closes the dialog.
     */
    static class RetryCouponsOnNetworkError implements AlertDialogBuilder.DialogButtonListener {
        final CouponsLaunchCallback callback;
        final AlertDialogBuilder alertDialog;

        RetryCouponsOnNetworkError(CouponsLaunchCallback callback, AlertDialogBuilder alertDialog) {
            this.callback = callback;
            this.alertDialog = alertDialog;
        }

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            // initiatePayment shows the shared progress dialog and enqueues a new call with a new
            // CouponsLaunchCallback. Closing the error dialog afterwards leaves that progress
            // dialog on screen.
            callback.activity.initiatePayment(callback.orderId,callback.amount);
            alertDialog.closeDialog();
        }
    }
    /**
     * Positive-button listener for a non-200 reply. It finishes this activity alone and returns to
     * the previous screen.
     */
    static class CloseOnServerError implements AlertDialogBuilder.DialogButtonListener {
        final CouponsLaunchCallback callback;

        CloseOnServerError(CouponsLaunchCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            callback.activity.finish();
        }
    }
    /**
     * Negative-button listener for a non-200 reply. It repeats initiatePayment with the same order
     * id rather than calling requestOrder for a new one.
     */
    static class RetryCouponsOnServerError implements AlertDialogBuilder.DialogButtonListener {
        final CouponsLaunchCallback callback;
        final AlertDialogBuilder alertDialog;

        RetryCouponsOnServerError(CouponsLaunchCallback callback, AlertDialogBuilder alertDialog) {
            this.callback = callback;
            this.alertDialog = alertDialog;
        }

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            callback.activity.initiatePayment(callback.orderId,callback.amount);
            alertDialog.closeDialog();
        }
    }
    /**
     * Negative-button listener for the timeout dialog. It makes the same retry as the other Retry
     * classes, kept as its own type for this failure.
     */
    static class RetryCouponsOnTimeout implements AlertDialogBuilder.DialogButtonListener {
        final CouponsLaunchCallback callback;
        final AlertDialogBuilder alertDialog;

        RetryCouponsOnTimeout(CouponsLaunchCallback callback, AlertDialogBuilder alertDialog) {
            this.callback = callback;
            this.alertDialog = alertDialog;
        }

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            callback.activity.initiatePayment(callback.orderId,callback.amount);
            alertDialog.closeDialog();
        }
    }
    /**
     * Negative-button listener for the NoConnectionError dialog. It retries the create-payment
     * call with the stored order id and amount.
     */
    static class RetryCouponsOnConnectionError implements AlertDialogBuilder.DialogButtonListener {
        final CouponsLaunchCallback callback;
        final AlertDialogBuilder alertDialog;

        RetryCouponsOnConnectionError(CouponsLaunchCallback callback, AlertDialogBuilder alertDialog) {
            this.callback = callback;
            this.alertDialog = alertDialog;
        }

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            callback.activity.initiatePayment(callback.orderId,callback.amount);
            alertDialog.closeDialog();
        }
    }
    /**
     * Negative-button listener for the IOException dialog. It retries the same create-payment
     * call.
     */
    static class RetryCouponsOnIoError implements AlertDialogBuilder.DialogButtonListener {
        final CouponsLaunchCallback callback;
        final AlertDialogBuilder alertDialog;

        RetryCouponsOnIoError(CouponsLaunchCallback callback, AlertDialogBuilder alertDialog) {
            this.callback = callback;
            this.alertDialog = alertDialog;
        }

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            callback.activity.initiatePayment(callback.orderId,callback.amount);
            alertDialog.closeDialog();
        }
    }
    /**
     * Positive-button listener for the generic network-error dialog. finishAffinity finishes this
     * activity and the activities directly below it in the task that share its affinity.
     */
    static class ExitOnNetworkError implements AlertDialogBuilder.DialogButtonListener {
        final CouponsLaunchCallback callback;

        ExitOnNetworkError(CouponsLaunchCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            callback.activity.finishAffinity();
        }
    }
    /**
     * Positive-button listener for the timeout dialog. It ends the activity and its same-affinity
     * predecessors.
     */
    static class ExitOnTimeout implements AlertDialogBuilder.DialogButtonListener {
        final CouponsLaunchCallback callback;

        ExitOnTimeout(CouponsLaunchCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            callback.activity.finishAffinity();
        }
    }
    /**
     * Positive-button listener for the NoConnectionError dialog, with the same finishAffinity
     * exit.
     */
    static class ExitOnConnectionError implements AlertDialogBuilder.DialogButtonListener {
        final CouponsLaunchCallback callback;

        ExitOnConnectionError(CouponsLaunchCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            callback.activity.finishAffinity();
        }
    }
    /**
     * Positive-button listener for the IOException dialog, with the same finishAffinity exit.
     */
    static class ExitOnIoError implements AlertDialogBuilder.DialogButtonListener {
        final CouponsLaunchCallback callback;

        ExitOnIoError(CouponsLaunchCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            callback.activity.finishAffinity();
        }
    }
}
