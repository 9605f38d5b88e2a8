/*
 * Retrofit callback for the truck delete request sent by ManageTruckActionClickListener, reaching
 * the ManageTruck screen and its adapter through that listener. onResponse decrypts a 200 reply
 * and acts on the IsValid and IsAuthorisedUser flags. Any other status, and each kind of transport
 * failure in onFailure, opens an AlertDialogBuilder dialog. Its buttons are separate listener
 * classes holding this callback: finish listeners close the task with finishAffinity, and retry
 * listeners call submitRequest again and close the dialog.
 */
package in.EvriVio.FreightIndia.fragments;

import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import app.api.ApiRequestBuilder;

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

class ManageTruckResponseCallback implements Callback<JsonObject> {

    /**
     * Provides the adapter, row position, confirmation dialog and submitRequest, and is shared by
     * every button listener created below.
     */
    final ManageTruckActionClickListener clickListener;

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // SocketTimeoutException comes before IOException because it is a subclass of it and would
        // otherwise fall into the generic connection branch.
        if (t instanceof SocketTimeoutException) {
            final AlertDialogBuilder builder = new AlertDialogBuilder(clickListener.adapter.manageTruck.activity, 1);
            builder.setTitle("Connection Timeout");
            builder.setMessage(clickListener.adapter.manageTruck.getString(R.string.error_msg));
            builder.setPositiveText(clickListener.adapter.manageTruck.getString(R.string.ok));
            builder.setNegativeText(clickListener.adapter.manageTruck.getString(R.string.cancel));
            builder.setNegativeButtonVisible(true);
            // In these dialogs the positive (OK) button gets the finish listener and the negative
            // (Cancel) button gets the retry listener.
            builder.setPositiveListener(new ManageTruckTimeoutFinishListener(this));
            builder.setNegativeListener(new ManageTruckTimeoutRetryListener(this, builder));
            builder.show();
        } else if (t instanceof NoConnectionError) {
            final AlertDialogBuilder builder = new AlertDialogBuilder(clickListener.adapter.manageTruck.activity, 1);
            builder.setTitle("Check your internet connection");
            // Connection problems show internet_error_msg, while timeouts, server errors and other
            // failures show error_msg.
            builder.setMessage(clickListener.adapter.manageTruck.getString(R.string.internet_error_msg));
            builder.setPositiveText(clickListener.adapter.manageTruck.getString(R.string.ok));
            builder.setNegativeText(clickListener.adapter.manageTruck.getString(R.string.cancel));
            builder.setNegativeButtonVisible(true);
            builder.setPositiveListener(new ManageTruckNoConnectionFinishListener(this));
            builder.setNegativeListener(new ManageTruckNoConnectionRetryListener(this, builder));
            builder.show();
        } else if (t instanceof IOException) {
            final AlertDialogBuilder builder = new AlertDialogBuilder(clickListener.adapter.manageTruck.activity, 1);
            builder.setTitle("Check your internet connection");
            builder.setMessage(clickListener.adapter.manageTruck.getString(R.string.internet_error_msg));
            builder.setPositiveText(clickListener.adapter.manageTruck.getString(R.string.ok));
            builder.setNegativeText(clickListener.adapter.manageTruck.getString(R.string.cancel));
            builder.setNegativeButtonVisible(true);
            builder.setPositiveListener(new ManageTruckIoErrorFinishListener(this));
            builder.setNegativeListener(new ManageTruckIoErrorRetryListener(this, builder));
            builder.show();
        } else {
            // A deliberately cancelled call only logs and opens no dialog; any other throwable's
            // localized message goes into the title.
            if (call.isCanceled()) {
                System.out.println("Call was cancelled forcefully");
            } else {
                System.out.println("Network Error :: " + t.getLocalizedMessage());
                final AlertDialogBuilder builder = new AlertDialogBuilder(clickListener.adapter.manageTruck.activity, 1);
                builder.setTitle("Network Error : " + t.getLocalizedMessage());
                builder.setMessage(clickListener.adapter.manageTruck.getString(R.string.error_msg));
                builder.setPositiveText(clickListener.adapter.manageTruck.getString(R.string.ok));
                builder.setNegativeText(clickListener.adapter.manageTruck.getString(R.string.cancel));
                builder.setNegativeButtonVisible(true);
                builder.setPositiveListener(new ManageTruckNetworkErrorFinishListener(this));
                builder.setNegativeListener(new ManageTruckNetworkErrorRetryListener(this, builder));
                builder.show();
            }
        }
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        JsonObject result = response.body();
        // Only exactly 200 is parsed. Every other code goes to the server-error dialog, which
        // never touches the body.
        if (response.code() == 200) {
            try {
                ApiRequestBuilder builder = new ApiRequestBuilder();
                // A missing flag or Message key throws JSONException, which is printed and
                // otherwise ignored, leaving the confirmation dialog open.
                JSONObject responseObject = builder.decryptResponse(result);

                boolean isValidUser = responseObject.getBoolean("IsValid");
                if (isValidUser) {
                    boolean isAuthorisedUser = responseObject.getBoolean("IsAuthorisedUser");
                    // On success the order is: toast the server message, cancel the confirmation
                    // dialog, reload the list through onRefresh, then notify the row at the stored
                    // position.
                    if (isAuthorisedUser) {
                        Toast.makeText(clickListener.adapter.manageTruck.activity, responseObject.getString("Message"), Toast.LENGTH_LONG).show();
                        clickListener.dialog.cancel();
                        clickListener.adapter.manageTruck.onRefresh();
                        clickListener.adapter.notifyItemChanged(clickListener.position);
                    } else {
                        // An unauthorised session is logged out, and finishAffinity closes every
                        // activity in the task.
                        AppUtil.logoutUser(clickListener.adapter.manageTruck.activity);
                        Toast.makeText(clickListener.adapter.manageTruck.activity, responseObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        clickListener.adapter.manageTruck.activity.finishAffinity();
                    }
                } else {
                    // With IsValid false only the message is toasted; the confirmation dialog
                    // stays open, so the user can try again.
                    Toast.makeText(clickListener.adapter.manageTruck.activity, responseObject.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            final AlertDialogBuilder builder = new AlertDialogBuilder(clickListener.adapter.manageTruck.activity, 1);
            // The title combines the HTTP message and code, for example "Internal Server Error -
            // 500".
            builder.setTitle(response.message() + " - " + response.code());
            builder.setMessage(clickListener.adapter.manageTruck.getString(R.string.error_msg));
            builder.setPositiveText(clickListener.adapter.manageTruck.getString(R.string.ok));
            builder.setNegativeText(clickListener.adapter.manageTruck.getString(R.string.cancel));
            builder.setNegativeButtonVisible(true);
            builder.setPositiveListener(new ManageTruckServerErrorFinishListener(this));
            builder.setNegativeListener(new ManageTruckServerErrorRetryListener(this, builder));
            builder.show();
        }
    }

    ManageTruckResponseCallback(ManageTruckActionClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
