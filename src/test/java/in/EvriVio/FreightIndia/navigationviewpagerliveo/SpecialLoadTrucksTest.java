package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSession.idleUntil;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.Store;

import in.EvriVio.FreightIndia.Activity.SetLoadingPoint;
import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSession;

/** Job 4: the trucks sent for one of the customer's loads, as the load's row on the received-quotation tile opens them. */
@RunWith(RobolectricTestRunner.class)
public class SpecialLoadTrucksTest {

    @After
    public void tearDown() throws Exception {
        TestSession.closeScreens();
    }

    /** The signed-in customer's trucks of LS1201 (main screen, tile, the load's row), once they list as many rows. */
    public static ReceivedTruckDetailsSpacial receivedTrucks(int rows) throws Exception {
        NavigationDrawer main = TestSession.mainScreen();
        main.findViewById(R.id.sectionReceivedQuotation).performClick();
        idleUntil(() -> list(main) != null && list(main).getAdapter() != null && list(main).getAdapter().getItemCount() == 2);
        row(list(main), 0).findViewById(R.id.card).performClick();
        ReceivedTruckDetailsSpacial screen = open(ReceivedTruckDetailsSpacial.class);
        RecyclerView trucks = screen.findViewById(R.id.loadboardListView);
        // The first answer can come before the first frame, whose posted clear empties the list again: the user pulls to refresh.
        idleUntil(() -> trucks.getAdapter() != null);
        screen.onRefresh();
        idleUntil(() -> trucks.getAdapter().getItemCount() == rows);
        return screen;
    }

    private static RecyclerView list(NavigationDrawer main) {
        View content = TestSession.content(main).getView();
        return content == null ? null : content.findViewById(R.id.loadboardListView);
    }

    /** The laid-out view of a list row. */
    public static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 8000);
        return list.getChildAt(position);
    }

    public static View row(Activity screen, int position) {
        return row((RecyclerView) screen.findViewById(R.id.loadboardListView), position);
    }

    /** The screen a click started, built from its intent (screens started before it, as the login's main screen, are passed over). */
    public static <T extends Activity> T open(Class<T> type) {
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!started.getComponent().getClassName().equals(type.getName()));
        return TestSession.start(type, started);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aTruckTheTransporterAssignsIsListedWithItsScreens() throws Exception {
        TestSession.signIn(TestSession.TRANSPORTER, TestSession.TRANSPORTER_PASSWORD);
        NavigationDrawer board = TestSession.mainScreen();
        board.findViewById(R.id.sectionLoadBoard).performClick();
        idleUntil(() -> list(board) != null && list(board).getAdapter() != null && list(board).getAdapter().getItemCount() > 0);
        row(list(board), 0).findViewById(R.id.addTruck).performClick(); // LS1201
        idleUntil(() -> shadowOf(board).peekNextStartedActivity() != null);
        AddTruckDetailSpacial form = open(AddTruckDetailSpacial.class);
        ((TextView) form.findViewById(R.id.v1)).setText("MH");
        ((TextView) form.findViewById(R.id.v2)).setText("12");
        ((TextView) form.findViewById(R.id.v3)).setText("AB1234");
        idleUntil(() -> text(form.getWindow().getDecorView(), R.id.driverNumner).equals("9822011111"));
        form.findViewById(R.id.truckDetailsSave).performClick();
        idleUntil(form::isFinishing);
        TestSession.logIn(TestSession.CUSTOMER, TestSession.CUSTOMER_PASSWORD);

        ReceivedTruckDetailsSpacial trucks = receivedTrucks(2);
        assertEquals("MH12AB1234 9000000001", text(row(trucks, 0), R.id.vehicleNo) + " " + text(row(trucks, 0), R.id.contactNo));
        View sent = row(trucks, 1);
        assertEquals("MH12AB1234 9822011111 Ravi Roadlines", text(sent, R.id.vehicleNo) + " " + text(sent, R.id.contactNo)
                + " " + text(sent, R.id.addedByName));
        sent.findViewById(R.id.viewLocation).performClick();
        idleUntil(() -> ShadowToast.showedToast("Driver location not available"));

        sent.findViewById(R.id.btnSetLoading).performClick();
        open(SetLoadingPoint.class);
        idleUntil(() -> Store.lastRequest("loadingPointDetails") != null);
        assertEquals("1 1201", Store.lastRequest("loadingPointDetails").get("TruckId") + " " + Store.lastRequest("loadingPointDetails").get("LoadPostId"));
        sent.findViewById(R.id.trackHistory).performClick();
        TrackHistoryPopup history = open(TrackHistoryPopup.class);
        TrackHistoryTest.update(history, 3, 1, 0);
        idleUntil(() -> Store.find("trackHistory", "TruckId", 1) != null);
        assertEquals("In transit 1201", Store.find("trackHistory", "TruckId", 1).getString("Remark") + " " + Store.find("trackHistory", "TruckId", 1).get("LoadPostId"));
    }
}
