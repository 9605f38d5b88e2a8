package in.EvriVio.FreightIndia.fragments;

import static in.EvriVio.FreightIndia.navigationviewpagerliveo.TrackHistoryTest.choose;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSession.idleUntil;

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

import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSession;

/** Job 5: the seeded vendor's purchase orders, from the main screen's menu, and a new order. */
@RunWith(RobolectricTestRunner.class)
public class VendorPurchaseOrderTest {

    @After
    public void tearDown() throws Exception {
        TestSession.closeScreens();
    }

    /** Signs the vendor in and opens the purchase orders by the main screen's menu entry, once they list as many rows. */
    public static NavigationDrawer orders(int rows) throws Exception {
        TestSession.signIn("9988776655", "Vend@123");
        NavigationDrawer main = TestSession.mainScreen();
        MyVendorPurchaseOrder orders = (MyVendorPurchaseOrder) TestSession.menu(main, R.id.nav_purchase_orders);
        RecyclerView list = main.findViewById(R.id.purchase_order_detail_listView);
        // The first answer can come before the first frame, whose posted beginRefresh empties the
        // list again: the user pulls to refresh.
        idleUntil(() -> list.getAdapter() != null);
        orders.onRefresh();
        idleUntil(() -> list.getAdapter().getItemCount() == rows);
        return main;
    }

    /** The first order's row, laid out. */
    public static View order(NavigationDrawer main) {
        RecyclerView list = main.findViewById(R.id.purchase_order_detail_listView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(0);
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
    public void newOrderNeedsItsFieldsThenIsListed() throws Exception {
        NavigationDrawer main = orders(1);
        assertEquals("PO-2026-001", ((TextView) order(main).findViewById(R.id.po_number_text)).getText().toString());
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
        idleUntil(() -> ((RecyclerView) main.findViewById(R.id.purchase_order_detail_listView)).getAdapter().getItemCount() == 2);
        JSONArray orders = Store.table("purchaseOrders");
        JSONObject added = orders.getJSONObject(orders.length() - 1);
        assertEquals(104, added.getInt("LoginId"));
        assertEquals(2, added.getInt("MaterialId"));
        assertEquals(40, added.getInt("TotalQuantity"));
    }
}
