package in.EvriVio.FreightIndia.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSession.idleUntil;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.Store;

import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.navigationviewpagerliveo.SpecialLoadTrucksTest;
import in.EvriVio.FreightIndia.navigationviewpagerliveo.TrackHistoryPopup;
import in.EvriVio.FreightIndia.navigationviewpagerliveo.UploadPODImages;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSession;

/** Job 4: the customer's bookings (the dashboard's current-booking tile), booking history (menu) and the trucks received on a load. */
@RunWith(RobolectricTestRunner.class)
public class BookingsTest {

    @After
    public void tearDown() throws Exception {
        TestSession.closeScreens();
    }

    @Before
    public void setUp() throws Exception {
        TestSession.signIn(TestSession.CUSTOMER, TestSession.CUSTOMER_PASSWORD);
    }

    private static RecyclerView list(Activity screen, int rows) throws InterruptedException {
        RecyclerView list = screen.findViewById(R.id.loadboardListView);
        idleUntil(() -> list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void bookingsOnTheWayWithFilterAndTheHistory() throws Throwable {
        NavigationDrawer main = TestSession.mainScreen();
        main.findViewById(R.id.sectionCurrentBooking).performClick();
        idleUntil(() -> TestSession.content(main) instanceof MyBooking);
        RecyclerView list = list(main, 2);
        assertEquals("BI1201", text(list, 0, R.id.bookingId));
        assertEquals("Mumbai + Thane", text(list, 0, R.id.destinationCity));
        assertEquals("10 Dec 2026", text(list, 0, R.id.scheduleDate));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.updateStatus).getVisibility());

        main.findViewById(R.id.fab_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        MaterialEditText postId = filter.findViewById(R.id.postId);
        postId.setText("PO1203");
        filter.findViewById(R.id.btnSearch).performClick();
        assertEquals(main.getString(R.string.please_provide_valid_posting_id), postId.getError().toString());
        postId.setText("SL1203");
        filter.findViewById(R.id.btnSearch).performClick();
        assertEquals(main.getString(R.string.please_provide_valid_posting_id), String.valueOf(postId.getError()));
        postId.setText("LS1203");
        filter.findViewById(R.id.btnSearch).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("1203", Store.lastRequest("myBookingByLoginId").getString("PostingId"));

        // A booking id with its letters swapped is refused; one the user empties is no longer sent.
        main.findViewById(R.id.fab_filter).performClick();
        MaterialEditText swapped = ShadowDialog.getLatestDialog().findViewById(R.id.bookingId);
        swapped.setText("IB1201");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSearch).performClick();
        assertEquals(main.getString(R.string.please_provide_valid_booking_id), String.valueOf(swapped.getError()));
        for (String bookingId : new String[] {"BI1201", ""}) {
            main.findViewById(R.id.fab_filter).performClick();
            Dialog again = ShadowDialog.getLatestDialog();
            ((MaterialEditText) again.findViewById(R.id.postId)).setText("");
            ((MaterialEditText) again.findViewById(R.id.bookingId)).setText(bookingId);
            again.findViewById(R.id.btnSearch).performClick();
            idleUntil(() -> list.getAdapter().getItemCount() == (bookingId.isEmpty() ? 2 : 1));
        }
        assertEquals(true, Store.lastRequest("myBookingByLoginId").isNull("TripId"));
        // A destination picked from the suggestions; the dialog opens again with it empty: all again.
        main.findViewById(R.id.fab_filter).performClick();
        Dialog byDestination = ShadowDialog.getLatestDialog();
        TestSession.pickCity(byDestination.findViewById(R.id.destinationCity), "Mumbai");
        byDestination.findViewById(R.id.btnSearch).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(2, Store.lastRequest("myBookingByLoginId").getInt("DestinationId"));
        main.findViewById(R.id.fab_filter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSearch).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        pickedDateIsSentOnlyWhileShown(main, "myBookingByLoginId", () -> {
            TestSession.menu(main, R.id.nav_home);
            main.findViewById(R.id.sectionCurrentBooking).performClick();
        });

        TestSession.settle();
        TestSession.menu(main, R.id.nav_booking_history);
        RecyclerView history = list(main, 1);
        assertEquals("BI1202", text(history, 0, R.id.bookingId));
        assertEquals("Ahmedabad", text(history, 0, R.id.destinationCity));
        // Its filter by a source city picked from the suggestions.
        main.findViewById(R.id.fab_filter).performClick();
        Dialog byCity = ShadowDialog.getLatestDialog();
        TestSession.pickCity(byCity.findViewById(R.id.sourceCity), "Mumbai");
        byCity.findViewById(R.id.btnSearch).performClick();
        TestSession.settle();
        assertEquals(2, Store.lastRequest("bookingHistoryByLoginId").getInt("FromCityId"));
        assertEquals(1, history.getAdapter().getItemCount());
        // A posting id with its letters swapped is refused.
        main.findViewById(R.id.fab_filter).performClick();
        MaterialEditText historyPostId = ShadowDialog.getLatestDialog().findViewById(R.id.postId);
        historyPostId.setText("SL1202");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSearch).performClick();
        assertEquals(main.getString(R.string.please_provide_valid_posting_id), String.valueOf(historyPostId.getError()));
        ShadowDialog.getLatestDialog().dismiss();
        pickedDateIsSentOnlyWhileShown(main, "bookingHistoryByLoginId", () -> TestSession.menu(main, R.id.nav_booking_history));
    }

    /**
     * A picked date is sent; the filter reopened (its date field empty) and searched, or the
     * screen opened again, sends none.
     */
    private static void pickedDateIsSentOnlyWhileShown(NavigationDrawer main, String endpoint, ThrowingRunnable openAgain) throws Throwable {
        for (boolean reopen : new boolean[] {false, true}) {
            main.findViewById(R.id.fab_filter).performClick();
            Dialog byDate = ShadowDialog.getLatestDialog();
            long now = SystemClock.uptimeMillis();
            byDate.findViewById(R.id.date).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
            idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
            TestSession.settle();
            byDate.findViewById(R.id.btnSearch).performClick();
            TestSession.settle();
            assertEquals(false, Store.lastRequest(endpoint).isNull("ScheduledDate"));
            if (reopen) {
                openAgain.run();
            } else {
                main.findViewById(R.id.fab_filter).performClick();
                ShadowDialog.getLatestDialog().findViewById(R.id.btnSearch).performClick();
            }
            TestSession.settle();
            assertEquals(true, Store.lastRequest(endpoint).isNull("ScheduledDate"));
        }
    }

    @Test
    public void receivedTrucksOfALoadAndTheirStatus() throws Exception {
        // Nothing in the program opens this screen (README): started as it reads its load, from the prefs.
        AppUtil.prefs.setPostingId("1201");
        ReceivedTruckDetails screen = TestSession.start(ReceivedTruckDetails.class, null);
        // The first answer can come before the first frame, whose posted showLoading empties the
        // list again: the user pulls to refresh.
        idleUntil(() -> screen.findViewById(R.id.loadboardListView) != null && ((RecyclerView) screen.findViewById(R.id.loadboardListView)).getAdapter() != null);
        screen.onRefresh();
        RecyclerView list = list(screen, 1);
        assertEquals("MH12AB1234", text(list, 0, R.id.vehicleNo));

        list.getChildAt(0).findViewById(R.id.addDocument).performClick();
        Intent pod = shadowOf(screen).getNextStartedActivity();
        assertEquals(UploadPODImages.class.getName(), pod.getComponent().getClassName());
        assertEquals("501 1201", pod.getStringExtra("TruckId") + " " + pod.getStringExtra("LoadPostId"));
        // Its track history sends the truck alone.
        list.getChildAt(0).findViewById(R.id.trackHistory).performClick();
        assertEquals(2, list(SpecialLoadTrucksTest.open(TrackHistoryPopup.class), 2).getAdapter().getItemCount());

        list.getChildAt(0).findViewById(R.id.updateStatus).performClick();
        Dialog status = ShadowDialog.getLatestDialog();
        TextView next = status.findViewById(R.id.statusText);
        idleUntil(() -> next.getText().length() > 0);
        assertEquals("Change Status To In Transit", next.getText().toString());
        status.findViewById(R.id.update).performClick();
        idleUntil(() -> Store.find("trips", "TruckId", 501).optInt("TransitStatus") == 4);
        assertEquals("Reached unloading point", Store.find("trips", "TruckId", 501).getString("Remark"));
    }
}
