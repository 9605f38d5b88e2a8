package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSession.idleUntil;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.EvriVio.FreightIndia.Activity.ShowTruckOnMap;
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSession;

/** Job 4: the trucks received on one of the customer's loads, as the load board opens them. */
@RunWith(RobolectricTestRunner.class)
public class SpecialLoadTrucksTest {
    private ReceivedTruckDetailsSpacial screen;
    private RecyclerView list;

    @After
    public void tearDown() throws Exception {
        TestSession.settle();
    }

    @Before
    public void setUp() throws Exception {
        TestSession.signIn(TestSession.CUSTOMER, TestSession.CUSTOMER_PASSWORD);
        AppUtil.prefs.setPostingId("3001"); // LoadBoardFragment's row stores the load this way
        screen = Robolectric.buildActivity(ReceivedTruckDetailsSpacial.class).setup().get();
        list = screen.findViewById(R.id.loadboardListView);
        idleUntil(() -> list.getAdapter() != null);
        screen.onRefresh();
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        shadowOf(screen).clearNextStartedActivities();
    }

    private Intent clickAndNext(int button) {
        list.getChildAt(0).findViewById(button).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void truckRowOpensItsScreens() throws Exception {
        View row = list.getChildAt(0);
        assertEquals("MH12AB1234", ((TextView) row.findViewById(R.id.vehicleNo)).getText().toString());

        Intent history = clickAndNext(R.id.trackHistory);
        assertEquals(TrackHistoryPopup.class.getName(), history.getComponent().getClassName());
        assertEquals("2026-12-09T10:15:00", history.getStringExtra("AddedDt"));
        assertEquals(TruckDetailsForSpactialCustomer.class.getName(), clickAndNext(R.id.addDocument).getComponent().getClassName());
        assertEquals(ViewTruckDocumentsForSpactialCustomer.class.getName(), clickAndNext(R.id.viewDocument).getComponent().getClassName());

        row.findViewById(R.id.viewLocation).performClick();
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShowTruckOnMap.class.getName(), map.getComponent().getClassName());
        assertEquals("9000000001", map.getStringExtra("MobileNo"));
        assertEquals("501", map.getStringExtra("TruckId"));
    }
}
