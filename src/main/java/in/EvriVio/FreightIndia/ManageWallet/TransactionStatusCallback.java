/*
 * Handles the server's reply to the payment report that
 * EasebuzzOnlinePaymentActivity.verifyPayment posts. The 200 reply is passed through
 * decryptResponse and checked for IsValid, IsAuthorisedOwner, IsAuthorisedUser and IsSaved. A
 * saved payment sets RESULT_OK before the activity finishes, and an unauthorised owner is logged
 * out. Non-200 replies and transport failures show a dialog. Its nested listeners either exit with
 * finishAffinity or call verifyPayment again with the original payment response kept here, which
 * rebuilds and reposts the same report.
 */
package in.EvriVio.FreightIndia.ManageWallet;

import android.app.Activity;
import android.content.Intent;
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

/**
 * verifyPayment creates one of these for every report it posts.
 */
class TransactionStatusCallback implements Callback<JsonObject> {
    final EasebuzzOnlinePaymentActivity activity;
    /**
     * The JSON the payment screen returned. Retries hand it back to verifyPayment unchanged, so
     * the resent report carries the same fields.
     */
    final JSONObject paymentResponse;
    TransactionStatusCallback(EasebuzzOnlinePaymentActivity activity,JSONObject paymentResponse){
        this.activity =activity;
        this.paymentResponse =paymentResponse;
    }

