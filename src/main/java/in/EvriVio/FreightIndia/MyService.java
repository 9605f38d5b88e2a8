/*
 * Runs as a foreground service that tracks a truck's trip. On a start command at least 100 seconds
 * after the last one, it reads the device position, fetches the trip for the stored driver and
 * vehicle, and reports reaching any loading or unloading point within 5000 m that the server has
 * not marked as existing. fetchTripDetails fills the shared point lists and trip ids, then
 * checkLoadingPoints runs and chains to checkUnloadingPoints, and then the position is uploaded;
 * the reports read those ids, so this order matters. Each start command and each location update
 * reschedules an alarm that broadcasts to MyReceiver. When the network is down, a non-cancelable
 * dialog offers a retry of the skipped step.
 */
package in.EvriVio.FreightIndia;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import app.session.NotificationHelper;
import app.session.PrefsManager;

import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.fragments.Splash;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.StringUtils;

public class MyService extends Service implements LocationListener {

    /**
     * Current device position, written in onStartCommand from GPSTracker and read by the point
     * checks and the location upload.
     */
    double latitude, longitude;
    LocationManager locationManager;
    String bestProvider;

    /**
     * Scratch holders for the point being compared, overwritten on every pass of both check loops.
     */
    private Double PointLat = 0.00;
    private Double PointLong = 0.00;

    /**
     * Each map holds Id, Latitude, Longitude, isExist and title as strings, filled by
     * fetchTripDetails; a list is replaced only when the server returns a non-empty array for it.
     */
    ArrayList<HashMap<String, String>> loadingPoints = new ArrayList<>();
    ArrayList<HashMap<String, String>> unloadingPoints = new ArrayList<>();
    /**
     * Scratch map while the lists are built; each point gets a fresh map, so the lists never share
     * one.
     */
    HashMap<String, String> pointDetails;
    NotificationHelper notificationHelper;
    /**
     * loadPostId and truckAndTransporterMapId come from the last entry of TruckLoadPostAndLoginId
     * and stay null until a fetch provides them.
     */
    String loginId, loadPostId, truckAndTransporterMapId;
    /**
     * Radius in meters within which a point counts as reached, compared with the result of
     * Location.distanceTo.
     */
    int meter = 5000;
    /**
     * Created anew on each start command that gets past the time and location checks.
     */
    GPSTracker gpsTracker;

    /**
     * Walks all loading points and reports each one within meter that is not marked as existing,
     * then always goes on to the unloading points.
     */
    private void checkLoadingPoints() {

        for (int i = 0; i < loadingPoints.size(); i++) {
            // requireNonNull throws if a point lacks a coordinate, and parseDouble throws on
            // non-numeric text; either one ends the whole check, including the unloading points.
            PointLat = Double.parseDouble(Objects.requireNonNull(loadingPoints.get(i).get("Latitude")));
            PointLong = Double.parseDouble(Objects.requireNonNull(loadingPoints.get(i).get("Longitude")));

            // The empty provider name only labels the Location; distanceTo uses the coordinates
            // alone and returns meters.
            Location startPoint = new Location("");
            startPoint.setLatitude(latitude);
            startPoint.setLongitude(longitude);

            Location endPoint = new Location("");
            endPoint.setLatitude(PointLat);
            endPoint.setLongitude(PointLong);
            double distance = startPoint.distanceTo(endPoint);
            // Boolean.parseBoolean gives true only for "true" in any letter case; null or any
            // other text counts as not existing, so the point stays eligible.
            boolean isExist = Boolean.parseBoolean(loadingPoints.get(i).get("isExist"));

            // Example: a point 3,200 m away with isExist false passes because 3200 <= 5000; the
            // same point at 5,001 m is skipped.
            if (distance <= meter && !isExist) {
                // To check Internet Connection
                if (AppUtil.isNetworkAvailable(this)) {
                    notifyLoadingPointReached(loadingPoints.get(i).get("Id"));
                } else {
                    // A Dialog built from a service context has no activity window to attach to,
                    // so show can throw BadTokenException; the catch falls back to a toast.
                    Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView tvMsg = dialog.findViewById(R.id.dialog_info);
                    TextView title = dialog.findViewById(R.id.header);
                    title.setText(getString(R.string.internet_error));
                    tvMsg.setText(getText(R.string.internet_error_msg));

                    Button retryButton = dialog.findViewById(R.id.dialog_ok);
                    // Copied into an effectively final local so the lambda can capture the index.
                    int finalI = i;
                    retryButton.setOnClickListener(v -> retryLoadingPoint(dialog, finalI, v));

                    Button cancel = dialog.findViewById(R.id.dialog_cancel);
                    cancel.setVisibility(View.GONE);

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    try {
                        dialog.show();
                    } catch (WindowManager.BadTokenException e) {
                        Toast.makeText(this, getString(R.string.internet_error_msg), Toast.LENGTH_SHORT).show();
                    }
                }
                // Shown whether or not the report could be sent.
                Toast.makeText(this, getString(R.string.truck_reached_at_loading_point), Toast.LENGTH_SHORT).show();
            }
        }
        // Unloading points are checked only from here, after every loading point has been handled.
        checkUnloadingPoints();
    }

