/*
 * Interprets the reply to the delete request sent by ConfirmDeleteListener. A 200 reply is
 * decrypted and read as a chain of flags, IsValid, IsAuthorisedUser and IsSaved, each gating the
 * next; only when all are true is the confirmation dialog closed and the list reloaded. Any other
 * status, and each kind of call failure, opens an error dialog whose OK button closes the task
 * through an Exit listener and whose negative button resends through a Retry listener. Every UI
 * step reaches the activity through confirmDeleteListener.clickListener.adapter.fragment.
 */
package app.broker;

import android.widget.Toast;

import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.api.ApiRequestBuilder;

import dialog.AlertDialogBuilder;

class DeleteCallback implements Callback<JsonObject> {
    /**
     * Gives access to the dialog, the position and, through the adapter, the fragment and its
     * activity; the Exit and Retry listeners reach them through this field too.
     */
    final ConfirmDeleteListener confirmDeleteListener;


    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // The body is read only inside the 200 branch; other status codes never use it.
        JsonObject jsonObject = response.body();
        if (response.code() == 200) {
            try {
                // A missing key or an unparsable value throws JSONException, caught below: nothing
                // is shown and the confirmation dialog stays open.
                JSONObject mainJSONObj = new ApiRequestBuilder().decryptResponse(jsonObject);
                boolean isValid = mainJSONObj.getBoolean("IsValid");
                if (isValid) {
                    boolean isAuthorisedUser = mainJSONObj.getBoolean("IsAuthorisedUser");
                    if (isAuthorisedUser) {
                        boolean isSaved = mainJSONObj.getBoolean("IsSaved");
                        if (isSaved) {
                            Toast.makeText(confirmDeleteListener.clickListener.adapter.fragment.activity, mainJSONObj.getString("Message"), Toast.LENGTH_LONG).show();
                            // The dialog is closed only on a saved delete; in the other branches
                            // it is left open so confirm can be pressed again.
                            confirmDeleteListener.dialog.cancel();

                            // onRefresh empties the fragment's list and requests it again, so the
                            // deleted row goes away only when that reload completes; the change
                            // notice for the stored position comes after it.
                            confirmDeleteListener.clickListener.adapter.fragment.onRefresh();
                            confirmDeleteListener.clickListener.adapter.notifyItemChanged(confirmDeleteListener.clickListener.position);
                        } else {
                            Toast.makeText(confirmDeleteListener.clickListener.adapter.fragment.activity, mainJSONObj.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // The server reports the session as no longer authorised: the user is
                        // logged out, the message is shown, and finishAffinity closes this
                        // activity together with those below it in the task.
                        AppUtil.logoutUser(confirmDeleteListener.clickListener.adapter.fragment.activity);
                        Toast.makeText(confirmDeleteListener.clickListener.adapter.fragment.activity, mainJSONObj.getString("Message"), Toast.LENGTH_SHORT).show();
                        confirmDeleteListener.clickListener.adapter.fragment.activity.finishAffinity();
                    }
                } else {
                    Toast.makeText(confirmDeleteListener.clickListener.adapter.fragment.activity, mainJSONObj.getString("Message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
        } else {
            // Any non-200 status gets a fixed error title rather than the status text.
            AlertDialogBuilder builder = new AlertDialogBuilder(confirmDeleteListener.clickListener.adapter.fragment.activity, 1);
            builder.setTitle(confirmDeleteListener.clickListener.adapter.fragment.activity.getString(R.string.error));
            builder.setMessage(confirmDeleteListener.clickListener.adapter.fragment.activity.getString(R.string.error_msg));
            builder.setPositiveButton(confirmDeleteListener.clickListener.adapter.fragment.activity.getString(R.string.ok));
            builder.setNegativeButton(confirmDeleteListener.clickListener.adapter.fragment.activity.getString(R.string.cancel));
            builder.setCancelButtonShown(true);
            // OK ends the task; the negative button, labelled with the cancel string, retries the
            // delete and closes this dialog. Both listeners get this callback so they can reach
            // the fragment.
            builder.setPositiveListener(new ExitOnServerErrorListener(this));
            builder.setNegativeListener(new RetryOnServerErrorListener(this, builder));
            builder.show();
        }
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // SocketTimeoutException is an IOException, so it is tested first. The NoConnectionError check also
        // precedes the IOException branch.
        if (t instanceof SocketTimeoutException) {
            // Timeout: same buttons as the server-error dialog, with a timeout title.
            AlertDialogBuilder builder = new AlertDialogBuilder(confirmDeleteListener.clickListener.adapter.fragment.activity, 1);
            builder.setTitle("Connection Timeout");
            builder.setMessage(confirmDeleteListener.clickListener.adapter.fragment.activity.getString(R.string.error_msg));
            builder.setPositiveButton(confirmDeleteListener.clickListener.adapter.fragment.activity.getString(R.string.ok));
            builder.setNegativeButton(confirmDeleteListener.clickListener.adapter.fragment.activity.getString(R.string.cancel));
            builder.setCancelButtonShown(true);
            builder.setPositiveListener(new ExitOnTimeoutListener(this));
            builder.setNegativeListener(new RetryOnTimeoutListener(this, builder));
            builder.show();
        } else if (t instanceof com.android.volley.NoConnectionError) {
            AlertDialogBuilder builder = new AlertDialogBuilder(confirmDeleteListener.clickListener.adapter.fragment.activity, 1);
            builder.setTitle("Check your internet connection");
            builder.setMessage(confirmDeleteListener.clickListener.adapter.fragment.activity.getString(R.string.internet_error_msg));
            builder.setPositiveButton(confirmDeleteListener.clickListener.adapter.fragment.activity.getString(R.string.ok));
            builder.setNegativeButton(confirmDeleteListener.clickListener.adapter.fragment.activity.getString(R.string.cancel));
            builder.setCancelButtonShown(true);
            builder.setPositiveListener(new ExitOnVolleyErrorListener(this));
            builder.setNegativeListener(new RetryOnVolleyErrorListener(this, builder));
            builder.show();
        } else if (t instanceof IOException) {
            // Any other IOException, such as a failed connection, gets the same internet message
            // as NoConnectionError but its own listener pair.
            AlertDialogBuilder builder = new AlertDialogBuilder(confirmDeleteListener.clickListener.adapter.fragment.activity, 1);
            builder.setTitle("Check your internet connection");
            builder.setMessage(confirmDeleteListener.clickListener.adapter.fragment.activity.getString(R.string.internet_error_msg));
            builder.setPositiveButton(confirmDeleteListener.clickListener.adapter.fragment.activity.getString(R.string.ok));
            builder.setNegativeButton(confirmDeleteListener.clickListener.adapter.fragment.activity.getString(R.string.cancel));
            builder.setCancelButtonShown(true);
            builder.setPositiveListener(new ExitOnIoErrorListener(this));
            builder.setNegativeListener(new RetryOnIoErrorListener(this, builder));
            builder.show();
        } else if (call.isCanceled()) {
            // A cancelled call that is none of the types above is only logged; no dialog is shown
            // and nothing is retried.
            System.out.println("Call was cancelled forcefully");
        } else {
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            // The remaining throwables put their localized message into the title, so a message X
            // gives the title "Network Error : X".
            AlertDialogBuilder builder = new AlertDialogBuilder(confirmDeleteListener.clickListener.adapter.fragment.activity, 1);
            builder.setTitle("Network Error : " + t.getLocalizedMessage());
            builder.setMessage(confirmDeleteListener.clickListener.adapter.fragment.activity.getString(R.string.error_msg));
            builder.setPositiveButton(confirmDeleteListener.clickListener.adapter.fragment.activity.getString(R.string.ok));
            builder.setNegativeButton(confirmDeleteListener.clickListener.adapter.fragment.activity.getString(R.string.cancel));
            builder.setCancelButtonShown(true);
            builder.setPositiveListener(new ExitOnNetworkErrorListener(this));
            builder.setNegativeListener(new RetryOnNetworkErrorListener(this, builder));
            builder.show();
        }
    }

    DeleteCallback(ConfirmDeleteListener confirmDeleteListener) {
        this.confirmDeleteListener = confirmDeleteListener;
    }
}