    /**
     * Picks the dialog by throwable type, most specific first. The positive button exits with
     * finishAffinity and the negative one reposts the report.
     */
    @Override
    public void onFailure(Call<JsonObject> arg0, Throwable t) {
        // Unlike the other callbacks in this package, this dismissal depends on the dialog
        // reporting no owner activity, not on isFinishing.
        if(activity.progressDialog.getOwnerActivity()==null && activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
        // Stops before a dialog is built for an activity that is finishing.
        if(activity.isFinishing()) {
            return;
        }
        // Timeout is tested before IOException because SocketTimeoutException is a subclass of
        // IOException.
        if(t instanceof SocketTimeoutException){
            final AlertDialogBuilder alertDialog =new AlertDialogBuilder(activity, 1);
            alertDialog.setTitleText("Connection Timeout");
            alertDialog.setMessage(activity.getString(R.string.error_msg));
            alertDialog.setPositiveButton(activity.getString(R.string.ok));
            alertDialog.setNegativeButton(activity.getString(R.string.cancel));
            alertDialog.setCancelButtonVisible(true);
            AlertDialogBuilder.DialogButtonListener l1=new ExitOnTimeout(this);
            AlertDialogBuilder.DialogButtonListener l2=new RetryTransactionOnTimeout(this,alertDialog);
            alertDialog.setPositiveListener(l1);
            alertDialog.setNegativeListener(l2);
            alertDialog.show();
        }
        else if(t instanceof NoConnectionError){
            // NoConnectionError failures get the internet-connection wording with their own
            // listener classes.
            final AlertDialogBuilder alertDialog =new AlertDialogBuilder(activity, 1);
            alertDialog.setTitleText("Check your internet connection");
            alertDialog.setMessage(activity.getString(R.string.internet_error_msg));
            alertDialog.setPositiveButton(activity.getString(R.string.ok));
            alertDialog.setNegativeButton(activity.getString(R.string.cancel));
            alertDialog.setCancelButtonVisible(true);
            AlertDialogBuilder.DialogButtonListener l1=new ExitOnConnectionError(this);
            AlertDialogBuilder.DialogButtonListener l2=new RetryTransactionOnConnectionError(this,alertDialog);
            alertDialog.setPositiveListener(l1);
            alertDialog.setNegativeListener(l2);
            alertDialog.show();
        }
        else if(t instanceof IOException){
            // Any other IOException gets the same internet-connection wording, with the
            // IOException listeners.
            final AlertDialogBuilder alertDialog =new AlertDialogBuilder(activity, 1);
            alertDialog.setTitleText("Check your internet connection");
            alertDialog.setMessage(activity.getString(R.string.internet_error_msg));
            alertDialog.setPositiveButton(activity.getString(R.string.ok));
            alertDialog.setNegativeButton(activity.getString(R.string.cancel));
            alertDialog.setCancelButtonVisible(true);
            AlertDialogBuilder.DialogButtonListener l1=new ExitOnIoError(this);
            AlertDialogBuilder.DialogButtonListener l2=new RetryTransactionOnIoError(this,alertDialog);
            alertDialog.setPositiveListener(l1);
            alertDialog.setNegativeListener(l2);
            alertDialog.show();
        }
        else if(arg0.isCanceled()){
            // Only a cancelled call of an unrecognised type reaches here. It is logged, and no
            // dialog appears.
            System.out.println("Call was cancelled forcefully");
        }
        else {
            // For other throwables, the localized message goes into the title, which shows null
            // when the throwable has no message.
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            final AlertDialogBuilder alertDialog =new AlertDialogBuilder(activity, 1);
            alertDialog.setTitleText("Network Error : " + t.getLocalizedMessage());
            alertDialog.setMessage(activity.getString(R.string.error_msg));
            alertDialog.setPositiveButton(activity.getString(R.string.ok));
            alertDialog.setNegativeButton(activity.getString(R.string.cancel));
            alertDialog.setCancelButtonVisible(true);
            AlertDialogBuilder.DialogButtonListener l1=new ExitOnNetworkError(this);
            AlertDialogBuilder.DialogButtonListener l2=new RetryTransactionOnNetworkError(this,alertDialog);
            alertDialog.setPositiveListener(l1);
            alertDialog.setNegativeListener(l2);
            alertDialog.show();
        }
    }

    /**
     * Handles every HTTP reply. The body is read and the progress dialog dismissed before the
     * status code is checked.
     */
    @Override
    public void onResponse(Call<JsonObject> arg0, Response<JsonObject> arg1) {
        JsonObject obj = arg1.body();
        if(activity.progressDialog.getOwnerActivity()==null && activity.progressDialog.isShowing())activity.progressDialog.dismiss();

        if(arg1.code()== 200){
            // The body is converted with decryptResponse before any flag is read.
            JSONObject ObjResp = new ApiRequestBuilder().decryptResponse(obj);

            try{
                if(ObjResp.getBoolean("IsValid")) {
                    // IsAuthorisedOwner is checked before IsAuthorisedUser. Failing the owner
                    // check logs the user out; failing the user check only shows the message.
                    if(ObjResp.getBoolean("IsAuthorisedOwner")) {
                        if (ObjResp.getBoolean("IsAuthorisedUser")) {

                            // RESULT_OK with an empty Intent is set only when the server reports
                            // IsSaved. Otherwise the activity still finishes below with whatever
                            // result was set before, which by default is RESULT_CANCELED.
                            if (ObjResp.getBoolean("IsSaved")) {
                                Intent data =new Intent();
                                activity.setResult(Activity.RESULT_OK, data);
                            }
                            // finish runs for any authorised user, whether or not the payment was
                            // saved. setResult has to come first because the result is delivered
                            // when the activity finishes.
                            activity.finish();
                            // The toast is made after finish with the activity as its context.
                            // finish does not destroy the activity at once, so the message still
                            // appears.
                            Toast.makeText((activity), ObjResp.getString("Message"), Toast.LENGTH_SHORT).show();

                        } else {
                            // When the owner is authorised but the user flag is false, the message
                            // is shown and the activity stays on screen.
                            Toast.makeText((activity), ObjResp.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        // An unauthorised owner sees the message and is logged out. The activity
                        // and its same-affinity predecessors are then finished.
                        Toast.makeText((activity), ObjResp.getString("Message"), Toast.LENGTH_LONG).show();
                        AppUtil.logoutUser(activity);
                        activity.finishAffinity();
                   }
                }
                else{
                    // When IsValid is false, the message is only shown and the activity stays
                    // open.
                    Toast.makeText((activity), ObjResp.getString("Message"), Toast.LENGTH_SHORT).show();
                }
            }catch (JSONException e) {
                // A missing flag or message throws JSONException, which is only printed.
                e.printStackTrace();
            }
        }
        else{
            final AlertDialogBuilder alertDialog =new AlertDialogBuilder(activity, 1);
            // The title joins the reason phrase and the code, for example Bad Request - 400.
            alertDialog.setTitleText(arg1.message()+" - "+arg1.code());
            alertDialog.setMessage(activity.getString(R.string.error_msg));
            alertDialog.setPositiveButton(activity.getString(R.string.ok));
            alertDialog.setNegativeButton(activity.getString(R.string.cancel));
            alertDialog.setCancelButtonVisible(true);
            // Unlike the coupons and email callbacks, a server error here exits with
            // finishAffinity on the positive button.
            AlertDialogBuilder.DialogButtonListener l1=new ExitOnServerError(this);
            AlertDialogBuilder.DialogButtonListener l2=new RetryTransactionOnServerError(this,alertDialog);
            alertDialog.setPositiveListener(l1);
            alertDialog.setNegativeListener(l2);
            alertDialog.show();
        }
    }

    /**
     * Negative-button listener for generic network failures. It reposts the report from the stored
     * response and then closes this dialog; verifyPayment shows the progress dialog again.
     */
    static class RetryTransactionOnNetworkError implements AlertDialogBuilder.DialogButtonListener {
        final TransactionStatusCallback callback;
        final AlertDialogBuilder alertDialog;

        RetryTransactionOnNetworkError(TransactionStatusCallback callback, AlertDialogBuilder alertDialog) {
            this.callback = callback;
            this.alertDialog = alertDialog;
        }

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            callback.activity.verifyPayment(callback.paymentResponse);
            alertDialog.closeDialog();
        }
    }

    /**
     * Positive-button listener for non-200 replies. finishAffinity ends this activity and the
     * activities below it in the task that share its affinity.
     */
    static class ExitOnServerError implements AlertDialogBuilder.DialogButtonListener {
        final TransactionStatusCallback callback;

        ExitOnServerError(TransactionStatusCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            callback.activity.finishAffinity();
        }
    }

    /**
     * Negative-button listener for non-200 replies. It reposts the same payment report.
     */
    static class RetryTransactionOnServerError implements AlertDialogBuilder.DialogButtonListener {
        final TransactionStatusCallback callback;
        final AlertDialogBuilder alertDialog;

        RetryTransactionOnServerError(TransactionStatusCallback callback, AlertDialogBuilder alertDialog) {
            this.callback = callback;
            this.alertDialog = alertDialog;
        }

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            callback.activity.verifyPayment(callback.paymentResponse);
            alertDialog.closeDialog();
        }
    }

    /**
     * Negative-button listener for timeouts. It reposts the same payment report.
     */
    static class RetryTransactionOnTimeout implements AlertDialogBuilder.DialogButtonListener {
        final TransactionStatusCallback callback;
        final AlertDialogBuilder alertDialog;

        RetryTransactionOnTimeout(TransactionStatusCallback callback, AlertDialogBuilder alertDialog) {
            this.callback = callback;
            this.alertDialog = alertDialog;
        }

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            callback.activity.verifyPayment(callback.paymentResponse);
            alertDialog.closeDialog();
        }
    }

