/*
 * Shows a truck driver's trip on a map: the driver's mobile, vehicle number and OTP from the
 * launch intent are checked with the server, the returned loading and unloading points are drawn
 * with a radius circle each, and the truck's position is posted. onCreate starts the background
 * location service, reads a GPS fix into latitude and longitude, and fires verifyOtp and
 * checkDriverAllowed side by side, while the map arrives separately through onMapReady. Plotting
 * ends in sendLocationUpdate, whose reply LocationSendCallback handles. When the server reports
 * the driver as not allowed, checkDriverAllowed leads to a SIM choice that opens a prefilled text
 * message. Position broadcasts received between onResume and onPause redraw the truck marker.
 */
package in.EvriVio.FreightIndia.Activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.NoConnectionError;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;

import app.session.PrefsManager;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.GPSTracker;
import in.EvriVio.FreightIndia.MyService;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.utils.BackgroundLocationUpdateService;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import dialog.AlertDialogBuilder;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

/**
 * Implements OnMapReadyCallback so that getMapAsync in onCreate hands the map to onMapReady; until
 * then map is null, and every drawing method (the plot methods, showTruckLocation,
 * refreshLocation) needs it set.
 */
public class DriverMapActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Truck position in degrees, 0.0 until a GPS fix or a broadcast arrives; the plot methods
     * measure distances from it and refreshLocation sends it, so with no fix at all the point (0,
     * 0) is both measured and sent.
     */
    double latitude, longitude;
    /**
     * Points parsed from the verifyOtp reply, each a map with string keys Id, Latitude, Longitude,
     * isExist and title. A list is replaced only when the reply's array is non-empty, so an empty
     * array keeps the previous contents.
     */
    ArrayList<HashMap<String, String>> loadingPoints = new ArrayList<>();
    /**
     * Same layout as loadingPoints, with title set to Unloading Point.
     */
    ArrayList<HashMap<String, String>> unloadingPoints = new ArrayList<>();
    /**
     * Scratch reference used while parsing; a new HashMap is made for every point, so list entries
     * never share a map.
     */
    HashMap<String, String> currentPoint;
    /**
     * Metres, used both as the drawn circle radius and as the arrival threshold. Example: a truck
     * 4,200 m from a point whose isExist is false gets a toast; at 5,000.0 m it still does, since
     * the check is <=, and at 5,001 m it does not.
     */
    int radius = 5000;
    GPSTracker gpsTracker;
    /**
     * Filled from the TruckLoadPostAndLoginId array; with several entries the last one's values
     * are kept.
     */
    String truckMapId, loadPostId, loginId;
    Geocoder geocoder;
    /**
     * Set once in onMapReady and null before that, which is why the verifyOtp reply checks it and
     * the receiver ignores early broadcasts.
     */
    private GoogleMap map;
    /**
     * Rebuilt on each showTruckLocation call.
     */
    MarkerOptions truckMarkerOptions;
    /**
     * Receives BackgroundLocationUpdateService.receiverAction broadcasts that carry latitude and
     * longitude as string extras, and moves the truck marker there.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast before the map exists is dropped whole: the return comes before the
            // fields are updated, so the position is not kept either.
            if (map == null) {
                return;
            }
            // clear removes every marker and circle, including the loading and unloading circles,
            // so after a broadcast only the new truck marker is on the map.
            map.clear();
            // requireNonNull throws NullPointerException when an extra is missing and parseDouble
            // throws NumberFormatException on non-numeric text; neither is caught here, so a
            // malformed broadcast ends in an uncaught exception on the main thread.
            latitude = Double.parseDouble(Objects.requireNonNull(intent.getStringExtra("latitude")));
            longitude = Double.parseDouble(Objects.requireNonNull(intent.getStringExtra("longitude")));
            LatLng latLng = new LatLng(latitude, longitude);

            MarkerOptions newMarker = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_truck_running))
                    .position(latLng)
                    .title(getString(R.string.current_location))
                    .draggable(true)
                    .flat(true);

            Marker marker = map.addMarker(newMarker);
            // moveCamera jumps without animation, centring on the new position at zoom 16.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
            // Runs the 500 ms slide of animateMarker toward latLng with hideMarker false, so the
            // marker stays visible at the end.
            animateMarker(map, marker, latLng, false);
        }
    };

    /**
     * Last step of the plot chain: adds the truck marker at the given position and centres on it
     * at zoom 16, which replaces the zoom-10 views left by the plot methods, then posts the
     * position.
     */
    private void showTruckLocation(double latitude, double longitude) {
        LatLng loadlatLng = new LatLng(latitude, longitude);
        truckMarkerOptions = new MarkerOptions()
                .position(loadlatLng);
        truckMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_truck_running));
        truckMarkerOptions.title(getString(R.string.current_location));
        map.addMarker(truckMarkerOptions);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(loadlatLng, 16));
        // refreshLocation sends the latitude and longitude fields, not this method's parameters;
        // the only caller passes those same fields.
        refreshLocation();
    }

    private void refreshLocation() {
        map.setMapType(1);
        // Coordinates travel as strings, e.g. 28.5 becomes 28.5 as text and an unset field 0.0;
        // the same strings are kept in LocationSendCallback for retries.
        sendLocationUpdate(Double.toString(latitude), Double.toString(longitude));
    }

    /**
     * Asks for READ_PHONE_STATE with request code 101 when it is not granted; below API 23 it does
     * nothing, since permissions there are granted at install. The prompt is asynchronous, so the
     * method returns before the user answers.
     */
    private void requestPhoneStatePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 23) {
                shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);
            }

            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 101);
            }
        }
    }

    /**
     * Posts the launch intent's MobileNo, VehicleNo and Otp to driverDetailsByMobileAndTruckNo
     * behind a progress dialog. A 200 reply that is both valid and verified stores the values,
     * rebuilds the point lists and ids, and plots when the map is ready; every other outcome shows
     * a toast or a dialog whose retry calls this method again with a fresh request.
     */
    private void verifyOtp() {
        // One ProgressDialog is reused across retries, made on the first call.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // Not cancelable, so back cannot close it while the request runs; only the callbacks below
        // close it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // Skipping show while the activity is finishing avoids attaching a window to a closing
        // activity.
        if (!isFinishing()) {
            progressDialog.show();
        }

        String mobile = getIntent().getStringExtra("MobileNo");
        String vehicle = getIntent().getStringExtra("VehicleNo");
        String otp = getIntent().getStringExtra("Otp");
        JsonObject requestBody = new ApiRequestBuilder().buildVehicleOtpRequest(mobile, vehicle, otp);
        Call<JsonObject> call = ApiClient.getClient().create(ApiService.class)
                .postRequest(ConfigForAPIURL.driverDetailsByMobileAndTruckNo, requestBody);

        // enqueue returns at once; Retrofit on Android runs these callbacks on the main thread, so
        // they can touch views and the map directly.
        call.enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Closed first in both callbacks, before any toast or dialog appears.
                if (!isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // Retrofit gives a null body for non-2xx replies, but the body is only read on the
                // 200 path.
                JsonObject responseBodyStr = response.body();
                int code = response.code();

                // Only exactly 200 counts as success; another 2xx such as 201 or 204 falls to the
                // error dialog.
                if (code == 200) {
                    JSONObject decryptedData = null;
                    // A JSONException from any missing key is only printed. Parsing is not
                    // all-or-nothing: if the unloading array fails after the loading list was
                    // replaced, the new loading list stays and nothing is plotted.
                    try {
                        decryptedData = new ApiRequestBuilder().decryptResponse(responseBodyStr);
                        // IsValid false shows the server Message as a long toast; IsValid true
                        // with IsVerified false shows it as a short one. Both clear the stored OTP
                        // and leave the lists untouched.
                        boolean valid = decryptedData.getBoolean("IsValid");
                        if (valid) {
                            boolean verified = decryptedData.getBoolean("IsVerified");
                            if (verified) {
                                AppUtil.prefs.setDriverNo(getIntent().getStringExtra("MobileNo"));
                                AppUtil.prefs.setVehicleNo(getIntent().getStringExtra("VehicleNo"));
                                AppUtil.prefs.setOtp(getIntent().getStringExtra("Otp"));

                                // The field holds the array's JSON text, which is parsed a second
                                // time here.
                                JSONArray loadingDetails = new JSONArray(decryptedData.getString("LoadingDetails"));
                                // Example: a first reply with two loading points followed by a
                                // retry whose array is empty leaves the two points in place; a
                                // retry with one point replaces them with that one.
                                if (loadingDetails.length() != 0) {
                                    loadingPoints = new ArrayList<>();
                                    for (int loadingCount = 0; loadingCount < loadingDetails.length(); loadingCount++) {
                                        JSONObject loadingData = loadingDetails.getJSONObject(loadingCount);

                                        currentPoint = new HashMap<>();
                                        currentPoint.put("Id", loadingData.getString("Id"));
                                        currentPoint.put("Latitude", loadingData.getString("Lat"));
                                        currentPoint.put("Longitude", loadingData.getString("Long"));
                                        // Kept as text; plotLoadingPoints reads it with
                                        // Boolean.parseBoolean, so only true in any letter case
                                        // counts as existing.
                                        currentPoint.put("isExist", loadingData.getString("IsExist"));
                                        // Shown as the marker title.
                                        currentPoint.put("title", "Loading Point");

                                        loadingPoints.add(currentPoint);
                                    }
                                }

                                JSONArray unLoadingDetails = new JSONArray(decryptedData.getString("UnLoadingDetails"));
                                if (unLoadingDetails.length() != 0) {
                                    unloadingPoints = new ArrayList<>();
                                    for (int unloadingCount = 0; unloadingCount < unLoadingDetails.length(); unloadingCount++) {
                                        JSONObject unloadingData = unLoadingDetails.getJSONObject(unloadingCount);

                                        currentPoint = new HashMap<>();
                                        currentPoint.put("Id", unloadingData.getString("Id"));
                                        currentPoint.put("Latitude", unloadingData.getString("Lat"));
                                        currentPoint.put("Longitude", unloadingData.getString("Long"));
                                        currentPoint.put("isExist", unloadingData.getString("IsExist"));
                                        currentPoint.put("title", "Unloading Point");

                                        unloadingPoints.add(currentPoint);
                                    }
                                }

                                // Each entry overwrites the three ids, so only the last entry's
                                // values remain.
                                JSONArray truckLoadPostAndLoginId = new JSONArray(decryptedData.getString("TruckLoadPostAndLoginId"));
                                if (truckLoadPostAndLoginId.length() != 0) {
                                    for (int loginCount = 0; loginCount < truckLoadPostAndLoginId.length(); loginCount++) {
                                        JSONObject loginData = truckLoadPostAndLoginId.getJSONObject(loginCount);
                                        loginId = loginData.getString("LoginId");
                                        loadPostId = loginData.getString("LoadPostId");
                                        truckMapId = loginData.getString("TruckAndTransporterMapId");
                                    }
                                }

                                // This one call draws loading points, then unloading points, then
                                // the truck, and sends one location update. Before the map is
                                // ready, onMapReady does the plotting instead.
                                if (map != null) {
                                    plotLoadingPoints();
                                }

                            } else {
                                AppUtil.prefs.setOtp("");
                                Toast toast = Toast.makeText(DriverMapActivity.this, decryptedData.getString("Message"), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        } else {
                            AppUtil.prefs.setOtp("");
                            Toast toast = Toast.makeText(DriverMapActivity.this, decryptedData.getString("Message"), Toast.LENGTH_LONG);
                            toast.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any status other than 200 opens a blocking dialog whose header pairs the
                    // status text with the code, e.g. Not Found - 404.
                    final Dialog dialog = new Dialog(DriverMapActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    dialog.setContentView(R.layout.dialog_demo);
                    TextView text = (TextView) dialog.findViewById(R.id.dialog_info);

                    TextView textview_header = (TextView) dialog.findViewById(R.id.header);
                    textview_header.setText(response.message() + " - " + response.code());

                    text.setText(getString(R.string.error_msg));

                    Button dialogButton = (Button) dialog.findViewById(R.id.dialog_ok);
                    // OK starts a whole new verification, progress dialog included, then closes
                    // this dialog.
                    dialogButton.setOnClickListener(view -> {
                        verifyOtp();
                        dialog.dismiss();
                    });

                    Button dialog_cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                    // Cancel calls finishAffinity through exitApp, closing this activity and the
                    // ones below it in the task that share its affinity.
                    dialog_cancel.setOnClickListener(this::exitApp);

                    // Neither back nor a tap outside closes it, so the only ways out are retry and
                    // exit.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();

                }
            }

            // Failures are sorted by type. SocketTimeoutException is a subclass of IOException, so
            // it must be tested first or timeouts would show the internet-connection text.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder dialog = new AlertDialogBuilder(DriverMapActivity.this, 1);
                    dialog.setTitleText("Connection Timeout");
                    dialog.setContentText(getString(R.string.error_msg));
                    dialog.setConfirmText(getString(R.string.ok));
                    dialog.setCancelText(getString(R.string.cancel));
                    dialog.showCancelButton(true);
                    dialog.setCancelClickListener(alertDialog -> {
                        finishAffinity();
                    });
                    dialog.setConfirmClickListener(alertDialog -> {
                        verifyOtp();
                        dialog.dismissDialog();
                    });

                    dialog.show();
                } else if (t instanceof NoConnectionError) {
                    AlertDialogBuilder dialog = new AlertDialogBuilder(DriverMapActivity.this, 1);
                    dialog.setTitleText("Check your internet connection");
                    dialog.setContentText(getString(R.string.internet_error_msg));
                    dialog.setConfirmText(getString(R.string.ok));
                    dialog.setCancelText(getString(R.string.cancel));
                    dialog.showCancelButton(true);
                    dialog.setCancelClickListener(alertDialog -> {
                        finishAffinity();
                    });
                    dialog.setConfirmClickListener(alertDialog -> {
                        verifyOtp();
                        dialog.dismissDialog();
                    });
                    dialog.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder dialog = new AlertDialogBuilder(DriverMapActivity.this, 1);
                    dialog.setTitleText("Check your internet connection");
                    dialog.setContentText(getString(R.string.internet_error_msg));
                    dialog.setConfirmText(getString(R.string.ok));
                    dialog.setCancelText(getString(R.string.cancel));
                    dialog.showCancelButton(true);
                    dialog.setCancelClickListener(alertDialog -> {
                        finishAffinity();
                    });
                    dialog.setConfirmClickListener(alertDialog -> {
                        verifyOtp();
                        dialog.dismissDialog();
                    });

                    dialog.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder dialog = new AlertDialogBuilder(DriverMapActivity.this, 1);
                    // The title shows the throwable's message, which reads null when it has none.
                    dialog.setTitleText("Network Error : " + t.getLocalizedMessage());
                    dialog.setContentText(getString(R.string.error_msg));
                    dialog.setConfirmText(getString(R.string.ok));
                    dialog.setCancelText(getString(R.string.cancel));
                    dialog.showCancelButton(true);
                    dialog.setCancelClickListener(alertDialog -> {
                        finishAffinity();
                    });
                    dialog.setConfirmClickListener(alertDialog -> {
                        verifyOtp();
                        dialog.dismissDialog();
                    });
                    dialog.show();
                }
            }

            // Target of the dialog's Cancel method reference; the finishAffinity called here is
            // the activity's, reached from inside the anonymous callback.
            private void exitApp(View v) {
                finishAffinity();
            }
        });
    }

    /**
     * Package-private and final so that LocationSendCallback and the retry listeners in this
     * package can resend. The coordinates come in as strings and go into a new
     * LocationSendCallback with the request, so a retry sends the same values again rather than
     * the current fields.
     */
    final void sendLocationUpdate(String latitude, String longitude) {
        String mobile = getIntent().getStringExtra("MobileNo");
        String vehicle = getIntent().getStringExtra("VehicleNo");

        JsonObject requestBody = new ApiRequestBuilder().buildLocationUpdateRequest(mobile, vehicle, latitude, longitude);

        Call<JsonObject> call = ApiClient.getClient().create(ApiService.class)
                .postRequest(ConfigForAPIURL.updateLatestStatus, requestBody);

        call.enqueue(new LocationSendCallback(this, latitude, longitude));
    }

    /**
     * Scratch fields overwritten for each subscription in loadSimCards; after the loop they hold
     * the last SIM read.
     */
    String simNumber, carrierName, logTag = "MainActivity";
    /**
     * Parallel lists: index i of both describes the same SIM. They stay null until loadSimCards
     * runs, which resets them to empty lists each time.
     */
    ArrayList<String> simCarriers = null,
            simNumbers = null;

    /**
     * Shows one radio button per SIM, labelled with slot, carrier and number. OK looks up the
     * checked button, matches its label against four carrier names and opens the messaging app to
     * a fixed number per carrier with Y as the body; Cancel only closes the dialog.
     */
    private void showSimSelectionDialog(int simCards, ArrayList<String> simCarriers, ArrayList<String> simNumbers) {
        final Dialog dialog = new Dialog(DriverMapActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.radio_button_dialog);

        Button dialogButton = (Button) dialog.findViewById(R.id.dialog_ok);
        Button dialog_cancel = (Button) dialog.findViewById(R.id.dialog_cancel);

        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radio_group);

        // simCards equals the list size in the only caller, so get(i) stays in range.
        for (int i = 0; i < simCards; i++) {
            RadioButton radioButton = new RadioButton(this);
            if (i == 0) {
                // Example label: carrier airtel with number N gives SIM 1 - airtel (N).
                radioButton.setText("SIM 1 - " + simCarriers.get(i) + " (" + simNumbers.get(i) + ")");
            } else if (i == 1) {
                radioButton.setText("SIM 2 - " + simCarriers.get(i) + " (" + simNumbers.get(i) + ")");
            }
            radioGroup.addView(radioButton);
        }

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int childCount = radioGroup.getChildCount();
                // With no button checked the id is -1, which matches no button, so no message is
                // started and the dialog still closes.
                int id = radioGroup.getCheckedRadioButtonId();
                for (int x = 0; x < childCount; x++) {
                    RadioButton btn = (RadioButton) radioGroup.getChildAt(x);
                    if (btn.getId() == id) {
                        // Matching is a case-sensitive substring test on the whole label: airtel
                        // must be lowercase and IDEA and JIO uppercase, so a carrier named Airtel
                        // or Jio matches nothing and no message is opened.
                        if (btn.getText().toString().contains("airtel")) {
                            Uri uri = Uri.parse("smsto:5114040");
                            // ACTION_SENDTO with an smsto: URI opens the messaging app with the
                            // recipient filled in and sms_body as draft text; the user still has
                            // to send it.
                            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                            intent.putExtra("sms_body", "Y");
                            startActivity(intent);
                        } else if (btn.getText().toString().contains("Vodafone IN")) {
                            Uri uri = Uri.parse("smsto:9167500066");
                            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                            intent.putExtra("sms_body", "Y");
                            startActivity(intent);
                        } else if (btn.getText().toString().contains("IDEA")) {
                            Uri uri = Uri.parse("smsto:55502");
                            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                            intent.putExtra("sms_body", "Y");
                            startActivity(intent);
                        } else if (btn.getText().toString().contains("JIO")) {
                            Uri uri = Uri.parse("smsto:5168533");
                            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                            intent.putExtra("sms_body", "Y");
                            startActivity(intent);
                        }
                    }
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    static {
        // Loads the native library when the class is first initialised; if it cannot be found,
        // UnsatisfiedLinkError is thrown and the activity cannot start.
        System.loadLibrary("native-lib");
    }

    /**
     * Scratch fields reused by both plot loops for the point being drawn; afterwards they hold the
     * last point plotted.
     */
    private Double pointLatitude = 0.0;
    private Double pointLongitude = 0.0;

    /**
     * Shared between verifyOtp and its callbacks; checkDriverAllowed shows no progress dialog.
     */
    ProgressDialog progressDialog;

    /**
     * Slides marker in a straight line from its current position to toPosition over 500 ms, one
     * step every 16 ms, on a Handler created on the calling thread's looper, here the main thread.
     */
    private void animateMarker(final GoogleMap myMap, final Marker marker,
                               final LatLng toPosition, final boolean hideMarker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = myMap.getProjection();
        // The start position goes through screen pixels and back, so it is rounded to the nearest
        // pixel of the current view.
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 500;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // t is the elapsed fraction: at 250 ms it is 0.5 and the marker sits midway. A
                // late frame can give t above 1.0, e.g. 1.02 at 510 ms, and that frame ends the
                // loop.
                float t = interpolator.getInterpolation((float) elapsed / duration);
                // Longitude and latitude are blended separately, giving a straight line in degrees
                // rather than a great-circle path.
                double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));

                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    // Runs once, after the last step.
                    marker.setVisible(!hideMarker);
                }
            }
        });
    }

    /**
     * Posts the launch intent's MobileNo to consentCheckByMobileNo, without a progress dialog. A
     * valid reply with IsAllowed false starts the phone-state permission request and SIM
     * selection, IsAllowed true does nothing, and IsValid false shows the server Message. Errors
     * and failures reuse the dialogs of verifyOtp but retry this check instead.
     */
    private void checkDriverAllowed() {
        String mobile = getIntent().getStringExtra("MobileNo");
        JsonObject requestBody = new ApiRequestBuilder().buildMobileRequest(mobile);
        Call<JsonObject> call = ApiClient.getClient().create(ApiService.class)
                .postRequest(ConfigForAPIURL.consentCheckByMobileNo, requestBody);

        call.enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject responseBodyStr = response.body();
                int code = response.code();

                if (code == 200) {
                    JSONObject decryptedData = null;
                    try {
                        decryptedData = new ApiRequestBuilder().decryptResponse(responseBodyStr);
                        boolean valid = decryptedData.getBoolean("IsValid");
                        if (valid) {
                            boolean verified = decryptedData.getBoolean("IsAllowed");
                            if (!verified) {
                                // loadSimCards runs right after the permission request, before the
                                // user answers; on a first run it finds the permission missing and
                                // returns, and the consent_allow menu item reaches the same two
                                // steps later.
                                requestPhoneStatePermission();
                                loadSimCards();
                            }
                        } else {
                            Toast toast = Toast.makeText(DriverMapActivity.this,
                                    decryptedData.getString("Message"), Toast.LENGTH_LONG);
                            toast.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    final Dialog dialog = new Dialog(DriverMapActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    dialog.setContentView(R.layout.dialog_demo);
                    TextView text = (TextView) dialog.findViewById(R.id.dialog_info);

                    TextView textview_header = (TextView) dialog.findViewById(R.id.header);
                    textview_header.setText(response.message() + " - " + response.code());

                    text.setText(getString(R.string.error_msg));

                    Button dialogButton = (Button) dialog.findViewById(R.id.dialog_ok);
                    dialogButton.setOnClickListener(view -> {
                        checkDriverAllowed();
                        dialog.dismiss();
                    });

                    Button dialog_cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                    dialog_cancel.setOnClickListener(this::exitApp);

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder dialog = new AlertDialogBuilder(DriverMapActivity.this, 1);
                    dialog.setTitleText("Connection Timeout");
                    dialog.setContentText(getString(R.string.error_msg));
                    dialog.setConfirmText(getString(R.string.ok));
                    dialog.setCancelText(getString(R.string.cancel));
                    dialog.showCancelButton(true);
                    dialog.setCancelClickListener(alertDialog -> {
                        finishAffinity();
                    });
                    dialog.setConfirmClickListener(alertDialog -> {
                        checkDriverAllowed();
                        dialog.dismissDialog();
                    });

                    dialog.show();
                } else if (t instanceof NoConnectionError) {
                    AlertDialogBuilder dialog = new AlertDialogBuilder(DriverMapActivity.this, 1);
                    dialog.setTitleText("Check your internet connection");
                    dialog.setContentText(getString(R.string.internet_error_msg));
                    dialog.setConfirmText(getString(R.string.ok));
                    dialog.setCancelText(getString(R.string.cancel));
                    dialog.showCancelButton(true);
                    dialog.setCancelClickListener(alertDialog -> {
                        finishAffinity();
                    });
                    dialog.setConfirmClickListener(alertDialog -> {
                        checkDriverAllowed();
                        dialog.dismissDialog();
                    });
                    dialog.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder dialog = new AlertDialogBuilder(DriverMapActivity.this, 1);
                    dialog.setTitleText("Check your internet connection");
                    dialog.setContentText(getString(R.string.internet_error_msg));
                    dialog.setConfirmText(getString(R.string.ok));
                    dialog.setCancelText(getString(R.string.cancel));
                    dialog.showCancelButton(true);
                    dialog.setCancelClickListener(alertDialog -> {
                        finishAffinity();
                    });
                    dialog.setConfirmClickListener(alertDialog -> {
                        checkDriverAllowed();
                        dialog.dismissDialog();
                    });

                    dialog.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder dialog = new AlertDialogBuilder(DriverMapActivity.this, 1);
                    dialog.setTitleText("Network Error : " + t.getLocalizedMessage());
                    dialog.setContentText(getString(R.string.error_msg));
                    dialog.setConfirmText(getString(R.string.ok));
                    dialog.setCancelText(getString(R.string.cancel));
                    dialog.showCancelButton(true);
                    dialog.setCancelClickListener(alertDialog -> {
                        finishAffinity();
                    });
                    dialog.setConfirmClickListener(alertDialog -> {
                        checkDriverAllowed();
                        dialog.dismissDialog();
                    });
                    dialog.show();
                }
            }

            private void exitApp(View v) {
                finishAffinity();
            }
        });
    }

    /**
     * Draws a green circle of radius metres and a marker for each loading point, moving the camera
     * to each at zoom 10, and shows a toast for every point the truck is within radius of whose
     * isExist is not true. It needs map set, and it continues to plotUnloadingPoints even when the
     * list is empty.
     */
    private void plotLoadingPoints() {
        for (int a = 0; a < loadingPoints.size(); a++) {
            // A missing Latitude throws NullPointerException and unreadable text throws
            // NumberFormatException; neither is caught here or by the JSONException handler in
            // verifyOtp.
            pointLatitude = Double.parseDouble(Objects.requireNonNull(this.loadingPoints.get(a).get("Latitude")));
            pointLongitude = Double.parseDouble(Objects.requireNonNull(this.loadingPoints.get(a).get("Longitude")));

            LatLng loadlatLng = new LatLng(pointLatitude, pointLongitude);
            CircleOptions circleOptions = new CircleOptions()
                    .center(loadlatLng)
                    .radius(radius)
                    .strokeWidth(2)
                    .strokeColor(Color.GREEN)
                    .fillColor(Color.parseColor("#6b59ff00"));

            MarkerOptions loadingPointMarker = new MarkerOptions()
                    .position(loadlatLng);

            loadingPointMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_loading));
            loadingPointMarker.title(this.loadingPoints.get(a).get("title"));

            map.addMarker(loadingPointMarker);

            // Each point recentres the camera, so the view ends on the last point until
            // showTruckLocation moves it again.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(loadlatLng, 10));
            map.addCircle(circleOptions);

            Location truckLocation = new Location("");
            truckLocation.setLatitude(latitude);
            truckLocation.setLongitude(longitude);

            Location loadingLocation = new Location("");
            loadingLocation.setLatitude(pointLatitude);
            loadingLocation.setLongitude(pointLongitude);

            // distanceTo gives metres on the WGS84 ellipsoid, compared with radius below.
            float distance = truckLocation.distanceTo(loadingLocation);
            // parseBoolean yields true only for true in any letter case; 1 or yes count as false.
            boolean isExist = Boolean.parseBoolean(this.loadingPoints.get(a).get("isExist"));

            // One toast per qualifying point: two nearby points that are both within 5,000 m give
            // two toasts.
            if (distance <= radius && !isExist) {
                Toast toast = Toast.makeText(DriverMapActivity.this,
                        getString(R.string.truck_reached_at_loading_point), Toast.LENGTH_SHORT);
                toast.show();
            }
        }

        plotUnloadingPoints();
    }

    /**
     * Same steps as plotLoadingPoints for the unloading list, with red circles and its own arrival
     * text, then hands off to showTruckLocation with the current fields.
     */
    private void plotUnloadingPoints() {
        for (int b = 0; b < unloadingPoints.size(); b++) {
            pointLatitude = Double.parseDouble(Objects.requireNonNull(this.unloadingPoints.get(b).get("Latitude")));
            pointLongitude = Double.parseDouble(Objects.requireNonNull(this.unloadingPoints.get(b).get("Longitude")));

            LatLng unloadlatLng = new LatLng(pointLatitude, pointLongitude);
            CircleOptions circleOptions = new CircleOptions()
                    .center(unloadlatLng)
                    .radius(radius)
                    .strokeWidth(2)
                    .strokeColor(Color.RED)
                    .fillColor(Color.parseColor("#90e2686a"));

            MarkerOptions unloadingPointMarker = new MarkerOptions()
                    .position(unloadlatLng);

            unloadingPointMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_unloading));

            unloadingPointMarker.title(this.unloadingPoints.get(b).get("title"));

            map.addMarker(unloadingPointMarker);

            map.moveCamera(CameraUpdateFactory.newLatLngZoom(unloadlatLng, 10));
            map.addCircle(circleOptions);

            Location truckLocation = new Location("");
            truckLocation.setLatitude(latitude);
            truckLocation.setLongitude(longitude);

            Location unloadingLocation = new Location("");
            unloadingLocation.setLatitude(pointLatitude);
            unloadingLocation.setLongitude(pointLongitude);

            float distanceInMeters = truckLocation.distanceTo(unloadingLocation);
            boolean isExist = Boolean.parseBoolean(this.unloadingPoints.get(b).get("isExist"));

            if (distanceInMeters <= radius && !isExist) {
                Toast toast = Toast.makeText(DriverMapActivity.this,
                        getString(R.string.truck_reached_at_unloading_point), Toast.LENGTH_SHORT);
                toast.show();
            }
        }

        showTruckLocation(latitude, longitude);
    }

    /**
     * Resets both lists, reads the active subscriptions, skips any whose carrier name is exactly
     * Emergency calls only, and shows the SIM dialog or a no-SIM toast. Without READ_PHONE_STATE
     * it returns after the reset and shows nothing. The menu path calls it only on API 22 and up,
     * where this subscription service exists.
     */
    private void loadSimCards() {
        simCarriers = new ArrayList<>();
        simNumbers = new ArrayList<>();

        SubscriptionManager mgr = (SubscriptionManager) getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        if (ContextCompat.checkSelfPermission(DriverMapActivity.this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The returned list can be null when no SIM is active, so both null and empty lead to the
        // no-SIM toast.
        List<SubscriptionInfo> subInfoList = mgr.getActiveSubscriptionInfoList();

        if (subInfoList != null && subInfoList.size() > 0) {
            for (SubscriptionInfo subscriptionInfo : subInfoList) {
                carrierName = subscriptionInfo.getCarrierName().toString();
                simNumber = subscriptionInfo.getNumber();

                subscriptionInfo.getCountryIso();
                subscriptionInfo.getDataRoaming();

                // matches needs the whole name to fit; with no special characters it acts like
                // equals, so Emergency calls only is skipped but a longer name containing it is
                // kept.
                if (!carrierName.matches("Emergency calls only")) {
                    simCarriers.add(carrierName);
                    simNumbers.add(simNumber);
                }
            }
        }

        // Both lists grow together, so their sizes match.
        if (simCarriers.size() > 0) {
            showSimSelectionDialog(simCarriers.size(), simCarriers, simNumbers);
        } else {
            Toast toast = Toast.makeText(DriverMapActivity.this,
                    getString(R.string.no_sim_card_available_in_this_available), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Stores the map, then draws only when fine or coarse location is granted; without either, the
     * map is kept but nothing is plotted or sent from here. A fresh GPS fix, when available,
     * replaces the one read in onCreate.
     */
    @Override
    public void onMapReady(GoogleMap mapHandle) {
        map = mapHandle;
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // setMyLocationEnabled throws SecurityException without a location permission, which
            // is why it sits inside the check.
            map.setMyLocationEnabled(true);
            gpsTracker = new GPSTracker(this);
            // With no fix the fields keep their earlier values, possibly 0.0.
            if (gpsTracker.getLocationAvailable()) {
                latitude = gpsTracker.getLatitude();
                longitude = gpsTracker.getLongitude();
            }
            // Plots whatever lists are loaded at this moment; if verifyOtp has not replied yet,
            // both are empty and only the truck is drawn and posted.
            plotLoadingPoints();
        }
    }

    /**
     * Order matters: prefs must exist before the values below are stored, and latitude and
     * longitude are read before verifyOtp so that its plot has a position.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this);
        setContentView(R.layout.new_driver_map_activity);

        // AppUtil.prefs is a shared static; it is made here only if nothing set it earlier.
        if (AppUtil.prefs == null)
            AppUtil.prefs = new PrefsManager(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        geocoder = new Geocoder(this, Locale.getDefault());
        Date lastUpdatedDate = new Date();
        // Stores the current time in milliseconds as the last date.
        AppUtil.prefs.setLastDate(lastUpdatedDate.getTime());

        // Saved before verification; verifyOtp saves them again on success and clears the OTP on a refusal.
        AppUtil.prefs.setDriverNo(getIntent().getStringExtra("MobileNo"));
        AppUtil.prefs.setVehicleNo(getIntent().getStringExtra("VehicleNo"));
        AppUtil.prefs.setOtp(getIntent().getStringExtra("Otp"));

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
        // getMapAsync returns at once and calls onMapReady later on the main thread.
        mapFragment.getMapAsync(this);

        Intent serviceIntent = new Intent(this, BackgroundLocationUpdateService.class);
        // Its broadcasts feed locationReceiver, and onDestroy stops it.
        startService(serviceIntent);
        // The trip's foreground service goes on after this screen closes: it checks the points
        // and posts the position from the stored driver and vehicle numbers.
        startService(new Intent(this, MyService.class));

        gpsTracker = new GPSTracker(this);
        if (gpsTracker.getLocationAvailable()) {
            latitude = gpsTracker.getLatitude();
            longitude = gpsTracker.getLongitude();
        }

        // Both requests run at once and their replies can arrive in either order, each with its
        // own dialogs.
        verifyOtp();
        checkDriverAllowed();
    }

    /**
     * Stops the service started in onCreate whose broadcasts drive locationReceiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Intent serviceIntent = new Intent(this, BackgroundLocationUpdateService.class);
        stopService(serviceIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // consent_allow repeats the steps of an IsAllowed false reply; the SIM list is read only
        // on API 22 and up.
        if (id == R.id.consent_allow) {
            requestPhoneStatePermission();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                loadSimCards();
            }
            return true;
        }

        // Other items fall to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregistered here and registered in onResume, so the receiver only runs while the screen is
     * in front; the two calls must stay paired, since unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(locationReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(locationReceiver, new IntentFilter(BackgroundLocationUpdateService.receiverAction));
    }

}
