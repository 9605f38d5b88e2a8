/*
 * Collects a point name and a map location and posts them, with the saved login id and last login
 * time, to a server endpoint. The location can come from the device's first fused-location fix, a
 * place chosen in the autocomplete screen, or the user panning the map. Each of these moves or
 * reads the camera, which starts FetchAddressIntentService, and AddressResultReceiver writes the
 * returned street into the location field. The latitude and longitude fields are the shared state
 * that submit reads, and every camera move and every address reply with a street overwrites them.
 * The Google API client is built in onCreate, connected in onStart and disconnected in onStop, and
 * each failed request offers a retry that repeats the whole submit.
 */
package in.EvriVio.FreightIndia.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.NoConnectionError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import app.session.PrefsManager;
import app.session.LocationUtil;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.network.FetchAddressIntentService;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFvtLoadingUnloading extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    static {
        // Runs once when the class is first initialised, before any instance exists; if the
        // library cannot be found, loading the class fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    /**
     * Request code passed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Set in onMapReady and null until the map fragment delivers it, which is why updateLocation
     * checks it before moving the camera.
     */
    private GoogleMap map;
    /**
     * Built only when checkPlayServices succeeds, so it stays null on devices without Play
     * services; onStart and onStop use it.
     */
    private GoogleApiClient apiClient;
    /**
     * Latest camera centre, written by the camera listener before each address lookup.
     */
    private LatLng selectedLatLng;
    // Set once updateLocation has positioned the map, so later reconnects keep the chosen place.
    private boolean locationApplied = false;
    /**
     * Filled from each address reply; street is reset to null whenever a new lookup starts, so a
     * street from an earlier reply is not applied again.
     */
    protected String resultKey, area, city, street;
    private AddressResultReceiver addressReceiver;
    LinearLayout locationMarker;
    MaterialEditText locationField, pointNameField;
    Button submitButton;
    /**
     * Coordinates returned with the latest address reply, copied into latitude and longitude only
     * when that reply also carries a street.
     */
    private Double receivedLatitude = 0.0;
    private Double receivedLongitude = 0.0;
    /**
     * The coordinates actually submitted; both start at 0.0 and are overwritten by camera moves,
     * the device fix and each address reply with a street.
     */
    private Double latitude = 0.0;
    private Double longitude = 0.0;
    /**
     * Created lazily on the first submit and reused for every retry.
     */
    ProgressDialog progressDialog;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before the layout is inflated so the inflated views pick up
        // localised strings.
        AppUtil.setLocale(this);
        setContentView(R.layout.add_fvt_loading_unloading);
        // AppUtil.prefs is static shared state; it is created here only if no earlier screen did,
        // and submitFvtLoadingUnloading reads the login id and time from it.
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(this);
        }

        context = this;

        final SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        locationMarker =  findViewById(R.id.locationMarker);
        // The map arrives asynchronously in onMapReady, possibly after the API client has
        // connected, so updateLocation has to cope with a null map.
        mapFragment.getMapAsync(this);
        // The Handler is created on the main thread, so address replies are delivered there and
        // can touch the views directly.
        addressReceiver = new AddressResultReceiver(new Handler());
        if (checkPlayServices()) {
            // The settings prompt does not block setup: the API client is still built and connects
            // in onStart whether or not the user enables location.
            if (!LocationUtil.isLocationEnabled(context)) {
                android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(context);
                alertDialog.setMessage(getString(R.string.location_not_enabled));

                alertDialog.setPositiveButton(getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openLocationSettings(dialog, which);
                    }
                });
                alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onLocationDialogCancel(dialog, which);
                    }
                });

                alertDialog.show();
            }
            // Only builds the client; onStart, which runs after onCreate, connects it.
            buildApiClient();
        } else {
            // No API client is built in this branch, so no device fix is fetched; the map and
            // autocomplete remain the only sources of a location.
            Toast.makeText(context, getString(R.string.location_not_support_in_this_device), Toast.LENGTH_SHORT).show();
        }

        locationField = (MaterialEditText) findViewById(R.id.location);
        // Touch events on the location field go to onLocationFieldTouch, which opens place
        // autocomplete.
        locationField.setOnTouchListener((v, event) -> onLocationFieldTouch(v, event));

        pointNameField = (MaterialEditText) findViewById(R.id.pointName);
        pointNameField.setOnFocusChangeListener((v, hasFocus) -> onPointNameFocusChange(v, hasFocus));
        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(v -> onSubmitClick(v));
    }

    private static void onLocationDialogCancel(DialogInterface dialog, int which) {
    }

    private void onSubmitClick(View v) {
        validateForm();
    }

    /**
     * Opens the full-screen place autocomplete when the finger lifts, so one tap starts it once
     * rather than on every move event. Returns false so the touch is not consumed and the field
     * keeps its normal handling; the chosen place comes back through onActivityResult under
     * request code 1.
     */
    private boolean onLocationFieldTouch(View v, final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            try {
                Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).build(this);
                startActivityForResult(intent, 1);
            } catch (GooglePlayServicesRepairableException e) {
                // A repairable Play services problem shows the platform's fix-it dialog instead of
                // the picker.
                GoogleApiAvailability.getInstance().getErrorDialog(this, e.getConnectionStatusCode(), 0).show();
            } catch (GooglePlayServicesNotAvailableException e) {
                String message = getString(R.string.google_play_service_is_not_available) + GoogleApiAvailability.getInstance().getErrorString(e.errorCode);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }

    /**
     * On focus loss, a non-empty name is cleared if it does not fit letters, digits, apostrophe,
     * dot and whitespace, 2 to 50 characters. This is the same rule validateForm applies on
     * submit. An empty field is left
     * untouched.
     */
    private void onPointNameFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            if (!TextUtils.isEmpty(Objects.requireNonNull(pointNameField.getText()).toString().trim())) {
                if (!pointNameField.getText().toString().trim().matches("^[a-zA-Z0-9'.\\s]{2,50}"))
                {
                    pointNameField.setText("");
                    pointNameField.setError(getString(R.string.please_provide_point_name));
                }
            }
        }
    }

    /**
     * Clears old errors, checks the name and then the location, and submits only when both pass.
     * Because the location check runs last, it takes the focus when both fail. Example: name "A"
     * and an empty location both set errors, and focus goes to the location field. A name such as
     * "Gate 4, Dock" fails on the comma, while "St. John's Yard" passes.
     */
    private void validateForm() {
        pointNameField.setError(null);
        locationField.setError(null);

        View focusView = null;
        boolean hasError = false;

        // An empty or whitespace-only name is cleared so stray spaces do not stay in the field.
        if (TextUtils.isEmpty(Objects.requireNonNull(pointNameField.getText()).toString().trim())) {
            hasError = true;
            pointNameField.setText("");
            pointNameField.setError(getString(R.string.please_provide_point_name));
            focusView = pointNameField;
        } else {
            // matches() must cover the whole trimmed text, so only 2 to 50 allowed characters
            // pass; a 51-character name or any other symbol gets the same error.
            if (!pointNameField.getText().toString().trim().matches("^[a-zA-Z0-9'.\\s]{2,50}"))
            {
                hasError = true;
                pointNameField.setError(getString(R.string.please_enter_minimum_two_characters));
                focusView = pointNameField;

            }
        }

        // The field is cleared whenever a new lookup starts, so submitting before the street
        // arrives fails this check.
        if (TextUtils.isEmpty(locationField.getText().toString().trim())) {
            hasError = true;
            locationField.setError(getString(R.string.please_provide_location));
            focusView = locationField;
        }

        if (hasError) {
            // focusView is non-null here because every branch that sets hasError also sets it.
            focusView.requestFocus();
        } else {
            submitFvtLoadingUnloading();
        }
    }

    /**
     * Shows a non-cancellable progress dialog, reads the name, address and current latitude and
     * longitude, and posts them with the stored login id and last login time. Every retry button
     * calls this method again, so the body is rebuilt from the fields as they stand at retry time.
     */
    private void submitFvtLoadingUnloading() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // Showing a dialog on a finishing activity can throw a window error, so it is skipped
        // then.
        if (!isFinishing()) {
            progressDialog.show();
        }

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        String pointName = Objects.requireNonNull(pointNameField.getText()).toString().trim();
        String address = Objects.requireNonNull(locationField.getText()).toString().trim();
        JsonObject formBody = new ApiRequestBuilder()
                .buildPointRequest(loginId, lastLoginTime, pointName, Double.toString(latitude), Double.toString(longitude), address);

        ApiService request = ApiClient.getClient().create(ApiService.class);
        String url = ConfigForAPIURL.addFvtLoadingUnloading;

        // Retrofit delivers these callbacks on the main thread, so they can update the UI and
        // finish the activity.
        request.post(url, formBody).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                // The dialog is dismissed first so every outcome below, success or error, leaves
                // it closed.
                if (!isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                JsonObject responseObject = response.body();

                // Only status 200 is read as a reply; any other status, including other 2xx codes,
                // goes to the retry dialog.
                if (response.code() == 200) {
                    try {
                        // The body is decrypted before its flags are read; a missing flag or
                        // message throws JSONException, which is only printed, so the user stays
                        // on the form with no message.
                        JSONObject jsonResponse = new ApiRequestBuilder().decryptResponse(responseObject);
                        boolean isValid = jsonResponse.getBoolean("IsValid");
                        // Flags are checked in order, IsValid then IsAuthorisedUser then IsSaved,
                        // and the server's Message is shown at whichever level the check stops.
                        if (isValid) {
                            boolean isAuthorisedUser = jsonResponse.getBoolean("IsAuthorisedUser");
                            if (isAuthorisedUser) {
                                boolean isSaved = jsonResponse.getBoolean("IsSaved");
                                if (isSaved) {
                                    Toast.makeText(AddFvtLoadingUnloading.this, jsonResponse.getString("Message"), Toast.LENGTH_LONG).show();
                                    // Only a saved point closes this screen; any other outcome
                                    // keeps the form so the user can edit and resubmit.
                                    finish();
                                }
                                else {
                                    Toast.makeText(AddFvtLoadingUnloading.this, jsonResponse.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // An unauthorised user is logged out, and finishAffinity closes
                                // this activity and all those below it in the task.
                                AppUtil.logoutUser(AddFvtLoadingUnloading.this);
                                Toast.makeText(AddFvtLoadingUnloading.this, jsonResponse.getString("Message"), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        } else {
                            Toast.makeText(AddFvtLoadingUnloading.this, jsonResponse.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    final AlertDialogBuilder alert = new AlertDialogBuilder(AddFvtLoadingUnloading.this, 1);
                    // The title shows the HTTP reason and code, for example "Internal Server Error
                    // - 500".
                    String description = response.message() + " - " + response.code();
                    alert.setTitleText(description);
                    alert.setContentText(getString(R.string.error_msg));
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(@NonNull AlertDialogBuilder view) {
                            // Cancel closes every activity in the task, not just this form.
                            finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(@NonNull AlertDialogBuilder view) {
                            // Confirm repeats the whole submit, progress dialog included, before
                            // closing this alert.
                            submitFvtLoadingUnloading();
                            alert.dismissAlert();
                        }
                    });
                    // show alert dialog
                    alert.show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {


                if (!isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // SocketTimeoutException is itself an IOException, so it has to be tested before
                // the IOException branch or it would get the generic connection title.
                if (t instanceof SocketTimeoutException) {
                    final AlertDialogBuilder alert = new AlertDialogBuilder(AddFvtLoadingUnloading.this, 1);
                    alert.setTitleText("Connection Timeout");
                    alert.setContentText(getString(R.string.error_msg));
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(@NonNull AlertDialogBuilder view) {
                            finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(@NonNull AlertDialogBuilder view) {
                            submitFvtLoadingUnloading();
                            alert.dismissAlert();
                        }
                    });
                    // show alert dialog
                    alert.show();
                } else if (t instanceof NoConnectionError) {
                    // A Volley NoConnectionError gets the same dialog as a plain IOException.
                    final AlertDialogBuilder alert = new AlertDialogBuilder(AddFvtLoadingUnloading.this, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(getString(R.string.error_msg));
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(@NonNull AlertDialogBuilder view) {
                            finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(@NonNull AlertDialogBuilder view) {
                            submitFvtLoadingUnloading();
                            alert.dismissAlert();
                        }
                    });
                    // show alert dialog
                    alert.show();
                } else if (t instanceof IOException) {
                    final AlertDialogBuilder alert = new AlertDialogBuilder(AddFvtLoadingUnloading.this, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(getString(R.string.error_msg));
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(@NonNull AlertDialogBuilder view) {
                            finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(@NonNull AlertDialogBuilder view) {
                            submitFvtLoadingUnloading();
                            alert.dismissAlert();
                        }
                    });
                    // show alert dialog
                    alert.show();
                } else {
                    // A cancelled call gets no dialog, only a printed line.
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        final AlertDialogBuilder alert = new AlertDialogBuilder(AddFvtLoadingUnloading.this, 1);
                        String description = "Network Error : " + t.getLocalizedMessage();
                        alert.setTitleText(description);
                        alert.setContentText(getString(R.string.error_msg));
                        alert.setConfirmText(getString(R.string.ok));
                        alert.setCancelText(getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(@NonNull AlertDialogBuilder view) {
                                finishAffinity();
                            }
                        });
                        alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(@NonNull AlertDialogBuilder view) {
                                submitFvtLoadingUnloading();
                                alert.dismissAlert();
                            }
                        });
                        // show alert dialog
                        alert.show();
                    }
                }
            }
        });
    }

    /**
     * Registers this activity for connection and failure callbacks and adds the location API; the
     * client does not connect until onStart.
     */
    protected synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    /**
     * Called from AddressResultReceiver. A reply with a street replaces the camera-centre
     * coordinates with the ones the service returned and shows the street. A reply without a
     * street leaves the field empty and the camera-centre coordinates in place, so the form cannot
     * be submitted until another lookup finds a street.
     */
    protected void applyReceivedAddress() {
        try {
            if (street != null) {
                latitude = receivedLatitude;
                longitude = receivedLongitude;
                locationField.setText(street);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the location and the receiver to FetchAddressIntentService; the reply comes back
     * asynchronously through AddressResultReceiver.onReceiveResult. Nothing cancels earlier
     * lookups, so when several run, the last reply received decides the field.
     */
    protected void startAddressService(Location location) {
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra("com.sarvodaya.gadibulao.RECEIVER", addressReceiver);
        intent.putExtra("com.sarvodaya.gadibulao.LOCATION_DATA_EXTRA", location);
        startService(intent);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // Without either location permission the method stops here, so no camera listener is set
        // and panning the map never starts an address lookup.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        this.map.setMyLocationEnabled(true);

        // Fires for animated moves too, so the device fix from updateLocation and a place chosen
        // in autocomplete also reach this listener.
        this.map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(@NonNull CameraPosition cameraPosition) {
                // Every camera change starts a new address lookup. The coordinates are set to the
                // camera centre at once, and the field is cleared until the new lookup answers
                // with a street through addressReceiver.
                selectedLatLng = cameraPosition.target;
                // Removes any markers or shapes drawn on the map.
                map.clear();
                try {
                    Location location = new Location("");
                    location.setLatitude(selectedLatLng.latitude);
                    location.setLongitude(selectedLatLng.longitude);
                    startAddressService(location);
                    latitude = selectedLatLng.latitude;
                    longitude = selectedLatLng.longitude;
                    street = null;
                    locationField.setText(street);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // the result of this check is not used
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    LatLng latLng = PlaceAutocomplete.getPlace(context, data).getLatLng();
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(latLng)
                            .zoom(19)
                            .tilt(70)
                            .build();

                    // Without location permission the chosen place is dropped and the camera does
                    // not move.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    map.setMyLocationEnabled(true);
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                    // The error status is read but not shown, so a failed pick changes nothing on
                    // screen.
                    PlaceAutocomplete.getStatus(context, data);
                }
                break;
        }
    }

    /**
     * An inner class, so it can write the activity's address fields directly; each reply
     * overwrites the fields set by the one before.
     */
    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            resultKey = resultData.getString("com.sarvodaya.gadibulao.RESULT_DATA_KEY");
            area = resultData.getString("com.sarvodaya.gadibulao.LOCATION_DATA_AREA");
            city = resultData.getString("com.sarvodaya.gadibulao.LOCATION_DATA_CITY");
            street = resultData.getString("com.sarvodaya.gadibulao.LOCATION_DATA_STREET");
            // Bundle.getDouble returns 0.0 for a missing key, so a reply without coordinates
            // stores 0.0 here; applyReceivedAddress copies them only when a street came back.
            receivedLatitude = resultData.getDouble("Lat");
            receivedLongitude = resultData.getDouble("Lon");
            applyReceivedAddress();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        FusedLocationProviderApi locationApi = LocationServices.FusedLocationApi;
        Location userLocation = locationApi.getLastLocation(apiClient);

        if (userLocation != null) {
            updateLocation(userLocation);
        } else {
            try {
                // With no cached fix, any earlier update request for this listener is cleared
                // before the new one below is registered.
                locationApi.removeLocationUpdates(apiClient, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            LocationRequest request = new LocationRequest();
            request.setInterval(10000L);
            request.setFastestInterval(5000L);
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection is retried at once by reconnecting the same client.
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            if (location != null) {
                updateLocation(location);
            }
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the camera to the device location once per activity instance. The flag is set only
     * when the map exists, so a fix that arrives before onMapReady shows a toast and leaves a
     * later fix free to try again. The lookup started here runs alongside the one the camera
     * listener starts when the animation moves the map.
     */
    private void updateLocation(Location location) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (locationApplied) {
            return;
        }
        if (map != null) {
            locationApplied = true;
            // Zoom controls are hidden; pinch gestures still zoom the map.
            map.getUiSettings().setZoomControlsEnabled(false);
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(16)
                    .build();

            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            // Device coordinates are stored now, and the field is cleared until the lookup started
            // below answers with a street.
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            street = null;
            locationField.setText(street);
            startAddressService(location);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.sorry_unable_to_create_maps), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Connects each time the activity becomes visible; when Play services was unavailable
            // the client is null, and the resulting exception is caught and printed.
            apiClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null check covers devices where the client was never built. Disconnecting here stops
        // location updates while the screen is hidden; onStart reconnects, and locationApplied
        // keeps the map where the user left it.
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                apiClient.disconnect();
            }
        }
    }

    /**
     * Returns true only for SUCCESS. For a fixable problem it also shows the Play services dialog
     * but still returns false, so onCreate does not build the client in that run.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Opens the system location settings; when the user returns, onStart connects again, but the
     * settings prompt is not shown a second time.
     */
    private void openLocationSettings(DialogInterface dialog, int which) {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
