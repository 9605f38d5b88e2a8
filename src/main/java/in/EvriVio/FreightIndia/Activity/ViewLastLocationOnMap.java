/*
 * Shows a person's recorded past locations as markers on a Google map. onCreate loads the layout,
 * sets the header from the "MobileNo" extra and asks the map fragment for its map. onMapReady then
 * stores the map and calls fetchLastLocations, so markers are only drawn once the map exists.
 * fetchLastLocations shows a blocking progress dialog and posts a request built from the saved
 * login id, the last login time and the "Id" extra; the callback decrypts the reply and walks the
 * returned list. Depending on the case, errors lead to a retry dialog, a logout, or the task's
 * activities being closed.
 */
package in.EvriVio.FreightIndia.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NoConnectionError;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import app.session.PrefsManager;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.GPSTracker;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.AppUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import android.widget.Toast;

/**
 * Receives the map through OnMapReadyCallback. googleMap stays null until onMapReady runs, and
 * every marker call below depends on it being set.
 */
public class ViewLastLocationOnMap extends AppCompatActivity implements OnMapReadyCallback {

    TextView headerText;
    ImageButton backButton;
    GPSTracker gpsTracker;
    private GoogleMap googleMap;
    /**
     * Filled from GPSTracker only when it reports a location, otherwise left at 0.0; the marker
     * drawing below does not read them.
     */
    double currentLatitude, currentLongitude;
    /**
     * Hold the coordinates of the marker most recently added, parsed from the "Latitude" and
     * "Longitude" strings of each list entry.
     */
    private Double markerLatitude, markerLongitude;
    /**
     * Created once and kept in this field, so a retry from an error dialog reuses the same
     * progress dialog rather than building a new one each time.
     */
    ProgressDialog progressDialog;

    static {
        // Loads the native library named "native-lib" when the class is first loaded, before any
        // instance exists.
        System.loadLibrary("native-lib");
    }

    /**
     * Called by the map fragment after getMapAsync. The handle must be stored first, because
     * fetchLastLocations draws markers on googleMap as soon as the reply arrives.
     */
    @Override
    public void onMapReady(GoogleMap mapHandle) {
        googleMap = mapHandle;
        gpsTracker = new GPSTracker(this);
        if (gpsTracker.getLocationAvailable()) {
            currentLatitude = gpsTracker.getLatitude();
            currentLongitude = gpsTracker.getLongitude();
        }
        setMapTypeNormal();
        // The fetch starts here rather than in onCreate, so the reply always finds a map to draw
        // on.
        fetchLastLocations();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this);
        setContentView(R.layout.driver_map_activity);
        // Created on demand because fetchLastLocations reads the login id and last login time from
        // it; an existing instance is reused.
        if (AppUtil.prefs == null) AppUtil.prefs = new PrefsManager(this);

