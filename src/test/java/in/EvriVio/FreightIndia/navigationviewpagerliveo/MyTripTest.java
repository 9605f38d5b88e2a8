package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSession.idleUntil;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.Store;

import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.Activity.ShowTruckOnMap;
import in.EvriVio.FreightIndia.Activity.TripDetailActivity;
import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSession;

/** Job 1: My trips, in the main screen's content frame where the dashboards put it. */
@RunWith(RobolectricTestRunner.class)
public class MyTripTest {
    private NavigationDrawer main;
    private RecyclerView list;

    @After
    public void tearDown() throws Exception {
        TestSession.settle();
    }

    @Before
    public void setUp() throws Exception {
        TestSession.signIn(TestSession.TRANSPORTER, TestSession.TRANSPORTER_PASSWORD);
        main = Robolectric.buildActivity(NavigationDrawer.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new MyTrip()).commitNow();
        list = main.findViewById(R.id.loadboardListView);
        idleUntil(() -> rows() == 3);
    }

    private int rows() {
        if (list.getAdapter() == null) return 0;
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        return list.getAdapter().getItemCount();
    }

    private View row(String tripId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tripId)).getText().toString().equals(tripId)) return row;
        }
        throw new AssertionError("no row " + tripId);
    }

    private Intent clickAndNext(View button) {
        button.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void listsTheTripsAndOpensARowsScreens() {
        View trip = row("MT1201");
        assertEquals("MH12AB1234", ((TextView) trip.findViewById(R.id.vehicleNo)).getText().toString());
        assertEquals("Pune", ((TextView) trip.findViewById(R.id.sourceCity)).getText().toString());
        assertEquals("Mumbai + Thane", ((TextView) trip.findViewById(R.id.destinationCity)).getText().toString());
        assertEquals("PO401", ((TextView) row("MT1203").findViewById(R.id.text_po_id)).getText().toString());
        // Live status only for a truck that is tracked.
        assertEquals(View.VISIBLE, trip.findViewById(R.id.updateStatus).getVisibility());
        assertEquals(View.GONE, row("MT1203").findViewById(R.id.updateStatus).getVisibility());

        Intent map = clickAndNext(trip.findViewById(R.id.updateStatus));
        assertEquals(ShowTruckOnMap.class.getName(), map.getComponent().getClassName());
        assertEquals("9000000001", map.getStringExtra("MobileNo"));
        Intent detail = clickAndNext(row("MT1203").findViewById(R.id.btn_trip_detail));
        assertEquals(TripDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("401", detail.getStringExtra("POId"));
        assertEquals("1203", detail.getStringExtra("TripId"));
        Intent upload = clickAndNext(trip.findViewById(R.id.addDoc));
        assertEquals(AddTruckDocumentForMyTrip.class.getName(), upload.getComponent().getClassName());
        assertEquals("501", upload.getStringExtra("TruckId"));
        Intent documents = clickAndNext(trip.findViewById(R.id.viewDocument));
        assertEquals(ViewTruckDocumentsForSpactialCustomer.class.getName(), documents.getComponent().getClassName());
        assertEquals("3001", documents.getStringExtra("LoadPostId"));
    }

    @Test
    public void filterByTripIdAndVehicleNumber() throws Exception {
        main.findViewById(R.id.fab_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        MaterialEditText tripId = filter.findViewById(R.id.tripId);
        tripId.setText("TR12");
        filter.findViewById(R.id.btnSearch).performClick();
        assertEquals(main.getString(R.string.please_provide_valid_trip_id), tripId.getError().toString());
        assertTrue(filter.isShowing());

        tripId.setText("mt1202");
        filter.findViewById(R.id.btnSearch).performClick();
        idleUntil(() -> rows() == 1);
        assertEquals("MH14CD5678", ((TextView) row("MT1202").findViewById(R.id.vehicleNo)).getText().toString());
        assertEquals(1202, Store.lastRequest("loadPostsByLoginIdByTruck").getInt("TripId"));

        main.findViewById(R.id.fab_filter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnClear).performClick();
        idleUntil(() -> rows() == 3);
        main.findViewById(R.id.fab_filter).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((TextView) again.findViewById(R.id.vP1)).setText("MH");
        ((TextView) again.findViewById(R.id.vP2)).setText("12");
        ((TextView) again.findViewById(R.id.vP3)).setText("EF9012");
        again.findViewById(R.id.btnSearch).performClick();
        idleUntil(() -> rows() == 1 && list.getChildCount() == 1
                && ((TextView) list.getChildAt(0).findViewById(R.id.tripId)).getText().toString().equals("MT1203"));
    }
}
