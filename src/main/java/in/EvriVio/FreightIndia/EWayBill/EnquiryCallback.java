/*
 * Handles the result of one enquiry request posted by EWayBillPromoActivity.sendEnquiry. Both
 * paths first hide the activity's progress dialog. Then they either report the server's answer
 * with a toast or show an error alert whose buttons are listener objects that hold this callback.
 * OK on any alert resends the stored email and message through sendEnquiry. Cancel closes the
 * alert after a non-200 response and finishes the task after a network failure.
 */
package in.EvriVio.FreightIndia.EWayBill;

import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import app.api.ApiRequestBuilder;
import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

class EnquiryCallback implements Callback<JsonObject> {
    /**
     * Package-private so the alert listeners can reach the activity and resend the same email and
     * message.
     */
    final EWayBillPromoActivity activity;
    final String message;
    final String email;


    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // sendEnquiry sets progressDialog before the call is enqueued; the finishing check skips
        // the dismiss while the screen is closing.
        if (!activity.isFinishing() && activity.progressDialog.isShowing())
            activity.progressDialog.dismiss();
        // Retrofit returns a null body for non-2xx codes, and the body is used only in the 200
        // branch.
        JsonObject responseBody = response.body();
        if (response.code() == 200){
            try {
                // For a 200, IsValid and IsSaved both true shows nothing; IsValid true with
                // IsSaved false, or IsValid false, toasts the server's Message. A missing key only
                // prints the stack trace and gives the user no message.
                JSONObject object = new ApiRequestBuilder().decryptResponse(responseBody);
                if (object.getBoolean("IsValid")){
                    if (!object.getBoolean("IsSaved")) {
                        Toast.makeText(activity, object.getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, object.getString("Message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return;
        }
        // Any other status gets an alert titled with the message and code, such as Internal Server
        // Error - 500; Cancel closes the alert and OK resends.
        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
        builder.setTitleText(response.message() + " - " + response.code());
        builder.setContentText(activity.getString(R.string.error_msg));
        builder.setConfirmText(activity.getString(R.string.ok));
        builder.setCancelText(activity.getString(R.string.cancel));
        builder.showCancelButton(true);
        builder.setCancelClickListener(new DismissListener(this, builder));
        builder.setConfirmClickListener(new ResendRetryListener(this, builder));
        builder.show();
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        if (!activity.isFinishing() && activity.progressDialog.isShowing())
            activity.progressDialog.dismiss();
        // SocketTimeoutException is itself an IOException, so it is tested first; otherwise
        // timeouts would reach the IOException branch and get the connection alert.
        if (t instanceof SocketTimeoutException){
            AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
            builder.setTitleText("Connection Timeout");
            builder.setContentText(activity.getString(R.string.error_msg));
            builder.setConfirmText(activity.getString(R.string.ok));
            builder.setCancelText(activity.getString(R.string.cancel));
            builder.showCancelButton(true);
            // In the timeout, NoConnectionError and IOException branches, Cancel calls finishAffinity and closes
            // the whole task, not just this screen.
            builder.setCancelClickListener(new FinishAppListener(this));
            builder.setConfirmClickListener(new ResendDialogListener(this, builder));
            builder.show();
        } else if (t instanceof NoConnectionError){
            AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
            builder.setTitleText("Check your internet connection");
            builder.setContentText(activity.getString(R.string.internet_error_msg));
            builder.setConfirmText(activity.getString(R.string.ok));
            builder.setCancelText(activity.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setCancelClickListener(new FinishDialogListener(this));
            builder.setConfirmClickListener(new ResendFailListener(this, builder));
            builder.show();
        } else if (t instanceof IOException){
            AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
            builder.setTitleText("Check your internet connection");
            builder.setContentText(activity.getString(R.string.internet_error_msg));
            builder.setConfirmText(activity.getString(R.string.ok));
            builder.setCancelText(activity.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setCancelClickListener(new FinishFailListener(this));
            builder.setConfirmClickListener(new ResendIoListener(this, builder));
            builder.show();
        } else {
            // A cancelled call only logs a console line and shows no alert, so the user gets
            // neither an error nor a retry; the progress dialog was already hidden above.
            if (call.isCanceled())
                System.out.println("Call was cancelled forcefully");
            else {
                System.out.println("Network Error :: " + t.getLocalizedMessage());
                AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                builder.setTitleText("Network Error : " + t.getLocalizedMessage());
                builder.setContentText(activity.getString(R.string.error_msg));
                builder.setConfirmText(activity.getString(R.string.ok));
                builder.setCancelText(activity.getString(R.string.cancel));
                builder.showCancelButton(true);
                // As in the other failure branches, Cancel here calls finishAffinity, through
                // FinishIoListener.
                builder.setCancelClickListener(new FinishIoListener(this));
                builder.setConfirmClickListener(new ResendListener(this, builder));
                builder.show();
            }

        }
    }

    /**
     * email and message are kept so that a retry sends exactly what the first attempt sent.
     */
    EnquiryCallback(EWayBillPromoActivity activity, String email, String message) {
        this.activity = activity;
        this.email = email;
        this.message = message;
    }
}