        backButton = (ImageButton) findViewById(R.id.btnImage);
        backButton.setOnClickListener(v -> {
            onBackClicked(v);
        });
        headerText = (TextView) findViewById(R.id.tvHeader);
        headerText.setText(getIntent().getStringExtra("MobileNo"));

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapView);
        // Asynchronous: onMapReady runs later on the main thread, after onCreate has returned.
        mapFragment.getMapAsync(this);
        gpsTracker = new GPSTracker(this);
        if (gpsTracker.getLocationAvailable()) {
            currentLatitude = gpsTracker.getLatitude();
            currentLongitude = gpsTracker.getLongitude();
        }
        setMapTypeNormal();
    }

    /**
     * 1 is the value GoogleMap uses for its normal map type.
     */
    private void setMapTypeNormal() {
        // The map is only available once onMapReady has been called
        if (googleMap != null) googleMap.setMapType(1);
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Builds and posts the request, then draws the reply. Each retry button calls it again, so one
     * activity may run it several times in turn.
     */
    private void fetchLastLocations() {
        if (progressDialog == null) progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // The dialog is not shown while the activity is finishing, since showing a window for a
        // closing activity can fail.
        if (!isFinishing()) progressDialog.show();
        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        String idDecrypted = getIntent().getStringExtra("Id");
        JsonObject jsonObject = new ApiRequestBuilder()
                .buildConsentRequest(loginId, lastLoginTime, idDecrypted);

        // enqueue runs the call off the main thread and delivers onResponse or onFailure back on
        // the main thread, which is why the callbacks may touch views and the map directly.
        ApiClient.getInstance().create(ApiService.class)
                .post(ConfigForAPIURL.showLastLocations, jsonObject)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonObject> call,
                                           @NonNull Response<JsonObject> response) {
                        // Dismissed before any parsing, so the blocking spinner closes on every
                        // outcome, including a JSONException below.
                        if (!isFinishing() && progressDialog.isShowing()) progressDialog.dismiss();
                        JsonObject body = response.body();
                        // Only status 200 is parsed; any other code, such as 500, goes to the
                        // custom error dialog further down.
                        if (response.code() == 200) {
                            try {
                                ApiRequestBuilder dup = new ApiRequestBuilder();
                                // decryptResponse turns the body into a JSONObject. getBoolean
                                // throws JSONException if IsValid or IsAuthorisedUser is missing,
                                // which lands in the catch below and leaves the map empty with no
                                // message.
                                JSONObject decryptedObj = dup.decryptResponse(body);
                                if (decryptedObj.getBoolean("IsValid")) {
                                    if (decryptedObj.getBoolean("IsAuthorisedUser")) {
                                        // LastLocations holds a JSON array written as a string, so
                                        // it is read with getString and parsed a second time.
                                        JSONArray decryptedArr = new JSONArray(decryptedObj
                                                .getString("LastLocations"));
                                        if (decryptedArr.length() != 0) {
                                            // Walks the list backwards, and every pass moves the
                                            // camera, so the view ends on entry 0. For three
                                            // entries the order is 2, 1, 0: entry 0 gets the
                                            // map_loading icon and the final camera position,
                                            // while entries 1 and 2 get map_unloading.
                                            for (int i = decryptedArr.length() - 1; i >= 0; i--) {
                                                JSONObject locationObj = decryptedArr
                                                        .getJSONObject(i);
                                                String dateTime = locationObj.getString("AddedDt");
                                                // parse(String) reads from the start of the text and
                                                // ignores anything after the minutes, so a value
                                                // that also carries seconds still parses. Text that
                                                // does not begin with this pattern throws
                                                // ParseException. The device's default time zone is
                                                // used.
                                                DateFormat format =
                                                        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                                                Date date = null;
                                                try {
                                                    date = format.parse(dateTime);
                                                    // Setting the date into a Calendar and reading it
                                                    // back gives the same instant, so date is unchanged
                                                    // by these steps.
                                                    Calendar calendar = Calendar.getInstance();
                                                    calendar.setTime(date);
                                                    date = calendar.getTime();
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                                // KK is the 0 to 11 hour, so 14:30 shows as 02:30 PM
                                                // and a noon time shows as 00:30 PM. If the parse
                                                // above failed, date is still null and the raw
                                                // text is kept as the title.
                                                if (date != null)
                                                    dateTime = new SimpleDateFormat("dd MMM yyyy KK:mm a")
                                                            .format(date);
                                                googleMap.setMapType(1);
                                                markerLatitude = Double.parseDouble(
                                                        locationObj.getString("Latitude"));
                                                markerLongitude = Double.parseDouble(
                                                        locationObj.getString("Longitude"));
                                                // An anchor of 0.5, 0.5 centres the icon on the
                                                // point rather than standing its bottom edge on it.
                                                // The title, the formatted time, shows when the
                                                // marker is tapped.
                                                googleMap.addMarker(new MarkerOptions()
                                                        .position(new LatLng(markerLatitude,
                                                                markerLongitude))
                                                        .anchor(0.5f, 0.5f)
                                                        .title(dateTime)
                                                        .icon(i == 0 ?
                                                                BitmapDescriptorFactory.fromResource(
                                                                        R.drawable.map_loading) :
                                                                BitmapDescriptorFactory.fromResource(
                                                                        R.drawable.map_unloading)));
                                                // Zoom 14 is reapplied for each entry; only the last
                                                // pass, entry 0, decides what the user sees.
                                                googleMap
                                                        .moveCamera(CameraUpdateFactory
                                                                .newLatLngZoom(new LatLng(
                                                                        markerLatitude,
                                                                        markerLongitude),
                                                                        14.0f));
                                            }
                                        } else {
                                            // An empty list shows a short toast and closes only
                                            // this activity.
                                            Toast.makeText(ViewLastLocationOnMap.this,
                                                    getString(R.string
                                                            .no_previous_location_found),
                                                    Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    } else {
                                        // An unauthorised user is logged out and shown the
                                        // server's Message, then every activity of the task is
                                        // closed with finishAffinity.
                                        AppUtil.logoutUser(ViewLastLocationOnMap.this);
                                        Toast.makeText(ViewLastLocationOnMap.this,
                                                decryptedObj.getString("Message"),
                                                Toast.LENGTH_SHORT).show();
                                        finishAffinity();
                                    }
                                } else {
                                    // When IsValid is false, the server's Message is shown and the
                                    // activity stays open with no markers.
                                    Toast.makeText(ViewLastLocationOnMap.this,
                                            decryptedObj.getString("Message"),
                                            Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                // Any JSON error here is only printed. Markers drawn before the
                                // failure stay on the map.
                                e.printStackTrace();
                            }
                        } else {
                            // Custom dialog for non-200 replies. Its header reads the HTTP reason
                            // and code, for example "Not Found - 404", and it can only be closed
                            // through its two buttons.
                            Dialog dialog = new Dialog(ViewLastLocationOnMap.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_demo);
                            TextView dialog_info = (TextView) dialog.findViewById(R.id.dialog_info);
                            TextView statuscode = (TextView) dialog.findViewById(R.id.header);
                            statuscode.setText(response.message() + " - " + response.code());
                            dialog_info.setText(getString(R.string.error_msg));
                            Button dialogButton = (Button) dialog.findViewById(R.id.dialog_ok);
                            // The OK button retries through onRetry, while the cancel button
                            // closes the task's activities.
                            dialogButton.setOnClickListener(view -> onRetry(dialog, view));
                            Button cancelButton = (Button) dialog.findViewById(R.id.dialog_cancel);
                            // Inside the anonymous Callback, this is the callback itself, so
                            // this::onCancel binds its private onCancel method.
                            cancelButton.setOnClickListener(this::onCancel);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    }

                    // Starts a new request before dismissing, so the progress dialog from
                    // fetchLastLocations appears while this dialog closes.
                    private void onRetry(Dialog dialog, View view) {
                        fetchLastLocations();
                        dialog.dismiss();
                    }

                    private void onCancel(View view) {
                        finishAffinity();
                    }

                    // Called when no HTTP response was received, for example on a timeout or a
                    // lost connection.
                    @Override
                    public void onFailure(@NonNull Call<JsonObject> call,
                                          @NonNull Throwable t) {
                        if (!isFinishing() && progressDialog.isShowing()) progressDialog.dismiss();
                        // SocketTimeoutException is a subclass of IOException, so it has to be
                        // tested before the IOException branch, or a timeout would get the generic
                        // connection title.
                        if (t instanceof SocketTimeoutException) {
                            // In each of these dialogs, the positive button closes the task's
                            // activities with finishAffinity. The negative button runs
                            // fetchLastLocations again and then dismisses the dialog.
                            final AlertDialogBuilder messageDialog = new AlertDialogBuilder(ViewLastLocationOnMap.this, 1);
                            messageDialog.setTitle("Connection Timeout");
                            messageDialog.setMessage(getString(R.string.error_msg));
                            messageDialog.setPositiveText(getString(R.string.ok));
                            messageDialog.setNegativeText(getString(R.string.cancel));
                            messageDialog.showCancelButton(true);
                            messageDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            messageDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    fetchLastLocations();
                                    messageDialog.dismissWithAnimation();
                                }
                            });
                            messageDialog.show();
                        } else if (t instanceof NoConnectionError) {
                            final AlertDialogBuilder messageDialog = new AlertDialogBuilder(ViewLastLocationOnMap.this, 1);
                            messageDialog.setTitle("Check your internet connection");
                            messageDialog.setMessage(getString(R.string.error_msg));
                            messageDialog.setPositiveText(getString(R.string.ok));
                            messageDialog.setNegativeText(getString(R.string.cancel));
                            messageDialog.showCancelButton(true);
                            messageDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            messageDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    fetchLastLocations();
                                    messageDialog.dismissWithAnimation();
                                }
                            });
                            messageDialog.show();
                        } else if (t instanceof IOException) {
                            final AlertDialogBuilder messageDialog = new AlertDialogBuilder(ViewLastLocationOnMap.this, 1);
                            messageDialog.setTitle("Check your internet connection");
                            messageDialog.setMessage(getString(R.string.error_msg));
                            messageDialog.setPositiveText(getString(R.string.ok));
                            messageDialog.setNegativeText(getString(R.string.cancel));
                            messageDialog.showCancelButton(true);
                            messageDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            messageDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    fetchLastLocations();
                                    messageDialog.dismissWithAnimation();
                                }
                            });
                            messageDialog.show();
                        } else if (call.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");
                        } else {
                            //Generic error handling
                            System.out.println("Network Error :: " + t.getLocalizedMessage());
                            // Any other throwable gets the same two-button dialog, with its
                            // localized message in the title.
                            final AlertDialogBuilder messageDialog = new AlertDialogBuilder(ViewLastLocationOnMap.this, 1);
                            messageDialog.setTitle("Network Error : " + t.getLocalizedMessage());
                            messageDialog.setMessage(getString(R.string.error_msg));
                            messageDialog.setPositiveText(getString(R.string.ok));
                            messageDialog.setNegativeText(getString(R.string.cancel));
                            messageDialog.showCancelButton(true);
                            messageDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            messageDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    fetchLastLocations();
                                    messageDialog.dismissWithAnimation();
                                }
                            });
                            messageDialog.show();
                        }
                    }
                });
    }
}
