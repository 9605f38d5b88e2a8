/*
 * Polls a server every 15 seconds for a truck's current position and keeps a single truck marker
 * on the map at that point. onCreate starts a Timer whose RefreshTask posts fetchLocation onto the
 * main-thread handler. fetchLocation sends the login, session and Intent identifiers, and
 * onResponse decrypts the reply and passes the last coordinate in CurrentLocation to showLocation.
 * showLocation draws only after onMapReady has stored the map, so earlier results sit in the
 * latitude and longitude fields but are not shown. An empty location list, an unauthorised user or
 * Cancel in an error dialog ends the screen, and onDestroy stops the timer and pending posts.
 */
package in.EvriVio.FreightIndia.Activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.NoConnectionError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import app.session.PrefsManager;

import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.GPSTracker;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.AppUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import com.google.android.gms.maps.Projection;

import dialog.AlertDialogBuilder;

public class ShowTruckOnMap extends AppCompatActivity implements OnMapReadyCallback {

    static {
        // Runs once when the class is first initialised. If the library cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError and the activity cannot be created.
        System.loadLibrary("native-lib");
    }

    /**
     * Seeded from the device GPS reading in onCreate when one is available. Every non-empty poll
     * reply then overwrites them before they are passed to showLocation.
     */
    double latitude;
    double longitude;

    Toolbar toolbar;
    GPSTracker gpsTracker;

    /**
     * Null until onMapReady runs. showLocation returns early while it is null, and
     * setMapTypeNormal relies on that check having passed.
     */
    private GoogleMap map;

    /**
     * Bound to the main thread's looper, because the framework constructs the activity there.
     * RefreshTask posts through it, so fetchLocation and the map calls it leads to run on the UI
     * thread instead of the Timer thread.
     */
    private final Handler handler = new Handler();

    /**
     * Created in onCreate. It is cancelled in onDestroy, or when a poll returns an empty location
     * list.
     */
    private Timer timer = null;

    /**
     * Poll period in milliseconds: 15 * 1000 = 15000, so one request every 15 seconds after the
     * first one at 10 ms.
     */
    long refreshInterval = 15 * 1000L;