    /**
     * Negative-button listener for NoConnectionError. It reposts the same payment report.
     */
    static class RetryTransactionOnConnectionError implements AlertDialogBuilder.DialogButtonListener {
        final TransactionStatusCallback callback;
        final AlertDialogBuilder alertDialog;

        RetryTransactionOnConnectionError(TransactionStatusCallback callback, AlertDialogBuilder alertDialog) {
            this.callback = callback;
            this.alertDialog = alertDialog;
        }

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            callback.activity.verifyPayment(callback.paymentResponse);
            alertDialog.closeDialog();
        }
    }

    /**
     * Negative-button listener for IOException failures. It reposts the same payment report.
     */
    static class RetryTransactionOnIoError implements AlertDialogBuilder.DialogButtonListener {
        final TransactionStatusCallback callback;
        final AlertDialogBuilder alertDialog;

        RetryTransactionOnIoError(TransactionStatusCallback callback, AlertDialogBuilder alertDialog) {
            this.callback = callback;
            this.alertDialog = alertDialog;
        }

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            callback.activity.verifyPayment(callback.paymentResponse);
            alertDialog.closeDialog();
        }
    }

    /**
     * Positive-button exit for generic network failures, using finishAffinity.
     */
    static class ExitOnNetworkError implements AlertDialogBuilder.DialogButtonListener {
        final TransactionStatusCallback callback;

        ExitOnNetworkError(TransactionStatusCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            callback.activity.finishAffinity();
        }
    }

    /**
     * Positive-button exit for timeouts, using finishAffinity.
     */
    static class ExitOnTimeout implements AlertDialogBuilder.DialogButtonListener {
        final TransactionStatusCallback callback;

        ExitOnTimeout(TransactionStatusCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            callback.activity.finishAffinity();
        }
    }

    /**
     * Positive-button exit for NoConnectionError, using finishAffinity.
     */
    static class ExitOnConnectionError implements AlertDialogBuilder.DialogButtonListener {
        final TransactionStatusCallback callback;

        ExitOnConnectionError(TransactionStatusCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            callback.activity.finishAffinity();
        }
    }

    /**
     * Positive-button exit for IOException failures, using finishAffinity.
     */
    static class ExitOnIoError implements AlertDialogBuilder.DialogButtonListener {
        final TransactionStatusCallback callback;

        ExitOnIoError(TransactionStatusCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            callback.activity.finishAffinity();
        }
    }
}
