/*
 * Handles the reply to each location post made by DriverMapActivity.sendLocationUpdate, one
 * instance per call, holding the activity and the exact coordinate strings that were sent. A 200
 * reply is decrypted and its Message shown as a toast; any other HTTP status opens a blocking
 * dialog whose OK resends those coordinates and whose Cancel calls finishAffinity. Transport
 * failures get an AlertDialogBuilder dialog chosen by failure type and wired to the retry and exit
 * listener classes, which read this object's package-private fields to resend or finish.
 */
package in.EvriVio.FreightIndia.Activity;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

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

    /**
     * One instance per call; the listener classes keep a reference to it and read activity,
     * latitude and longitude.
     */
    class LocationSendCallback implements Callback<JsonObject> {
        @Override
        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            JsonObject responseBodyStr = response.body();
            int code = response.code();

            // Only exactly 200 is read, and its body is decrypted by ApiRequestBuilder.
            if (code == 200) {
                JSONObject decryptedData = null;
                try {
                    decryptedData = new ApiRequestBuilder().decryptResponse(responseBodyStr);
                    boolean valid = decryptedData.getBoolean("IsValid");
                    // Both branches show the server Message as a short toast; IsValid only picks
                    // the branch. A missing IsValid or Message throws JSONException, which is
                    // printed, and then no toast shows.
                    if (valid) {
                        Toast toast = Toast.makeText(activity.getApplicationContext(),
                                decryptedData.getString("Message"), Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        Toast toast = Toast.makeText(activity.getApplicationContext(),
                                decryptedData.getString("Message"), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Any other status opens a blocking dialog on the activity, headed with the status
                // text and code, e.g. Service Unavailable - 503.
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setContentView(R.layout.dialog_demo);
                TextView text = (TextView) dialog.findViewById(R.id.dialog_info);

                TextView textview_header = (TextView) dialog.findViewById(R.id.header);
                textview_header.setText(response.message() + " - " + response.code());

                text.setText(activity.getString(R.string.error_msg));

                Button dialogButton = (Button) dialog.findViewById(R.id.dialog_ok);
                // OK resends the coordinates this call carried, not the activity's current
                // position.
                dialogButton.setOnClickListener(view -> retrySendLocation(latitude, longitude, dialog, view));

                Button dialog_cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                dialog_cancel.setOnClickListener(this::exitApp);

                // Back and outside taps are ignored, leaving only retry or exit.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();

            }
        }

        /**
         * Starts a new post with a new callback, then closes this dialog; the view argument is
         * there only to fit the click lambda.
         */
        private void retrySendLocation(String latitude, String longitude, Dialog dialog, View view) {
            activity.sendLocationUpdate(latitude, longitude);
            dialog.dismiss();
        }

        /**
         * finishAffinity closes the activity and the ones below it in its task that share its
         * affinity.
         */
        private void exitApp(View v) {
            activity.finishAffinity();
        }

        /**
         * Picks the dialog by failure type. SocketTimeoutException extends IOException, so it is
         * tested first; each branch pairs an exit listener with a retry listener that resends the
         * same strings and dismisses the dialog.
         */
        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            if (t instanceof SocketTimeoutException) {
                AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
                dialog.setTitleText("Connection Timeout");
                dialog.setContentText(activity.getString(R.string.error_msg));
                dialog.setConfirmText(activity.getString(R.string.ok));
                dialog.setCancelText(activity.getString(R.string.cancel));
                dialog.showCancelButton(true);
                dialog.setCancelClickListener(new TimeoutExitListener(this));
                dialog.setConfirmClickListener(new TimeoutRetryListener(this, dialog));

                dialog.show();
            } else if (t instanceof NoConnectionError) {
                AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
                dialog.setTitleText("Check your internet connection");
                dialog.setContentText(activity.getString(R.string.internet_error_msg));
                dialog.setConfirmText(activity.getString(R.string.ok));
                dialog.setCancelText(activity.getString(R.string.cancel));
                dialog.showCancelButton(true);
                dialog.setCancelClickListener(new ConnectionExitListener(this));
                dialog.setConfirmClickListener(new ConnectionRetryListener(this, dialog));
                dialog.show();
            } else if (t instanceof IOException) {
                AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
                dialog.setTitleText("Check your internet connection");
                dialog.setContentText(activity.getString(R.string.internet_error_msg));
                dialog.setConfirmText(activity.getString(R.string.ok));
                dialog.setCancelText(activity.getString(R.string.cancel));
                dialog.showCancelButton(true);
                dialog.setCancelClickListener(new IoExitListener(this));
                dialog.setConfirmClickListener(new IoRetryListener(this, dialog));

                dialog.show();
            } else if (call.isCanceled()) {
                System.out.println("Call was cancelled forcefully");
            } else {
                System.out.println("Network Error :: " + t.getLocalizedMessage());
                AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
                dialog.setTitleText("Network Error : " + t.getLocalizedMessage());
                dialog.setContentText(activity.getString(R.string.error_msg));
                dialog.setConfirmText(activity.getString(R.string.ok));
                dialog.setCancelText(activity.getString(R.string.cancel));
                dialog.showCancelButton(true);
                dialog.setCancelClickListener(new NetworkExitListener(this));
                dialog.setConfirmClickListener(new NetworkRetryListener(this, dialog));
                dialog.show();
            }
        }
        /**
         * Package-private so the listener classes can read them; latitude and longitude are the
         * exact strings that were sent.
         */
        final DriverMapActivity activity;
        final String latitude;
        final String longitude;

        LocationSendCallback(DriverMapActivity driverMapActivity2, String str2, String str3) {
            this.activity = driverMapActivity2;
            this.latitude = str2;
            this.longitude = str3;
        }
    }
