package in.EvriVio.FreightIndia.Activity;

import static in.EvriVio.FreightIndia.fragments.VendorPurchaseOrderTest.order;
import static in.EvriVio.FreightIndia.fragments.VendorPurchaseOrderTest.orders;
import static in.EvriVio.FreightIndia.navigationviewpagerliveo.SpecialLoadTrucksTest.open;
import static in.EvriVio.FreightIndia.navigationviewpagerliveo.SpecialLoadTrucksTest.row;
import static in.EvriVio.FreightIndia.navigationviewpagerliveo.TrackHistoryTest.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSession.idleUntil;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.Store;

import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.navigationviewpagerliveo.MyTripTest;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSession;

/**
 * Job 5: trucks and trips against the seeded vendor's purchase order 401 (100 t, 12 t dispatched
 * on trip 1203, which the seeded transporter carries), from the order's row.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseOrderTripsTest {

    @After
    public void tearDown() throws Exception {
        TestSession.closeScreens();
    }

    private static void text(Activity screen, int id, String value) {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The order's trips, as its row's button opens them, once they list as many rows. */
    private static ViewAllTripDetail trips(NavigationDrawer main, int rows) throws InterruptedException {
        order(main).findViewById(R.id.view_all_trip_detail).performClick();
        ViewAllTripDetail trips = open(ViewAllTripDetail.class);
        RecyclerView list = trips.findViewById(R.id.loadboardListView);
        // The first answer can come before the first frame, whose posted clearTrips empties the
        // list again: the user pulls to refresh.
        idleUntil(() -> list.getAdapter() != null);
        trips.onRefresh();
        idleUntil(() -> list.getAdapter().getItemCount() == rows);
        return trips;
    }

    @Test
    public void aTruckAddedToTheOrderIsListedWithItsTrips() throws Exception {
        NavigationDrawer main = orders(1);
        order(main).findViewById(R.id.btnAddTruck).performClick();
        AddTruckForPurchaseOrder screen = open(AddTruckForPurchaseOrder.class);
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
        JSONArray stored = Store.table("trips");
        JSONObject added = stored.getJSONObject(stored.length() - 1);
        assertEquals(401, added.getInt("PoId"));
        assertEquals("30 Trailer 40 ft", added.getString("QuantityLoad") + " " + added.getString("TruckType"));

        View trip = row(trips(main, 2), 1);
        assertEquals("MH12XY7777 " + new SimpleDateFormat("dd MMM yyyy").format(new Date()),
                text(trip, R.id.truckNumber_text) + " " + text(trip, R.id.deliveryDate_text));
    }

    @Test
    public void tripsOfTheOrderWithDispatchedWeightAndATripInFull() throws Exception {
        ViewAllTripDetail trips = trips(orders(1), 1);
        View trip = row(trips, 0);
        assertEquals("MH12EF9012", text(trip, R.id.truckNumber_text));

        trip.findViewById(R.id.card).performClick();
        ViewFullPOTripDetail detail = open(ViewFullPOTripDetail.class);
        idleUntil(() -> text(detail.getWindow().getDecorView(), R.id.poNumber).contains("PO-2026-001"));
        assertEquals("INV-77", text(detail.getWindow().getDecorView(), R.id.invoiceNumber));

        trip.findViewById(R.id.btnDispatchWeight).performClick();
        Dialog weight = ShadowDialog.getLatestDialog();
        MaterialEditText input = weight.findViewById(R.id.weightAsPerInvoice);
        input.setText("95");
        weight.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(trips.getString(R.string.weight_could_not_be_greater_than_balance_quantity), input.getError().toString());
        input.setText("12.5");
        weight.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(trips.getString(R.string.please_provide_weight_as_per_invoice), input.getError().toString());
        assertNull(Store.lastRequest("updateWeightValue"));
        input.setText("14");
        // Without connection the update's alert offers OK, which sends the weight again.
        String url = ConfigForAPIURL.updateWeightValue;
        ConfigForAPIURL.updateWeightValue = "http://127.0.0.1:1/updateWeightValue";
        try {
            TestSession.clickForDialog(weight.findViewById(R.id.buttonSubmit));
        } finally {
            ConfigForAPIURL.updateWeightValue = url;
        }
        TestSession.confirmButton(ShadowDialog.getLatestDialog()).performClick();
        idleUntil(trips::isFinishing);
        assertEquals("14", Store.find("trips", "Id", 1203).getString("QuantityLoad"));
    }

    @Test
    public void tripReportFromAMyTripsRow() throws Exception {
        MyTripTest.row(MyTripTest.open(), "MT1203").findViewById(R.id.btn_trip_detail).performClick();
        TripDetailActivity screen = open(TripDetailActivity.class);
        idleUntil(() -> text(screen.getWindow().getDecorView(), R.id.balanceQuantityTxt).equals("Balance Quantity : 88"));
        text(screen, R.id.invoice_number_edit, "INV-78");
        text(screen, R.id.transporter_name_edit, "Ravi Roadlines");
        text(screen, R.id.lr_number_edit, "LR-502");
        text(screen, R.id.weightAsPerInvoice, "");
        screen.findViewById(R.id.btn_Submit).performClick();
        assertEquals(screen.getString(R.string.please_provide_weight_as_per_invoice),
                ((MaterialEditText) screen.findViewById(R.id.weightAsPerInvoice)).getError().toString());
        text(screen, R.id.weightAsPerInvoice, "12.5");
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

    @Test
    public void aWeightWithinTheBalanceIsTakenAfterLeavingItsField() throws Exception {
        MyTripTest.row(MyTripTest.open(), "MT1203").findViewById(R.id.btn_trip_detail).performClick();
        TripDetailActivity screen = open(TripDetailActivity.class);
        idleUntil(() -> text(screen.getWindow().getDecorView(), R.id.balanceQuantityTxt).equals("Balance Quantity : 88"));
        screen.findViewById(R.id.weightAsPerInvoice).requestFocus();
        text(screen, R.id.weightAsPerInvoice, "60");
        screen.findViewById(R.id.invoice_number_edit).requestFocus();
        assertEquals("Balance Quantity : 28", text(screen.getWindow().getDecorView(), R.id.balanceQuantityTxt));
        screen.findViewById(R.id.btn_Submit).performClick();
        assertNull(((MaterialEditText) screen.findViewById(R.id.weightAsPerInvoice)).getError());
        idleUntil(screen::isFinishing);
        assertEquals("60", Store.find("trips", "Id", 1203).getString("QuantityLoad"));
    }

    /** A trip report sent without an invoice date after an earlier one was sent with a date. */
    @Test
    public void aSecondTripReportSendsNoDateLeftFromTheFirst() throws Exception {
        NavigationDrawer main = MyTripTest.open();
        for (boolean pickDate : new boolean[] {true, false}) {
            MyTripTest.row(main, "MT1203").findViewById(R.id.btn_trip_detail).performClick();
            TripDetailActivity screen = open(TripDetailActivity.class);
            idleUntil(() -> text(screen.getWindow().getDecorView(), R.id.balanceQuantityTxt).equals("Balance Quantity : 88"));
            if (pickDate) {
                long now = SystemClock.uptimeMillis();
                screen.findViewById(R.id.invoice_date).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
                idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
                ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(pickDate, !text(screen.getWindow().getDecorView(), R.id.invoice_date).isEmpty());
            text(screen, R.id.weightAsPerInvoice, "12");
            screen.findViewById(R.id.btn_Submit).performClick();
            idleUntil(screen::isFinishing);
            assertEquals(pickDate, !Store.lastRequest("addDocumentAndTripReport").isNull("Invoicedate"));
        }
    }
}
