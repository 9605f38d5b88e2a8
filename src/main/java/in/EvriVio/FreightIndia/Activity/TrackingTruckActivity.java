/*
 * Shows the location of one shared truck, fetched from the server by the ShareLocationId Intent
 * extra. onCreate makes sure AppUtil.prefs exists and requests the map. onMapReady stores the map
 * and, only when a location permission is granted, enables the device location and calls
 * loadLocation, so nothing is fetched when both permissions are denied. loadLocation shows a
 * blocking progress dialog and posts the request. A valid, authorised reply with IsSaved true adds
 * a marker, and IsSaved false shows a link-expired popup. Failures and non-200 replies show
 * dialogs whose confirm button calls loadLocation again and whose cancel button calls
 * finishAffinity.
 */
package in.EvriVio.FreightIndia.Activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NoConnectionError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import app.session.PrefsManager;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.GPSTracker;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import dialog.AlertDialogBuilder;

public class TrackingTruckActivity extends AppCompatActivity
        implements OnMapReadyCallback {

    /**
     * Created once on the first loadLocation call and reused by every retry. Both callbacks
     * dismiss it before doing anything else.
     */
    ProgressDialog progressDialog;

    static {
        // Loaded when the class is first initialised; a missing library makes System.loadLibrary
        // throw UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    /**
     * Set from the device GPS reading in onCreate, and again in onMapReady. The marker position
     * comes from the server reply instead.
     */
    double latitude;
    double longitude;

    /**
     * Kept in a field so onLinkExpiredOk, which runs inside the callback object, can dismiss it.
     */
    Dialog linkExpiredDialog;
    Handler handler;
    GPSTracker gpsTracker;
    /**
     * Set in onMapReady. showLocation uses it without a null check; that holds because
     * loadLocation only starts from onMapReady or from a retry after it.
     */
    private GoogleMap map;

    /**
     * Adds a marker at the given point and zooms the camera to level 10. The map is not cleared,
     * so a retry that succeeds again adds a second marker beside the first.
     */
    private void showLocation(double lat, double lng) {
        final LatLng dt = new LatLng(lat, lng);

        MarkerOptions options = new MarkerOptions().position(dt);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_loading));
        options.title("Live Location");

        map.addMarker(options);
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(dt, 10));
        // Map type 1 is GoogleMap.MAP_TYPE_NORMAL.
        map.setMapType(1);
        setMapTypeNormal();
    }

    /**
     * Unlike ShowTruckOnMap, this does not repeat on a timer. It runs once from onMapReady and
     * again only when a retry button is pressed.
     */
    private void loadLocation() {
        // show the loader
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }

        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // The progress dialog is not shown once the activity is finishing. Both callbacks check
        // the same condition before dismissing it.
        if(!isFinishing())
            progressDialog.show();

        // AppUtil.prefs is non-null here because onCreate creates it when missing.
        final String loginId = AppUtil.prefs.getLoginId();
        final String sessionToken = AppUtil.prefs.getLastLoginTime();
        // String.valueOf on a missing extra gives the text "null", not a null reference, so a
        // request is still built and sent.
        final String shareLocationId = String.valueOf(getIntent().getCharSequenceExtra("ShareLocationId"));
        // build request
        JsonObject gatherInfo = new ApiRequestBuilder()
                .buildShareLocationRequest(loginId, sessionToken, shareLocationId);
        ApiClient.getClient().create(ApiService.class)
                .postRequest(ConfigForAPIURL.shareTruckLocationById, gatherInfo)
                .enqueue(new retrofit2.Callback<JsonObject>() {

                    // The progress dialog is dismissed first, so it does not stay over the error
                    // dialog that follows.
                    @Override
                    public void onFailure(retrofit2.Call<JsonObject> call, Throwable th) {
                        // hiding progress bar

                        if(!isFinishing() && progressDialog.isShowing())
                            progressDialog.dismiss();

                        // SocketTimeoutException is an IOException, so it is tested before the
                        // IOException branch to keep its own timeout title.
                        if (th instanceof SocketTimeoutException) {
                            final AlertDialogBuilder builder = new AlertDialogBuilder(TrackingTruckActivity.this, 1);
                            builder.setTitleText("Connection Timeout");
                            builder.setContentText(TrackingTruckActivity.this.getString(R.string.error_msg));
                            builder.setConfirmText(TrackingTruckActivity.this.getString(R.string.ok));
                            builder.setCancelText(TrackingTruckActivity.this.getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder builder) {

                                    // Cancel closes this activity and those below it in the task
                                    // that share its affinity.
                                    finishAffinity();
                                }
                            });
                            builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {

                                    // loadLocation shows the same progress dialog again and sends
                                    // a new request before this dialog closes.
                                    loadLocation();
                                    builder.dismissWithAnimation();
                                }
                            });
                            builder.show();

                        } else if (th instanceof NoConnectionError) {
                            final AlertDialogBuilder builder = new AlertDialogBuilder(TrackingTruckActivity.this, 1);
                            builder.setTitleText("Check your internet connection");
                            builder.setContentText(TrackingTruckActivity.this.getString(R.string.error_msg));
                            builder.setConfirmText(TrackingTruckActivity.this.getString(R.string.ok));
                            builder.setCancelText(TrackingTruckActivity.this.getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder builder) {

                                    finishAffinity();
                                }
                            });
                            builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {

                                    loadLocation();
                                    builder.dismissWithAnimation();
                                }
                            });
                            builder.show();

                        } else if (th instanceof java.io.IOException) {
                            final AlertDialogBuilder builder = new AlertDialogBuilder(TrackingTruckActivity.this, 1);
                            builder.setTitleText("Check your internet connection");
                            builder.setContentText(TrackingTruckActivity.this.getString(R.string.error_msg));
                            builder.setConfirmText(TrackingTruckActivity.this.getString(R.string.ok));
                            builder.setCancelText(TrackingTruckActivity.this.getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder builder) {

                                    finishAffinity();
                                }
                            });
                            builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {

                                    loadLocation();
                                    builder.dismissWithAnimation();
                                }
                            });
                            builder.show();

                        } else if (call.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");
                        } else {
                            // Fallback for any other Throwable; a null localized message prints as
                            // "null" in the log and the title.
                            System.out.println("Network Error :: " + th.getLocalizedMessage());
                            final AlertDialogBuilder builder = new AlertDialogBuilder(TrackingTruckActivity.this, 1);
                            builder.setTitleText("Network Error : " + th.getLocalizedMessage());
                            builder.setContentText(TrackingTruckActivity.this.getString(R.string.error_msg));
                            builder.setConfirmText(TrackingTruckActivity.this.getString(R.string.ok));
                            builder.setCancelText(TrackingTruckActivity.this.getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder builder) {

                                    finishAffinity();
                                }
                            });
                            builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {

                                    loadLocation();
                                    builder.dismissWithAnimation();
                                }
                            });
                            builder.show();
                        }
                    }

                    @Override
                    public void onResponse(retrofit2.Call<JsonObject> call, Response<JsonObject> response) {
                        // hiding progress bar

                        if(!isFinishing() && progressDialog.isShowing())
                            progressDialog.dismiss();

                        // Null for a non-2xx reply and read only in the 200 branch.
                        JsonObject responseBody = response.body();

                        // Any code other than exactly 200, including other 2xx codes, goes to the
                        // retry dialog in the else branch.
                        if (response.code() == 200) {
                            try {
                                // A missing IsValid, IsAuthorisedUser or IsSaved key throws
                                // JSONException and ends in the catch below, leaving an empty map
                                // with no dialog.
                                JSONObject responsePack = new ApiRequestBuilder().decryptResponse(responseBody);

                                if (responsePack.getBoolean("IsValid")) {

                                    if (responsePack.getBoolean("IsAuthorisedUser")) {

                                        // With IsSaved true, the coordinates come as strings under
                                        // the keys Latitute and Longitute and are parsed with
                                        // Double.parseDouble. A missing key throws JSONException;
                                        // text that is not a number throws NumberFormatException,
                                        // which that catch does not handle.
                                        if (responsePack.getBoolean("IsSaved")) {

                                            // show the shared location on the map
                                            showLocation(Double.parseDouble(responsePack.getString("Latitute")), Double.parseDouble(responsePack.getString("Longitute")));

                                        }

                                        else {

                                            // IsSaved false opens the link-expire popup: no title,
                                            // and a transparent window background so only the
                                            // layout's own shape shows.
                                            linkExpiredDialog = new Dialog(TrackingTruckActivity.this);
                                            linkExpiredDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            linkExpiredDialog.setContentView(R.layout.link_expire_popup);
                                            Objects.requireNonNull(linkExpiredDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                            Button btnSubmit = linkExpiredDialog.findViewById(R.id.btnSubmit);

                                            // Its only button dismisses the popup and calls
                                            // finishAffinity.
                                            btnSubmit.setOnClickListener((view) -> onLinkExpiredOk(view));

                                            // Outside touches do not close it, but the popup is
                                            // still cancelable. Back therefore closes it and
                                            // leaves the activity open with no marker.
                                            linkExpiredDialog.setCanceledOnTouchOutside(false);

                                            linkExpiredDialog.show();

                                        }

                                    } else {
                                        // logout user
                                        AppUtil.logoutUser(TrackingTruckActivity.this);

                                        Toast.makeText(TrackingTruckActivity.this, responsePack.getString("Message"), Toast.LENGTH_SHORT).show();

                                        finishAffinity();
                                    }

                                } else {
                                    // IsValid false only shows the server Message; no retry is
                                    // offered, and the activity stays open.
                                    Toast.makeText(TrackingTruckActivity.this, responsePack.getString("Message"), Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                // Parse errors are only printed. The progress dialog is already
                                // dismissed, so the user sees an empty map.
                                e.printStackTrace();
                            }

                        } else {
                            // The header shows response.message() and the value. With
                            // setCancelable(false) neither back nor an outside touch closes it, so
                            // the user must retry or close the task.
                            final Dialog dialog = new Dialog(TrackingTruckActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_demo);
                            TextView textView = dialog.findViewById(R.id.dialog_info);
                            final TextView header = dialog.findViewById(R.id.header);
                            //for getting Headers Text set on Runtime.
                            header.setText(response.message() + " - " + response.code());

                            textView.setText(getString(R.string.error_msg));
                            Button dialogButton = dialog.findViewById(R.id.dialog_ok);
                            // OK retries through onRetry; Cancel closes the task's activities
                            // through onCancelClicked.
                            dialogButton.setOnClickListener((view) -> onRetry(dialog, view));

                            Button dialogButton2 = dialog.findViewById(R.id.dialog_cancel);
                            dialogButton2.setOnClickListener((view) -> onCancelClicked(view));
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    }

                    // Dismisses the popup through the activity field, then closes this activity
                    // and those below it in the task.
                    private void onLinkExpiredOk(View view) {

                        TrackingTruckActivity.this.linkExpiredDialog.dismiss();

                        finishAffinity();
                    }

                    // Starts the new request first, so its progress dialog is already showing when
                    // this error dialog closes.
                    private void onRetry(Dialog dialog, View view) {

                        loadLocation();
                        dialog.dismiss();
                    }

                    // Same exit as the link-expired popup: finishAffinity, with no further
                    // request.
                    private void onCancelClicked(View view) {

                        finishAffinity();
                    }
                });
    }

    /**
     * Stores the map before the permission check, then returns early only when both fine and
     * coarse location permissions are denied. In that case loadLocation is never called and the
     * screen shows an empty map. With either permission granted, the device location layer is
     * enabled, GPSTracker is created again to refresh latitude and longitude, and the one-time
     * fetch starts.
     */
    @Override
    public void onMapReady(GoogleMap mapHandle) {

        this.map = mapHandle;

        // Check Permissions Now

        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mapHandle.setMyLocationEnabled(true);

        gpsTracker = new GPSTracker(TrackingTruckActivity.this);

        if (gpsTracker.getLocationAvailable()) {
            latitude = gpsTracker.getLatitude();
            longitude = gpsTracker.getLongitude();
        }

        // Fetch location from the server
        loadLocation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this);
        setContentView(R.layout.tracking_truck_activity);
        setTitle("Live Location");
        // loadLocation reads AppUtil.prefs, so a PrefsManager is created here when none has been
        // set yet.
        if(AppUtil.prefs == null)
        {
            AppUtil.prefs = new PrefsManager(this);
        }
        handler = new Handler();
        SupportMapFragment smf = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
        // onMapReady runs later with the map and starts the fetch; onCreate itself requests
        // nothing from the server.
        smf.getMapAsync(this);

        // This first GPS reading is replaced in onMapReady when a location permission is granted.
        gpsTracker = new GPSTracker(TrackingTruckActivity.this);

        if (gpsTracker.getLocationAvailable()) {
            latitude = gpsTracker.getLatitude();
            longitude = gpsTracker.getLongitude();
        }
    }

    private void setMapTypeNormal() {

        // Same as the setMapType(1) call in showLocation: type 1 is GoogleMap.MAP_TYPE_NORMAL, and
        // map must already be set.
        map.setMapType(1);
    }
}
