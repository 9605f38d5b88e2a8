package in.EvriVio.FreightIndia.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSession.idleUntil;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.Store;

import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.navigationviewpagerliveo.AddTruckDetailSpacial;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestSession;

/** A truck and driver for an accepted freight (AddTruckDetail) or a load on the board (AddTruckDetailSpacial). */
@RunWith(RobolectricTestRunner.class)
public class AssignTruckTest {
    private NavigationDrawer main;

    @Before
    public void setUp() throws Exception {
        TestSession.signIn(TestSession.TRANSPORTER, TestSession.TRANSPORTER_PASSWORD);
        main = TestSession.mainScreen();
    }

    @After
    public void closeScreens() throws InterruptedException {
        TestSession.closeScreens();
    }

    /** Taps the dashboard's tile and returns the first row of the list it opens. */
    private View firstRowOf(int tileId) throws InterruptedException {
        main.findViewById(tileId).performClick();
        idleUntil(() -> main.findViewById(R.id.loadboardListView) != null);
        return firstRow(main.findViewById(R.id.loadboardListView));
    }

    private static View firstRow(RecyclerView list) throws InterruptedException {
        idleUntil(() -> row(list) != null);
        return row(list);
    }

    private static View row(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(0);
    }

    private static void text(Activity screen, int id, String value) {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    private static void choose(Activity screen, int spinnerId, int position) throws InterruptedException {
        Spinner spinner = screen.findViewById(spinnerId);
        idleUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newVehicleNeedsWeightAndTruckTypeThenIsAssigned() throws Exception {
        firstRowOf(R.id.sectionAcceptedQuotation).findViewById(R.id.card).performClick();
        AcceptedQuotForLoadPost freights = TestSession.start(AcceptedQuotForLoadPost.class, shadowOf(main).getNextStartedActivity());
        RecyclerView accepted = freights.findViewById(R.id.loadboardListView);
        // Under Robolectric the first frame, which empties the list, comes after the first answer: the user pulls to refresh.
        TestSession.settle();
        freights.onRefresh();
        firstRow(accepted).findViewById(R.id.addTruck).performClick();
        AddTruckDetail screen = TestSession.start(AddTruckDetail.class, shadowOf(freights).getNextStartedActivity());
        TestSession.settle();
        text(screen, R.id.Driver, "Mahesh Jadhav");
        text(screen, R.id.driverNumner, "9822066666");
        text(screen, R.id.v1, "KA");
        text(screen, R.id.v2, "05");
        text(screen, R.id.v3, "MN7788");
        idleUntil(() -> screen.findViewById(R.id.weightLL).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.truckDetailsSave).performClick();
        assertEquals(screen.getString(R.string.provide_weight), ((TextView) screen.findViewById(R.id.weightError)).getText().toString());
        assertNull(Store.lastRequest("addTruckForLoadPostQuotation"));

        choose(screen, R.id.weightSpinner, 2);
        choose(screen, R.id.truckTypeSpinner, 1);
        screen.findViewById(R.id.truckDetailsSave).performClick();
        idleUntil(screen::isFinishing);
        JSONObject assigned = Store.find("truckAssignments", "LoadPostFreightId", "2");
        assertEquals("KA05MN7788", assigned.getString("VehicleNumber"));
        assertEquals("9822066666", assigned.getString("ContactNumber"));
        assertEquals(2, Store.find("trucks", "VehicleNumber", "KA05MN7788").getInt("WeightId"));

        freights.onRefresh();
        idleUntil(() -> row(accepted) != null && row(accepted).findViewById(R.id.editTruck).getVisibility() == View.VISIBLE);
        row(accepted).findViewById(R.id.editTruck).performClick();
        AddTruckDetail again = TestSession.start(AddTruckDetail.class, shadowOf(freights).getNextStartedActivity());
        idleUntil(() -> "MN7788".equals(((TextView) again.findViewById(R.id.v3)).getText().toString()));
        assertEquals("Mahesh Jadhav", ((TextView) again.findViewById(R.id.Driver)).getText().toString());
    }

    @Test
    public void registeredVehicleFillsItsDriverForALoad() throws Exception {
        firstRowOf(R.id.sectionLoadBoard).findViewById(R.id.addTruck).performClick();
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        AddTruckDetailSpacial screen = TestSession.start(AddTruckDetailSpacial.class, shadowOf(main).getNextStartedActivity());
        TestSession.settle();
        text(screen, R.id.v1, "MH");
        text(screen, R.id.v2, "12");
        text(screen, R.id.v3, "AB1234");
        idleUntil(() -> "9822011111".equals(((TextView) screen.findViewById(R.id.driverNumner)).getText().toString()));
        assertEquals("Ramesh Yadav", ((TextView) screen.findViewById(R.id.Driver)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.weightLL).getVisibility());

        screen.findViewById(R.id.truckDetailsSave).performClick();
        idleUntil(screen::isFinishing);
        JSONObject assigned = Store.find("truckAssignments", "LoadPostFreightId", "1201");
        assertEquals("MH12AB1234", assigned.getString("VehicleNumber"));
        assertEquals(1, assigned.getInt("TruckId"));
    }
}
