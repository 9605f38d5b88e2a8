package in.EvriVio.FreightIndia.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSession.idleUntil;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import in.EvriVio.FreightIndia.R;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSession;

/** Jobs 6 and 7: a truck or a consenting phone on the map, and a shared tracking link. */
@RunWith(RobolectricTestRunner.class)
public class TruckMapsTest {

    /** ShowTruckOnMap polls on a Timer of its own that nothing stops while a position is found. */
    private ShowTruckOnMap polling;

    @After
    public void tearDown() throws Exception {
        if (polling != null) {
            java.lang.reflect.Field timer = ShowTruckOnMap.class.getDeclaredField("timer");
            timer.setAccessible(true);
            ((java.util.Timer) timer.get(polling)).cancel();
        }
        TestSession.settle();
    }

    @Before
    public void setUp() throws Exception {
        TestSession.signIn(TestSession.TRANSPORTER, TestSession.TRANSPORTER_PASSWORD);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static Intent to(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** What the map shows: one line per marker. */
    static String map(FragmentActivity screen) {
        ViewGroup sheet = (ViewGroup) screen.getSupportFragmentManager().findFragmentById(R.id.mapView).getView();
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < sheet.getChildCount(); i++) {
            lines.append(((TextView) sheet.getChildAt(i)).getText()).append('\n');
        }
        return lines.toString();
    }

    @Test
    public void truckOfATripShowsAtItsDriversLatestPosition() throws Exception {
        // As a My trips row's live status button opens it.
        ShowTruckOnMap screen = Robolectric.buildActivity(ShowTruckOnMap.class, to(ShowTruckOnMap.class)
                .putExtra("MobileNo", "9000000001").putExtra("VehicleNo", "MH12AB1234")
                .putExtra("LoadPostId", "3001").putExtra("TruckId", "501")).setup().get();
        polling = screen;
        idleUntil(() -> !map(screen).isEmpty());
        assertEquals(screen.getString(R.string.current_location) + "  (18.90000, 73.32000)\n", map(screen));
    }

    @Test
    public void truckWithoutAPositionClosesWithAMessage() throws Exception {
        ShowTruckOnMap screen = Robolectric.buildActivity(ShowTruckOnMap.class, to(ShowTruckOnMap.class)
                .putExtra("MobileNo", "9000000002").putExtra("VehicleNo", "MH14CD5678")).setup().get();
        idleUntil(screen::isFinishing);
        assertEquals("Truck location not found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharedLinkShowsTheTruckOrSaysItExpired() throws Exception {
        TrackingTruckActivity live = Robolectric.buildActivity(TrackingTruckActivity.class, to(TrackingTruckActivity.class)
                .putExtra("ShareLocationId", "9001")).setup().get();
        idleUntil(() -> !map(live).isEmpty());
        assertEquals("Live Location  (18.90000, 73.32000)\n", map(live));

        TrackingTruckActivity expired = Robolectric.buildActivity(TrackingTruckActivity.class, to(TrackingTruckActivity.class)
                .putExtra("ShareLocationId", "9002")).setup().get();
        idleUntil(() -> expired.linkExpiredDialog != null && expired.linkExpiredDialog.isShowing());
        assertTrue(map(expired).isEmpty());
        expired.linkExpiredDialog.findViewById(R.id.btnSubmit).performClick();
        assertTrue(expired.isFinishing());
    }

    @Test
    public void consentingPhonesLastAndLivePositions() throws Exception {
        // As the live-location list opens them for consent 701.
        ViewLastLocationOnMap last = Robolectric.buildActivity(ViewLastLocationOnMap.class, to(ViewLastLocationOnMap.class)
                .putExtra("MobileNo", "9000000001").putExtra("Id", "701")).setup().get();
        idleUntil(() -> map(last).split("\n").length == 2);
        assertTrue(map(last), map(last).contains("(18.75000, 73.40000)"));
        assertEquals("9000000001", ((TextView) last.findViewById(R.id.tvHeader)).getText().toString());

        ViewLiveLocationOnMap live = Robolectric.buildActivity(ViewLiveLocationOnMap.class, to(ViewLiveLocationOnMap.class)
                .putExtra("lat", 18.9).putExtra("lon", 73.32).putExtra("MobileNo", "9000000001")
                .putExtra("VehicleNo", "MH12AB1234")).setup().get();
        idleUntil(() -> !map(live).isEmpty());
        assertEquals("MH12AB1234  (18.90000, 73.32000)\n", map(live));
    }
}
