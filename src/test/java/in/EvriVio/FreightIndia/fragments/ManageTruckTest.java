package in.EvriVio.FreightIndia.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSession.idleUntil;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.Store;

import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSession;

/** The transporter's trucks, as the main screen's menu entry opens them. */
@RunWith(RobolectricTestRunner.class)
public class ManageTruckTest {
    private NavigationDrawer main;
    private View screen;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestSession.signIn(TestSession.TRANSPORTER, TestSession.TRANSPORTER_PASSWORD);
        main = TestSession.mainScreen();
        screen = TestSession.menu(main, R.id.nav_manage_truck).getView();
        list = screen.findViewById(R.id.loadboardListView);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
    }

    @After
    public void closeScreens() throws InterruptedException {
        TestSession.closeScreens();
    }

    /** Signs the transporter in, taps the button of the truck's row and returns the screen it starts. */
    public static Intent rowOpens(String vehicleNo, int buttonId) throws Exception {
        ManageTruckTest trucks = new ManageTruckTest();
        trucks.setUp();
        trucks.row(vehicleNo).findViewById(buttonId).performClick();
        return shadowOf(trucks.main).getNextStartedActivity();
    }

    private View row(String vehicleNo) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.vehicleNo)).getText().toString().equals(vehicleNo)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void text(Dialog dialog, int id, String value) {
        ((TextView) dialog.findViewById(id)).setText(value);
    }

    private static void choose(Dialog dialog, int spinnerId, int position) throws InterruptedException {
        Spinner spinner = dialog.findViewById(spinnerId);
        idleUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listAddEditAndDelete() throws Exception {
        assertEquals("Verified", ((TextView) row("MH12AB1234").findViewById(R.id.isVerified)).getText().toString());
        assertEquals("NA", ((TextView) row("MH14CD5678").findViewById(R.id.name)).getText().toString());

        screen.findViewById(R.id.add).performClick();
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
        JSONObject added = Store.find("trucks", "VehicleNumber", "MH43XY4321");
        assertEquals("Anil Shinde", added.getString("ContactName"));
        assertEquals(3, added.getInt("WeightId"));
        assertEquals(3, added.getInt("TruckTypeId"));
        assertFalse(add.isShowing());

        row("MH14CD5678").findViewById(R.id.edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("14", ((TextView) edit.findViewById(R.id.vP2)).getText().toString());
        text(edit, R.id.name, "Vijay More");
        choose(edit, R.id.PTWeight, 2);
        choose(edit, R.id.truckTypeSpinner, 2);
        edit.findViewById(R.id.buttonSubmit).performClick();
        idleUntil(() -> row("MH14CD5678") != null && "Vijay More".equals(((TextView) row("MH14CD5678").findViewById(R.id.name)).getText().toString()));

        row("MH43XY4321").findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        idleUntil(() -> Store.find("trucks", "VehicleNumber", "MH43XY4321") == null && list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void addWithoutMobileOrWithATakenNumberIsRefused() throws Exception {
        screen.findViewById(R.id.add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        text(add, R.id.vP1, "MH");
        text(add, R.id.vP2, "12");
        text(add, R.id.vP3, "AB1234");
        choose(add, R.id.gpsInstalled, 2);
        choose(add, R.id.PTWeight, 1);
        choose(add, R.id.truckTypeSpinner, 1);
        add.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(main.getString(R.string.provide_mobile_no), String.valueOf(((TextView) add.findViewById(R.id.number)).getError()));
        assertNull(Store.lastRequest("addTruck"));

        text(add, R.id.number, "9822055555");
        add.findViewById(R.id.buttonSubmit).performClick();
        idleUntil(() -> "Vehicle MH12AB1234 is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(true, add.isShowing());
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
