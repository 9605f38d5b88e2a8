package in.EvriVio.FreightIndia.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static in.EvriVio.FreightIndia.loadboard.Screens.open;
import static in.EvriVio.FreightIndia.loadboard.Screens.row;
import static in.EvriVio.FreightIndia.loadboard.Screens.text;
import static testsupport.TestSession.idleUntil;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import apiserver.Store;

import cn.pedant.SweetAlert.SweetAlertDialog;

import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.loadboard.SubmittedQuotationDetails;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSession;

/** The transporter's submitted and accepted quotations, from their dashboard tiles. */
@RunWith(RobolectricTestRunner.class)
public class QuotationsTest {
    private NavigationDrawer drawer;

    @Before
    public void signIn() throws Exception {
        TestSession.signIn(TestSession.TRANSPORTER, TestSession.TRANSPORTER_PASSWORD);
        drawer = TestSession.mainScreen();
    }

    @After
    public void close() throws InterruptedException {
        TestSession.closeScreens();
    }

    /** Clicks the dashboard's tile and returns the list of the section it opens. */
    private RecyclerView show(int tile, Class<? extends Fragment> section) throws InterruptedException {
        drawer.findViewById(tile).performClick();
        idleUntil(() -> section.isInstance(TestSession.content(drawer)));
        RecyclerView list = drawer.findViewById(R.id.loadboardListView);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Opens the list's filter, picks the source city and searches; returns the list's request. */
    private String filterBySource(String city, String endpoint) throws Exception {
        drawer.findViewById(R.id.fabFilter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        TestSession.pickCity(filter.findViewById(R.id.sourceCity), city);
        filter.findViewById(R.id.btnSearch).performClick();
        TestSession.settle();
        return Store.lastRequest(endpoint).optString("FromCityId");
    }

    /** Opens the list's filter, types the posting id and searches; returns the id field's error. */
    private CharSequence searchPostingId(String id) {
        drawer.findViewById(R.id.fabFilter).performClick();
        TextView field = ShadowDialog.getLatestDialog().findViewById(R.id.postingId);
        field.setText(id);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSearch).performClick();
        return field.getError();
    }

    /** Filters the tile's list by Pune and today, goes home and taps the tile again; returns the new list's request. */
    private JSONObject filterAndOpenAgain(int tile, Class<? extends Fragment> section, String endpoint) throws Exception {
        show(tile, section);
        drawer.findViewById(R.id.fabFilter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.date).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        TestSession.pickCity(filter.findViewById(R.id.sourceCity), "Pune");
        filter.findViewById(R.id.btnSearch).performClick();
        TestSession.settle();
        assertFalse(Store.lastRequest(endpoint).isNull("ScheduleDate")); // the date was picked and sent
        TestSession.menu(drawer, R.id.nav_home);
        drawer.findViewById(tile).performClick();
        TestSession.settle();
        return Store.lastRequest(endpoint);
    }

    @Test
    public void submittedQuotationsOpenTheQuotesOnALoad() throws Exception {
        RecyclerView list = show(R.id.sectionQuotationHistory, SubmittedQuatsFragment.class);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("1", filterBySource("Pune", "loadPostsOfSubmittedQuotationsByLoginId"));
        assertEquals(1, list.getAdapter().getItemCount());
        View card = row(list, 0);
        assertEquals("LS1201", text(card, R.id.mynew_postingId));
        card.findViewById(R.id.card).performClick();
        Intent open = shadowOf(drawer).getNextStartedActivity();
        assertEquals("1201", open.getStringExtra("mypostingid"));

        Activity details = open(SubmittedQuotationDetails.class, open);
        RecyclerView quotes = details.findViewById(R.id.loadboardListView);
        idleUntil(() -> quotes.getAdapter() != null && quotes.getAdapter().getItemCount() == 1);
        assertEquals("12800 Rs/FTL", text(row(quotes, 0), R.id.quot));
    }

    @Test
    public void acceptedQuotationsLeadToSendingATruck() throws Exception {
        RecyclerView list = show(R.id.sectionAcceptedQuotation, AcceptedQuat.class);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("3", filterBySource("Ahmedabad", "loadPostsOfAcceptedQuotationsByLoginId"));
        assertEquals(1, list.getAdapter().getItemCount());
        View card = row(list, 0);
        assertEquals("LS1203", text(card, R.id.id));
        card.findViewById(R.id.card).performClick();
        Intent open = shadowOf(drawer).getNextStartedActivity();

        Activity freights = open(AcceptedQuotForLoadPost.class, open);
        RecyclerView accepted = freights.findViewById(R.id.loadboardListView);
        idleUntil(() -> accepted.getAdapter() != null && accepted.getAdapter().getItemCount() == 1);
        View quote = row(accepted, 0);
        assertEquals("41000 Rs/FTL", text(quote, R.id.quot));
        quote.findViewById(R.id.addTruck).performClick();
        Intent addTruck = shadowOf(freights).getNextStartedActivity();
        assertEquals(AddTruckDetail.class.getName(), addTruck.getComponent().getClassName());
        assertEquals("2", addTruck.getStringExtra("LoadPostFreightId"));
        assertEquals("1203", addTruck.getStringExtra("LoadPostId"));
    }

    /** Each list is left for the home screen while it is on its way, and then its request fails. */
    @Test
    public void leavingAQuotationListBeforeItFailsShowsNoAlertOverTheNextScreen() throws Exception {
        String submitted = ConfigForAPIURL.loadPostsOfSubmittedQuotationsByLoginId;
        String accepted = ConfigForAPIURL.loadPostsOfAcceptedQuotationsByLoginId;
        try (ServerSocket silent = TestSession.silentServer()) {
            ConfigForAPIURL.loadPostsOfSubmittedQuotationsByLoginId = TestSession.silentAddress(silent, "submitted");
            ConfigForAPIURL.loadPostsOfAcceptedQuotationsByLoginId = TestSession.silentAddress(silent, "accepted");
            drawer.findViewById(R.id.sectionQuotationHistory).performClick();
            idleUntil(() -> TestSession.content(drawer) instanceof SubmittedQuatsFragment);
            TestSession.show(drawer, R.id.nav_home).getView().findViewById(R.id.sectionAcceptedQuotation).performClick();
            idleUntil(() -> TestSession.content(drawer) instanceof AcceptedQuat);
            TestSession.show(drawer, R.id.nav_home);
        } finally {
            ConfigForAPIURL.loadPostsOfSubmittedQuotationsByLoginId = submitted;
            ConfigForAPIURL.loadPostsOfAcceptedQuotationsByLoginId = accepted;
        }
        TestSession.settle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof SweetAlertDialog && dialog.isShowing()); // no failure alert of a list that was left
        }
    }

    /** "SL1201" (its letters swapped) is refused by both lists' filters; "lS1201" still searches posting 1201. */
    @Test
    public void aPostingIdWithItsLettersSwappedIsRefused() throws Exception {
        show(R.id.sectionQuotationHistory, SubmittedQuatsFragment.class);
        assertNotNull(searchPostingId("SL1201"));
        assertNull(searchPostingId("lS1201"));
        TestSession.settle();
        assertEquals(1201, Store.lastRequest("loadPostsOfSubmittedQuotationsByLoginId").getInt("PostingId"));
        TestSession.menu(drawer, R.id.nav_home);
        show(R.id.sectionAcceptedQuotation, AcceptedQuat.class);
        assertNotNull(searchPostingId("SL1201"));
    }

    /** The submitted list's load fails and its alert is closed with Back; picking a status loads it again. */
    @Test
    public void theSubmittedListReloadsAfterAFailedLoad() throws Exception {
        String submitted = ConfigForAPIURL.loadPostsOfSubmittedQuotationsByLoginId;
        try (ServerSocket silent = TestSession.silentServer()) {
            ConfigForAPIURL.loadPostsOfSubmittedQuotationsByLoginId = TestSession.silentAddress(silent, "submitted");
            drawer.findViewById(R.id.sectionQuotationHistory).performClick();
            idleUntil(() -> TestSession.content(drawer) instanceof SubmittedQuatsFragment);
        } finally {
            ConfigForAPIURL.loadPostsOfSubmittedQuotationsByLoginId = submitted;
        }
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        ShadowDialog.getLatestDialog().onBackPressed();
        ((Spinner) drawer.findViewById(R.id.loadStatus)).setSelection(1);
        idleUntil(() -> Store.lastRequest("loadPostsOfSubmittedQuotationsByLoginId") != null);
    }

    /** Each list, filtered by a city and a date and opened again from its tile, loads unfiltered as its empty filter shows. */
    @Test
    public void aQuotationListOpenedAgainIsNotFilteredByTheLastVisit() throws Exception {
        JSONObject submitted = filterAndOpenAgain(R.id.sectionQuotationHistory, SubmittedQuatsFragment.class, "loadPostsOfSubmittedQuotationsByLoginId");
        assertTrue(submitted.isNull("FromCityId") && submitted.isNull("ScheduleDate"));
        TestSession.menu(drawer, R.id.nav_home);
        JSONObject accepted = filterAndOpenAgain(R.id.sectionAcceptedQuotation, AcceptedQuat.class, "loadPostsOfAcceptedQuotationsByLoginId");
        assertTrue(accepted.isNull("FromCityId") && accepted.isNull("ScheduleDate"));
    }
}
