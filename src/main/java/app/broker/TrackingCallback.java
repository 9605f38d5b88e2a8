/*
 * Handles the result of a Retrofit vehicle-tracking request, reading BookingAgentFragment's
 * progress dialog and activity and calling back into its trackVehicleNumber method. Both callbacks
 * first close the progress dialog. Failures and non-200 replies then show an alert whose two
 * buttons are wired to small listener classes: one finishes the activity's affinity, the other
 * calls trackVehicleNumber again with the same extra. A 200 reply is decrypted and unwrapped layer
 * by layer into a list of toll passages. The newest passage is shown in a dialog that can open its
 * location in a map app.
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
import java.util.List;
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

class TrackingCallback implements Callback<JsonObject> {
    /**
     * The nested listeners reach this callback's fragment for the activity to finish and for the
     * retry method.
     */
    final BookingAgentFragment fragment;
    /**
     * Passed back unchanged on every retry, so a retry repeats exactly the same lookup.
     */
    final String extra;

    TrackingCallback(BookingAgentFragment fragment, String extra) {
        this.fragment = fragment;
        this.extra = extra;
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // The isShowing guard skips the dismiss when the progress dialog is already closed.
        if (fragment.progressDialog.isShowing())
            fragment.progressDialog.dismiss();
        // SocketTimeoutException is itself an IOException, so it must be tested before the
        // IOException branch or timeouts would get the generic connection alert.
        if (t instanceof SocketTimeoutException) {
            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.activity, 1);
            builder.setTitle("Connection Timeout");
            builder.setMessage(fragment.activity.getString(R.string.error_msg));
            builder.setPositiveButton(fragment.activity.getString(R.string.ok));
            builder.setNegativeButton(fragment.activity.getString(R.string.cancel));
            builder.setCancelable(true);
            // The OK-labelled positive button exits and the Cancel-labelled negative button
            // retries; every alert in this class uses this same wiring.
            builder.setPositiveListener(new TimeoutExitListener(this));
            // The retry listener receives this builder so it can dismiss the very alert that was
            // clicked.
            builder.setNegativeListener(new TimeoutRetryListener(this, builder));
            builder.show();
        } else if (t instanceof NoConnectionError) {
            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.activity, 1);
            builder.setTitle("Check your internet connection");
            builder.setMessage(fragment.activity.getString(R.string.internet_error_msg));
            builder.setPositiveButton(fragment.activity.getString(R.string.ok));
            builder.setNegativeButton(fragment.activity.getString(R.string.cancel));
            builder.setCancelable(true);
            builder.setPositiveListener(new VolleyExitListener(this));
            builder.setNegativeListener(new VolleyRetryListener(this, builder));
            builder.show();
        } else if (t instanceof IOException) {
            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.activity, 1);
            builder.setTitle("Check your internet connection");
            builder.setMessage(fragment.activity.getString(R.string.internet_error_msg));
            builder.setPositiveButton(fragment.activity.getString(R.string.ok));
            builder.setNegativeButton(fragment.activity.getString(R.string.cancel));
            builder.setCancelable(true);
            builder.setPositiveListener(new IoExitListener(this));
            builder.setNegativeListener(new IoRetryListener(this, builder));
            builder.show();
        } else if (call.isCanceled()) {
            System.out.println("Call was cancelled forcefully");
        } else {
            // The throwable's localized message goes into both the log and the alert title; a null
            // message appears as the text null.
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.activity, 1);
            builder.setTitle("Network Error : " + t.getLocalizedMessage());
            builder.setMessage(fragment.activity.getString(R.string.error_msg));
            builder.setPositiveButton(fragment.activity.getString(R.string.ok));
            builder.setNegativeButton(fragment.activity.getString(R.string.cancel));
            builder.setCancelable(true);
            builder.setPositiveListener(new NetworkExitListener(this));
            builder.setNegativeListener(new NetworkErrorRetryListener(this, builder));
            builder.show();
        }
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        if (fragment.progressDialog.isShowing())
            fragment.progressDialog.dismiss();
        JsonObject responseBody = response.body();
        // Only an exact 200 is parsed; any other code, including other 2xx codes, goes to the
        // retry alert at the end.
        if (response.code() == 200) {
            // Any JSONException from a missing key or malformed layer below lands in the catch,
            // which only prints the stack trace, so the user sees nothing.
            try {
                ApiRequestBuilder builder = new ApiRequestBuilder();
                // The resulting envelope's IsValid, IsAuthorisedUser, Result and Message fields
                // drive the checks below.
                JSONObject responseObj = builder.decryptResponse(responseBody);
                if (responseObj.getBoolean("IsValid")) {
                    if (responseObj.getBoolean("IsAuthorisedUser")) {
                        // An empty Result or the literal text null means there is no payload, so
                        // the server's Message is toasted instead.
                        if (!responseObj.getString("Result").isEmpty() && !responseObj.getString("Result").equals("null")) {
                            // Each payload layer is JSON encoded as a string, so every level is
                            // read with getString and parsed again rather than fetched as an
                            // object.
                            JSONObject resultObj = new JSONObject(responseObj.getString("Result"));
                            if (!resultObj.getBoolean("error")) {
                                JSONArray jsonArray = new JSONArray(resultObj.getString("response"));
                                // Only the first array element is used; an empty array throws
                                // JSONException and ends in the catch.
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                // This status and the inner result are compared ignoring case, so
                                // SUCCESS, Success and success all pass.
                                if (jsonObject.getString("responseStatus").equalsIgnoreCase("SUCCESS")) {
                                    JSONObject jsonObject1 = new JSONObject(jsonObject.getString("response"));
                                    if (jsonObject1.getString("result").equalsIgnoreCase("SUCCESS")) {
                                        JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("vehicle"));
                                        JSONObject jsonObject3 = new JSONObject(jsonObject2.getString("vehltxnList"));
                                        // Passages sit under vehicle, then vehltxnList, then txn,
                                        // each level parsed from a string.
                                        JSONArray jsonArray1 = new JSONArray(jsonObject3.getString("txn"));
                                        // The pattern must match readerReadTime exactly,
                                        // milliseconds included; the sort comparator below uses
                                        // it.
                                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
                                        List<TollPassage> passageList = new ArrayList<>();
                                        for (int i = 0; i < jsonArray1.length(); i++) {
                                            JSONObject object = jsonArray1.getJSONObject(i);
                                            TollPassage passage = new TollPassage();
                                            // All four fields are required; one missing key throws
                                            // and discards the whole list.
                                            passage.vehicleRegNo = object.getString("vehicleRegNo");
                                            passage.tollPlazaName = object.getString("tollPlazaName");
                                            passage.readerReadTime = object.getString("readerReadTime");
                                            passage.tollPlazaGeocode = object.getString("tollPlazaGeocode");
                                            passageList.add(passage);
                                        }
                                        // An empty txn array stops here with a toast, before
                                        // get(0) below could fail.
                                        if (passageList.isEmpty()) {
                                            Toast.makeText(fragment.activity, "No toll passages found for this vehicle.", Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        // newest passage first
                                        Collections.sort(passageList, (first, second) -> compareReadTime(format, first, second));
                                        // After the descending sort, index 0 holds the latest
                                        // passage; its vehicle number, plaza name and formatted
                                        // time make up the dialog text.
                                        String plazaName = "Vehicle No " + passageList.get(0).vehicleRegNo + " was passed " + passageList.get(0).tollPlazaName + " on " + AppUtil.formatTimestamp(passageList.get(0).readerReadTime);
                                        // Captured for the map button; openMap reads it as
                                        // latitude, comma, longitude.
                                        String geocode = passageList.get(0).tollPlazaGeocode;
                                        Dialog dialog = new Dialog(fragment.activity);
                                        // Window features must be requested before setContentView,
                                        // so this call has to stay above it.
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.dialog_demo);
                                        TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
                                        TextView dialogHeader = dialog.findViewById(R.id.header);
                                        dialogHeader.setText("Track Your Consignment");
                                        dialogInfo.setText(plazaName);
                                        Button dialogOk = dialog.findViewById(R.id.dialog_ok);
                                        dialogOk.setText("View on Map");
                                        // Opens the latest plaza's geocode in a map and then
                                        // closes this dialog.
                                        dialogOk.setOnClickListener(view -> openMap(geocode, dialog, view));
                                        Button dialogCancel = dialog.findViewById(R.id.dialog_cancel);
                                        dialogCancel.setText("Close");
                                        dialogCancel.setOnClickListener(view -> dismissDialog(dialog, view));
                                        // Neither a touch outside nor the back key closes the
                                        // dialog, so only the two buttons dismiss it.
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.setCancelable(false);
                                        dialog.show();
                                    } else {
                                        Toast.makeText(fragment.activity, "Vehicle details not found.", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    // On a non-SUCCESS status, message is another string-encoded
                                    // object whose text field is shown.
                                    JSONObject object = new JSONObject(jsonObject.getString("message"));
                                    Toast.makeText(fragment.activity, object.getString("text"), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(fragment.activity, resultObj.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(fragment.activity, responseObj.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // An unauthorised user is logged out, shown the server message, and then
                        // the activity's affinity is finished.
                        AppUtil.logoutUser(fragment.activity);
                        Toast.makeText(fragment.activity, responseObj.getString("Message"), Toast.LENGTH_LONG).show();
                        fragment.activity.finishAffinity();
                    }
                } else {
                    // With IsValid false the server's Message is shown and the screen stays as it
                    // is.
                    Toast.makeText(fragment.activity, responseObj.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else {
            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.activity, 1);
            // Joins the HTTP reason phrase and code, for example Not Found - 404.
            builder.setTitle(response.message() + " - " + response.code());
            builder.setMessage(fragment.activity.getString(R.string.error_msg));
            builder.setPositiveButton(fragment.activity.getString(R.string.ok));
            builder.setNegativeButton(fragment.activity.getString(R.string.cancel));
            builder.setCancelable(true);
            builder.setPositiveListener(new ErrorResponseExitListener(this));
            builder.setNegativeListener(new ErrorResponseRetryListener(this, builder));
            builder.show();
        }
    }

    /**
     * Click handler for the Close button; it only dismisses the tracking dialog.
     */
    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Splits on commas and uses the first two parts as the query point: 12.97,77.59 becomes
     * q=loc:12.97,77.59. A value without a comma makes coordinates[1] throw
     * ArrayIndexOutOfBoundsException, and parts after the second are ignored.
     */
    private void openMap(String geocode, Dialog dialog, View view) {
        String[] coordinates = geocode.split(",");
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?q=loc:" + coordinates[0] + "," + coordinates[1]));
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When the Maps app is installed, the intent is pinned to its activity and package;
        // otherwise any app that handles the view URL, such as a browser, opens it.
        if (AppUtil.isPackageInstalled(fragment.activity, "com.google.android.apps.maps")) {
            browserIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            browserIntent.setPackage("com.google.android.apps.maps");
        }
        fragment.activity.startActivity(browserIntent);
        // Runs only after startActivity returns; if no app can handle the intent, startActivity
        // throws first and the dialog stays open.
        dialog.dismiss();
    }

    /**
     * Orders passages newest first by comparing o2 to o1: with o1 at 10:00 and o2 at 11:00 the
     * result is positive, so o2 sorts ahead. A time that fails to parse makes that pair compare as
     * equal.
     */
    private static int compareReadTime(SimpleDateFormat format, TollPassage o1, TollPassage o2) {
        try {
            return format.parse(o2.readerReadTime).compareTo(format.parse(o1.readerReadTime));
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Exit button for IOException failures other than timeouts.
     */
    class IoExitListener implements AlertDialogBuilder.DialogButtonListener {
        final TrackingCallback callback;

        IoExitListener(TrackingCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(AlertDialogBuilder builder) {
            callback.fragment.activity.finishAffinity();
        }
    }

    /**
     * Retry button for IOException failures other than timeouts.
     */
    class IoRetryListener implements AlertDialogBuilder.DialogButtonListener {
        final TrackingCallback callback;
        final AlertDialogBuilder alert;

        IoRetryListener(TrackingCallback callback, AlertDialogBuilder alert) {
            this.callback = callback;
            this.alert = alert;
        }

        @Override
        public void onClick(AlertDialogBuilder builder) {
            // A new lookup is started before the stored alert is dismissed; the clicked builder
            // argument is not used.
            callback.fragment.trackVehicleNumber(callback.extra);
            alert.dismiss();
        }
    }

    /**
     * Retry button for failures that match none of the typed branches in onFailure.
     */
    class NetworkErrorRetryListener implements AlertDialogBuilder.DialogButtonListener {
        final TrackingCallback callback;
        final AlertDialogBuilder alert;

        NetworkErrorRetryListener(TrackingCallback callback, AlertDialogBuilder alert) {
            this.callback = callback;
            this.alert = alert;
        }

        @Override
        public void onClick(AlertDialogBuilder builder) {
            callback.fragment.trackVehicleNumber(callback.extra);
            alert.dismiss();
        }
    }

    /**
     * Exit button for the connection-timeout alert.
     */
    class TimeoutExitListener implements AlertDialogBuilder.DialogButtonListener {
        final TrackingCallback callback;

        TimeoutExitListener(TrackingCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(AlertDialogBuilder builder) {
            callback.fragment.activity.finishAffinity();
        }
    }

    /**
     * Retry button for the connection-timeout alert.
     */
    class TimeoutRetryListener implements AlertDialogBuilder.DialogButtonListener {
        final TrackingCallback callback;
        final AlertDialogBuilder alert;

        TimeoutRetryListener(TrackingCallback callback, AlertDialogBuilder alert) {
            this.callback = callback;
            this.alert = alert;
        }

        @Override
        public void onClick(AlertDialogBuilder builder) {
            callback.fragment.trackVehicleNumber(callback.extra);
            alert.dismiss();
        }
    }

    /**
     * Exit button for NoConnectionError failures. It finishes every activity in the current task.
     */
    class VolleyExitListener implements AlertDialogBuilder.DialogButtonListener {
        final TrackingCallback callback;

        VolleyExitListener(TrackingCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(AlertDialogBuilder builder) {
            callback.fragment.activity.finishAffinity();
        }
    }

    /**
     * Retry button for NoConnectionError failures. It repeats tracking with the same extra, then closes the alert.
     */
    class VolleyRetryListener implements AlertDialogBuilder.DialogButtonListener {
        final TrackingCallback callback;
        final AlertDialogBuilder alert;

        VolleyRetryListener(TrackingCallback callback, AlertDialogBuilder alert) {
            this.callback = callback;
            this.alert = alert;
        }

        @Override
        public void onClick(AlertDialogBuilder builder) {
            callback.fragment.trackVehicleNumber(callback.extra);
            alert.dismiss();
        }
    }
}
