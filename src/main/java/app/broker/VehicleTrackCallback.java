/*
 * Handles the Retrofit response to a vehicle tracking request for one vehicle number on behalf of
 * a DashboardFragment. On HTTP 200 it decrypts the body through ApiRequestBuilder and walks a
 * chain of JSON objects stored as strings down to a list of toll passages. It sorts the passages
 * newest first and shows the latest in a dialog whose button opens the plaza's coordinates in a
 * map viewer. Failures and non-200 codes show an AlertDialogBuilder dialog: its cancel listener
 * finishes the activity stack, and its retry listener calls trackVehicleNumber again with the
 * stored number. Both callbacks first dismiss the dashboard's progress dialog and stop if the
 * fragment is no longer added.
 */
package app.broker;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiRequestBuilder;

import dialog.AlertDialogBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import model.TollPassage;

class VehicleTrackCallback implements Callback<JsonObject> {
    /**
     * Supplies the activity, progress dialog, isAdded state and trackVehicleNumber used by this
     * callback and by every retry or exit listener below.
     */
    final DashboardFragment dashboard;
    /**
     * Kept so that every retry listener can resend the request for the same vehicle.
     */
    final String vehicleNumber;

    /**
     * Click handler for the Close button of the result dialog; it only dismisses that dialog.
     */
    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    // Reversed comparison so the newest passage comes first
    private static int compareByDate(SimpleDateFormat format, TollPassage a, TollPassage b) {
        try {
            return format.parse(b.readerReadTime).compareTo(format.parse(a.readerReadTime));
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Splits the geocode at commas and uses the first two parts as latitude and longitude, so
     * "12.9,77.6" becomes the query loc:12.9,77.6.
     */
    private void openMap(String geoCode, Dialog dialog, View view) {
        String[] geo = geoCode.split(",");
        String mapUrl = "http://maps.google.com/maps?q=loc:" + geo[0] + "," + geo[1];
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mapUrl));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When the Google Maps app is installed, the intent is bound to it; otherwise the system
        // picks any app that can view the URI.
        if (AppUtil.isPackageInstalled(dashboard.activity, "com.google.android.apps.maps")) {
            i.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            i.setPackage("com.google.android.apps.maps");
        }
        dashboard.activity.startActivity(i);
        // The result dialog is dismissed only after the map viewer has been started.
        dialog.dismiss();
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // The progress dialog is dismissed before the isAdded check so it never stays on screen
        // after the fragment detaches.
        if (dashboard.progressDialog.isShowing()) {
            dashboard.progressDialog.dismiss();
        }
        // No alert is built once the fragment is detached, because every dialog below is hosted on
        // dashboard.activity.
        if (!dashboard.isAdded()) return;
        // SocketTimeoutException is a subclass of IOException, so this test must come before the
        // IOException branch, or timeouts would get the connection message instead.
        if (t instanceof SocketTimeoutException) {
            AlertDialogBuilder builder = new AlertDialogBuilder(dashboard.activity, 1);
            builder.setTitleText("Connection Timeout");
            builder.setContentText(dashboard.activity.getString(R.string.error_msg));
            builder.setConfirmText(dashboard.activity.getString(R.string.ok));
            builder.setCancelText(dashboard.activity.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setCancelClickListener(new TimeoutExitListener(this));
            builder.setConfirmClickListener(new TimeoutRetryListener(this, builder));
            builder.show();
        } else if (t instanceof NoConnectionError) {
            AlertDialogBuilder builder = new AlertDialogBuilder(dashboard.activity, 1);
            builder.setTitleText("Check your internet connection");
            builder.setContentText(dashboard.activity.getString(R.string.internet_error_msg));
            builder.setConfirmText(dashboard.activity.getString(R.string.ok));
            builder.setCancelText(dashboard.activity.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setCancelClickListener(new ConnectionExitListener(this));
            builder.setConfirmClickListener(new ConnectionRetryListener(this, builder));
            builder.show();
        } else if (t instanceof IOException) {
            AlertDialogBuilder builder = new AlertDialogBuilder(dashboard.activity, 1);
            builder.setTitleText("Check your internet connection");
            builder.setContentText(dashboard.activity.getString(R.string.internet_error_msg));
            builder.setConfirmText(dashboard.activity.getString(R.string.ok));
            builder.setCancelText(dashboard.activity.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setCancelClickListener(new IoExitListener(this));
            builder.setConfirmClickListener(new IoRetryListener(this, builder));
            builder.show();
        } else if (call.isCanceled()) {
            System.out.println("Call was cancelled forcefully");
        } else {
            // Any other failure puts the throwable's localized message into the dialog title.
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            AlertDialogBuilder builder = new AlertDialogBuilder(dashboard.activity, 1);
            builder.setTitleText("Network Error : " + t.getLocalizedMessage());
            builder.setContentText(dashboard.activity.getString(R.string.error_msg));
            builder.setConfirmText(dashboard.activity.getString(R.string.ok));
            builder.setCancelText(dashboard.activity.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setCancelClickListener(new NetworkErrorExitListener(this));
            builder.setConfirmClickListener(new NetworkErrorRetryListener(this, builder));
            builder.show();
        }
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        if (dashboard.progressDialog.isShowing()) {
            dashboard.progressDialog.dismiss();
        }
        // Stops before touching the body or the activity once the fragment has detached.
        if (!dashboard.isAdded()) return;
        JsonObject jsonObject = response.body();
        // Only status 200 is parsed. Any other code goes to the error dialog, whose title joins
        // the status message and code, for example "Not Found - 404".
        if (response.code() == 200) {
            try {
                ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
                JSONObject valid = requestBuilder.decryptResponse(jsonObject);
                // The decrypted envelope carries IsValid, IsAuthorisedUser, Message and Result,
                // and each level below is checked in that order.
                if (valid.getBoolean("IsValid")) {
                    if (valid.getBoolean("IsAuthorisedUser")) {
                        // Result holds JSON as a string; an empty string or the literal text
                        // "null" means there is no payload, and the envelope's Message is shown
                        // instead.
                        if (!valid.getString("Result").isEmpty() && !valid.getString("Result").equals("null")) {
                            JSONObject result = new JSONObject(valid.getString("Result"));
                            if (!result.getBoolean("error")) {
                                // "response" is a string holding a JSON array, and only its first
                                // element is read; an empty array throws at getJSONObject(0) and
                                // ends in the catch below.
                                JSONArray jsonArray = new JSONArray(result.getString("response"));
                                JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                                // responseStatus is compared ignoring case. On any other value,
                                // the element's "message" is itself a JSON string whose "text" is
                                // shown.
                                if (jsonObject1.getString("responseStatus").equalsIgnoreCase("SUCCESS")) {
                                    JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("response"));
                                    if (jsonObject2.getString("result").equalsIgnoreCase("SUCCESS")) {
                                        // Each level, from vehicle to vehltxnList to txn, is
                                        // stored as a string and parsed again into a new object.
                                        JSONObject vehicle = new JSONObject(jsonObject2.getString("vehicle"));
                                        JSONObject txnList = new JSONObject(vehicle.getString("vehltxnList"));
                                        JSONArray txnArray = new JSONArray(txnList.getString("txn"));
                                        // The pattern must match the readerReadTime strings so the
                                        // comparator can parse them; Locale.ENGLISH keeps parsing
                                        // independent of the device locale.
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
                                        ArrayList<TollPassage> passages = new ArrayList<>();
                                        for (int i = 0; i < txnArray.length(); i++) {
                                            // Each passage copies four string fields; a missing
                                            // key throws JSONException and abandons the whole
                                            // response.
                                            JSONObject txn = txnArray.getJSONObject(i);
                                            TollPassage tp = new TollPassage();
                                            tp.vehicleRegNo = txn.getString("vehicleRegNo");
                                            tp.tollPlazaName = txn.getString("tollPlazaName");
                                            tp.readerReadTime = txn.getString("readerReadTime");
                                            tp.tollPlazaGeocode = txn.getString("tollPlazaGeocode");
                                            passages.add(tp);
                                        }
                                        if (passages.isEmpty()) {
                                            Toast.makeText(dashboard.activity, "Vehicle details not found.", Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        // After sorting, index 0 is the latest toll passage and is
                                        // the only one shown. An empty txn shows the not-found message.
                                        Collections.sort(passages, (a, b) -> compareByDate(dateFormat, a, b));
                                        // Built from the first passage after sorting; the raw read
                                        // time is reformatted by AppUtil.formatTimestamp for
                                        // display.
                                        String msg = "Vehicle No " + passages.get(0).vehicleRegNo + " was passed " +
                                                passages.get(0).tollPlazaName + " on " +
                                                AppUtil.formatTimestamp(passages.get(0).readerReadTime);
                                        // Captured in an effectively final local so the button
                                        // lambda can pass it to openMap.
                                        String geoCode = passages.get(0).tollPlazaGeocode;
                                        Dialog dialog = new Dialog(dashboard.activity);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.dialog_demo);
                                        TextView message = (TextView) dialog.findViewById(R.id.dialog_info);
                                        TextView header = (TextView) dialog.findViewById(R.id.header);
                                        header.setText("Track Your Consignment");
                                        message.setText(msg);
                                        Button btnOk = (Button) dialog.findViewById(R.id.dialog_ok);
                                        btnOk.setText("View on Map");
                                        // The confirm button of the shared dialog_demo layout is
                                        // relabelled and opens the map.
                                        btnOk.setOnClickListener(v -> openMap(geoCode, dialog, v));
                                        Button btnClose = (Button) dialog.findViewById(R.id.dialog_cancel);
                                        btnClose.setText("Close");
                                        btnClose.setOnClickListener(v -> dismissDialog(dialog, v));
                                        // The dialog can close only through its two buttons, not
                                        // by the back key or a tap outside it.
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.setCancelable(false);
                                        dialog.show();
                                    } else {
                                        Toast.makeText(dashboard.activity, "Vehicle details not found.", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    JSONObject jsonMeg = new JSONObject(jsonObject1.getString("message"));
                                    Toast.makeText(dashboard.activity, jsonMeg.getString("text"), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(dashboard.activity, result.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(dashboard.activity, valid.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // An unauthorised user is logged out, the server message is shown, and
                        // then this activity and those below it in its task are finished.
                        AppUtil.logoutUser(dashboard.activity);
                        Toast.makeText(dashboard.activity, valid.getString("Message"), Toast.LENGTH_LONG).show();
                        dashboard.activity.finishAffinity();
                    }
                } else {
                    Toast.makeText(dashboard.activity, valid.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Non-200 responses use the same cancel and retry pattern as the failure dialogs, with
            // their own listener pair.
            AlertDialogBuilder builder = new AlertDialogBuilder(dashboard.activity, 1);
            builder.setTitleText(response.message() + " - " + response.code());
            builder.setContentText(dashboard.activity.getString(R.string.error_msg));
            builder.setConfirmText(dashboard.activity.getString(R.string.ok));
            builder.setCancelText(dashboard.activity.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setCancelClickListener(new HttpErrorExitListener(this));
            builder.setConfirmClickListener(new HttpErrorRetryListener(this, builder));
            builder.show();
        }
    }

    /**
     * Stores the fragment and vehicle number that the response handlers and listeners read later.
     */
    VehicleTrackCallback(DashboardFragment dashboard, String vehicleNumber) {
        this.dashboard = dashboard;
        this.vehicleNumber = vehicleNumber;
    }

    /**
     * Cancel button of the non-200 dialog; it finishes this activity and every activity below it
     * in the same task.
     */
    class HttpErrorExitListener implements AlertDialogBuilder.DialogButtonListener {
        final VehicleTrackCallback callback;

        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            callback.dashboard.activity.finishAffinity();
        }

        HttpErrorExitListener(VehicleTrackCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Retry button of the non-200 dialog. It starts a new tracking request first and then closes
     * the dialog through the builder saved at construction, not through the onClick argument.
     */
    class HttpErrorRetryListener implements AlertDialogBuilder.DialogButtonListener {
        final VehicleTrackCallback callback;
        final AlertDialogBuilder builder;

        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            callback.dashboard.trackVehicleNumber(callback.vehicleNumber);
            builder.closeDialog();
        }

        HttpErrorRetryListener(VehicleTrackCallback callback, AlertDialogBuilder builder) {
            this.callback = callback;
            this.builder = builder;
        }
    }

    /**
     * Cancel button of the IOException dialog; it calls finishAffinity on the dashboard's
     * activity.
     */
    class IoExitListener implements AlertDialogBuilder.DialogButtonListener {
        final VehicleTrackCallback callback;

        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            callback.dashboard.activity.finishAffinity();
        }

        IoExitListener(VehicleTrackCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Retry button of the IOException dialog; it resends the request for the stored vehicle
     * number, then closes its dialog.
     */
    class IoRetryListener implements AlertDialogBuilder.DialogButtonListener {
        final VehicleTrackCallback callback;
        final AlertDialogBuilder builder;

        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            callback.dashboard.trackVehicleNumber(callback.vehicleNumber);
            builder.closeDialog();
        }

        IoRetryListener(VehicleTrackCallback callback, AlertDialogBuilder builder) {
            this.callback = callback;
            this.builder = builder;
        }
    }

    /**
     * Cancel button of the dialog for unclassified failures; it ends the activity stack through
     * finishAffinity.
     */
    class NetworkErrorExitListener implements AlertDialogBuilder.DialogButtonListener {
        final VehicleTrackCallback callback;

        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            callback.dashboard.activity.finishAffinity();
        }

        NetworkErrorExitListener(VehicleTrackCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Retry button of the dialog for unclassified failures; it calls trackVehicleNumber again
     * before closing the dialog.
     */
    class NetworkErrorRetryListener implements AlertDialogBuilder.DialogButtonListener {
        final VehicleTrackCallback callback;
        final AlertDialogBuilder builder;

        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            callback.dashboard.trackVehicleNumber(callback.vehicleNumber);
            builder.closeDialog();
        }

        NetworkErrorRetryListener(VehicleTrackCallback callback, AlertDialogBuilder builder) {
            this.callback = callback;
            this.builder = builder;
        }
    }

    /**
     * Cancel button of the timeout dialog; it finishes the dashboard's activity along with the
     * activities below it.
     */
    class TimeoutExitListener implements AlertDialogBuilder.DialogButtonListener {
        final VehicleTrackCallback callback;

        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            callback.dashboard.activity.finishAffinity();
        }

        TimeoutExitListener(VehicleTrackCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Retry button of the timeout dialog. It resends the request for the same vehicle, then closes
     * the dialog through the saved builder.
     */
    class TimeoutRetryListener implements AlertDialogBuilder.DialogButtonListener {
        final VehicleTrackCallback callback;
        final AlertDialogBuilder builder;

        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            callback.dashboard.trackVehicleNumber(callback.vehicleNumber);
            builder.closeDialog();
        }

        TimeoutRetryListener(VehicleTrackCallback callback, AlertDialogBuilder builder) {
            this.callback = callback;
            this.builder = builder;
        }
    }

    /**
     * Cancel button of the NoConnectionError failure dialog: finishAffinity ends this activity and those below it.
     */
    class ConnectionExitListener implements AlertDialogBuilder.DialogButtonListener {
        final VehicleTrackCallback callback;

        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            callback.dashboard.activity.finishAffinity();
        }

        ConnectionExitListener(VehicleTrackCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Retry button for NoConnectionError failures; re-runs tracking for the same vehicle number, then closes the
     * dialog.
     */
    class ConnectionRetryListener implements AlertDialogBuilder.DialogButtonListener {
        final VehicleTrackCallback callback;
        final AlertDialogBuilder builder;

        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            callback.dashboard.trackVehicleNumber(callback.vehicleNumber);
            builder.closeDialog();
        }

        ConnectionRetryListener(VehicleTrackCallback callback, AlertDialogBuilder builder) {
            this.callback = callback;
            this.builder = builder;
        }
    }
}
