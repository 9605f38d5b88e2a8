package app.broker;

import static in.EvriVio.FreightIndia.loadboard.Screens.open;
import static in.EvriVio.FreightIndia.loadboard.Screens.row;
import static in.EvriVio.FreightIndia.loadboard.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSession.idleUntil;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.EvriVio.FreightIndia.Activity.QuotaionDetails;
import in.EvriVio.FreightIndia.Activity.TransporterDetails;
import in.EvriVio.FreightIndia.AssignTruckDetails;
import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.loadboard.AcceptedQuotations;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSession;

/** The customer's load posts with the quotations received. */
@RunWith(RobolectricTestRunner.class)
public class CustomerLoadPostsTest {
    private NavigationDrawer drawer;
    private RecyclerView posts;

    /** The dashboard's received quotations tile. */
    @Before
    public void openLoadPosts() throws Exception {
        TestSession.signIn(TestSession.CUSTOMER, TestSession.CUSTOMER_PASSWORD);
        drawer = TestSession.mainScreen();
        drawer.findViewById(R.id.sectionReceivedQuotation).performClick();
        idleUntil(() -> TestSession.content(drawer) instanceof LoadBoardFragment);
        posts = drawer.findViewById(R.id.loadboardListView);
        idleUntil(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() == 2);
    }

    @After
    public void close() throws InterruptedException {
        TestSession.closeScreens();
    }

    /** AssignTruckDetails for the row, opened from its cheapest quotation. */
    private AssignTruckDetails loadDetails(int position) {
        row(posts, position).findViewById(R.id.l1).performClick();
        return open(AssignTruckDetails.class, shadowOf(drawer).getNextStartedActivity());
    }

    private static RecyclerView list(Activity screen, int id, int rows) throws InterruptedException {
        RecyclerView list = screen.findViewById(id);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    @Test
    public void aLoadPostShowsItsQuotationsAndTransporters() throws Exception {
        View post = row(posts, 0);
        assertEquals("Pune", text(post, R.id.sourceCity));
        assertEquals("25000", text(post, R.id.l1));
        assertEquals("25600", text(post, R.id.l2));
        AssignTruckDetails details = loadDetails(0);
        assertEquals("2", text(details.getWindow().getDecorView(), R.id.reqTruck));

        details.findViewById(R.id.postedquotationDetails).performClick();
        Activity quotations = open(QuotaionDetails.class, shadowOf(details).getNextStartedActivity());
        View cheapest = row(list(quotations, R.id.loadboardQuotationDetails, 2), 0);
        assertEquals("Kiran Logistics", text(cheapest, R.id.qtransport_namee));

        details.findViewById(R.id.transporterDetails1).performClick();
        Activity transporters = open(TransporterDetails.class, shadowOf(details).getNextStartedActivity());
        list(transporters, R.id.loadboardListView, 2);

        details.findViewById(R.id.view1).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info)).getText().toString().startsWith("L1"));
        assertEquals("L1: Kiran Logistics (9000080181), Rs 25000",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info)).getText().toString());
    }

    @Test
    public void anAssignedLoadShowsItsAcceptedQuotation() throws Exception {
        ((Spinner) drawer.findViewById(R.id.loadStatus)).setSelection(3);
        idleUntil(() -> posts.getAdapter().getItemCount() == 1 && "Assigned".equals(text(row(posts, 0), R.id.loadStatus)));
        AssignTruckDetails details = loadDetails(0);
        details.findViewById(R.id.acceptQuotation).performClick();
        Activity accepted = open(AcceptedQuotations.class, shadowOf(details).getNextStartedActivity());
        View quote = row(list(accepted, R.id.loadboardListView, 1), 0);
        assertEquals("Ravi Roadlines", text(quote, R.id.transporterName));
    }
}
