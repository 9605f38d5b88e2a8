package in.EvriVio.FreightIndia.Activity;

import static in.EvriVio.FreightIndia.loadboard.Screens.open;
import static in.EvriVio.FreightIndia.loadboard.Screens.row;
import static in.EvriVio.FreightIndia.loadboard.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSession.idleUntil;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.Store;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.fragments.AddTruckDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSession;

/** A load or an accepted quotation a push message points at. */
@RunWith(RobolectricTestRunner.class)
public class LoadNotificationTest {

    @Before
    public void signIn() throws Exception {
        TestSession.signIn(TestSession.TRANSPORTER, TestSession.TRANSPORTER_PASSWORD);
    }

    /** The notified load's screen as the push message leaves it: its id stored in the prefs. */
    private RecyclerView notifiedLoad(String loadPostId) throws Exception {
        AppUtil.prefs.setNotificationLoadPostId(loadPostId);
        AddLoadPostNotification screen = open(AddLoadPostNotification.class, new Intent());
        RecyclerView list = screen.findViewById(R.id.loadboardListView);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals(loadPostId, Store.lastRequest("openLoadPosts").getString("PostingId"));
        return list;
    }

    @Test
    public void aNotifiedLoadTakesAQuote() throws Exception {
        RecyclerView list = notifiedLoad("1201");
        View card = row(list, 0);
        ((EditText) card.findViewById(R.id.materialEditText)).setText("12700");
        card.findViewById(R.id.addQuot).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        idleUntil(() -> Store.lastRequest("saveLoadPostQuotationByTransporter") != null
                && list.getAdapter() != null && list.getAdapter().getItemCount() == 1
                && text(row(list, 0), R.id.materialEditText).equals("12700"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Quotation of 12700 Rs/FTL"));
    }

    @Test
    public void thePreferredTransporterAcceptsANotifiedLoad() throws Exception {
        View card = row(notifiedLoad("1202"), 0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.fll).getVisibility());
        card.findViewById(R.id.btnGetQuote).performClick();
        Dialog conditions = ShadowDialog.getLatestDialog();
        conditions.findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> card.findViewById(R.id.btnGetQuote).getVisibility() == View.GONE);
        assertTrue(Store.find("loadPosts", "Id", 1202).getBoolean("getQuotePrefTrans"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Conditions accepted"));
    }

    @Test
    public void anAcceptedQuotationNotificationLeadsToSendingATruck() throws Exception {
        AcceptQuotationNotification screen = open(AcceptQuotationNotification.class, new Intent().putExtra("LoadPostId", 1203));
        RecyclerView list = screen.findViewById(R.id.loadboardListView);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        View quote = row(list, 0);
        assertEquals("41000 Rs/FTL", text(quote, R.id.quot));
        quote.findViewById(R.id.addTruck).performClick();
        Intent addTruck = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddTruckDetail.class.getName(), addTruck.getComponent().getClassName());
        assertEquals("2", addTruck.getStringExtra("LoadPostFreightId"));
    }
}
