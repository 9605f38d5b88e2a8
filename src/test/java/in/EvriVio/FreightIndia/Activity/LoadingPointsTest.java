package in.EvriVio.FreightIndia.Activity;

import static in.EvriVio.FreightIndia.navigationviewpagerliveo.SpecialLoadTrucksTest.open;
import static in.EvriVio.FreightIndia.navigationviewpagerliveo.SpecialLoadTrucksTest.receivedTrucks;
import static in.EvriVio.FreightIndia.navigationviewpagerliveo.SpecialLoadTrucksTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSession.idleUntil;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apiserver.Store;

import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSession;

/** The loading and unloading points of the seeded trip's truck (501 on LS1201), as its row in the customer's received trucks opens them. */
@RunWith(RobolectricTestRunner.class)
public class LoadingPointsTest {

    @After
    public void tearDown() throws Exception {
        TestSession.closeScreens();
    }

    /** The screen the row's button opens, once its list shows the truck's points. */
    private static <T extends Activity> T points(Class<T> screen, int button, int rows) throws Exception {
        TestSession.signIn(TestSession.CUSTOMER, TestSession.CUSTOMER_PASSWORD);
        row(receivedTrucks(1), 0).findViewById(button).performClick();
        T points = open(screen);
        RecyclerView list = points.findViewById(R.id.loadboardListView);
        // The first answer can come before the first frame, whose posted clear empties the list again: the user pulls to refresh.
        idleUntil(() -> list.getAdapter() != null);
        ((SwipeRefreshLayout.OnRefreshListener) points).onRefresh();
        list(points, rows);
        return points;
    }

    private static RecyclerView list(Activity screen, int rows) throws InterruptedException {
        RecyclerView list = screen.findViewById(R.id.loadboardListView);
        idleUntil(() -> list.getAdapter().getItemCount() == rows && row(list, rows - 1) != null);
        return list;
    }

    /** Clicks the view and returns the dialog (other than a progress dialog) it opens. */
    private static Dialog clickForDialog(View view) throws InterruptedException {
        List<Dialog> before = new ArrayList<>(ShadowDialog.getShownDialogs());
        view.performClick();
        Dialog[] opened = new Dialog[1];
        idleUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (!(dialog instanceof ProgressDialog) && dialog.isShowing() && !before.contains(dialog)) opened[0] = dialog;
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

    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void aLoadingPointIsAddedEditedAndDeleted() throws Exception {
        SetLoadingPoint screen = points(SetLoadingPoint.class, R.id.btnSetLoading, 1);
        fill(clickForDialog(screen.findViewById(R.id.fab_add)), "Ramesh Traders", "12");
        idleUntil(() -> Store.find("loadingPoints", "LoadingPersonName", "Ramesh Traders") != null);
        JSONObject point = Store.find("loadingPoints", "LoadingPersonName", "Ramesh Traders");
        assertEquals("Main warehouse 18.5089", point.getString("AreaName") + " " + point.getString("Lat"));
        assertEquals("Ramesh Traders", name(list(screen, 2), 1));

        Dialog edit = clickForDialog(row(screen, 1).findViewById(R.id.btnEdit));
        idleUntil(() -> ((Spinner) edit.findViewById(R.id.area)).getCount() > 1);
        ((MaterialEditText) edit.findViewById(R.id.weight)).setText("15");
        edit.findViewById(R.id.btnSave).performClick();
        idleUntil(() -> "15".equals(point.optString("WeightValue")));
        TestSession.settle(); // the list reloads after the save
        list(screen, 2);

        row(screen, 1).findViewById(R.id.btnDelete).performClick();
        idleUntil(() -> Store.find("loadingPoints", "LoadingPersonName", "Ramesh Traders") == null);
    }

    @Test
    public void aFailedAreaListAddsNoLoadingPoint() throws Exception {
        SetLoadingPoint screen = points(SetLoadingPoint.class, R.id.btnSetLoading, 1);
        Store.table("fvtPoints").put(new JSONObject().put("LoginId", 102)); // a broken row: the area list answers 500
        screen.findViewById(R.id.fab_add).performClick();
        TestSession.settle();
        Dialog form = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.partyName) != null).findFirst().get();
        ((MaterialEditText) form.findViewById(R.id.partyName)).setText("Ramesh Traders");
        ((MaterialEditText) form.findViewById(R.id.mobileNo)).setText("9822012345");
        ((MaterialEditText) form.findViewById(R.id.weight)).setText("12");
        ((MaterialEditText) form.findViewById(R.id.LR_GRNo)).setText("LR4521");
        form.findViewById(R.id.btnSave).performClick();
        TestSession.settle();

        assertEquals(View.VISIBLE, form.findViewById(R.id.areaIdError).getVisibility());
        assertNull(Store.lastRequest("addLoadingPoint"));
    }

    @Test
    public void anUnloadingPointIsAddedToItsOwnListAndTheDriversTrip() throws Exception {
        SetUnloadingPoint screen = points(SetUnloadingPoint.class, R.id.btnSetUnloading, 2);
        fill(clickForDialog(screen.findViewById(R.id.fab_add)), "Shah Godown", "8");
        idleUntil(() -> Store.find("unloadingPoints", "LoadingPersonName", "Shah Godown") != null);
        assertNull(Store.find("loadingPoints", "LoadingPersonName", "Shah Godown"));
        assertEquals("Shah Godown", name(list(screen, 3), 2));
        // The driver's trip lookup returns it: his map draws it at the chosen favourite point.
        DriverMapActivity driver = DriverTrackingTest.driverMap("4321");
        idleUntil(() -> TruckMapsTest.map(driver).contains("Unloading Point  (18.50890, 73.92600)"));
    }
}
