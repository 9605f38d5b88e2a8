package in.EvriVio.FreightIndia.utils;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;

import app.session.PrefsManager;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Polls the device location on a timer, uploads each fix and broadcasts it under receiverAction
 * with latitude and longitude as string extras.
 */
public class BackgroundLocationUpdateService extends Service implements LocationListener {

    public static String receiverAction = "in.EvriVio.FreightIndia.service.receiver";

    LocationManager locationManager;
    Location lastLocation;
    boolean locationSent = false;
    Intent broadcastIntent;
    boolean gpsEnabled = false, networkEnabled = false;
    double latitude, longitude;
    /**
     * Poll period: 10 * 1000 ms = 10 seconds.
     */
    long updateIntervalMs = 10 * 1000;
    /**
     * Created on the main thread with the service, so polls run there rather than on the Timer
     * thread.
     */
    private final Handler handler = new Handler();
    private Timer timer = null;

    // Loads the 'native-lib' native library when the class is loaded.
    static {
        System.loadLibrary("native-lib");
    }

    /**
     * Runs on the Timer's background thread and only hands the poll to the handler.
     */
    private class LocationPollTask extends TimerTask {

        public void run() {
            handler.post(new Runnable() {
                public void run() {
                    requestLocation();
                }
            });
        }
    }

    /**
     * Reads the last known fix from the network provider, then from GPS. When both are enabled and
     * both have a fix, handleLocation runs twice in one poll.
     */
    private void requestLocation() {
        locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);

        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (gpsEnabled || networkEnabled) {

            // Network is handled before GPS, so when both give a fix the GPS one is broadcast
            // last.
            if (networkEnabled) {
                lastLocation = null;

                // Nothing more to do without a location permission.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Returning here also skips the GPS branch.
                    return;
                }
                // onLocationChanged is empty, so fixes from this request are not used. Only
                // getLastKnownLocation reaches handleLocation.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, this);
                if (locationManager != null) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (lastLocation != null) {
                        latitude = lastLocation.getLatitude();
                        longitude = lastLocation.getLongitude();

                        handleLocation(lastLocation);
                    }
                }
            }

            if (gpsEnabled) {
                lastLocation = null;

                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);

                if (locationManager != null) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (lastLocation != null) {
                        latitude = lastLocation.getLatitude();
                        longitude = lastLocation.getLongitude();

                        handleLocation(lastLocation);
                    }
                }
            }
        }
    }


    /**
     * The same broadcastIntent is reused, so each fix overwrites the previous extras. The
     * broadcast is sent whether or not the upload happened.
     */
    private void handleLocation(Location location){
        broadcastIntent.putExtra("latitude", location.getLatitude() + "");
        broadcastIntent.putExtra("longitude", location.getLongitude() + "");

        if(AppUtil.isNetworkAvailable(BackgroundLocationUpdateService.this))
            sendLocationToServer(Double.toString(location.getLatitude()),Double.toString(location.getLongitude()));
        else {
            // Without a connection the fix is not kept for later; it is only toasted and
            // broadcast.
            Toast.makeText(BackgroundLocationUpdateService.this, "No internet connection available. Please make sure your device is connected to internet.",
                    Toast.LENGTH_SHORT).show();
        }

        sendBroadcast(broadcastIntent);
    }

    /**
     * Driver and vehicle numbers come from AppUtil.prefs, which onCreate sets if absent. Non-200
     * responses and failures are ignored, and the decrypted 200 body is not used.
     */
    private void sendLocationToServer(String lat, String lng) {
        String driverNo = AppUtil.prefs.getDriverNo();
        String vehicleNo = AppUtil.prefs.getVehicleNo();

        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        JsonObject json = apiRequestBuilder.buildLocationUpdateRequest(driverNo,vehicleNo,lat,lng);

        ApiClient.getClient()
                .create(ApiService.class)
                .post(ConfigForAPIURL.updateLatestStatus, json)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        JsonObject jsonResponse = response.body();

                        switch (response.code()) {

                            case 200: {
                                ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
                                apiRequestBuilder.decryptResponse(jsonResponse);
                                break;
                            }

                            default: {
                                break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable throwable) {
                    }
                });
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // sendLocationToServer reads prefs, so it is created here if nothing has set it yet.
        if(AppUtil.prefs == null)
            AppUtil.prefs = new PrefsManager(BackgroundLocationUpdateService.this);

        // The first poll fires after 10 ms but is posted to the main thread, so it runs after
        // onCreate returns and broadcastIntent exists.
        timer = new Timer();
        timer.schedule(new LocationPollTask(), 10, updateIntervalMs);
        broadcastIntent = new Intent(receiverAction);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Polling comes from the timer started in onCreate, not from start intents. The system
        // does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onDestroy() {
        // Polls stop first, or the next one would request updates again.
        timer.cancel();
        handler.removeCallbacksAndMessages(null);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }
}
