/*
 * Handles the reply to the email update that EasebuzzOnlinePaymentActivity.updateEmail sends. The
 * 200 reply is passed through decryptResponse. If it reports a valid, authorised user with
 * IsUpdate true, the email is stored in preferences and the payment flow resumes with
 * requestOrder. Other flag values close the activity, log the user out, or just show the server
 * message. Non-200 replies and transport failures dismiss the shared progress dialog and show a
 * dialog. Its nested listeners call updateEmail again with the same email, close the dialog, or
 * finish the activity with finishAffinity.
 */
package in.EvriVio.FreightIndia.ManageWallet;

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
 * Holds the activity and the email that was sent, so the retry listeners can resend exactly that
 * address.
 */
class EmailUpdateCallback implements Callback<JsonObject> {
    final EasebuzzOnlinePaymentActivity activity;
    final String email;
    EmailUpdateCallback(EasebuzzOnlinePaymentActivity activity,String email){
        this.activity =activity;
        this.email =email;
    }
    /**
     * Picks the dialog from the throwable's type. The positive buttons exit with finishAffinity
     * and the negative buttons resend the email.
     */
    @Override
    public void onFailure(Call<JsonObject> arg0, Throwable t) {
        // The progress dialog is dismissed first, unless the activity is finishing, so it does not
        // cover the error dialog.
        if(!activity.isFinishing() && activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
        // No dialog is built for an activity that is finishing.
        if(activity.isFinishing()) {
            return;
        }
        // Tested before IOException because SocketTimeoutException extends it. Swapping the two
        // would show the connection message for a timeout.
        if(t instanceof SocketTimeoutException){
            final AlertDialogBuilder alertDialog =new AlertDialogBuilder(activity, 1);
            alertDialog.setTitleText("Connection Timeout");
            alertDialog.setMessage(activity.getString(R.string.error_msg));
            alertDialog.setPositiveButton(activity.getString(R.string.ok));
            alertDialog.setNegativeButton(activity.getString(R.string.cancel));
            alertDialog.setCancelButtonVisible(true);
            AlertDialogBuilder.DialogButtonListener l1=new ExitOnTimeout(this);
            AlertDialogBuilder.DialogButtonListener l2=new RetryEmailUpdateOnTimeout(this,alertDialog);
            alertDialog.setPositiveListener(l1);
            alertDialog.setNegativeListener(l2);
            alertDialog.show();
        }
        else if(t instanceof NoConnectionError){
            // The Volley NoConnectionError type shares the internet-connection wording with the
            // IOException branch, but has its own listener classes.
            final AlertDialogBuilder alertDialog =new AlertDialogBuilder(activity, 1);
            alertDialog.setTitleText("Check your internet connection");
            alertDialog.setMessage(activity.getString(R.string.internet_error_msg));
            alertDialog.setPositiveButton(activity.getString(R.string.ok));
            alertDialog.setNegativeButton(activity.getString(R.string.cancel));
            alertDialog.setCancelButtonVisible(true);
            AlertDialogBuilder.DialogButtonListener l1=new ExitOnConnectionError(this);
            AlertDialogBuilder.DialogButtonListener l2=new RetryEmailUpdateOnConnectionError(this,alertDialog);
            alertDialog.setPositiveListener(l1);
            alertDialog.setNegativeListener(l2);
            alertDialog.show();
        }
        else if(t instanceof IOException){
            // Any other IOException gets the internet-connection wording and the IOException
            // listeners.
            final AlertDialogBuilder alertDialog =new AlertDialogBuilder(activity, 1);
            alertDialog.setTitleText("Check your internet connection");
            alertDialog.setMessage(activity.getString(R.string.internet_error_msg));
            alertDialog.setPositiveButton(activity.getString(R.string.ok));
            alertDialog.setNegativeButton(activity.getString(R.string.cancel));
            alertDialog.setCancelButtonVisible(true);
            AlertDialogBuilder.DialogButtonListener l1=new ExitOnIoError(this);
            AlertDialogBuilder.DialogButtonListener l2=new RetryEmailUpdateOnIoError(this,alertDialog);
            alertDialog.setPositiveListener(l1);
            alertDialog.setNegativeListener(l2);
            alertDialog.show();
        }
        else if(arg0.isCanceled()){
            // A cancelled call that matches none of the types above is logged, and no dialog is
            // shown.
            System.out.println("Call was cancelled forcefully");
        }
        else {
            // An unrecognised failure shows its localized message in the title; a null message
            // appears as the text null.
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            final AlertDialogBuilder alertDialog =new AlertDialogBuilder(activity, 1);
            alertDialog.setTitleText("Network Error : " + t.getLocalizedMessage());
            alertDialog.setMessage(activity.getString(R.string.error_msg));
            alertDialog.setPositiveButton(activity.getString(R.string.ok));
            alertDialog.setNegativeButton(activity.getString(R.string.cancel));
            alertDialog.setCancelButtonVisible(true);
            AlertDialogBuilder.DialogButtonListener l1=new ExitOnNetworkError(this);
            AlertDialogBuilder.DialogButtonListener l2=new RetryEmailUpdateOnNetworkError(this,alertDialog);
            alertDialog.setPositiveListener(l1);
            alertDialog.setNegativeListener(l2);
            alertDialog.show();
        }
    }

    /**
     * Only code 200 is decoded. IsValid, IsAuthorisedUser and IsUpdate are read in that order, and
     * a missing flag throws JSONException, which is only printed.
     */
    @Override
    public void onResponse(Call<JsonObject> arg0, Response<JsonObject> arg1) {
        if(!activity.isFinishing() && activity.progressDialog.isShowing()) activity.progressDialog.dismiss();

        JsonObject obj = arg1.body();

        if(arg1.code()== 200){
            try {
                JSONObject ObjResp = new ApiRequestBuilder().decryptResponse(obj);
                if (ObjResp.getBoolean("IsValid")) {
                    if (ObjResp.getBoolean("IsAuthorisedUser")) {
                        if (ObjResp.getBoolean("IsUpdate")) {
                            // The email is saved only after the server confirms the update. When
                            // the update does not go through, the stored email stays empty, and
                            // the next onCreate asks for it again.
                            AppUtil.prefs.setEmail(email);

                            Toast.makeText((activity), ObjResp.getString("Message"), Toast.LENGTH_SHORT).show();
                            // requestOrder continues the flow that onCreate skipped because no
                            // email was stored.
                            activity.requestOrder();
                        } else {
                            // When IsUpdate is false, the message is shown and only this activity
                            // is closed.
                            Toast.makeText((activity), ObjResp.getString("Message"), Toast.LENGTH_SHORT).show();
                           activity.finish();
                        }
                    } else {
                        // An unauthorised user is logged out and shown the message. The activity
                        // and its same-affinity predecessors are then finished.
                        AppUtil.logoutUser(activity);
                        Toast.makeText((activity), ObjResp.getString("Message"), Toast.LENGTH_SHORT).show();
                        activity.finishAffinity();
                    }
                } else {
                    // When IsValid is false, the message is only shown. onEmailSubmit already
                    // dismissed the email dialog, so the activity stays open with no dialog.
                    Toast.makeText((activity), ObjResp.getString("Message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else{
            final AlertDialogBuilder alertDialog =new AlertDialogBuilder(activity, 1);
            // A 500 reply with the reason Internal Server Error is titled Internal Server Error -
            // 500.
            alertDialog.setTitleText(arg1.message()+" - "+arg1.code());
            alertDialog.setMessage(activity.getString(R.string.error_msg));
            alertDialog.setPositiveButton(activity.getString(R.string.ok));
            alertDialog.setNegativeButton(activity.getString(R.string.cancel));
            alertDialog.setCancelButtonVisible(true);
            // Here the positive button only closes the dialog and leaves the activity open. The
            // transport failures above exit with finishAffinity instead.
            AlertDialogBuilder.DialogButtonListener l1=new DismissOnServerError(this,alertDialog);
            AlertDialogBuilder.DialogButtonListener l2=new RetryEmailUpdateOnServerError(this,alertDialog);
            alertDialog.setPositiveListener(l1);
            alertDialog.setNegativeListener(l2);
            alertDialog.show();
        }
    }
    /**
     * Negative-button listener for generic network failures. It calls updateEmail with the stored
     * email, which shows the progress dialog and enqueues a new EmailUpdateCallback, then closes
     * this dialog.
     */
    static class RetryEmailUpdateOnNetworkError implements AlertDialogBuilder.DialogButtonListener {
        final EmailUpdateCallback callback;
        final AlertDialogBuilder alertDialog;

        RetryEmailUpdateOnNetworkError(EmailUpdateCallback callback, AlertDialogBuilder alertDialog) {
            this.callback = callback;
            this.alertDialog = alertDialog;
        }

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            callback.activity.updateEmail(callback.email);
            alertDialog.closeDialog();
        }
    }
    /**
     * Positive-button listener for non-200 replies. It holds the callback but uses only the
     * dialog, which it closes.
     */
    static class DismissOnServerError implements AlertDialogBuilder.DialogButtonListener {
        final EmailUpdateCallback callback;
        final AlertDialogBuilder alertDialog;

        DismissOnServerError(EmailUpdateCallback callback, AlertDialogBuilder alertDialog) {
            this.callback = callback;
            this.alertDialog = alertDialog;
        }

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            alertDialog.closeDialog();
        }
    }
    /**
     * Negative-button listener for non-200 replies. It resends the same email.
     */
    static class RetryEmailUpdateOnServerError implements AlertDialogBuilder.DialogButtonListener {
        final EmailUpdateCallback callback;
        final AlertDialogBuilder alertDialog;

        RetryEmailUpdateOnServerError(EmailUpdateCallback callback, AlertDialogBuilder alertDialog) {
            this.callback = callback;
            this.alertDialog = alertDialog;
        }

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            callback.activity.updateEmail(callback.email);
            alertDialog.closeDialog();
        }
    }
    /**
     * Negative-button listener for the timeout dialog. It resends the same email.
     */
    static class RetryEmailUpdateOnTimeout implements AlertDialogBuilder.DialogButtonListener {
        final EmailUpdateCallback callback;
        final AlertDialogBuilder alertDialog;

        RetryEmailUpdateOnTimeout(EmailUpdateCallback callback, AlertDialogBuilder alertDialog) {
            this.callback = callback;
            this.alertDialog = alertDialog;
        }

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            callback.activity.updateEmail(callback.email);
            alertDialog.closeDialog();
        }
    }
    /**
     * Negative-button listener for the NoConnectionError dialog. It resends the same email.
     */
    static class RetryEmailUpdateOnConnectionError implements AlertDialogBuilder.DialogButtonListener {
        final EmailUpdateCallback callback;
        final AlertDialogBuilder alertDialog;

        RetryEmailUpdateOnConnectionError(EmailUpdateCallback callback, AlertDialogBuilder alertDialog) {
            this.callback = callback;
            this.alertDialog = alertDialog;
        }

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            callback.activity.updateEmail(callback.email);
            alertDialog.closeDialog();
        }
    }
    /**
     * Negative-button listener for the IOException dialog. It resends the same email.
     */
    static class RetryEmailUpdateOnIoError implements AlertDialogBuilder.DialogButtonListener {
        final EmailUpdateCallback callback;
        final AlertDialogBuilder alertDialog;

