package in.EvriVio.FreightIndia.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSession.idleUntil;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.Store;

import in.EvriVio.FreightIndia.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSession;

/** Job 8: the driver's own tracking, as DriverLoginActivity opens it after the OTP. */
@RunWith(RobolectricTestRunner.class)
public class DriverTrackingTest {
    private Application app;

    @After
    public void tearDown() throws Exception {
        TestSession.settle();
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

    private static DriverMapActivity open(String otp) {
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("MobileNo", "9000000001")
                .putExtra("VehicleNo", "MH12AB1234").putExtra("Otp", otp);
        return Robolectric.buildActivity(DriverMapActivity.class, intent).setup().get();
    }

    /** The texts the map shows: one line per marker. */
    private static String map(DriverMapActivity activity) {
        ViewGroup sheet = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.mapView).getView();
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < sheet.getChildCount(); i++) {
            lines.append(((TextView) sheet.getChildAt(i)).getText()).append('\n');
        }
        return lines.toString();
    }

    @Test
    public void verifiedTripDrawsItsPointsAndPushesThePosition() throws Exception {
        DriverMapActivity activity = open("4321");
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
    public void wrongOtpShowsTheServersMessageAndDrawsNothing() throws Exception {
        DriverMapActivity activity = open("0000");
        idleUntil(() -> ShadowToast.showedToast("Invalid OTP"));
        assertTrue(map(activity), !map(activity).contains("Loading Point"));
    }
}
