package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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

import in.EvriVio.FreightIndia.R;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSession;

/** Job 3: a truck's track history and a status update, as a trip row opens them. */
@RunWith(RobolectricTestRunner.class)
public class TrackHistoryTest {

    @After
    public void tearDown() throws Exception {
        TestSession.settle();
    }

    @Before
    public void setUp() throws Exception {
        TestSession.signIn(TestSession.TRANSPORTER, TestSession.TRANSPORTER_PASSWORD);
    }

    private static TrackHistoryPopup open(Intent extras) throws InterruptedException {
        TrackHistoryPopup screen = Robolectric.buildActivity(TrackHistoryPopup.class,
                extras.setClass(RuntimeEnvironment.getApplication(), TrackHistoryPopup.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.loadboardListView);
        idleUntil(() -> list.getAdapter() != null);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 8000);
        return screen;
    }

    private static void choose(Spinner spinner, int position) throws InterruptedException {
        idleUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void historyThenStatusUpdate() throws Exception {
        TrackHistoryPopup screen = open(new Intent().putExtra("TruckId", "501").putExtra("LoadPostId", "3001")
                .putExtra("AddedDt", "2026-12-09T10:15:00"));
        RecyclerView list = screen.findViewById(R.id.loadboardListView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Hadapsar yard", ((TextView) list.getChildAt(0).findViewById(R.id.pointName)).getText().toString());

        screen.findViewById(R.id.fab_add).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        choose(popup.findViewById(R.id.truckStatusSpinner), 0);
        popup.findViewById(R.id.update).performClick();
        assertEquals(screen.getString(R.string.please_select_a_truck_status),
                ((TextView) popup.findViewById(R.id.truckStatusSpinnerError)).getText().toString());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.pointSpinnerError).getVisibility());

        choose(popup.findViewById(R.id.truckStatusSpinner), 4); // reached unloading point
        choose(popup.findViewById(R.id.pointSpinner), 2);       // unloading point
        Spinner names = popup.findViewById(R.id.pointNameSpinner);
        choose(names, 2);                                       // Thane warehouse
        assertEquals("Thane warehouse", names.getSelectedItem());
        popup.findViewById(R.id.update).performClick();
        idleUntil(() -> "Truck status updated".equals(ShadowToast.getTextOfLatestToast()));

        // The screen opens itself again, with the new entry at the end of the history.
        Intent again = shadowOf(screen).getNextStartedActivity();
        assertEquals("501", again.getStringExtra("TruckId"));
        RecyclerView reloaded = open(again).findViewById(R.id.loadboardListView);
        assertEquals(3, reloaded.getAdapter().getItemCount());
        assertEquals("Thane warehouse", ((TextView) reloaded.getChildAt(2).findViewById(R.id.pointName)).getText().toString());
        assertEquals("Unloading", ((TextView) reloaded.getChildAt(2).findViewById(R.id.point)).getText().toString());
        assertEquals("Reached unloading point", Store.find("trips", "TruckId", 501).getString("Remark"));
    }

    @Test
    public void opensWithTheTruckIdAlone() throws Exception {
        // ReceivedTruckDetails sends only TruckId.
        TrackHistoryPopup screen = open(new Intent().putExtra("TruckId", "501"));
        assertNull(screen.getIntent().getStringExtra("AddedDt"));
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.loadboardListView)).getAdapter().getItemCount());
        assertTrue(!screen.isFinishing());
    }
}
