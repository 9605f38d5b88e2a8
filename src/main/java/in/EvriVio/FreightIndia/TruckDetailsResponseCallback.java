/*
 * Handles the reply to the load-post detail request that ViewDetailsClickListener sends. Both
 * callbacks first dismiss the activity's shared progress dialog if it is showing. A 200 reply is
 * decrypted and read for IsValid, IsAuthorisedUser and Message. A valid, authorised reply shows
 * Message in a plain dialog; an unauthorised one logs the user out and closes the task; an invalid
 * one only shows a toast. Non-200 replies and transport failures open an AlertDialogBuilder whose
 * confirm button resends the request through listener.requestTruckDetails and whose cancel button
 * calls finishAffinity, and each error branch has its own pair of handler classes.
 */
package in.EvriVio.FreightIndia;

import android.app.Dialog;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiRequestBuilder;

import com.google.gson.JsonObject;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import dialog.AlertDialogBuilder;

class TruckDetailsResponseCallback implements Callback<JsonObject> {

    final ViewDetailsClickListener listener;

    TruckDetailsResponseCallback(ViewDetailsClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // The isFinishing check keeps the code from touching the dialog window of an activity that
        // is closing. dismiss runs only while the dialog is showing.
        if (!listener.activity.isFinishing() && listener.activity.progressDialog.isShowing()) {
            listener.activity.progressDialog.dismiss();
        }
        // Retrofit gives a null body for a non-2xx reply, so responseObject is used only in the
        // 200 branch.
        JsonObject responseObject = response.body();
        int responseCode = response.code();

        // Only a 200 body is decrypted. Any other code opens an error dialog whose title joins
        // response.message() and the code with " - ".
        if (responseCode == 200) {

            try {
                // getBoolean and getString throw JSONException when a key is missing or has the
                // wrong type. The catch below handles that, so nothing is shown to the user.
                JSONObject object = new ApiRequestBuilder().decryptResponse(responseObject);
                if (object.getBoolean("IsValid")) {
                    if (object.getBoolean("IsAuthorisedUser")) {
                        final Dialog openDialog = new Dialog(listener.activity);
                        openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        openDialog.setContentView(R.layout.dialog_demo_view_details);
                        TextView textView = (TextView) openDialog.findViewById(R.id.dialog_info);
                        textView.setText(object.getString("Message"));
                        Button okButton = openDialog.findViewById(R.id.dialog_cancel);
                        okButton.setOnClickListener(v -> openDialog.dismiss());
                        // Touching outside does not close the dialog; only the button does.
                        // Back-press cancelling is left at the Dialog default.
                        openDialog.setCanceledOnTouchOutside(false);
                        openDialog.show();
                    } else {
                        // The user is logged out with the application context, the server's
                        // message is shown as a toast, and then the activity and those below it in
                        // the task are finished.
                        AppUtil.logoutUser(listener.activity.getApplicationContext());
                        Toast.makeText(listener.activity, object.getString("Message"), Toast.LENGTH_SHORT).show();
                        listener.activity.finishAffinity();
                    }
                } else {
                    // An invalid reply keeps the user on this screen with a long toast and does
                    // not retry.
                    Toast.makeText(listener.activity, object.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // The progress dialog is already gone at this point, so a malformed reply leaves
                // the screen idle with only a stack trace.
                e.printStackTrace();
            }
        } else {
            AlertDialogBuilder builder = new AlertDialogBuilder(listener.activity, 1);
            builder.setTitleText(response.message() + " - " + responseCode);
            builder.setContentText(listener.activity.getString(R.string.error_msg));
            builder.setConfirmText(listener.activity.getString(R.string.ok));
            builder.setCancelText(listener.activity.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setCancelClickListener(new ExitAfterHttpError(TruckDetailsResponseCallback.this));
            // The builder passes itself in so the retry handler can dismiss this exact dialog
            // after the new request is enqueued. Each retry that fails again builds a new dialog.
            builder.setConfirmClickListener(new RetryAfterHttpError(TruckDetailsResponseCallback.this, builder));
            builder.show();
        }

    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        if (!listener.activity.isFinishing() && listener.activity.progressDialog.isShowing()) {
            listener.activity.progressDialog.dismiss();
        }
        // The progress dialog is dismissed first. The method then returns without building an
        // alert that would be attached to a closing activity.
        if (listener.activity.isFinishing()) {
            return;
        }
        // SocketTimeoutException is a subclass of IOException, so it has to be tested before the
        // IOException branch. Otherwise timeouts would get the generic internet message.
        if (t instanceof SocketTimeoutException) {
            AlertDialogBuilder builder = new AlertDialogBuilder(listener.activity, 1);
            builder.setTitleText("Connection Timeout");
            builder.setContentText(listener.activity.getString(R.string.error_msg));
            builder.setConfirmText(listener.activity.getString(R.string.ok));
            builder.setCancelText(listener.activity.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setCancelClickListener(new ExitAfterTimeout(TruckDetailsResponseCallback.this));
            builder.setConfirmClickListener(new RetryAfterTimeout(TruckDetailsResponseCallback.this, builder));
            builder.show();
        } else if (t instanceof NoConnectionError) {
            AlertDialogBuilder builder = new AlertDialogBuilder(listener.activity, 1);
            builder.setTitleText("Check your internet connection");
            builder.setContentText(listener.activity.getString(R.string.internet_error_msg));
            builder.setConfirmText(listener.activity.getString(R.string.ok));
            builder.setCancelText(listener.activity.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setCancelClickListener(new ExitAfterNoConnection(TruckDetailsResponseCallback.this));
            builder.setConfirmClickListener(new RetryAfterNoConnection(TruckDetailsResponseCallback.this, builder));
            builder.show();
        } else if (t instanceof IOException) {
            AlertDialogBuilder builder = new AlertDialogBuilder(listener.activity, 1);
            builder.setTitleText("Check your internet connection");
            builder.setContentText(listener.activity.getString(R.string.internet_error_msg));
            builder.setConfirmText(listener.activity.getString(R.string.ok));
            builder.setCancelText(listener.activity.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setCancelClickListener(new ExitAfterIoError(TruckDetailsResponseCallback.this));
            builder.setConfirmClickListener(new RetryAfterIoError(TruckDetailsResponseCallback.this, builder));
            builder.show();
        } else if (call.isCanceled()) {
            System.out.println("Call was cancelled forcefully");
        } else {
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            AlertDialogBuilder builder = new AlertDialogBuilder(listener.activity, 1);
            // The title includes the throwable's localized message. When that message is null, the
            // title reads "Network Error : null".
            builder.setTitleText("Network Error : " + t.getLocalizedMessage());
            builder.setContentText(listener.activity.getString(R.string.error_msg));
            builder.setConfirmText(listener.activity.getString(R.string.ok));
            builder.setCancelText(listener.activity.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setCancelClickListener(new ExitAfterNetworkError(TruckDetailsResponseCallback.this));
            builder.setConfirmClickListener(new RetryAfterNetworkError(TruckDetailsResponseCallback.this, builder));
            builder.show();
        }

    }

}
