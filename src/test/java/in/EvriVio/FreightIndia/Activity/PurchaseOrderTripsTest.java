package in.EvriVio.FreightIndia.Activity;

import static org.junit.Assert.assertEquals;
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

import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSession;

/**
 * Job 5: trucks and trips against the seeded vendor's purchase order 401 (100 t, 12 t dispatched
 * on trip 1203, which the seeded transporter carries).
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseOrderTripsTest {
    private static final String VENDOR = "9988776655", VENDOR_PASSWORD = "Vend@123";

    private static Intent to(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    private static void text(android.app.Activity screen, int id, String value) {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    private static void choose(Spinner spinner, int position) throws InterruptedException {
        idleUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        TestSession.settle();
    }

    @Test
    public void addATruckAgainstTheOrder() throws Exception {
        TestSession.signIn(VENDOR, VENDOR_PASSWORD);
        // As MyVendorPurchaseOrder opens it for the order.
        AddTruckForPurchaseOrder screen = Robolectric.buildActivity(AddTruckForPurchaseOrder.class, to(AddTruckForPurchaseOrder.class)
                .putExtra("POId", 401).putExtra("BalanceQuantity", 88).putExtra("MaterialId", 1)).setup().get();
        text(screen, R.id.v1, "MH");
        text(screen, R.id.v2, "12");
        text(screen, R.id.v3, "XY7777");
        // An unknown vehicle: weight and truck type are asked for.
        idleUntil(() -> screen.findViewById(R.id.weightLL).getVisibility() == View.VISIBLE);
        text(screen, R.id.Driver, "Vijay Pawar");
        text(screen, R.id.driverNumner, "9822011111");
        text(screen, R.id.weightAsPerInvoice, "95");
        screen.findViewById(R.id.truckDetailsSave).performClick();
        assertEquals(screen.getString(R.string.weight_could_not_be_greater_than_balance_quantity),
                ((MaterialEditText) screen.findViewById(R.id.weightAsPerInvoice)).getError().toString());
        assertNull(Store.lastRequest("addTruckForPOByVendor"));

        text(screen, R.id.weightAsPerInvoice, "30");
        choose(screen.findViewById(R.id.weightSpinner), 3);
        choose(screen.findViewById(R.id.truckTypeSpinner), 1);
        text(screen, R.id.invoice_number_edit, "INV-90");
        text(screen, R.id.lr_number_edit, "LR-900");
        screen.findViewById(R.id.truckDetailsSave).performClick();
        idleUntil(screen::isFinishing);
        JSONArray trips = Store.table("trips");
        JSONObject added = trips.getJSONObject(trips.length() - 1);
        assertEquals(401, added.getInt("PoId"));
        assertEquals("MH12XY7777", added.getString("VehicleNumber"));
        assertEquals("30", added.getString("QuantityLoad"));
        assertEquals("Trailer 40 ft", added.getString("TruckType"));
    }

    @Test
    public void tripsOfTheOrderWithDispatchedWeightAndATripInFull() throws Exception {
        TestSession.signIn(VENDOR, VENDOR_PASSWORD);
        // As MyVendorPurchaseOrder opens it (POId as text).
        ViewAllTripDetail trips = Robolectric.buildActivity(ViewAllTripDetail.class, to(ViewAllTripDetail.class)
                .putExtra("POId", "401")).setup().get();
        RecyclerView list = trips.findViewById(R.id.loadboardListView);
        // The first answer can come before the first frame, whose posted clearTrips empties the
        // list again: the user pulls to refresh.
        idleUntil(() -> list.getAdapter() != null);
        trips.onRefresh();
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        View row = list.getChildAt(0);
        assertEquals("MH12EF9012", ((TextView) row.findViewById(R.id.truckNumber_text)).getText().toString());

        row.findViewById(R.id.card).performClick();
        Intent full = shadowOf(trips).getNextStartedActivity();
        assertEquals(ViewFullPOTripDetail.class.getName(), full.getComponent().getClassName());
        ViewFullPOTripDetail detail = Robolectric.buildActivity(ViewFullPOTripDetail.class, full).setup().get();
        TextView poNumber = detail.findViewById(R.id.poNumber);
        idleUntil(() -> poNumber.getText().toString().contains("PO-2026-001"));
        assertEquals("INV-77", ((TextView) detail.findViewById(R.id.invoiceNumber)).getText().toString());

        row.findViewById(R.id.btnDispatchWeight).performClick();
        Dialog weight = ShadowDialog.getLatestDialog();
        MaterialEditText input = weight.findViewById(R.id.weightAsPerInvoice);
        input.setText("95");
        weight.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(trips.getString(R.string.weight_could_not_be_greater_than_balance_quantity), input.getError().toString());
        input.setText("14");
        weight.findViewById(R.id.buttonSubmit).performClick();
        idleUntil(trips::isFinishing);
        assertEquals("14", Store.find("trips", "Id", 1203).getString("QuantityLoad"));
    }

    @Test
    public void tripReportFromAMyTripsRow() throws Exception {
        TestSession.signIn(TestSession.TRANSPORTER, TestSession.TRANSPORTER_PASSWORD);
        TripDetailActivity screen = Robolectric.buildActivity(TripDetailActivity.class, to(TripDetailActivity.class)
                .putExtra("TruckId", "503").putExtra("LoadPostId", "3003").putExtra("POId", "401").putExtra("TripId", "1203")).setup().get();
        TextView balance = screen.findViewById(R.id.balanceQuantityTxt);
        idleUntil(() -> balance.getText().toString().equals("Balance Quantity : 88"));
        text(screen, R.id.invoice_number_edit, "INV-78");
        text(screen, R.id.transporter_name_edit, "Ravi Roadlines");
        text(screen, R.id.lr_number_edit, "LR-502");
        text(screen, R.id.weightAsPerInvoice, "");
        screen.findViewById(R.id.btn_Submit).performClick();
        assertEquals(screen.getString(R.string.please_provide_weight_as_per_invoice),
                ((MaterialEditText) screen.findViewById(R.id.weightAsPerInvoice)).getError().toString());
        text(screen, R.id.weightAsPerInvoice, "12");
        screen.findViewById(R.id.btn_Submit).performClick();
        idleUntil(screen::isFinishing);
        JSONObject trip = Store.find("trips", "Id", 1203);
        assertEquals("INV-78", trip.getString("InVoiceNo"));
        assertEquals("LR-502", trip.getString("LRNO"));
    }
}
