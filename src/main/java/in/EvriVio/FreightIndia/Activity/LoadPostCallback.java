/*
 * Drives the screen from the outcome of the load-details POST enqueued by
 * SendPostRequestClickListener. A failure picks one of four AlertDialogBuilder dialogs by
 * exception type, and a non-200 code gets a custom dialog that cannot be cancelled; both kinds
 * offer a retry that re-sends through the click listener, or an exit that finishes the whole task.
 * A 200 response is decrypted, and its IsValid and IsAuthorisedUser flags choose between opening
 * AddTruckDetailSpacial with the tapped row's data, logging the user out, or only showing the
 * server's message. The activity, the row list and the row index all come from the shared click
 * listener.
 */
package in.EvriVio.FreightIndia.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.api.ApiRequestBuilder;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.navigationviewpagerliveo.AddTruckDetailSpacial;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

import android.widget.Toast;

/** Handles the result of the load details request sent by {@link SendPostRequestClickListener}. */
class LoadPostCallback implements Callback<JsonObject> {
    /**
     * Supplies the activity, the adapter's items and the tapped position, and every retry reuses
     * it so the same row is requested again.
     */
    final SendPostRequestClickListener clickListener;

    LoadPostCallback(final SendPostRequestClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onFailure(final Call<JsonObject> call, final Throwable t) {
        // SocketTimeoutException is a subclass of IOException, so this test must come before the
        // IOException branch; otherwise timeouts would get the generic connection dialog.
        if (t instanceof SocketTimeoutException) {
            final AlertDialogBuilder alert = new AlertDialogBuilder(clickListener.adapter.activity, 1);
            alert.setTitleText("Connection Timeout");
            alert.setMessage(clickListener.adapter.activity.getString(R.string.error_msg));
            alert.setPositiveButton(clickListener.adapter.activity.getString(R.string.ok));
            alert.setNegativeButton(clickListener.adapter.activity.getString(R.string.cancel));
            alert.setShowCancel(true);
            // Cancel finishes the task, and OK re-sends the request and dismisses this alert; the
            // new request gets its own LoadPostCallback.
            alert.setNegativeListener(new ExitAppOnTimeoutListener(this));
            alert.setPositiveListener(new RetryAndDismissOnTimeoutListener(this, alert));
            alert.show();
        } else if (t instanceof NoConnectionError) {
            final AlertDialogBuilder alert = new AlertDialogBuilder(clickListener.adapter.activity, 1);
            alert.setTitleText("Check your internet connection");
            alert.setMessage(clickListener.adapter.activity.getString(R.string.error_msg));
            alert.setPositiveButton(clickListener.adapter.activity.getString(R.string.ok));
            alert.setNegativeButton(clickListener.adapter.activity.getString(R.string.cancel));
            alert.setShowCancel(true);
            alert.setNegativeListener(new ExitAppOnConnectionListener(this));
            alert.setPositiveListener(new RetryAndDismissOnConnectionListener(this, alert));
            alert.show();
        } else if (t instanceof IOException) {
            final AlertDialogBuilder alert = new AlertDialogBuilder(clickListener.adapter.activity, 1);
            alert.setTitleText("Check your internet connection");
            alert.setMessage(clickListener.adapter.activity.getString(R.string.error_msg));
            alert.setPositiveButton(clickListener.adapter.activity.getString(R.string.ok));
            alert.setNegativeButton(clickListener.adapter.activity.getString(R.string.cancel));
            alert.setShowCancel(true);
            alert.setNegativeListener(new ExitAppOnIoListener(this));
            alert.setPositiveListener(new RetryAndDismissOnIoListener(this, alert));
            alert.show();
        } else if (!call.isCanceled()) {
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            final AlertDialogBuilder alert = new AlertDialogBuilder(clickListener.adapter.activity, 1);
            alert.setTitleText("Network Error : " + t.getLocalizedMessage());
            alert.setMessage(clickListener.adapter.activity.getString(R.string.error_msg));
            alert.setPositiveButton(clickListener.adapter.activity.getString(R.string.ok));
            alert.setNegativeButton(clickListener.adapter.activity.getString(R.string.cancel));
            alert.setShowCancel(true);
            alert.setNegativeListener(new ExitAppOnNetworkListener(this));
            alert.setPositiveListener(new RetryAndDismissOnNetworkListener(this, alert));
            alert.show();
        } else {
            System.out.println("Call was cancelled forcefully");
        }
    }

    @Override
    public void onResponse(final Call<JsonObject> call, final Response<JsonObject> response) {
        // The body is read before the status check but used only in the 200 branch, because
        // Retrofit leaves it null for unsuccessful codes.
        JsonObject result = response.body();
        // Only exactly 200 counts as success, so a 201 or 204 also takes this error path.
        if (response.code() != 200) {
            final Dialog dialog = new Dialog(clickListener.adapter.activity);
            dialog.requestWindowFeature(1);
            dialog.setContentView(R.layout.dialog_demo);
            TextView text = dialog.findViewById(R.id.dialog_info);
            final TextView dialogHeading = dialog.findViewById(R.id.header);
            // The header joins the reason phrase and the code: a 404 with reason Not Found shows
            // "Not Found - 404".
            dialogHeading.setText(response.message() + " - " + response.code());
            text.setText(clickListener.adapter.activity.getString(R.string.error_msg));
            ((Button) dialog.findViewById(R.id.dialog_ok)).setOnClickListener(v -> retryAndDismiss(dialog, v));
            ((Button) dialog.findViewById(R.id.dialog_cancel)).setOnClickListener(v -> exitApp(v));
            // Outside touches and back are ignored, so the dialog closes only through retry, which
            // dismisses it after re-sending, or through exit, which finishes the task.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        } else {
            // The decrypted object must carry a boolean IsValid and, when valid, a boolean
            // IsAuthorisedUser, plus a Message string for the other outcomes.
            JSONObject json = new ApiRequestBuilder().decryptResponse(result);
            try {
                // A missing or non-boolean key throws JSONException, which jumps to the catch, so
                // no dialog or toast appears.
                if (json.getBoolean("IsValid")) {
                    if (json.getBoolean("IsAuthorisedUser")) {
                        Intent intent = new Intent(clickListener.adapter.activity, AddTruckDetailSpacial.class);
                        // The row is looked up again by the position captured at click time, so
                        // the list must still hold that row when the response arrives. PostingId
                        // prefixes the id (loadPostId 57 gives LS57), while LoadPostFreightId
                        // keeps 57.
                        intent.putExtra("PostingId", "LS" + clickListener.adapter.items.get(clickListener.position).loadPostId);
                        intent.putExtra("LoadPostFreightId", clickListener.adapter.items.get(clickListener.position).loadPostId);
                        intent.putExtra("SourceCity", clickListener.adapter.items.get(clickListener.position).fromCity);
                        intent.putExtra("DestinationCity", clickListener.adapter.items.get(clickListener.position).destinationNames);
                        intent.putExtra("TruckType", clickListener.adapter.items.get(clickListener.position).truckType);
                        intent.putExtra("Weight", clickListener.adapter.items.get(clickListener.position).weightValue);
                        // Only a midnight time suffix is removed: a value ending in T00:00:00
                        // loses it, and one ending in T10:30:00 is passed unchanged.
                        intent.putExtra("ScheduleDate", clickListener.adapter.items.get(clickListener.position).date.replace("T00:00:00", ""));
                        intent.putExtra("Material", clickListener.adapter.items.get(clickListener.position).material);
                        intent.putExtra("RequiredTruck", clickListener.adapter.items.get(clickListener.position).noOfTrucks);
                        intent.putExtra("Quot", clickListener.adapter.items.get(clickListener.position).quotation);
                        intent.putExtra("POId", clickListener.adapter.items.get(clickListener.position).m_PO_ID);
                        intent.putExtra("Freight", clickListener.adapter.items.get(clickListener.position).freight);
                        intent.putExtra("unitItem", clickListener.adapter.items.get(clickListener.position).unitItem);
                        intent.putExtra("unitID", clickListener.adapter.items.get(clickListener.position).unitId);
                        intent.putExtra("LOGINID", clickListener.adapter.items.get(clickListener.position).loginId);
                        clickListener.adapter.activity.startActivity(intent);
                    } else {
                        // An unauthorised user is logged out and shown the server message, and
                        // every activity in the task is closed.
                        in.EvriVio.FreightIndia.AppUtil.logoutUser(clickListener.adapter.activity);
                        Toast.makeText(clickListener.adapter.activity, json.getString("Message"), Toast.LENGTH_SHORT).show();
                        clickListener.adapter.activity.finishAffinity();
                    }
                } else {
                    // An invalid request only toasts the server message and leaves the current
                    // screen open.
                    Toast.makeText(clickListener.adapter.activity, json.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // Parse errors are only printed, so the user gets no feedback.
                e.printStackTrace();
            }
        }
    }

    /**
     * Resends the same row's request, which enqueues a new call with a fresh callback, then closes
     * this error dialog.
     */
    private void retryAndDismiss(Dialog dialog, View v) {
        clickListener.sendPostRequest();
        dialog.dismiss();
    }

    /**
     * Finishes this activity and all activities below it in the same task.
     */
    private void exitApp(View v) {
        clickListener.adapter.activity.finishAffinity();
    }
}
