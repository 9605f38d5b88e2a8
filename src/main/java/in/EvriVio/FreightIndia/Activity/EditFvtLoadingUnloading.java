/*
 * Edits one loading or unloading point: the intent supplies its Id, Status, PointName, Location,
 * Latitude and Longitude, which fill a name field, a location field, a status spinner and a map.
 * After onCreate reads the coordinates from the intent, the shared latitude and longitude fields
 * are changed by applyLocation on the first fix, by the camera-change listener when the map moves,
 * and by restoreAddress when a geocoder reply carries a street. Each shown position is sent to
 * FetchAddressIntentService, and its reply comes back through AddressResultReceiver. The Google
 * API client is built in onCreate, connected in onStart and disconnected in onStop, and
 * onConnected feeds applyLocation. Submit runs validateInput, then sendSaveRequest posts the point
 * with Retrofit and acts on the decrypted reply.
 */
package in.EvriVio.FreightIndia.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.session.LocationUtil;
import app.session.PrefsManager;

import com.android.volley.NoConnectionError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.network.FetchAddressIntentService;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import java.io.IOException;
import java.net.SocketTimeoutException;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import org.json.JSONException;
import org.json.JSONObject;

public class EditFvtLoadingUnloading extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Set to this activity in onCreate; toasts, dialogs and PlaceAutocomplete calls use it.
     */
    Context context;

    /**
     * Created on the first save attempt and reused by every retry; both Retrofit callbacks dismiss
     * it before handling the reply.
     */
    ProgressDialog progressDialog;

    MaterialEditText pointNameInput, locationInput;
    Spinner statusSpinner;

    Button submitButton;

    String pointId, pointName, location;
    /**
     * The intent's Status flag: true selects spinner row 0 and false selects row 1, and
     * sendSaveRequest turns row 0 back into 1 and any other row into 0.
     */
    boolean statusFlag = false;

    /**
     * latitude and longitude are the values posted on save, starting from the intent extras;
     * defaultLatitude and defaultLongitude hold the coordinates of the latest geocoder reply until
     * restoreAddress copies them over.
     */
    private Double defaultLatitude = 0.0, defaultLongitude = 0.0, latitude = 0.0, longitude = 0.0;

    //maps
    private GoogleApiClient apiClient;
    /**
     * Null until onMapReady runs; while it is null, applyLocation shows a toast instead of moving
     * the camera.
     */
    private GoogleMap googleMap;
    /**
     * Last camera target seen by the camera-change listener.
     */
    private LatLng latLng;
    // Set once applyLocation has positioned the map, so later reconnects keep the chosen place.
    private boolean locationApplied = false;
    protected String resultAddress;
    protected String area;
    protected String city;
    protected String street;
    private AddressResultReceiver addressReceiver;
    LinearLayout locationMarkerLayout;

    static {
        // Runs once when the class is initialized, before any instance exists; if the library
        // cannot be found, loading the class fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtil.setLocale(this);

        setContentView(R.layout.edit_fvt_loading_unloading);


        // sendSaveRequest reads the login id and last login time from AppUtil.prefs, so it is
        // created here if it does not exist yet.
        if(AppUtil.prefs == null){
            AppUtil.prefs = new PrefsManager(this);
        }

        pointId = getIntent().getStringExtra("Id");
        statusFlag = getIntent().getBooleanExtra("Status", false);
        pointName = getIntent().getStringExtra("PointName");
        location = getIntent().getStringExtra("Location");
        context = this;

        // 0.0 is the default when an extra is missing; applyLocation treats the stored point as
        // present only when both extras are non-zero.
        latitude = getIntent().getDoubleExtra("Latitude", 0.0);
        longitude = getIntent().getDoubleExtra("Longitude", 0.0);

        SupportMapFragment map_fragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
        locationMarkerLayout = findViewById(R.id.locationMarker);
        // The map arrives later through onMapReady, so googleMap may still be null when the first
        // location fix comes in.
        map_fragment.getMapAsync(this);

        // A Handler made with no arguments binds to the current thread's looper, here the main
        // thread. So onReceiveResult runs on the UI thread, and restoreAddress can set the text
        // field directly.
        addressReceiver = new AddressResultReceiver(new Handler());


        if(checkPlayServices()){

            // The dialog only offers to open location settings; its cancel button does nothing,
            // and the API client is built either way.
            if (!LocationUtil.isLocationEnabled(context)) {
                final android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(context);
                dialog.setMessage(getString(R.string.location_not_enabled));
                dialog.setPositiveButton(
                        getString(R.string.open_location_settings),
                        (paramDialogInterface, paramInt) -> {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        });
                dialog.setNegativeButton(getString(R.string.cancel),
                        (dialog12, which) -> {

                        });
                dialog.show();
            }

            // Must run before onStart, which calls connect on apiClient.
            buildApiClient(); //first to create api client

        }else{
            // apiClient is never built on this path and stays null.
            Toast.makeText(context, getString(R.string.location_not_support_in_this_device), Toast.LENGTH_SHORT).show();
        }

        locationInput = findViewById(R.id.location);
        // May be null when the Location extra is missing; the field then shows empty text, and
        // saving is blocked until an address fills it.
        locationInput.setText(location);
        // The touch listener returns false, so the field still handles the touch itself after the
        // place picker is launched.
        locationInput.setOnTouchListener(this::onLocationTouch);

        pointNameInput = findViewById(R.id.pointName);
        pointNameInput.setText(pointName);

        statusSpinner = findViewById(R.id.status);
        statusSpinner.setSelection(statusFlag ? 0 : 1);

        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless validateInput finds both fields acceptable.
                validateInput();
            }
        });
    }

    /**
     * Starts the intent from PlaceAutocomplete.IntentBuilder(1) on ACTION_UP only, so one tap opens it once; request code
     * 1 is what onActivityResult checks. A GooglePlayServicesRepairableException shows the Play Services error dialog for e.getConnectionStatusCode(), and
     * a GooglePlayServicesNotAvailableException shows its error string in a toast.
     */
    private boolean onLocationTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            try {
                Intent intent = new PlaceAutocomplete.IntentBuilder(1).build(this);
                startActivityForResult(intent, 1);
            } catch (GooglePlayServicesRepairableException e) {
                GoogleApiAvailability api = GoogleApiAvailability.getInstance();
                Dialog diag = api.getErrorDialog(this, e.getConnectionStatusCode(), 0);
                diag.show();
            } catch (GooglePlayServicesNotAvailableException e){
                String gdat = GoogleApiAvailability.getInstance().getErrorString(e.errorCode);
                String page_access_not_avialabel_msg = getString(R.string.google_play_service_is_not_available);
                Toast.makeText(context, page_access_not_avialabel_msg + gdat,Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }

    /**
     * Receives the reply of FetchAddressIntentService, which gets this receiver as the RECEIVER
     * extra in fetchAddress. resultCode is not checked: every reply overwrites the address fields
     * and the geocoded coordinates, and Bundle.getDouble gives 0.0 for a missing Lat or Lon key.
     * When replies for several positions are pending, the one that arrives last decides what the
     * field shows.
     */
    class AddressResultReceiver extends ResultReceiver{
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            resultAddress = resultData.getString("com.sarvodaya.gadibulao.RESULT_DATA_KEY");
            area =  resultData.getString("com.sarvodaya.gadibulao.LOCATION_DATA_AREA");
            city =  resultData.getString("com.sarvodaya.gadibulao.LOCATION_DATA_CITY");
            street =  resultData.getString("com.sarvodaya.gadibulao.LOCATION_DATA_STREET");

            defaultLatitude = resultData.getDouble("Lat");
            defaultLongitude = resultData.getDouble("Lon");

            // Only a reply that carries a street changes the field and the saved coordinates.
            restoreAddress();

        }
    }


    private void validateInput() {
        // Old errors are cleared first, so only the problems found in this pass are shown.
        pointNameInput.setError(null);
        locationInput.setError(null);

        boolean cancel = false;
        View focusView = null;

        // A name made only of spaces is caught here, and the field is emptied.
        if (TextUtils.isEmpty(pointNameInput.getText().toString().trim())){
            pointNameInput.setText("");
            pointNameInput.setError(getString(R.string.please_provide_point_name));
            cancel = true;
            focusView = pointNameInput;
        }else if(!pointNameInput.getText().toString().trim().matches("^[a-zA-Z0-9'.\\s]{2,50}")){
            pointNameInput.setError(getString(R.string.please_enter_minimum_two_characters));
            cancel = true;
            focusView = pointNameInput;
        }

        // Unlike the name, the location text is not trimmed here, so whitespace alone passes this
        // check.
        if (TextUtils.isEmpty(locationInput.getText().toString())){
            locationInput.setError(getString(R.string.please_provide_location));
            cancel = true;
            // This check runs after the name check, so when both fields fail, focus lands on the
            // location field.
            focusView = locationInput;
        }

        if(cancel){
            focusView.requestFocus();
        }else{
            sendSaveRequest();
        }
    }

    ///////////////////////////////////////  START of Google Map Functions  ////////////////////////////
    protected void restoreAddress() {
        // Runs on each geocoder reply. Only when the reply has a street are the geocoded
        // coordinates copied into latitude and longitude and the street shown. A reply without a
        // street leaves the coordinates and the text as they were.
        try {
            if (street != null) {
                latitude = defaultLatitude;
                longitude = defaultLongitude;
                locationInput.setText(street);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void fetchAddress(Location location) {

        // The service gets this activity's receiver and the position to look up; its answer
        // arrives later through AddressResultReceiver, not as a return value.
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra("com.sarvodaya.gadibulao.RECEIVER", addressReceiver);
        intent.putExtra("com.sarvodaya.gadibulao.LOCATION_DATA_EXTRA", location);
        startService(intent);
    }

    /**
     * Keeps the map. Unless fine or coarse location is granted (0 is granted), it returns right
     * after setMapType(1), so setMyLocationEnabled(true) and the camera listener are never set.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // setMapType runs before the permission check, so it applies even when the method returns
        // early.
        this.googleMap.setMapType(1);

        if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0
                && androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            return;
        }
        this.googleMap.setMyLocationEnabled(true);

        this.googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Coordinates are taken at once and the field is cleared. The street for this
                // position arrives later through restoreAddress.
                latLng = cameraPosition.target;
                // Clears any markers or shapes on the map at every camera move.
                googleMap.clear();
                try {
                    Location location = new Location("");
                    location.setLatitude(latLng.latitude);
                    location.setLongitude(latLng.longitude);
                    fetchAddress(location);
                    latitude = latLng.latitude;
                    longitude = latLng.longitude;
                    street = null;
                    locationInput.setText(street);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0) {
            androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION");
        }
    }

    ////////////////////////////////////////  END of GOogle Map functions  /////////////////////////////


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one onLocationTouch starts. With RESULT_OK the camera moves to the
        // returned point, but only if a location permission is granted. Result code 2 hands the
        // data to PlaceAutocomplete.getStatus.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {

                // Animating the camera below fires the camera-change listener registered in
                // onMapReady, which stores the new coordinates and starts the geocoding; the
                // place's own name is never written into the field.
                LatLng latLng1 = PlaceAutocomplete.getPlace(context, data).getLatLng();

                CameraPosition position = new CameraPosition.Builder()
                        .target(latLng1).zoom(19).tilt(70)
                        .build();

                if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0
                        && androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
                    return;
                }
                // Reached only when a location permission is granted; otherwise the picked place
                // is dropped and the camera stays where it is.
                googleMap.setMyLocationEnabled(true);
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));

            } else if (resultCode == 2) {
                PlaceAutocomplete.getStatus(context, data);
            }
        }
    }

    /**
     * Null fixes are not applied, but removeLocationUpdates(apiClient, this) still runs for every callback.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            if (location != null) {
                applyLocation(location);
            }
            // Removing the listener after the first callback means only one fix arrives per
            // connection; applyLocation also ignores any call after it has positioned the map
            // once.
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Without location permission nothing is requested. A known last location is applied at once;
     * otherwise removeLocationUpdates(apiClient, this) runs. The repeating request below is sent in both cases.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0 && androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            return;
        }
        // getLastLocation can return null when no recent fix is cached; the update request below
        // can then supply the first fix through onLocationChanged.
        Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (location == null) {
            try {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            }catch (Exception e) {
                e.printStackTrace();
            }}
        else {
            applyLocation(location);
        }
        try {
            LocationRequest request = new LocationRequest();
            // The 10000 ms interval and 5000 ms fastest interval matter only until the first fix,
            // since onLocationChanged stops updates after its first callback.
            request.setInterval(10000L);
            request.setFastestInterval(5000L);
            request.setPriority(100);
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, this);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects at once; onConnected then runs again and requests updates again.
        apiClient.connect();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If checkPlayServices failed in onCreate, apiClient was never built; the catch keeps
        // onStart from failing in that case.
        try {
            apiClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Covers the same null case as onStart; disconnect() is only called while isConnected() is true.
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    /**
     * Positions the map once per activity instance. With a stored point from the intent, it shows
     * that point and its saved text; otherwise it centres on the given device location and clears
     * the field until the geocoder answers. Both branches then geocode the shown point.
     */
    private void applyLocation(Location location) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0 && androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            return;
        }
        // The flag is set below only when googleMap exists, so a call that comes before onMapReady
        // shows the toast and a later call can still try again.
        if (locationApplied) {
            return;
        }
        if (googleMap != null) {
            locationApplied = true;
            // Both extras must be non-zero: Latitude 19.5 with Longitude 73.2 takes this branch,
            // while Latitude 0.0 with any longitude falls through to the device location.
            if((getIntent().getDoubleExtra("Latitude", 0.0) != 0.0) && ((getIntent().getDoubleExtra("Longitude", 0.0) != 0.0)) ) {

                googleMap.getUiSettings().setZoomControlsEnabled(false);
                LatLng latLng = new LatLng(getIntent().getDoubleExtra("Latitude", 0.0), getIntent().getDoubleExtra("Longitude", 0.0));
                CameraPosition position = new CameraPosition.Builder()
                        .target(latLng).zoom(16)
                        .build();
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));

                // On this branch, the saved coordinates come from the intent, not from the
                // location argument.
                latitude = getIntent().getDoubleExtra("Latitude", 0.0);
                longitude = getIntent().getDoubleExtra("Longitude", 0.0);
                locationInput.setText(getIntent().getStringExtra("Location"));
                // Geocodes the stored point. If that reply has a street, restoreAddress shows it
                // for these coordinates.
                Location storedLocation = new Location("");
                storedLocation.setLatitude(latitude);
                storedLocation.setLongitude(longitude);
                fetchAddress(storedLocation);
            }else {

                googleMap.getUiSettings().setZoomControlsEnabled(false);
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                CameraPosition position = new CameraPosition.Builder()
                        .target(latLng).zoom(16)
                        .build();
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));

                latitude = location.getLatitude();
                longitude = location.getLongitude();
                // setText(null) shows an empty field, so the location check in validateInput fails
                // until restoreAddress writes a street.
                street = null;
                locationInput.setText(street);
                fetchAddress(location);
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.sorry_unable_to_create_maps), Toast.LENGTH_SHORT).show();
        }
    }

    private boolean checkPlayServices() {
        // Any result other than 0 makes this return false, and a dialog is shown only for codes
        // that isUserRecoverableError accepts.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != 0) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Dialog d = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000);//PLAY_SERVICES_RESOLUTION_REQUEST
                d.show();

            }
            return false;
        }
        return true;
    }

    ////////////////////////////////    API Calling Functions    //////////////////////////////////

    private void sendSaveRequest(){

        // Kept across calls, so a retry from a failure dialog reuses the same progress dialog.
        if(progressDialog == null){
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);

        String please_wait = getResources().getString(R.string.please_wait_colon);
        progressDialog.setMessage(please_wait);
        // Not shown while the activity is finishing; both callbacks check isFinishing the same way
        // before dismissing it.
        if(!isFinishing()){
            progressDialog.show();
        }
        // Status goes out as 1 for spinner row 0 and as 0 for any other row. Coordinates are sent
        // as Double.toString text, so 19.5 becomes "19.5" and an unset position "0.0". The name
        // and location are trimmed.
        JsonObject apiObj = new ApiRequestBuilder().buildPointUpdateRequest(AppUtil.prefs.getLoginId(), AppUtil.prefs.getLastLoginTime(), pointId, pointNameInput.getText().toString().trim(), (statusSpinner.getSelectedItemPosition() == 0 ? 1 : 0), Double.toString(latitude), Double.toString(longitude), locationInput.getText().toString().trim());
        // enqueue runs the call in the background and delivers onFailure or onResponse later, so
        // this method returns before the result is known.
        retrofit2.Call<JsonObject> call = ApiClient.getClient().create(ApiService.class).postRequest(ConfigForAPIURL.updateFvtLoadingUnloading, apiObj);

        call.enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
                // Every failure first dismisses the progress dialog. Each branch below then offers
                // OK, which calls sendSaveRequest again with the current field values, or Cancel,
                // which calls finishAffinity.
                if(!isFinishing() && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }

                // SocketTimeoutException is a subclass of IOException, so it has to be tested
                // before the IOException branch to get its own title.
                if(t instanceof SocketTimeoutException){
                    final dialog.AlertDialogBuilder dialog = new dialog.AlertDialogBuilder(EditFvtLoadingUnloading.this, 1);
                    dialog.setTitleText("Connection Timeout");
                    dialog.setContentText(getString(R.string.error_msg));
                    dialog.setConfirmText(getString(R.string.ok));
                    dialog.setCancelText(getString(R.string.cancel));
                    dialog.showCancelButton(true);

                    dialog.setCancelClickListener(new dialog.AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(dialog.AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });

                    dialog.setConfirmClickListener(new dialog.AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(dialog.AlertDialogBuilder dialog) {
                            sendSaveRequest();
                            dialog.dismissWithAnimation();
                        }
                    });
                    dialog.show();
                }else if (t instanceof NoConnectionError) {
                    final dialog.AlertDialogBuilder dialog = new dialog.AlertDialogBuilder(EditFvtLoadingUnloading.this, 1);
                    dialog.setTitleText("Check your internet connection");
                    dialog.setContentText(getString(R.string.error_msg));
                    dialog.setConfirmText(getString(R.string.ok));
                    dialog.setCancelText(getString(R.string.cancel));
                    dialog.showCancelButton(true);

                    dialog.setCancelClickListener(new dialog.AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(dialog.AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });

                    dialog.setConfirmClickListener(new dialog.AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(dialog.AlertDialogBuilder dialog) {
                            sendSaveRequest();
                            dialog.dismissWithAnimation();
                        }
                    });

                    dialog.show();
                }else if (t instanceof IOException) {
                    final dialog.AlertDialogBuilder dialog = new dialog.AlertDialogBuilder(EditFvtLoadingUnloading.this, 1);
                    dialog.setTitleText("Check your internet connection");
                    dialog.setContentText(getString(R.string.error_msg));
                    dialog.setConfirmText(getString(R.string.ok));
                    dialog.setCancelText(getString(R.string.cancel));
                    dialog.showCancelButton(true);

                    dialog.setCancelClickListener(new dialog.AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(dialog.AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });

                    dialog.setConfirmClickListener(new dialog.AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(dialog.AlertDialogBuilder dialog) {
                            sendSaveRequest();
                            dialog.dismissWithAnimation();
                        }
                    });

                    dialog.show();
                } else {
                    // A call cancelled on purpose is only logged; no dialog is shown.
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());

                        final dialog.AlertDialogBuilder dialog = new dialog.AlertDialogBuilder(EditFvtLoadingUnloading.this, 1);
                        dialog.setTitleText("Network Error : "+t.getLocalizedMessage());
                        dialog.setContentText(getString(R.string.error_msg));
                        dialog.setConfirmText(getString(R.string.ok));
                        dialog.setCancelText(getString(R.string.cancel));
                        dialog.showCancelButton(true);

                        dialog.setCancelClickListener(new dialog.AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(dialog.AlertDialogBuilder dialog) {
                                finishAffinity();
                            }
                        });

                        dialog.setConfirmClickListener(new dialog.AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(dialog.AlertDialogBuilder dialog) {
                                sendSaveRequest();
                                dialog.dismissWithAnimation();
                            }
                        });

                        dialog.show();
                    }
                }
            }

            @Override
            public void onResponse(retrofit2.Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                if(!isFinishing() && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // body() can be null for a non-success code, but it is used only on the 200 path.
                JsonObject apiResult = response.body();

                if (response.code() == 200) {

                    try {
                        // The decrypted reply is read as nested flags: IsValid, then
                        // IsAuthorisedUser, then IsSaved. Each outcome shows its Message text.
                        JSONObject dpRes = new ApiRequestBuilder().decryptResponse(apiResult);
                        if (dpRes.getBoolean("IsValid")) {

                            if (dpRes.getBoolean("IsAuthorisedUser")) {
                                // Only a saved point closes this screen; otherwise the user stays
                                // on the form and can change it.
                                if(dpRes.getBoolean("IsSaved")){
                                    Toast.makeText(EditFvtLoadingUnloading.this, dpRes.getString("Message"), Toast.LENGTH_LONG).show();
                                    finish();
                                }else{
                                    Toast.makeText(EditFvtLoadingUnloading.this, dpRes.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // An unauthorised reply logs the user out and closes every
                                // activity in the task.
                                AppUtil.logoutUser(EditFvtLoadingUnloading.this);
                                Toast.makeText(EditFvtLoadingUnloading.this, dpRes.getString("Message"), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }

                        } else {
                            Toast.makeText(EditFvtLoadingUnloading.this, dpRes.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {

                    final dialog.AlertDialogBuilder dialog = new dialog.AlertDialogBuilder(EditFvtLoadingUnloading.this, 1);
                    // The title joins the HTTP reason and code, for example "Not Found - 404".
                    dialog.setTitleText(response.message() + " - " + response.code());
                    dialog.setContentText(getString(R.string.error_msg));
                    dialog.setConfirmText(getString(R.string.ok));
                    dialog.setCancelText(getString(R.string.cancel));
                    dialog.showCancelButton(true);

                    dialog.setCancelClickListener(new dialog.AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(dialog.AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });

                    dialog.setConfirmClickListener(new dialog.AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(dialog.AlertDialogBuilder dialog) {
                            sendSaveRequest();
                            dialog.dismissWithAnimation();
                        }
                    });

                    dialog.show();
                }
            }
        });
    }

    /**
     * Builds the client without connecting it; onStart connects it and onStop disconnects it.
     */
    protected synchronized void buildApiClient() {
        // Create an instance of GoogleAPIClient.
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Connection failures are ignored, so onConnected does not run for that attempt, and the map
     * moves only when the user pans it or picks a place.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
