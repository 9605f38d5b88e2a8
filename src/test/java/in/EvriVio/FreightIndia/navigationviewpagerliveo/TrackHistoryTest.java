package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import static in.EvriVio.FreightIndia.navigationviewpagerliveo.SpecialLoadTrucksTest.open;
import static in.EvriVio.FreightIndia.navigationviewpagerliveo.SpecialLoadTrucksTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSession.idleUntil;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.Store;

import in.EvriVio.FreightIndia.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSession;

/** Job 3: a truck's track history and a status update, as a received truck's row opens them for the customer. */
@RunWith(RobolectricTestRunner.class)
public class TrackHistoryTest {

    @After
    public void tearDown() throws Exception {
        TestSession.closeScreens();
    }

    public static void choose(Spinner spinner, int position) throws InterruptedException {
        idleUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The status popup (fab) with the status, the point and, for a point, its name chosen, sent. */
    static Dialog update(TrackHistoryPopup screen, int status, int point, int name) throws InterruptedException {
        screen.findViewById(R.id.fab_add).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        choose(popup.findViewById(R.id.truckStatusSpinner), status);
        choose(popup.findViewById(R.id.pointSpinner), point);
        if (point > 0) choose(popup.findViewById(R.id.pointNameSpinner), name);
        popup.findViewById(R.id.update).performClick();
        return popup;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int rows(TrackHistoryPopup screen) throws InterruptedException {
        RecyclerView list = screen.findViewById(R.id.loadboardListView);
        idleUntil(() -> list.getAdapter() != null);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void historyThenStatusUpdate() throws Exception {
        TestSession.signIn(TestSession.CUSTOMER, TestSession.CUSTOMER_PASSWORD);
        row(SpecialLoadTrucksTest.receivedTrucks(1), 0).findViewById(R.id.trackHistory).performClick();
        TrackHistoryPopup screen = open(TrackHistoryPopup.class);
        assertEquals(2, rows(screen));
        assertEquals("Hadapsar yard", text(row(screen, 0), R.id.pointName));

        Dialog popup = update(screen, 0, 0, 0);
        assertEquals(screen.getString(R.string.please_select_a_truck_status), TestSession.text(popup, R.id.truckStatusSpinnerError));
        assertEquals(View.VISIBLE, popup.findViewById(R.id.pointSpinnerError).getVisibility());

        update(screen, 4, 2, 2); // reached unloading point, at the unloading point Thane warehouse
        idleUntil(() -> "Truck status updated".equals(ShadowToast.getTextOfLatestToast()));
        // The screen opens itself again, with the new entry at the end of the history.
        TrackHistoryPopup reloaded = open(TrackHistoryPopup.class);
        assertEquals(3, rows(reloaded));
        assertEquals("Thane warehouse Unloading", text(row(reloaded, 2), R.id.pointName) + " " + text(row(reloaded, 2), R.id.point));
        assertEquals("Reached unloading point", Store.find("trips", "TruckId", 501).getString("Remark"));
    }
}
