/*
 * Receives the asynchronous reply to the status update that CancelClickListener sends, and reaches
 * the adapter, fragment and host activity through that listener's fields. On a 200 reply it
 * decrypts the body and branches on the IsValid, IsAuthorisedUser and IsSaved flags. A saved
 * update closes the remark dialog and reloads the fragment's list. Transport failures and non-200
 * codes open a dialog: its retry path calls submitRequest on the same listener again, and its
 * other path finishes the host activity. The fragment's single progressDialog is shared with every
 * other request the fragment makes.
 */
package in.EvriVio.FreightIndia.ManageWallet;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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
 * A new instance is created for each enqueued call, so each reply is tied to the listener that
 * sent it.
 */
class CancelCallback implements Callback<JsonObject> {
    /**
     * Holds every reference this callback needs: the adapter and fragment, the remark dialog to
     * close, and submitRequest for retries.
     */
    final CancelClickListener clickListener;

    CancelCallback(CancelClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // The shared progress dialog is dismissed only when it is showing and getOwnerActivity()
        // returns null. The isShowing test keeps a dialog that is already closed from being
        // dismissed again.
        if( this.clickListener.adapter.fragment.progressDialog.getOwnerActivity() == null && this.clickListener.adapter.fragment.progressDialog.isShowing()) {
            this.clickListener.adapter.fragment.progressDialog.dismiss();
        }
        // Stops here when the host activity is finishing, since a dialog shown on it would go away
        // with the activity.
        if (this.clickListener.adapter.fragment.hostActivity.isFinishing()) {
            return;
        }
        // SocketTimeoutException is itself an IOException, so this test must come before the
        // IOException branch, or timeouts would get the connection message instead.
        if (t instanceof SocketTimeoutException) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this.clickListener.adapter.fragment.hostActivity, 1);
            builder.setTitleText("Connection Timeout");
            builder.setContentText(this.clickListener.adapter.fragment.getString(R.string.error_msg));
            builder.setConfirmText(this.clickListener.adapter.fragment.getString(R.string.ok));
            builder.setCancelText(this.clickListener.adapter.fragment.getString(R.string.cancel));
            builder.showCancelButton(true);
            // Cancel finishes the host activity. Confirm resends the same update through
            // submitRequest and then closes this dialog.
            builder.setCancelClickListener(new TimeoutFinishListener(this));
            builder.setConfirmClickListener(new TimeoutRetryListener(this, builder));
            builder.show();
        } else if (t instanceof com.android.volley.NoConnectionError) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this.clickListener.adapter.fragment.hostActivity, 1);
            builder.setTitleText("Check your internet connection");
            builder.setContentText(this.clickListener.adapter.fragment.getString(R.string.internet_error_msg));
            builder.setConfirmText(this.clickListener.adapter.fragment.getString(R.string.ok));
            builder.setCancelText(this.clickListener.adapter.fragment.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setCancelClickListener(new NoConnectionFinishListener(this));
            builder.setConfirmClickListener(new NoConnectionRetryListener(this, builder));
            builder.show();
        } else if (t instanceof IOException) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this.clickListener.adapter.fragment.hostActivity, 1);
            builder.setTitleText("Check your internet connection");
            builder.setContentText(this.clickListener.adapter.fragment.getString(R.string.internet_error_msg));
            builder.setConfirmText(this.clickListener.adapter.fragment.getString(R.string.ok));
            builder.setCancelText(this.clickListener.adapter.fragment.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setCancelClickListener(new IoErrorFinishListener(this));
            builder.setConfirmClickListener(new IoErrorRetryListener(this, builder));
            builder.show();
        } else if (call.isCanceled()) {
            System.out.println("Call was cancelled forcefully");
        } else {
            // Any other throwable puts its localized message into the dialog title, as "Network
            // Error : " followed by the message.
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            AlertDialogBuilder builder = new AlertDialogBuilder(this.clickListener.adapter.fragment.hostActivity, 1);
            builder.setTitleText("Network Error : " + t.getLocalizedMessage());
            builder.setContentText(this.clickListener.adapter.fragment.getString(R.string.error_msg));
            builder.setConfirmText(this.clickListener.adapter.fragment.getString(R.string.ok));
            builder.setCancelText(this.clickListener.adapter.fragment.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setCancelClickListener(new NetworkErrorFinishListener(this));
            builder.setConfirmClickListener(new NetworkErrorRetryListener(this, builder));
            builder.show();
        }
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        if( this.clickListener.adapter.fragment.progressDialog.getOwnerActivity() == null && this.clickListener.adapter.fragment.progressDialog.isShowing()) {
            this.clickListener.adapter.fragment.progressDialog.dismiss();
        }

        // In Retrofit, body() is null for a non-2xx reply, and it is only decoded further in the
        // 200 branch.
        JsonObject res = response.body();
        if (response.code() == 200) {
            try {
                // Every getBoolean or getString below throws JSONException on a missing key. The
                // catch only prints it, so the user then sees no message.
                JSONObject json = new ApiRequestBuilder().decryptResponse(res);
                if (json.getBoolean("IsValid")) {
                    if (json.getBoolean("IsAuthorisedUser")) {
                        // Only a saved update dismisses the remark dialog and calls onRefresh,
                        // which clears the rows and fetches again from offset 0. When the update
                        // is not saved, the dialog stays open so the remark can be edited and
                        // submitted again.
                        if (json.getBoolean("IsSaved")) {
                            Toast.makeText(this.clickListener.adapter.context, json.getString("Message"), Toast.LENGTH_LONG).show();
                            this.clickListener.dialog.dismiss();
                            clickListener.adapter.fragment.onRefresh();
                        } else {
                            Toast.makeText(this.clickListener.adapter.context, json.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // An unauthorised reply logs the user out and shows the server message.
                        // finishAffinity then closes the host activity together with the
                        // activities below it in the task that share its affinity.
                        AppUtil.logoutUser(this.clickListener.adapter.fragment.hostActivity);
                        Toast.makeText(this.clickListener.adapter.fragment.hostActivity, json.getString("Message"), Toast.LENGTH_LONG).show();
                        this.clickListener.adapter.fragment.hostActivity.finishAffinity();
                    }
                } else {
                    Toast.makeText(this.clickListener.adapter.context, json.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Any status other than 200, including other 2xx codes, opens this dialog titled with
            // the reason phrase and code, for example "Internal Server Error - 500".
            Dialog dialog = new Dialog(this.clickListener.adapter.fragment.hostActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_demo);
            TextView message = (TextView) dialog.findViewById(R.id.dialog_info);
            TextView header = (TextView) dialog.findViewById(R.id.header);
            header.setText(response.message() + " - " + response.code());
            message.setText(this.clickListener.adapter.fragment.getString(R.string.error_msg));
            Button yes = (Button) dialog.findViewById(R.id.dialog_ok);
            yes.setOnClickListener(view -> retryAndDismiss(dialog, view));
            Button no = (Button) dialog.findViewById(R.id.dialog_cancel);
            no.setOnClickListener(view -> closeActivity(view));
            // Neither an outside touch nor back closes the dialog, so retry or closing the
            // activity are the only ways out.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Sends the update again with a new CancelCallback, then closes this error dialog. The remark
     * dialog is still open underneath.
     */
    private void retryAndDismiss(Dialog dialog, View v) {
        this.clickListener.submitRequest();
        dialog.dismiss();
    }

    /**
     * Finishes only the host activity, leaving the rest of the task in place.
     */
    private void closeActivity(View v) {
        this.clickListener.adapter.fragment.hostActivity.finish();
    }
}
