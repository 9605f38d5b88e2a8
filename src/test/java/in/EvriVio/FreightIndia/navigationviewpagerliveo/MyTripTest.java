package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TestSession.idleUntil;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.Store;

import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSession;

/** Job 1: the transporter's My trips, as the dashboard's My trips tile opens it. */
@RunWith(RobolectricTestRunner.class)
public class MyTripTest {

    @After
    public void tearDown() throws Exception {
        TestSession.closeScreens();
    }

    /** Signs the transporter in and opens My trips from the main screen's tile, once it lists the three trips. */
    public static NavigationDrawer open() throws Exception {
        TestSession.signIn(TestSession.TRANSPORTER, TestSession.TRANSPORTER_PASSWORD);
        NavigationDrawer main = TestSession.mainScreen();
        main.findViewById(R.id.sectionMyTrip).performClick();
        idleUntil(() -> rows(main) == 3);
        return main;
    }

    private static int rows(NavigationDrawer main) {
        if (!(TestSession.content(main) instanceof MyTrip)) return 0;
        RecyclerView list = main.findViewById(R.id.loadboardListView);
        if (list.getAdapter() == null) return 0;
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        return list.getAdapter().getItemCount();
    }

    /** The row of the trip, e.g. "MT1201". */
    public static View row(NavigationDrawer main, String tripId) {
        RecyclerView list = main.findViewById(R.id.loadboardListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.tripId).equals(tripId)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + tripId);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheTrips() throws Exception {
        NavigationDrawer main = open();
        View trip = row(main, "MT1201");
        assertEquals("MH12AB1234 LS1201", text(trip, R.id.vehicleNo) + " " + text(trip, R.id.postingId));
        assertEquals("Pune", text(trip, R.id.sourceCity));
        assertEquals("Mumbai + Thane", text(trip, R.id.destinationCity));
        assertEquals("PO401", text(row(main, "MT1203"), R.id.text_po_id));
        // Live status only for a truck that is tracked.
        assertEquals(View.VISIBLE, trip.findViewById(R.id.updateStatus).getVisibility());
        assertEquals(View.GONE, row(main, "MT1203").findViewById(R.id.updateStatus).getVisibility());
    }

    @Test
    public void filterByTripIdAndVehicleNumber() throws Exception {
        NavigationDrawer main = open();
        main.findViewById(R.id.fab_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        MaterialEditText tripId = filter.findViewById(R.id.tripId);
        tripId.setText("TR12");
        filter.findViewById(R.id.btnSearch).performClick();
        assertEquals(main.getString(R.string.please_provide_valid_trip_id), tripId.getError().toString());
        assertTrue(filter.isShowing());

        tripId.setText("mt1202");
        filter.findViewById(R.id.btnSearch).performClick();
        idleUntil(() -> rows(main) == 1);
        assertEquals("MH14CD5678", text(row(main, "MT1202"), R.id.vehicleNo));
        assertEquals(1202, Store.lastRequest("loadPostsByLoginIdByTruck").getInt("TripId"));

        main.findViewById(R.id.fab_filter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnClear).performClick();
        idleUntil(() -> rows(main) == 3);
        main.findViewById(R.id.fab_filter).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((TextView) again.findViewById(R.id.vP1)).setText("MH");
        ((TextView) again.findViewById(R.id.vP2)).setText("12");
        ((TextView) again.findViewById(R.id.vP3)).setText("EF9012");
        again.findViewById(R.id.btnSearch).performClick();
        idleUntil(() -> rows(main) == 1 && ((RecyclerView) main.findViewById(R.id.loadboardListView)).getChildCount() == 1
                && text(row(main, "MT1203"), R.id.vehicleNo).equals("MH12EF9012"));
    }

    @Test
    public void filterByAPickedCityUntilItsFieldIsEmpty() throws Exception {
        NavigationDrawer main = open();
        main.findViewById(R.id.fab_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        TestSession.pickCity(filter.findViewById(R.id.sourceCity), "Pune");
        filter.findViewById(R.id.btnSearch).performClick();
        idleUntil(() -> rows(main) == 2);
        assertEquals(1, Store.lastRequest("loadPostsByLoginIdByTruck").getInt("FromCityId"));

        // The dialog opens again with the city field empty: the next search lists every trip.
        main.findViewById(R.id.fab_filter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSearch).performClick();
        idleUntil(() -> rows(main) == 3);
    }

    @Test
    public void emptyingTheTripIdListsAllTripsAgain() throws Exception {
        NavigationDrawer main = open();
        main.findViewById(R.id.fab_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((TextView) filter.findViewById(R.id.tripId)).setText("MT1202");
        filter.findViewById(R.id.btnSearch).performClick();
        idleUntil(() -> rows(main) == 1);

        main.findViewById(R.id.fab_filter).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("MT1202", ((TextView) again.findViewById(R.id.tripId)).getText().toString());
        ((TextView) again.findViewById(R.id.tripId)).setText("");
        again.findViewById(R.id.btnSearch).performClick();
        idleUntil(() -> rows(main) == 3);
        assertTrue(Store.lastRequest("loadPostsByLoginIdByTruck").isNull("TripId"));
    }
}
