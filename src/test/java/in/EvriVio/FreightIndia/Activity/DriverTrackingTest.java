package in.EvriVio.FreightIndia.Activity;

import static in.EvriVio.FreightIndia.navigationviewpagerliveo.SpecialLoadTrucksTest.open;
import static in.EvriVio.FreightIndia.Activity.TruckMapsTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSession.idleUntil;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import apiserver.Store;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.LoginActivity;
import in.EvriVio.FreightIndia.MyService;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.utils.BackgroundLocationUpdateService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSession;

/** Job 8: the driver's own tracking, as driver login (the login screen's link) opens it after the trip's OTP. */
@RunWith(RobolectricTestRunner.class)
public class DriverTrackingTest {
    private Application app;

    @After
    public void tearDown() throws Exception {
        TestSession.closeScreens();
    }

    @Before
    public void setUp() throws Exception {
        app = TestSession.begin();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(19.2800);
        fix.setLongitude(73.0500);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(fix);
    }

    /** Driver login as the login screen's link opens it. */
    static DriverLoginActivity driverLogin() {
        TestSession.start(LoginActivity.class, null).findViewById(R.id.driverLogin).performClick();
        return open(DriverLoginActivity.class);
    }

    /** The driver's map as driver login opens it: mobile and vehicle number, then the trip's OTP. */
    static DriverMapActivity driverMap(String mobile, String vehicle, String otp) throws InterruptedException {
        DriverLoginActivity login = driverLogin();
        ((TextView) login.findViewById(R.id.etDriverMobile)).setText(mobile);
        ((TextView) login.findViewById(R.id.etVehicleNo)).setText(vehicle);
        login.findViewById(R.id.btnDriverLogin).performClick();
        idleUntil(() -> login.findViewById(R.id.otpLL).getVisibility() == View.VISIBLE);
        ((TextView) login.findViewById(R.id.etOtp)).setText(otp);
        login.findViewById(R.id.btnDriverLogin).performClick();
        return open(DriverMapActivity.class);
    }

    static DriverMapActivity driverMap(String otp) throws InterruptedException {
        return driverMap("9000000001", "MH12AB1234", otp);
    }

    @Test
    public void verifiedTripDrawsItsPointsAndPushesThePosition() throws Exception {
        DriverMapActivity activity = driverMap("4321");
        idleUntil(() -> Store.lastRequest("updateLatestStatus") != null && map(activity).contains("Unloading Point"));

        String shown = map(activity);
        assertTrue(shown, shown.contains("Loading Point  (18.50890, 73.92600)"));
        assertTrue(shown, shown.contains("Unloading Point  (19.28130, 73.04830)"));
        assertTrue(shown, shown.contains(activity.getString(R.string.current_location) + "  (19.28000, 73.05000)"));
        // Within 5 km of the unloading point that is not reached yet.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.truck_reached_at_unloading_point)));
        JSONObject sent = Store.lastRequest("updateLatestStatus");
        assertEquals("19.28", sent.getString("Lat"));
        assertEquals("9000000001", sent.getString("MobileNo"));
    }

    @Test
    public void tripServiceReportsArrivalAndPositionInTheBackground() throws Exception {
        driverMap("4321");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundLocationUpdateService.class.getName(), started.getComponent().getClassName());
        started = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        AppUtil.prefs.setLastDate(0); // the service runs its checks at most every 100 s
        Store.reset();
        Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
        // Near the unloading point 21 that is not reached yet: the phone reports it (status 7).
        idleUntil(() -> Store.find("unloadingPoints", "Id", 21).optBoolean("IsExist"));
        JSONObject report = Store.lastRequest("updateTrackingStatus");
        assertEquals(7, report.getInt("TransitStatus"));
        assertEquals("Truck reached at delivery point.", Store.find("trips", "TruckId", 501).getString("Remark"));
        idleUntil(() -> Store.lastRequest("updateLatestStatus") != null);
        assertEquals("9000000001", Store.lastRequest("updateLatestStatus").getString("MobileNo"));
    }

    @Test
    public void anUnknownTripOrAMissingOtpGoesNoFurther() throws Exception {
        DriverLoginActivity login = driverLogin();
        ((TextView) login.findViewById(R.id.etDriverMobile)).setText("9000000001");
        ((TextView) login.findViewById(R.id.etVehicleNo)).setText("mh12ab9999");
        login.findViewById(R.id.btnDriverLogin).performClick();
        idleUntil(() -> ShadowToast.showedToast("No trip is assigned to 9000000001 with vehicle MH12AB9999"));
        assertEquals(View.GONE, login.findViewById(R.id.otpLL).getVisibility());
        ((TextView) login.findViewById(R.id.etVehicleNo)).setText("mh12ab1234");
        login.findViewById(R.id.btnDriverLogin).performClick();
        idleUntil(() -> login.findViewById(R.id.otpLL).getVisibility() == View.VISIBLE);
        login.findViewById(R.id.btnDriverLogin).performClick();
        assertEquals(app.getString(R.string.please_enter_otp), ((TextView) login.findViewById(R.id.etOtp)).getError().toString());
    }

    @Test
    public void aRefusedOtpShowsTheServersMessageAndIsAskedForAgain() throws Exception {
        DriverMapActivity activity = driverMap("9090");
        idleUntil(() -> ShadowToast.showedToast("Invalid OTP"));
        assertTrue(map(activity), !map(activity).contains("Loading Point"));
        DriverLoginActivity again = driverLogin();
        assertFalse(again.isFinishing());
        assertEquals(View.GONE, again.findViewById(R.id.otpLL).getVisibility());
    }

    @Test
    public void phoneWithoutSimConsentIsAskedToSendItToItsCarrier() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SubscriptionManager sims = (SubscriptionManager) app.getSystemService(Application.TELEPHONY_SUBSCRIPTION_SERVICE);
        shadowOf(sims).setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(1)
                .setCarrierName("airtel").setNumber("9000000002").buildSubscriptionInfo());
        DriverMapActivity activity = driverMap("9000000002", "MH14CD5678", "8765");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.radio_group) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        RadioGroup group = picker.findViewById(R.id.radio_group);
        RadioButton sim = (RadioButton) group.getChildAt(0);
        assertEquals("SIM 1 - airtel (9000000002)", sim.getText().toString());
        sim.setChecked(true);
        picker.findViewById(R.id.dialog_ok).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5114040", sms.getDataString());
        assertEquals("Y", sms.getStringExtra("sms_body"));
    }
}
