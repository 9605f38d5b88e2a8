package in.EvriVio.FreightIndia.fragments;

import static in.EvriVio.FreightIndia.fragments.TruckSection.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import apiserver.Store;

import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.navigationviewpagerliveo.AddTruckDetailSpacial;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A truck and driver for an accepted freight (AddTruckDetail) or an accepted quotation (AddTruckDetailSpacial). */
@RunWith(RobolectricTestRunner.class)
public class AssignTruckTest {

    @Before
    public void setUp() throws Exception {
        TruckSection.signIn();
    }

    private static void text(android.app.Activity screen, int id, String value) {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    private static void choose(android.app.Activity screen, int spinnerId, int position) throws InterruptedException {
        Spinner spinner = screen.findViewById(spinnerId);
        idleUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newVehicleNeedsWeightAndTruckTypeThenIsAssigned() throws Exception {
        // As AcceptedQuotForLoadPost opens it for an accepted freight.
        Intent freight = new Intent(RuntimeEnvironment.getApplication(), AddTruckDetail.class)
                .putExtra("LoadPostFreightId", "31").putExtra("LoadPostId", "7").putExtra("DriverName", "");
        AddTruckDetail screen = Robolectric.buildActivity(AddTruckDetail.class, freight).setup().get();
        idleUntil(() -> Store.lastRequest("truckForLoadPostQuotation") != null);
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
        JSONObject assigned = Store.find("truckAssignments", "LoadPostFreightId", "31");
        assertEquals("KA05MN7788", assigned.getString("VehicleNumber"));
        assertEquals("9822066666", assigned.getString("ContactNumber"));
        assertEquals(2, Store.find("trucks", "VehicleNumber", "KA05MN7788").getInt("WeightId"));

        AddTruckDetail again = Robolectric.buildActivity(AddTruckDetail.class, freight).setup().get();
        idleUntil(() -> "MN7788".equals(((TextView) again.findViewById(R.id.v3)).getText().toString()));
        assertEquals("Mahesh Jadhav", ((TextView) again.findViewById(R.id.Driver)).getText().toString());
    }

    @Test
    public void registeredVehicleFillsItsDriverForAQuotation() throws Exception {
        // As LoadBoardDetails opens it after the quotation is accepted: PostingId is text.
        Intent quotation = new Intent(RuntimeEnvironment.getApplication(), AddTruckDetailSpacial.class)
                .putExtra("PostingId", "LS12").putExtra("LoadPostFreightId", "12");
        AddTruckDetailSpacial screen = Robolectric.buildActivity(AddTruckDetailSpacial.class, quotation).setup().get();
        idleUntil(() -> Store.lastRequest("truckForLoadPostQuotation") != null);
        text(screen, R.id.v1, "MH");
        text(screen, R.id.v2, "12");
        text(screen, R.id.v3, "AB1234");
        idleUntil(() -> "9822011111".equals(((TextView) screen.findViewById(R.id.driverNumner)).getText().toString()));
        assertEquals("Ramesh Yadav", ((TextView) screen.findViewById(R.id.Driver)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.weightLL).getVisibility());

        screen.findViewById(R.id.truckDetailsSave).performClick();
        idleUntil(screen::isFinishing);
        JSONObject assigned = Store.find("truckAssignments", "LoadPostFreightId", "12");
        assertEquals("MH12AB1234", assigned.getString("VehicleNumber"));
        assertEquals(1, assigned.getInt("TruckId"));
    }
}