        RetryEmailUpdateOnIoError(EmailUpdateCallback callback, AlertDialogBuilder alertDialog) {
            this.callback = callback;
            this.alertDialog = alertDialog;
        }

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            callback.activity.updateEmail(callback.email);
            alertDialog.closeDialog();
        }
    }
    /**
     * Positive-button listener for generic network failures. finishAffinity closes this activity
     * and the same-affinity activities below it in the task.
     */
    static class ExitOnNetworkError implements AlertDialogBuilder.DialogButtonListener {
        final EmailUpdateCallback callback;

        ExitOnNetworkError(EmailUpdateCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            callback.activity.finishAffinity();
        }
    }
    /**
     * Positive-button exit for the timeout dialog, using finishAffinity.
     */
    static class ExitOnTimeout implements AlertDialogBuilder.DialogButtonListener {
        final EmailUpdateCallback callback;

        ExitOnTimeout(EmailUpdateCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            callback.activity.finishAffinity();
        }
    }
    /**
     * Positive-button exit for the NoConnectionError dialog, using finishAffinity.
     */
    static class ExitOnConnectionError implements AlertDialogBuilder.DialogButtonListener {
        final EmailUpdateCallback callback;

        ExitOnConnectionError(EmailUpdateCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            callback.activity.finishAffinity();
        }
    }
    /**
     * Positive-button exit for the IOException dialog, using finishAffinity.
     */
    static class ExitOnIoError implements AlertDialogBuilder.DialogButtonListener {
        final EmailUpdateCallback callback;

        ExitOnIoError(EmailUpdateCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            callback.activity.finishAffinity();
        }
    }
}
