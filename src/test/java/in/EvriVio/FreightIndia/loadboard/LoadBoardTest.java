package in.EvriVio.FreightIndia.loadboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static in.EvriVio.FreightIndia.loadboard.Screens.text;
import static testsupport.TestSession.idleUntil;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.Store;

import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.navigationviewpagerliveo.AddTruckDetailSpacial;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSession;

/** The transporter's load board (section 6 of the dashboard) and its row actions. */
@RunWith(RobolectricTestRunner.class)
public class LoadBoardTest {
    private NavigationDrawer drawer;
    private LoadBoard board;

    @Before
    public void openBoard() throws Exception {
        TestSession.signIn(TestSession.TRANSPORTER, TestSession.TRANSPORTER_PASSWORD);
        drawer = Robolectric.buildActivity(NavigationDrawer.class).setup().get();
        board = new LoadBoard();
        drawer.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, board).commitNow();
        idleUntil(() -> rows() > 0);
    }

    private int rows() {
        RecyclerView list = board.getView().findViewById(R.id.loadboardListView);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private View row(int position) {
        return Screens.row(board.getView().findViewById(R.id.loadboardListView), position);
    }

    @Test
    public void filtersByMaterialAndOpensTheLoadsDetails() throws Exception {
        assertEquals(2, rows());
        board.getView().findViewById(R.id.fabFilter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        Spinner materials = filter.findViewById(R.id.materialTypeSpinner);
        idleUntil(() -> materials.getAdapter() != null && materials.getAdapter().getCount() > 1);
        materials.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        filter.findViewById(R.id.btnSearch).performClick();
        idleUntil(() -> Store.lastRequest("openLoadPosts").optInt("MaterialId") == 1 && rows() == 1);
        View card = row(0);
        assertEquals("LS1201", text(card, R.id.time));

        card.findViewById(R.id.loaddetail).performClick();
        Intent details = shadowOf(drawer).getNextStartedActivity();
        assertEquals(LoadBoardDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(1201, details.getIntExtra("LoadPostId", 0));
        assertEquals("Pune", details.getStringExtra("SourceCity"));
    }

    @Test
    public void aQuoteBelowTheLastOneIsSavedAndIsThenL1() throws Exception {
        View card = row(0);
        EditText freight = card.findViewById(R.id.materialEditText);
        assertEquals("12800", freight.getText().toString());
        freight.setText("12000");
        card.findViewById(R.id.addQuot).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        String question = text(confirm.findViewById(android.R.id.content), R.id.dialog_info);
        assertTrue(question.contains("12000") && question.contains("Full Truck Load") && question.contains("पूर्ण ट्रक लोड"));
        confirm.findViewById(R.id.dialog_ok).performClick();
        idleUntil(() -> Store.lastRequest("saveLoadPostQuotationByTransporter") != null && Store.lastRequest("openLoadPosts") != null
                && rows() == 2 && text(row(0), R.id.materialEditText).equals("12000"));
        JSONObject saved = Store.lastRequest("saveLoadPostQuotationByTransporter");
        assertEquals("1201", saved.getString("LoadPostId"));
        assertEquals(0, saved.getInt("Unit"));

        row(0).findViewById(R.id.btnCheckL1).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info) != null);
        View info = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals(board.getString(R.string.your_quotation_is_l1), text(info, R.id.dialog_info));
    }

    @Test
    public void aQuoteMustBeAMultipleOfTenAndBelowTheLastOne() throws Exception {
        View card = row(0);
        EditText freight = card.findViewById(R.id.materialEditText);
        for (String amount : new String[] {"", "12805", "12800", "13000"}) {
            freight.setText(amount);
            card.findViewById(R.id.addQuot).performClick();
            String expected = amount.isEmpty() ? board.getString(R.string.freight_required)
                    : amount.equals("12805") ? board.getString(R.string.value_must_be_mul_of_ten)
                    : "New quotation must be lower than old quotation.";
            assertEquals(expected, String.valueOf(freight.getError()));
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, Store.lastRequest("saveLoadPostQuotationByTransporter"));
    }

    @Test
    public void thePreferredTransporterAcceptsTheConditionsOnce() throws Exception {
        View card = row(1);
        assertEquals("LS1202", text(card, R.id.time));
        assertEquals(View.VISIBLE, card.findViewById(R.id.fll).getVisibility());
        card.findViewById(R.id.btnGetQuote).performClick();
        Dialog conditions = ShadowDialog.getLatestDialog();
        conditions.findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> card.findViewById(R.id.btnGetQuote).getVisibility() == View.GONE);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Conditions accepted for LS1202"));
        JSONObject accepted = Store.find("quotations", "LoadPostId", 1202);
        assertEquals(1, accepted.getInt("IsAccept"));
        assertEquals(101, accepted.getInt("LoginId"));
    }

    @Test
    public void addTruckOpensTheTruckFormForTheLoad() throws Exception {
        row(0).findViewById(R.id.addTruck).performClick();
        idleUntil(() -> shadowOf(drawer).peekNextStartedActivity() != null);
        Intent addTruck = shadowOf(drawer).getNextStartedActivity();
        assertEquals(AddTruckDetailSpacial.class.getName(), addTruck.getComponent().getClassName());
        assertEquals("LS1201", addTruck.getStringExtra("PostingId"));
        assertEquals(1201, Store.lastRequest("transporterViewLoadDetails").getInt("LoadPostId"));
    }

    @Test
    public void theDetailsGiveThePostersContactAndAnSmsToThem() throws Exception {
        row(0).findViewById(R.id.loaddetail).performClick();
        LoadBoardDetails details = Robolectric.buildActivity(LoadBoardDetails.class, shadowOf(drawer).getNextStartedActivity()).setup().get();
        View contacts = details.findViewById(R.id.loadViewContactsInfo);
        idleUntil(() -> contacts.getVisibility() == View.VISIBLE);
        contacts.performClick();
        LoadBoardViewContactInfo info = Robolectric.buildActivity(LoadBoardViewContactInfo.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        assertEquals("Meera Traders", text(info.getWindow().getDecorView(), R.id.customerName));
        assertEquals("9812345678", text(info.getWindow().getDecorView(), R.id.mobileNo));

        info.findViewById(R.id.SendSMS).performClick();
        LoadBoardSMS sms = Robolectric.buildActivity(LoadBoardSMS.class, shadowOf(info).getNextStartedActivity()).setup().get();
        sms.findViewById(R.id.loadViewSend).performClick();
        assertEquals(sms.getString(R.string.please_provide_driver_mobile_number),
                String.valueOf(((TextView) sms.findViewById(R.id.driverNumner)).getError()));
        ((TextView) sms.findViewById(R.id.Driver)).setText("Raju Patil");
        ((TextView) sms.findViewById(R.id.driverNumner)).setText("9822001122");
        ((TextView) sms.findViewById(R.id.v1)).setText("MH");
        ((TextView) sms.findViewById(R.id.v2)).setText("12");
        ((TextView) sms.findViewById(R.id.v3)).setText("AB1234");
        sms.findViewById(R.id.loadViewSend).performClick();
        idleUntil(sms::isFinishing);
        assertEquals("SMS sent to Meera Traders", ShadowToast.getTextOfLatestToast());
        assertEquals("9812345678", Store.find("loadPostSms", "From", 101).getString("To"));
    }
}
