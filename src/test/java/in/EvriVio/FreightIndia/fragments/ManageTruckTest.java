package in.EvriVio.FreightIndia.fragments;

import static in.EvriVio.FreightIndia.fragments.TruckSection.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.Store;

import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.navigationviewpagerliveo.PostRegisterTruck;
import in.EvriVio.FreightIndia.navigationviewpagerliveo.ShowTruckDocumentActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Section 9 of the main screen: the transporter's trucks. */
@RunWith(RobolectricTestRunner.class)
public class ManageTruckTest {
    private TruckSection host;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TruckSection.signIn();
        host = TruckSection.open(new ManageTruck());
        list = host.findViewById(R.id.loadboardListView);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
    }

    private android.view.View row(String vehicleNo) {
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.vehicleNo)).getText().toString().equals(vehicleNo)) {
                return row;
            }
        }
        throw new AssertionError("no row " + vehicleNo);
    }

    /** Whether a row of the list, laid out afresh, shows this contact name. */
    private boolean shows(String name) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static void text(Dialog dialog, int id, String value) {
        ((TextView) dialog.findViewById(id)).setText(value);
    }

    private static void choose(Dialog dialog, int spinnerId, int position) throws InterruptedException {
        Spinner spinner = dialog.findViewById(spinnerId);
        idleUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        spinner.setSelection(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static JSONObject truck(String vehicleNo) {
        return Store.find("trucks", "VehicleNumber", vehicleNo);
    }

    @Test
    public void listAddEditDeleteAndOpenDocuments() throws Exception {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        assertEquals("Verified", ((TextView) row("MH12AB1234").findViewById(R.id.isVerified)).getText().toString());
        assertEquals("NA", ((TextView) row("MH14CD5678").findViewById(R.id.name)).getText().toString());

        host.findViewById(R.id.add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        text(add, R.id.name, "Anil Shinde");
        text(add, R.id.number, "9822044444");
        text(add, R.id.vP1, "MH");
        text(add, R.id.vP2, "43");
        text(add, R.id.vP3, "XY4321");
        choose(add, R.id.gpsInstalled, 1);
        choose(add, R.id.PTWeight, 3);
        choose(add, R.id.truckTypeSpinner, 3);
        add.findViewById(R.id.buttonSubmit).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        JSONObject added = truck("MH43XY4321");
        assertEquals("Anil Shinde", added.getString("ContactName"));
        assertEquals(3, added.getInt("WeightId"));
        assertEquals(3, added.getInt("TruckTypeId"));
        assertFalse(add.isShowing());

        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        row("MH14CD5678").findViewById(R.id.edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("14", ((TextView) edit.findViewById(R.id.vP2)).getText().toString());
        text(edit, R.id.name, "Vijay More");
        choose(edit, R.id.PTWeight, 2);
        choose(edit, R.id.truckTypeSpinner, 2);
        edit.findViewById(R.id.buttonSubmit).performClick();
        idleUntil(() -> shows("Vijay More") && list.getAdapter().getItemCount() == 3);

        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        row("MH43XY4321").findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        idleUntil(() -> truck("MH43XY4321") == null);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);

        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        row("MH12AB1234").findViewById(R.id.documents).performClick();
        Intent documents = shadowOf(host).getNextStartedActivity();
        assertEquals(ShowTruckDocumentActivity.class.getName(), documents.getComponent().getClassName());
        assertEquals("MH12AB1234", documents.getStringExtra("VehicleNo"));
        assertEquals("1", documents.getStringExtra("TruckId"));

        row("MH14CD5678").findViewById(R.id.availability).performClick();
        Intent availability = shadowOf(host).getNextStartedActivity();
        assertEquals(PostRegisterTruck.class.getName(), availability.getComponent().getClassName());
        assertEquals("MH14CD5678", availability.getStringExtra("vehicleNo"));
        assertEquals("2", availability.getStringExtra("weightId"));
    }

    @Test
    public void addWithoutMobileOrWithATakenNumberIsRefused() throws Exception {
        host.findViewById(R.id.add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        text(add, R.id.vP1, "MH");
        text(add, R.id.vP2, "12");
        text(add, R.id.vP3, "AB1234");
        choose(add, R.id.gpsInstalled, 2);
        choose(add, R.id.PTWeight, 1);
        choose(add, R.id.truckTypeSpinner, 1);
        add.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(host.getString(R.string.provide_mobile_no),
                String.valueOf(((com.rengwuxian.materialedittext.MaterialEditText) add.findViewById(R.id.number)).getError()));
        assertNull(Store.lastRequest("addTruck"));

        text(add, R.id.number, "9822055555");
        add.findViewById(R.id.buttonSubmit).performClick();
        idleUntil(() -> "Vehicle MH12AB1234 is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(true, add.isShowing());
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