    /**
     * Same check as for loading points, applied to unloadingPoints and reported through
     * notifyUnloadingPointReached; unlike the loading check, it calls nothing further.
     */
    private void checkUnloadingPoints() {

        for (int i = 0; i < unloadingPoints.size(); i++) {
            PointLat = Double.parseDouble(Objects.requireNonNull(unloadingPoints.get(i).get("Latitude")));
            PointLong = Double.parseDouble(Objects.requireNonNull(unloadingPoints.get(i).get("Longitude")));

            Location startPoint = new Location("");
            startPoint.setLatitude(latitude);
            startPoint.setLongitude(longitude);
            Location endPoint = new Location("");
            endPoint.setLatitude(PointLat);
            endPoint.setLongitude(PointLong);
            double distance = startPoint.distanceTo(endPoint);
            boolean isExist = Boolean.parseBoolean(unloadingPoints.get(i).get("isExist"));

            if (distance <= meter && !isExist) {
                // To check Internet Connection
                if (AppUtil.isNetworkAvailable(this)) {
                    notifyUnloadingPointReached(unloadingPoints.get(i).get("Id"));
                } else {
                    Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView tvMsg = dialog.findViewById(R.id.dialog_info);
                    TextView title = dialog.findViewById(R.id.header);
                    title.setText(getString(R.string.internet_error));
                    tvMsg.setText(getText(R.string.internet_error_msg));

                    Button retryButton = dialog.findViewById(R.id.dialog_ok);
                    int finalI = i;
                    retryButton.setOnClickListener(v -> retryUnloadingPoint(dialog, finalI, v));

                    Button cancel = dialog.findViewById(R.id.dialog_cancel);
                    cancel.setVisibility(View.GONE);

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    try {
                        dialog.show();
                    } catch (WindowManager.BadTokenException e) {
                        Toast.makeText(this, getString(R.string.internet_error_msg), Toast.LENGTH_SHORT).show();
                    }
                }

                Toast.makeText(this, getString(R.string.truck_reached_at_unloading_point), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Run by the dialog's retry button. It sends the report without checking the network or
     * distance again, using the index captured when the dialog was built; if a later fetch
     * replaced the list, that index points into the new list.
     */
    private void retryLoadingPoint(Dialog dialog, int i, View v) {
        dialog.dismiss();
        notifyLoadingPointReached(loadingPoints.get(i).get("Id"));
    }

    /**
     * Retry for an unloading report, mirroring retryLoadingPoint with the index into
     * unloadingPoints.
     */
    private void retryUnloadingPoint(Dialog dialog, int i, View v) {
        dialog.dismiss();
        notifyUnloadingPointReached(unloadingPoints.get(i).get("Id"));
    }

    /**
     * Retry after the network check before the trip fetch failed; it runs the whole fetch again,
     * which repeats the point checks and the location upload.
     */
    private void retryTripStatus(Dialog dialog, View v) {
        dialog.dismiss();
        fetchTripDetails();
    }

    /**
     * Posts the ongoing trip notification as the foreground notification with id 1001; the extra
     * ongoing and no-clear flags keep the user from dismissing it.
     */
    private void startForegroundNotification() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationHelper = new NotificationHelper(this);
            android.app.Notification.Builder builder = notificationHelper.createTripNotification("Trip Status", "Your Trip Running...");

            builder.build();
            android.app.Notification notification = builder.build();
            notification.flags |= android.app.Notification.FLAG_ONGOING_EVENT | android.app.Notification.FLAG_NO_CLEAR;
            startForeground(1001, notification);

        } else {
            // Below Android 8 the notification is built here, and tapping it opens Splash.
            Intent resultIntent = new Intent(this, Splash.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Uses the system default notification sound; setOnlyAlertOnce keeps repeat posts of
            // this notification from sounding again.
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder mNotifyBuilder =
                    new NotificationCompat.Builder(this)
                            .setContentTitle(getString(R.string.trip_status))
                            .setSmallIcon(R.drawable.ic_stat_notification1) // Required field, any small icon you like
                            .setContentText(getString(R.string.your_trip_running))
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(getString(R.string.your_trip_running)))
                            .setAutoCancel(false)
                            .setOngoing(true)
                            .setOnlyAlertOnce(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(resultPendingIntent)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.freight_india_logo));

            mNotifyBuilder.build();
            android.app.Notification notification = mNotifyBuilder.build();
            notification.flags |= android.app.Notification.FLAG_ONGOING_EVENT | android.app.Notification.FLAG_NO_CLEAR;
            startForeground(1001, notification);
        }
    }

    /**
     * Sets a repeating RTC_WAKEUP alarm that broadcasts to MyReceiver, first about one second from
     * now and then every second. Because it is inexact, the system may delay or batch deliveries.
     */
    private void scheduleLocationAlarm() {
        AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        mgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 1000, 1000,
                PendingIntent.getBroadcast(this, 0,
                        new Intent(this, MyReceiver.class),
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * Asks the server for the trip of the stored driver and vehicle using the stored OTP. It then
     * rebuilds the point lists and ids and runs the checks and the location upload, all inside the
     * Retrofit callback.
     */
    private void fetchTripDetails() {

        String driverNo = AppUtil.prefs.getDriverNo();
        String vehicleNo = AppUtil.prefs.getVehicleNo();
        String Otp = AppUtil.prefs.getOtp();

        JsonObject dataObject = new ApiRequestBuilder().buildVehicleOtpRequest(driverNo, vehicleNo, Otp);

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<JsonObject> call = apiService.postRequest(ConfigForAPIURL.driverDetailsByMobileAndTruckNo, dataObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Only HTTP 200 is handled; other codes and onFailure leave the lists and ids as
                // they were.
                JsonObject result = response.body();

                if (response.code() == 200) {
                    try {
                        // decryptResponse turns the body into a JSONObject; a missing key anywhere
                        // below throws JSONException, which is caught at the end and skips the
                        // rest of the handling.
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(result);
                        // When IsValid is false, only the server Message is shown; a valid but
                        // unverified result stops the service.
                        boolean isValid = jsonObject.getBoolean("IsValid");
                        if (isValid) {
                            boolean isVerified = jsonObject.getBoolean("IsVerified");
                            if (isVerified) {

                                // LoadingDetails arrives as a string holding a JSON array, so it
                                // is read with getString and then parsed. This local shadows the
                                // field, which is therefore reached through MyService.this.
                                JSONArray loadingPoints = new JSONArray(jsonObject.getString("LoadingDetails"));

                                // An empty array keeps the previous list and its points.
                                if (loadingPoints.length() != 0) {

                                    MyService.this.loadingPoints = new ArrayList<>();

                                    for (int i = 0; i < loadingPoints.length(); i++) {

                                        JSONObject loadingPoint = loadingPoints.getJSONObject(i);

                                        pointDetails = new HashMap<>();
                                        pointDetails.put("Id", loadingPoint.getString("Id"));
                                        String latitude = loadingPoint.getString("Lat");
                                        String longitude = loadingPoint.getString("Long");
                                        pointDetails.put("Latitude", latitude);
                                        pointDetails.put("Longitude", longitude);
                                        pointDetails.put("isExist", loadingPoint.getString("IsExist"));
                                        pointDetails.put("title", "Loading Point");

                                        MyService.this.loadingPoints.add(pointDetails);
                                    }
                                }

                                // Parsed the same way as LoadingDetails; an empty array likewise
                                // keeps the previous unloading list.
                                JSONArray unLoadingPoints = new JSONArray(jsonObject.getString("UnLoadingDetails"));

                                if (unLoadingPoints.length() != 0) {

                                    unloadingPoints = new ArrayList<>();

                                    for (int i = 0; i < unLoadingPoints.length(); i++) {

                                        JSONObject unLoadingPoint = unLoadingPoints.getJSONObject(i);

                                        pointDetails = new HashMap<>();
                                        pointDetails.put("Id", unLoadingPoint.getString("Id"));
                                        String latitude = unLoadingPoint.getString("Lat");
                                        String longitude = unLoadingPoint.getString("Long");
                                        pointDetails.put("Latitude", latitude);
                                        pointDetails.put("Longitude", longitude);
                                        pointDetails.put("isExist", unLoadingPoint.getString("IsExist"));
                                        pointDetails.put("title", "Unloading Point");

                                        unloadingPoints.add(pointDetails);
                                    }
                                }

                                // Each entry overwrites the three ids, so with several entries the
                                // last one wins; this local array shadows the pointDetails field.
                                JSONArray pointDetails = new JSONArray(jsonObject.getString("TruckLoadPostAndLoginId"));
                                if (pointDetails.length() != 0) {
                                    for (int i = 0; i < pointDetails.length(); i++) {

                                        JSONObject unLoadingPoint = pointDetails.getJSONObject(i);

                                        loginId = unLoadingPoint.getString("LoginId");
                                        loadPostId = unLoadingPoint.getString("LoadPostId");
                                        truckAndTransporterMapId = unLoadingPoint.getString("TruckAndTransporterMapId");

                                    }
                                }

                                // Must run after the ids above are set: the notify methods
                                // parseInt truckAndTransporterMapId and loadPostId, and skip the
                                // report while these are still null, such as when
                                // TruckLoadPostAndLoginId was empty.
                                checkLoadingPoints();

                                // To check Internet Connection
                                if (AppUtil.isNetworkAvailable(MyService.this)) {
                                    // Here latitude and longitude are the service fields, because
                                    // the loop locals are out of scope; Double.toString turns 28.6
                                    // into "28.6".
                                    sendCurrentLocation(Double.toString(latitude), Double.toString(longitude));
                                } else {
                                    Dialog dialog = new Dialog(MyService.this);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.dialog_demo);
                                    TextView tvMsg = dialog.findViewById(R.id.dialog_info);
                                    TextView title = dialog.findViewById(R.id.header);
                                    title.setText(getString(R.string.internet_error));
                                    tvMsg.setText(getText(R.string.internet_error_msg));

                                    Button retryButton = dialog.findViewById(R.id.dialog_ok);
                                    retryButton.setOnClickListener(v -> retryLocationUpdate(dialog, v));

                                    Button cancel = dialog.findViewById(R.id.dialog_cancel);
                                    cancel.setVisibility(View.GONE);

                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);
                                    try {
                                        dialog.show();
                                    } catch (WindowManager.BadTokenException e) {
                                        Toast.makeText(MyService.this, getString(R.string.internet_error_msg), Toast.LENGTH_SHORT).show();
                                    }
                                }

                            } else {
                                // On an unverified result the service stops itself and shows the
                                // server Message.
                                MyService.this.stopSelf();
                                Toast.makeText(getApplicationContext(), jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(MyService.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Network failures are dropped; nothing is retried from here.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });
    }

    /**
     * Retry after the location upload found no network; it sends the coordinates held when the
     * button is clicked.
     */
    private void retryLocationUpdate(Dialog dialog, View v) {
        dialog.dismiss();
        sendCurrentLocation(Double.toString(latitude), Double.toString(longitude));
    }

    /**
     * Posts the driver number, vehicle number and the given coordinates to updateLatestStatus.
     */
    private void sendCurrentLocation(String latitude, String longitude) {

        String driverNo = AppUtil.prefs.getDriverNo();
        String vehicleNo = AppUtil.prefs.getVehicleNo();

        JsonObject dataObject = new ApiRequestBuilder().buildLocationUpdateRequest(driverNo, vehicleNo, latitude, longitude);

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<JsonObject> call = apiService.postRequest(ConfigForAPIURL.updateLatestStatus, dataObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject result = response.body();
                // Only a 200 response is read, and its Message is shown as a toast from the
                // application context.
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(result);
                        Toast.makeText(getApplicationContext(), jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });
    }

    // Triggered in checkLoadingPoints
    private void notifyLoadingPointReached(String PointId) {
        // This local login id comes from prefs and shadows the field set by the trip fetch, so the
        // request uses the prefs value.
        String loginId = AppUtil.prefs.getLoginId();
        String lastLogin = AppUtil.prefs.getLastLoginTime();
        // Nothing is reported until the trip fetch has set these fields.
        if (truckAndTransporterMapId == null || MyService.this.loadPostId == null) {
            return;
        }
        // Throws NumberFormatException if these fields are non-numeric.
        int truckAndTrans_MapId = Integer.parseInt(truckAndTransporterMapId);
        int loadPostId = Integer.parseInt(MyService.this.loadPostId);
        // The pattern gives month, day, four-digit year and 24-hour time, in the device's default
        // time zone and locale.
        String loadingDate = new SimpleDateFormat("MM dd yyyy HH:mm").format(new Date());

        // Apart from the message text, the values 6 and 0 here, against 7 and 1 in
        // notifyUnloadingPointReached, are what tell the two reports apart.
        JsonObject dataObject = new ApiRequestBuilder()
                .buildTruckTransitRequest(loginId, lastLogin, truckAndTrans_MapId, loadPostId, 6, 0,
                        PointId, "Truck reached at loading point.", loadingDate);

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<JsonObject> call = apiService.postRequest(ConfigForAPIURL.updateTrackingStatus, dataObject);
        // Only HTTP 200 responses are read; failures and other codes are dropped without notice.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                JsonObject result = response.body();

                if (response.code() == 200) {
                    try {
                        // Decrypt the response and show its message
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(result);
                        Toast.makeText(getApplicationContext(), jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
            }
        });

    }

    // Triggered in checkUnloadingPoints
    private void notifyUnloadingPointReached(String PointId) {
        // Same flow as notifyLoadingPointReached with the delivery values and message; the null
        // check skips the report until the trip ids are known.
        String loginId = AppUtil.prefs.getLoginId();
        String lastLogin = AppUtil.prefs.getLastLoginTime();
        if (MyService.this.truckAndTransporterMapId == null || MyService.this.loadPostId == null) {
            return;
        }
        int truckAndTransporterMapId = Integer.parseInt(MyService.this.truckAndTransporterMapId);
        int loadPostId = Integer.parseInt(MyService.this.loadPostId);
        String loadingDate = new SimpleDateFormat("MM dd yyyy HH:mm").format(new Date());

        JsonObject dataObject = new ApiRequestBuilder()
                .buildTruckTransitRequest(loginId, lastLogin, truckAndTransporterMapId, loadPostId, 7, 1,
                        PointId, "Truck reached at delivery point.", loadingDate);

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<JsonObject> call = apiService.postRequest(ConfigForAPIURL.updateTrackingStatus, dataObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                JsonObject result = response.body();

                if (response.code() == 200) {
                    try {
                        // Decrypt the response and show its message
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(result);
                        Toast.makeText(getApplicationContext(), jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
            }
        });

    }

    @Override
    public void onCreate() {
        // AppUtil.prefs is a shared static that every later step reads, so it is created here if
        // no other code has set it yet.
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(this);
        }

        // Make it a foreground service
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        } else {
            // Below Android 8 the service first goes foreground with an empty notification under
            // id 1; the call below then posts the trip notification under id 1001 on every
            // version.
            startForeground(1, new android.app.Notification());
        }
        startForegroundNotification();

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(this);
        }

        // Start commands less than 100 seconds apart only reschedule the alarm. Example: a last
        // run 150,000 ms ago gives 150 s and proceeds, while one 60,000 ms ago gives 60 and skips
        // the location work.
        long savedDate = AppUtil.prefs.getLastDate(); //getting the last date when code executed
        Date currentDate = new Date();

        // convert date to milliseconds
        Long currMillis = currentDate.getTime();
        int timeLeft = (int) ((currMillis - savedDate) / 1000); //getting diff in sec

        // The alarm is rescheduled on every start command, before the time check.
        scheduleLocationAlarm();
        if (timeLeft >= 100) { // in seconds

            Date date = new Date();

            // The time is saved before any location work, so a run that later returns early still
            // holds off the next 100 seconds.
            AppUtil.prefs.setLastDate(date.getTime()); //setting new date
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            Criteria criteria = new Criteria();

            // Passing false lets a provider that is currently disabled be chosen; a null or empty
            // name skips all location work.
            bestProvider = locationManager.getBestProvider(criteria, false);

            if (bestProvider != null && !bestProvider.equals("")) {
                // Without either location permission the location calls are skipped
                if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return START_NOT_STICKY;
                }
                Location location = locationManager.getLastKnownLocation(bestProvider);

                // Asks for updates at most every 1000 ms or every 1 m; each callback only
                // reschedules the alarm through onLocationChanged, and updates stop in onDestroy.
                locationManager.requestLocationUpdates(bestProvider, 1000, 1, this);

                // The last known location only decides whether to go on; the coordinates actually
                // used come from GPSTracker.
                if (location != null) {
                    gpsTracker = new GPSTracker(this);

                    if (gpsTracker.getLocationAvailable()) {
                        latitude = gpsTracker.getLatitude();
                        longitude = gpsTracker.getLongitude();

                        // To check Driver and Vehicle No valid or not
                        String driverNo = AppUtil.prefs.getDriverNo();
                        String vehicleNo = AppUtil.prefs.getVehicleNo();

                        // With both numbers present, the trip fetch runs or a retry dialog
                        // appears; with either one missing, the service stops and clears all of
                        // this app's notifications.
                        if (!StringUtils.isEmpty(driverNo) && !StringUtils.isEmpty(vehicleNo)) {
                            // To check Internet Connection
                            if (AppUtil.isNetworkAvailable(this)) {
                                fetchTripDetails();
                            } else {
                                Dialog dialog = new Dialog(this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_demo);
                                TextView tvMsg = dialog.findViewById(R.id.dialog_info);
                                TextView title = dialog.findViewById(R.id.header);
                                title.setText(getString(R.string.internet_error));
                                tvMsg.setText(getText(R.string.internet_error_msg));

                                Button retryButton = dialog.findViewById(R.id.dialog_ok);
                                retryButton.setOnClickListener(v -> retryTripStatus(dialog, v));

                                Button cancel = dialog.findViewById(R.id.dialog_cancel);
                                cancel.setVisibility(View.GONE);

                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                try {
                                    dialog.show();
                                } catch (WindowManager.BadTokenException e) {
                                    Toast.makeText(this, getString(R.string.internet_error_msg), Toast.LENGTH_SHORT).show();
                                }
                            }

                            // Called directly with the last known location, which reschedules the
                            // alarm once more.
                            MyService.this.onLocationChanged(location);
                        } else {
                            stopSelf();
                            NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                            manager.cancelAll();
                        }
                    }

                } else {
                    // Reached when the chosen provider has no last known location.
                    Toast.makeText(getBaseContext(), "No Location Provider Found.", Toast.LENGTH_SHORT).show();
                }

            }

        }
        // With START_NOT_STICKY the system does not recreate the service after killing it unless a
        // new start command arrives.
        return START_NOT_STICKY;
    }

    /**
     * The service only supports being started; binding returns no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // locationManager is set only once a start command passes the 100 second check, hence the
        // null test.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    /**
     * Every location update just reschedules the alarm; the new coordinates are not read here.
     */
    @Override
    public void onLocationChanged(Location location) {
        scheduleLocationAlarm();
    }

    /**
     * Provider status changes are ignored.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

}
