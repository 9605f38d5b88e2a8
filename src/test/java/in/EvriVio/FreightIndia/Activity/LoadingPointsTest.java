package in.EvriVio.FreightIndia.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.Store;

import in.EvriVio.FreightIndia.R;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSession;

/** The loading and unloading points of a truck on a load, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoadingPointsTest {

    /** No answer of this test may reach the next one. */
    @After
    public void settle() throws InterruptedException {
        TestSession.settle();
    }


    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        TestSession.idleUntil(condition);
    }

    /**
     * Starts the screen for truck 7 on load 1 (the extras the received-trucks list sends) and draws
     * its first frame before the API answers, as a device does (the stand-in waits while Store is held).
     */
    private static <T extends Activity> T start(Class<T> screen) {
        return start(screen, "7", "1");
    }

    private static <T extends Activity> T start(Class<T> screen, String truck, String load) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("TruckId", truck).putExtra("LoadPostId", load);
        synchronized (Store.class) {
            T started = Robolectric.buildActivity(screen, intent).setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return started;
        }
    }

    /** Clicks the view and returns the dialog (other than a progress dialog) it opens. */
    private static Dialog clickForDialog(View view) throws InterruptedException {
        java.util.List<Dialog> before = new java.util.ArrayList<>(ShadowDialog.getShownDialogs());
        view.performClick();
        Dialog[] opened = new Dialog[1];
        idleUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (!(dialog instanceof android.app.ProgressDialog) && dialog.isShowing() && !before.contains(dialog)) {
                    opened[0] = dialog;
                }
            }
            return opened[0] != null;
        });
        return opened[0];
    }

    /** Fills the point dialog: party, mobile, the first area (a favourite point), weight, LR/GR. */
    private static void fill(Dialog form, String party, String weight) throws InterruptedException {
        Spinner area = form.findViewById(R.id.area);
        idleUntil(() -> area.getCount() > 1);
        ((MaterialEditText) form.findViewById(R.id.partyName)).setText(party);
        ((MaterialEditText) form.findViewById(R.id.mobileNo)).setText("9822012345");
        area.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the pick reaches the listener after the layout
        ((MaterialEditText) form.findViewById(R.id.weight)).setText(weight);
        ((MaterialEditText) form.findViewById(R.id.LR_GRNo)).setText("LR4521");
        form.findViewById(R.id.btnSave).performClick();
    }

    private static View row(RecyclerView rows, int position) {
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        return rows.getChildAt(position);
    }

    @Test
    public void aLoadingPointIsAddedEditedAndDeleted() throws Exception {
        TestSession.signIn(TestSession.CUSTOMER, TestSession.CUSTOMER_PASSWORD);
        SetLoadingPoint screen = start(SetLoadingPoint.class);
        idleUntil(() -> Store.lastRequest("loadingPointDetails") != null);

        fill(clickForDialog(screen.findViewById(R.id.fab_add)), "Ramesh Traders", "12");
        idleUntil(() -> Store.find("loadingPoints", "LoadingPersonName", "Ramesh Traders") != null);
        JSONObject point = Store.find("loadingPoints", "LoadingPersonName", "Ramesh Traders");
        assertEquals("Main warehouse", point.getString("AreaName"));
        assertEquals("18.5089", point.getString("Lat"));
        RecyclerView rows = screen.findViewById(R.id.loadboardListView);
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        assertEquals("Ramesh Traders", ((TextView) row(rows, 0).findViewById(R.id.name)).getText().toString());

        Dialog edit = clickForDialog(row(rows, 0).findViewById(R.id.btnEdit));
        idleUntil(() -> ((Spinner) edit.findViewById(R.id.area)).getCount() > 1);
        ((MaterialEditText) edit.findViewById(R.id.weight)).setText("15");
        edit.findViewById(R.id.btnSave).performClick();
        idleUntil(() -> "15".equals(point.optString("WeightValue")));
        TestSession.settle(); // the list reloads after the save
        idleUntil(() -> rows.getAdapter().getItemCount() == 1 && row(rows, 0) != null);

        row(rows, 0).findViewById(R.id.btnDelete).performClick();
        idleUntil(() -> Store.find("loadingPoints", "LoadingPersonName", "Ramesh Traders") == null);
    }

    @Test
    public void anUnloadingPointIsAddedToItsOwnListAndTheDriversTrip() throws Exception {
        TestSession.signIn(TestSession.CUSTOMER, TestSession.CUSTOMER_PASSWORD);
        SetUnloadingPoint screen = start(SetUnloadingPoint.class, "501", "3001"); // the seeded trip's truck, two points already
        idleUntil(() -> Store.lastRequest("unloadingPointDetails") != null);

        fill(clickForDialog(screen.findViewById(R.id.fab_add)), "Shah Godown", "8");
        idleUntil(() -> Store.find("unloadingPoints", "LoadingPersonName", "Shah Godown") != null);
        assertEquals(null, Store.find("loadingPoints", "LoadingPersonName", "Shah Godown"));
        RecyclerView rows = screen.findViewById(R.id.loadboardListView);
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        assertEquals("Shah Godown", ((TextView) row(rows, 2).findViewById(R.id.name)).getText().toString());
        // The driver's trip lookup returns it: his map draws it at the chosen favourite point.
        DriverMapActivity driver = DriverTrackingTest.open("4321");
        idleUntil(() -> DriverTrackingTest.map(driver).contains("Unloading Point  (18.50890, 73.92600)"));
    }
}
