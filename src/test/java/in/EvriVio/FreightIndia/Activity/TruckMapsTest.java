package in.EvriVio.FreightIndia.Activity;

import static in.EvriVio.FreightIndia.navigationviewpagerliveo.SpecialLoadTrucksTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSession.idleUntil;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import apiserver.Store;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.OpenActivityOnUrlClick;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.fragments.Splash;
import in.EvriVio.FreightIndia.navigationviewpagerliveo.MyTripTest;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSession;

/** Jobs 6 and 7: a trip's truck on the map (My trips' live status button) and a shared tracking link. */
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
        TestSession.closeScreens();
    }

    /** What the map shows: one line per marker. */
    public static String map(FragmentActivity screen) {
        ViewGroup sheet = (ViewGroup) screen.getSupportFragmentManager().findFragmentById(R.id.mapView).getView();
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < sheet.getChildCount(); i++) {
            lines.append(((TextView) sheet.getChildAt(i)).getText()).append('\n');
        }
        return lines.toString();
    }

    @Test
    public void tripsTruckShowsAtItsDriversLatestPositionOrClosesWithoutOne() throws Exception {
        NavigationDrawer main = MyTripTest.open();
        MyTripTest.row(main, "MT1201").findViewById(R.id.updateStatus).performClick();
        ShowTruckOnMap screen = polling = open(ShowTruckOnMap.class);
        idleUntil(() -> !map(screen).isEmpty());
        assertEquals(screen.getString(R.string.current_location) + "  (18.90000, 73.32000)\n", map(screen));

        for (JSONArray fixes = Store.table("driverLocations"); fixes.length() > 0; ) fixes.remove(0);
        MyTripTest.row(main, "MT1201").findViewById(R.id.updateStatus).performClick();
        ShowTruckOnMap none = open(ShowTruckOnMap.class);
        idleUntil(none::isFinishing);
        assertEquals("Truck location not found.", ShadowToast.getTextOfLatestToast());
    }

    /** The shared link as a browser opens it, through the app's launch screen to the tracking screen. */
    private static TrackingTruckActivity sharedLink(String id) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://company.example/track?Id=" + id));
        assertEquals(OpenActivityOnUrlClick.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        TestSession.start(OpenActivityOnUrlClick.class, link);
        open(Splash.class);
        return open(TrackingTruckActivity.class);
    }

    @Test
    public void sharedLinkShowsTheTruckOrSaysItExpired() throws Exception {
        shadowOf(TestSession.begin()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TrackingTruckActivity live = sharedLink("9001");
        idleUntil(() -> !map(live).isEmpty());
        assertEquals("Live Location  (18.90000, 73.32000)\n", map(live));
        assertFalse(AppUtil.prefs.getIsShareLocationLogin()); // the next start is a plain one

        TrackingTruckActivity expired = sharedLink("9002");
        idleUntil(() -> expired.linkExpiredDialog != null && expired.linkExpiredDialog.isShowing());
        assertTrue(map(expired).isEmpty());
        expired.linkExpiredDialog.findViewById(R.id.btnSubmit).performClick();
        assertTrue(expired.isFinishing());
    }
}
