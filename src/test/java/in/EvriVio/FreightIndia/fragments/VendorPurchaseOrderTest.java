package in.EvriVio.FreightIndia.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSession.idleUntil;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.Store;

import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.Activity.AddTruckForPurchaseOrder;
import in.EvriVio.FreightIndia.Activity.ViewAllTripDetail;
import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSession;

/** Job 5: the seeded vendor's purchase orders, a row's screens and a new order. */
@RunWith(RobolectricTestRunner.class)
public class VendorPurchaseOrderTest {
    private NavigationDrawer main;
    private RecyclerView list;

    @After
    public void tearDown() throws Exception {
        TestSession.settle();
    }

    @Before
    public void setUp() throws Exception {
        TestSession.signIn("9988776655", "Vend@123");
        main = Robolectric.buildActivity(NavigationDrawer.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new MyVendorPurchaseOrder()).commitNow();
        list = main.findViewById(R.id.purchase_order_detail_listView);
        // The first answer can come before the first frame, whose posted beginRefresh empties the
        // list again: the user pulls to refresh.
        idleUntil(() -> list.getAdapter() != null);
        ((MyVendorPurchaseOrder) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
    }

    private static void choose(Spinner spinner, int position) throws InterruptedException {
        idleUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickToday(View dateField) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        long now = SystemClock.uptimeMillis();
        dateField.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        dateField.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void orderRowOpensItsTruckAndTripScreens() {
        View row = list.getChildAt(0);
        assertEquals("PO-2026-001", ((TextView) row.findViewById(R.id.po_number_text)).getText().toString());
        assertEquals("Chakan Works", ((TextView) row.findViewById(R.id.plant_name_text)).getText().toString());

        row.findViewById(R.id.btnAddTruck).performClick();
        Intent addTruck = shadowOf(main).getNextStartedActivity();
        assertEquals(AddTruckForPurchaseOrder.class.getName(), addTruck.getComponent().getClassName());
        assertEquals(401, addTruck.getIntExtra("POId", 0));
        assertEquals(88, addTruck.getIntExtra("BalanceQuantity", 0));
        row.findViewById(R.id.view_all_trip_detail).performClick();
        Intent trips = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewAllTripDetail.class.getName(), trips.getComponent().getClassName());
        assertEquals("401", trips.getStringExtra("POId"));
    }

    @Test
    public void newOrderNeedsItsFieldsThenIsListed() throws Exception {
        main.findViewById(R.id.add_purchase_order_detail).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(main.getString(R.string.provide_po_number),
                ((MaterialEditText) add.findViewById(R.id.po_number_edit)).getError().toString());

        choose(add.findViewById(R.id.delivery_plant_spinner), 1);
        TextView city = add.findViewById(R.id.city_name_text);
        idleUntil(() -> city.getText().toString().equals("Pune"));
        choose(add.findViewById(R.id.material_spinner), 2);
        ((TextView) add.findViewById(R.id.companyNameEdit)).setText("Pune Metals");
        ((TextView) add.findViewById(R.id.total_quantity_edit)).setText("40");
        ((TextView) add.findViewById(R.id.po_number_edit)).setText("PO-2026-002");
        pickToday(add.findViewById(R.id.po_duration_from_date));
        pickToday(add.findViewById(R.id.po_duration_to_date));
        add.findViewById(R.id.buttonSubmit).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        JSONArray orders = Store.table("purchaseOrders");
        JSONObject added = orders.getJSONObject(orders.length() - 1);
        assertEquals(104, added.getInt("LoginId"));
        assertEquals(2, added.getInt("MaterialId"));
        assertEquals(40, added.getInt("TotalQuantity"));
    }
}
