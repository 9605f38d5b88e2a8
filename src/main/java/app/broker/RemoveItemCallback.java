/*
 * Handles the reply to the broker-removal request that RemoveItemClickListener.removeItem
 * enqueues. A failed call or a non-200 status opens an error dialog. Its positive button ends the
 * activity through an Exit listener, and its negative button resends the request through a Retry
 * listener; both listeners reach back through this callback's listener field. A 200 reply is
 * decrypted, and its IsValid, IsAuthorisedUser and IsSaved flags choose between refreshing the
 * list, toasting the server's Message, or logging the user out.
 */
package app.broker;

import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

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

import dialog.AlertDialogBuilder;

class RemoveItemCallback implements Callback<JsonObject> {
     /**
      * Supplies the adapter, row position and removal dialog; the Exit and Retry listeners also
      * read it to reach the activity or to call removeItem again.
      */
     final RemoveItemClickListener listener;

    RemoveItemCallback(RemoveItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // SocketTimeoutException is a subclass of IOException, so this test must stay ahead of the
        // IOException branch, or timeouts would get the generic connection dialog.
        if (t instanceof SocketTimeoutException) {
            AlertDialogBuilder dialog = new AlertDialogBuilder(listener.adapter.fragment.activity, 1);
            dialog.setTitle("Connection Timeout");
            dialog.setMessage(listener.adapter.fragment.activity.getString(R.string.error_msg));
            dialog.setPositiveButtonText(listener.adapter.fragment.activity.getString(R.string.ok));
            dialog.setNegativeButtonText(listener.adapter.fragment.activity.getString(R.string.cancel));
            dialog.setShowCancel(true);
            dialog.setPositiveClickListener(new RemoveItemExitAfterTimeoutListener(this));
            dialog.setNegativeClickListener(new RemoveItemRetryAfterTimeoutListener(this, dialog));
            dialog.show();
        } else if (t instanceof NoConnectionError) {
            AlertDialogBuilder dialog = new AlertDialogBuilder(listener.adapter.fragment.activity, 1);
            dialog.setTitle("Check your internet connection");
            dialog.setMessage(listener.adapter.fragment.activity.getString(R.string.error_msg));
            dialog.setPositiveButtonText(listener.adapter.fragment.activity.getString(R.string.ok));
            dialog.setNegativeButtonText(listener.adapter.fragment.activity.getString(R.string.cancel));
            dialog.setShowCancel(true);
            dialog.setPositiveClickListener(new RemoveItemExitAfterConnectionErrorListener(this));
            dialog.setNegativeClickListener(new RemoveItemRetryAfterConnectionErrorListener(this, dialog));
            dialog.show();
        } else if (t instanceof IOException) {
            AlertDialogBuilder dialog = new AlertDialogBuilder(listener.adapter.fragment.activity, 1);
            dialog.setTitle("Check your internet connection");
            dialog.setMessage(listener.adapter.fragment.activity.getString(R.string.error_msg));
            dialog.setPositiveButtonText(listener.adapter.fragment.activity.getString(R.string.ok));
            dialog.setNegativeButtonText(listener.adapter.fragment.activity.getString(R.string.cancel));
            dialog.setShowCancel(true);
            dialog.setPositiveClickListener(new RemoveItemExitAfterIoErrorListener(this));
            dialog.setNegativeClickListener(new RemoveItemRetryAfterIoErrorListener(this, dialog));
            dialog.show();
        } else if (call.isCanceled()) {
            System.out.println("Call was cancelled forcefully");
        } else {
            // The localized message goes into the title, e.g. "Network Error : null" when the
            // throwable has no message.
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            AlertDialogBuilder dialog = new AlertDialogBuilder(listener.adapter.fragment.activity, 1);
            dialog.setTitle("Network Error : " + t.getLocalizedMessage());
            dialog.setMessage(listener.adapter.fragment.activity.getString(R.string.error_msg));
            dialog.setPositiveButtonText(listener.adapter.fragment.activity.getString(R.string.ok));
            dialog.setNegativeButtonText(listener.adapter.fragment.activity.getString(R.string.cancel));
            dialog.setShowCancel(true);
            dialog.setPositiveClickListener(new RemoveItemExitAfterNetworkErrorListener(this));
            dialog.setNegativeClickListener(new RemoveItemRetryAfterNetworkErrorListener(this, dialog));
            dialog.show();
        }
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // Retrofit leaves the body null for non-2xx replies, which is why only the 200 branch uses
        // it.
        JsonObject rawResult = response.body();

        // Only exactly 200 is decoded; any other status opens the HTTP dialog, e.g. a 404 with
        // reason Not Found is titled "Not Found - 404".
        if (response.code() == 200) {
            try {
                // Each flag read on the path and Message must be present with the right type;
                // otherwise JSONException is thrown, which is only printed, so nothing appears.
                JSONObject res = new ApiRequestBuilder().decryptResponse(rawResult);
                if (res.getBoolean("IsValid")) {
                    if (res.getBoolean("IsAuthorisedUser")) {
                        if (res.getBoolean("IsSaved")) {
                            Toast.makeText(listener.adapter.fragment.activity, res.getString("Message"), Toast.LENGTH_LONG).show();
                            // After a saved removal the removal dialog closes, the fragment
                            // reloads through onRefresh and the stored row is redrawn.
                            listener.dialog.cancel();
                            listener.adapter.fragment.onRefresh();
                            listener.adapter.notifyItemChanged(listener.position);
                        } else {
                            Toast.makeText(listener.adapter.fragment.activity, res.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // A valid reply for an unauthorised user logs out through
                        // AppUtil.logoutUser, toasts, then closes the activity via finishAffinity.
                        AppUtil.logoutUser(listener.adapter.fragment.activity);
                        Toast.makeText(listener.adapter.fragment.activity, res.getString("Message"), Toast.LENGTH_SHORT).show();
                        listener.adapter.fragment.activity.finishAffinity();
                    }
                } else {
                    Toast.makeText(listener.adapter.fragment.activity, res.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else {
            // The negative button resends the same removal through
            // RemoveItemRetryAfterHttpErrorListener, which also dismisses this dialog.
            AlertDialogBuilder dialog = new AlertDialogBuilder(listener.adapter.fragment.activity, 1);
            dialog.setTitle(response.message() + " - " + response.code());
            dialog.setMessage(listener.adapter.fragment.activity.getString(R.string.error_msg));
            dialog.setPositiveButtonText(listener.adapter.fragment.activity.getString(R.string.ok));
            dialog.setNegativeButtonText(listener.adapter.fragment.activity.getString(R.string.cancel));
            dialog.setShowCancel(true);
            dialog.setPositiveClickListener(new RemoveItemExitAfterHttpErrorListener(this));
            dialog.setNegativeClickListener(new RemoveItemRetryAfterHttpErrorListener(this, dialog));
            dialog.show();
        }
    }
}