    /**
     * Timer tick that runs on the Timer's own background thread. It does no work there and only
     * hands fetchLocation to the main-thread handler.
     */
    private class RefreshTask extends TimerTask {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fetchLocation();
                }
            });
        }
    }

    /**
     * Moves marker from its current position to target over 500 ms by linear interpolation, one
     * frame every 16 ms, on a new Handler for the calling thread. The start point is the marker
     * position projected to screen pixels and back, so it is snapped to the pixel grid of the
     * current camera. Example: 250 ms after start t is 0.5, so a move from latitude 10.0 to 12.0
     * places the marker at 11.0. Once t reaches 1 the frames stop, and the marker is shown, or
     * hidden if hideMarker is true.
     */
    private void animateMarker(final GoogleMap map, final Marker marker, final LatLng target, final boolean hideMarker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = map.getProjection();
        final LatLng startLatLng = proj.fromScreenLocation(proj.toScreenLocation(marker.getPosition()));
        final long duration = 500;
        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double lng = t * target.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * target.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));

                // Each frame before 500 ms have passed reposts this same Runnable. The first frame
                // at or after 500 ms ends the loop.
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    marker.setVisible(!hideMarker);
                }
            }
        });
    }

    /**
     * Builds one location request from the stored login id, the stored last-login time (used as
     * the session token) and four Intent extras, then sends it asynchronously. The result arrives
     * later in onResponse or onFailure. Each timer tick calls this, and so does the confirm button
     * of every error dialog, so a retry runs alongside the regular polling rather than replacing
     * it.
     */
    private void fetchLocation() {
        // request data
        String loginId = AppUtil.prefs.getLoginId();
        String sessionToken = AppUtil.prefs.getLastLoginTime();
        // Extras that are absent come back as null and are passed to the request builder as they
        // are.
        String mobileNo = getIntent().getStringExtra("MobileNo");
        String vehicleNo = getIntent().getStringExtra("VehicleNo");
        String loadPostId = getIntent().getStringExtra("LoadPostId");
        String truckId = getIntent().getStringExtra("TruckId");

        // build request
        JsonObject request = new ApiRequestBuilder()
                .buildTruckLoadLinkRequest(loginId, sessionToken, mobileNo, vehicleNo, loadPostId, truckId);

        // caller
        ApiClient.getClient().create(ApiService.class)
                .postRequest(ConfigForAPIURL.driverCurrentLocationByMobileAndVehicleNo, request)
                .enqueue(new retrofit2.Callback<JsonObject>() {
                    @Override
                    public void onFailure(retrofit2.Call<JsonObject> call, Throwable th) {
                        // Failures that arrive after the activity has started finishing are
                        // dropped without any dialog.
                        if (!ShowTruckOnMap.this.isFinishing()) {
                            // SocketTimeoutException is itself an IOException, so this test must
                            // come before the IOException branch below. Otherwise timeouts would
                            // get the internet-error dialog instead of the timeout one.
                            if (th instanceof SocketTimeoutException) {
                                final AlertDialogBuilder builder = new AlertDialogBuilder(ShowTruckOnMap.this, 1);
                                builder.setTitleText("Connection Timeout");
                                builder.setContentText(ShowTruckOnMap.this.getString(R.string.error_msg));
                                builder.setConfirmText(ShowTruckOnMap.this.getString(R.string.ok));
                                builder.setCancelText(ShowTruckOnMap.this.getString(R.string.cancel));
                                builder.showCancelButton(true);
                                builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder builder) {

                                        // finishAffinity closes this activity and every activity
                                        // below it in the same task that shares its affinity, so
                                        // Cancel leaves this part of the app entirely.
                                        finishAffinity();
                                    }
                                });
                                builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {

                                        // Starts a new request at once, then closes this dialog.
                                        // The timer keeps running, so the regular 15-second polls
                                        // continue as well.
                                        fetchLocation();
                                        builder.dismissWithAnimation();
                                    }
                                });
                                builder.show();

                            } else if (th instanceof NoConnectionError) {
                                final AlertDialogBuilder builder = new AlertDialogBuilder(ShowTruckOnMap.this, 1);
                                builder.setTitleText("Check your internet connection");
                                builder.setContentText(ShowTruckOnMap.this.getString(R.string.internet_error_msg));
                                builder.setConfirmText(ShowTruckOnMap.this.getString(R.string.ok));
                                builder.setCancelText(ShowTruckOnMap.this.getString(R.string.cancel));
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

                                        fetchLocation();
                                        builder.dismissWithAnimation();
                                    }
                                });
                                builder.show();

                            } else if (th instanceof java.io.IOException) {
                                final AlertDialogBuilder builder = new AlertDialogBuilder(ShowTruckOnMap.this, 1);
                                builder.setTitleText("Check your internet connection");
                                builder.setContentText(ShowTruckOnMap.this.getString(R.string.internet_error_msg));
                                builder.setConfirmText(ShowTruckOnMap.this.getString(R.string.ok));
                                builder.setCancelText(ShowTruckOnMap.this.getString(R.string.cancel));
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

                                        fetchLocation();
                                        builder.dismissWithAnimation();
                                    }
                                });
                                builder.show();

                            } else if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                // Fallback for any other Throwable. A null localized message
                                // appears as "null" in both the log and the dialog title.
                                System.out.println("Network Error :: " + th.getLocalizedMessage());
                                final AlertDialogBuilder builder = new AlertDialogBuilder(ShowTruckOnMap.this, 1);
                                builder.setTitleText("Network Error : " + th.getLocalizedMessage());
                                builder.setContentText(ShowTruckOnMap.this.getString(R.string.error_msg));
                                builder.setConfirmText(ShowTruckOnMap.this.getString(R.string.ok));
                                builder.setCancelText(ShowTruckOnMap.this.getString(R.string.cancel));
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

                                        fetchLocation();
                                        builder.dismissWithAnimation();
                                    }
                                });
                                builder.show();
                            }
                        }
                    }

                    @Override
                    public void onResponse(retrofit2.Call<JsonObject> call, Response<JsonObject> response) {

                        // Null for a non-2xx reply; it is read only inside the 200 branch.
                        JsonObject responseBody = response.body();

                        // Only a value of exactly 200 is decrypted. Any other value shows the
                        // error dialog, with response.message() and the value in its title.
                        if (response.code() == 200) {
                            try {
                                // A missing IsValid, IsAuthorisedUser or CurrentLocation key
                                // throws JSONException, which is caught below. Such a reply
                                // changes nothing on screen, and the next tick tries again.
                                JSONObject responsePack = new ApiRequestBuilder().decryptResponse(responseBody);

                                // IsValid false only shows the server's Message as a long toast;
                                // the activity stays open and polling continues.
                                if (responsePack.getBoolean("IsValid")) {

                                    if (responsePack.getBoolean("IsAuthorisedUser")) {

                                        // CurrentLocation holds a JSON array encoded as a string,
                                        // so it is parsed a second time here.
                                        JSONArray jsonArray = new JSONArray(responsePack.getString("CurrentLocation"));

                                        if(jsonArray.length() != 0) {

                                            // Every entry overwrites the same two fields, so only
                                            // the last one is drawn. For
                                            // [{Lat:1,Long:2},{Lat:3,Long:4}] the marker goes to
                                            // 3,4.
                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                                latitude = jsonObject.getDouble("Lat");
                                                longitude = jsonObject.getDouble("Long");
                                            }

                                            showLocation(latitude, longitude);

                                        }

                                        else {

                                            // An empty list ends the screen: finish, stop further
                                            // polls, then tell the user. finish only schedules the
                                            // close, so the cancel and the toast still run.
                                            finish();

                                            timer.cancel();

                                            Toast.makeText(ShowTruckOnMap.this, "Truck location not found.", Toast.LENGTH_SHORT).show();
                                        }

                                    } else {

                                        // logout user
                                        AppUtil.logoutUser(ShowTruckOnMap.this);

                                        Toast.makeText(ShowTruckOnMap.this, responsePack.getString("Message"), Toast.LENGTH_SHORT).show();

                                        finishAffinity();
                                    }

                                } else {
                                    Toast.makeText(ShowTruckOnMap.this, responsePack.getString("Message"), Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                // Parse errors are only printed; no dialog or toast is shown, and
                                // the timer keeps polling.
                                e.printStackTrace();
                            }

                        } else if (!ShowTruckOnMap.this.isFinishing()) {
                            final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(ShowTruckOnMap.this, 1);
                            alertDialogBuilder.setTitleText(response.message() + " - " + response.code());
                            alertDialogBuilder.setContentText(ShowTruckOnMap.this.getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(ShowTruckOnMap.this.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(ShowTruckOnMap.this.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);
                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder builder) {

                                    finishAffinity();
                                }
                            });
                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder builder) {

                                    fetchLocation();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });
                            alertDialogBuilder.show();
                        }
                    }
                });
    }

    /**
     * Runs on every successful poll. Once the map is ready, a fresh marker is added at dt and the
     * camera is moved there.
     * The animation starts from the marker's own position, which is already dt.
     */
    private void showLocation(double lat, double lng) {

        // Poll results that arrive before onMapReady are dropped here. The first tick after the
        // map is ready draws.
        if (map == null)
            return;
        // Removes the previous poll's marker, so at most one truck marker is on the map at a time.
        map.clear();

        final LatLng dt = new LatLng(lat, lng);
        final Marker marker = map.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_truck_running))
                .title(getString(R.string.current_location))
                .position(dt).draggable(true)
                .flat(true));

        // Point the camera at the location
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(dt, 16));
        animateMarker(map, marker, dt, false);

        setMapTypeNormal();

    }

    @Override
    public void onMapReady(GoogleMap mapHandle) {

        // Stored before the permission check, so showLocation can draw even when location
        // permission is denied. Only the setMyLocationEnabled(true) call is gated.
        this.map = mapHandle;

        // Check Permissions Now

        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The early return is taken only when both fine and coarse permissions are denied.
            // Either one alone is enough to enable the device's own location layer.
            return;
        }

        // Enable location configuration
        mapHandle.setMyLocationEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this);
        setContentView(R.layout.driver_map_activity);

        toolbar = findViewById(R.id.header);
        // GONE hides the header toolbar and frees the space it would take in the layout.
        toolbar.setVisibility(View.GONE);

        Date date = new Date();
        // store the current time in prefs as the last date
        PrefsManager prefsManager = new PrefsManager(this);
        // Saves the current time, in epoch milliseconds, through PrefsManager's last-date setting.
        prefsManager.setLastDate(date.getTime());

        SupportMapFragment smf = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
        // The map arrives later through onMapReady; until then the map field is null.
        smf.getMapAsync(this);

        gpsTracker = new GPSTracker(ShowTruckOnMap.this);

        // Used only as the starting value of latitude and longitude. The first non-empty poll
        // replaces it.
        if (gpsTracker.getLocationAvailable()) {
            latitude = gpsTracker.getLatitude();
            longitude = gpsTracker.getLongitude();
        }

        timer = new Timer();
        // First tick after 10 ms, then every refreshInterval. That first poll may come back before
        // the map is ready, in which case showLocation drops it.
        timer.schedule(new RefreshTask(), 10, refreshInterval);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null)
            timer.cancel();
        // Drops any fetchLocation the last tick has posted but not yet run, so no request starts
        // from a pending post after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    private void setMapTypeNormal() {

        // Type 1 is GoogleMap.MAP_TYPE_NORMAL. The map must already be set, which showLocation has
        // checked before calling this.
        map.setMapType(1);
    }
}
