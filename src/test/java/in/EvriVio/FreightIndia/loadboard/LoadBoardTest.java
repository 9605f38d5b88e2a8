package in.EvriVio.FreightIndia.loadboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static in.EvriVio.FreightIndia.loadboard.Screens.text;
import static testsupport.TestSession.idleUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.Store;

import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.navigationviewpagerliveo.AddTruckDetailSpacial;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSession;

/** The transporter's load board and quotation history, from their dashboard tiles. */
@RunWith(RobolectricTestRunner.class)
public class LoadBoardTest {
    private NavigationDrawer main;
    private RecyclerView list;

    @Before
    public void signIn() throws Exception {
        TestSession.signIn(TestSession.TRANSPORTER, TestSession.TRANSPORTER_PASSWORD);
        main = TestSession.mainScreen();
    }

    @After
    public void close() throws InterruptedException {
        TestSession.closeScreens();
    }

    /** Clicks the dashboard tile, waits for the rows of the list it opens. */
    private void tile(int id) throws InterruptedException {
        main.findViewById(id).performClick();
        TestSession.settle();
        list = TestSession.content(main).getView().findViewById(R.id.loadboardListView);
        idleUntil(() -> rows() > 0);
    }

    private int rows() {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private View row(int position) {
        return Screens.row(list, position);
    }

    @Test
    public void filtersByMaterial() throws Exception {
        tile(R.id.sectionLoadBoard);
        assertEquals(2, rows());
        main.findViewById(R.id.fabFilter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        Spinner materials = filter.findViewById(R.id.materialTypeSpinner);
        idleUntil(() -> materials.getAdapter() != null && materials.getAdapter().getCount() > 1);
        materials.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        filter.findViewById(R.id.btnSearch).performClick();
        idleUntil(() -> Store.lastRequest("openLoadPosts").optInt("MaterialId") == 1 && rows() == 1);
        assertEquals("LS1201", text(row(0), R.id.time));
    }

    @Test
    public void filtersByAPickedSourceCityUntilItIsEmptied() throws Exception {
        tile(R.id.sectionLoadBoard);
        main.findViewById(R.id.fabFilter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        TestSession.pickCity(filter.findViewById(R.id.sourceCity), "Mumbai");
        filter.findViewById(R.id.btnSearch).performClick();
        idleUntil(() -> rows() == 1);
        assertEquals(2, Store.lastRequest("openLoadPosts").getInt("FromCityId"));
        assertEquals("LS1202", text(row(0), R.id.time));
        // The dialog shows the city again; emptied, the search lists every load.
        main.findViewById(R.id.fabFilter).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((TextView) again.findViewById(R.id.sourceCity)).setText("");
        again.findViewById(R.id.btnSearch).performClick();
        idleUntil(() -> rows() == 2);
    }

    @Test
    public void aPostingIdNotStartingWithLsIsRefused() throws Exception {
        tile(R.id.sectionLoadBoard);
        main.findViewById(R.id.fabFilter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        TextView postingId = filter.findViewById(R.id.postingId);
        postingId.setText("SL1201");
        filter.findViewById(R.id.btnSearch).performClick();
        assertEquals(main.getString(R.string.please_provide_valid_posting_id), String.valueOf(postingId.getError()));
    }

    @Test
    public void clearAndCancelShowAllLoadsAgainAfterPreferredOnes() throws Exception {
        Store.find("loadPosts", "Id", 1201).put("LoginId", 106); // not a preferred customer
        tile(R.id.sectionLoadBoard);
        for (boolean clear : new boolean[] {true, false}) {
            main.findViewById(R.id.fabFilter).performClick();
            Dialog filter = ShadowDialog.getLatestDialog();
            ((RadioButton) filter.findViewById(R.id.showPreferredLoads)).setChecked(true);
            filter.findViewById(R.id.btnSearch).performClick();
            idleUntil(() -> rows() == 1);
            main.findViewById(R.id.fabFilter).performClick();
            Dialog again = ShadowDialog.getLatestDialog();
            if (clear) {
                again.findViewById(R.id.btnClear).performClick();
            } else {
                again.cancel();
            }
            TestSession.settle();
            assertEquals(false, Store.lastRequest("openLoadPosts").getBoolean("isSpacial"));
            assertEquals(2, rows());
        }
    }

    /** Rows scrolled into view take the views of rows scrolled out: the agent's own load (hidden) and a quoted one. */
    @Test
    public void rowsScrolledIntoViewShowTheirOwnLoad() throws Exception {
        TestSession.signIn("9822334455", "Agent@123"); // booking agent, role 6
        main = TestSession.mainScreen();
        Store.find("loadPosts", "Id", 1202).put("LoginId", 108);
        Store.add("quotations", new JSONObject().put("LoadPostId", 1201).put("LoginId", 108).put("Freight", "12600").put("Unit", 0));
        for (int id = 1301; id <= 1306; id++) {
            Store.add("loadPosts", new JSONObject(Store.find("loadPosts", "Id", 1201).toString()).put("Id", id));
        }
        tile(R.id.sectionLoadBoard);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1000);
        do {
            for (int i = 0; i < list.getChildCount(); i++) {
                View card = list.getChildAt(i);
                String load = text(card, R.id.time);
                assertEquals(load, load.equals("LS1202") ? View.GONE : View.VISIBLE, card.getVisibility());
                assertEquals(load, load.equals("LS1201") ? "12600" : "", text(card, R.id.materialEditText));
                assertEquals(load, !load.equals("LS1201"), card.findViewById(R.id.spinnerUnit).isEnabled());
            }
            list.scrollBy(0, 300);
        } while (list.canScrollVertically(1));
    }

    @Test
    public void scrollingToTheEndShowsTheNextPage() throws Exception {
        for (int id = 1301; id <= 1310; id++) {
            Store.add("loadPosts", new JSONObject(Store.find("loadPosts", "Id", 1201).toString()).put("Id", id));
        }
        tile(R.id.sectionLoadBoard);
        assertEquals(10, rows());
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1000);
        list.scrollBy(0, 100000);
        idleUntil(() -> rows() == 12);
        assertEquals(1, Store.lastRequest("openLoadPosts").getInt("SkipSize"));
    }

    @Test
    public void aQuoteMustBeAMultipleOfTenBelowTheLastOneAndIsThenL1() throws Exception {
        tile(R.id.sectionLoadBoard);
        View card = row(0);
        EditText freight = card.findViewById(R.id.materialEditText);
        assertEquals("12800", freight.getText().toString());
        for (String amount : new String[] {"", "12805", "12800", "13000"}) {
            freight.setText(amount);
            card.findViewById(R.id.addQuot).performClick();
            String expected = amount.isEmpty() ? main.getString(R.string.freight_required)
                    : amount.equals("12805") ? main.getString(R.string.value_must_be_mul_of_ten)
                    : "New quotation must be lower than old quotation.";
            assertEquals(expected, String.valueOf(freight.getError()));
        }
        freight.setText("12000");
        card.findViewById(R.id.addQuot).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(text(confirm.findViewById(android.R.id.content), R.id.dialog_info).contains("12000 Rs/FTL"));
        assertEquals(null, Store.lastRequest("saveLoadPostQuotationByTransporter"));
        confirm.findViewById(R.id.dialog_ok).performClick();
        idleUntil(() -> Store.lastRequest("saveLoadPostQuotationByTransporter") != null);
        TestSession.settle();
        JSONObject saved = Store.lastRequest("saveLoadPostQuotationByTransporter");
        assertEquals("1201", saved.getString("LoadPostId"));
        assertEquals(0, saved.getInt("Unit"));

        row(0).findViewById(R.id.btnCheckL1).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info) != null);
        View info = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals(main.getString(R.string.your_quotation_is_l1), text(info, R.id.dialog_info));
    }

    @Test
    public void aQuoteRevisedFromTheHistoryKeepsItsUnit() throws Exception {
        Store.find("quotations", "Id", 4).put("Unit", 1);
        tile(R.id.sectionQuotationHistory);
        row(0).findViewById(R.id.card).performClick();
        Activity history = Screens.open(SubmittedQuotationDetails.class, shadowOf(main).getNextStartedActivity());
        list = history.findViewById(R.id.loadboardListView);
        idleUntil(() -> rows() == 1);
        View quote = row(0);
        assertEquals("12800 Rs/PMT", text(quote, R.id.quot));
        assertEquals(View.VISIBLE, quote.findViewById(R.id.acceptQuotation).getVisibility());
        quote.findViewById(R.id.acceptQuotation).performClick();
        assertEquals(View.VISIBLE, quote.findViewById(R.id.QuatAddRow).getVisibility());
        ((EditText) quote.findViewById(R.id.materialEditText)).setText("12700");
        quote.findViewById(R.id.quotSave).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        idleUntil(() -> rows() == 2);
        assertEquals(1, Store.lastRequest("saveLoadPostQuotationByTransporter").getInt("Unit")); // Rs/PMT
    }

    @Test
    public void thePreferredTransporterAcceptsTheConditionsOnce() throws Exception {
        tile(R.id.sectionLoadBoard);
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
        tile(R.id.sectionLoadBoard);
        row(0).findViewById(R.id.addTruck).performClick();
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent addTruck = shadowOf(main).getNextStartedActivity();
        assertEquals(AddTruckDetailSpacial.class.getName(), addTruck.getComponent().getClassName());
        assertEquals("LS1201", addTruck.getStringExtra("PostingId"));
        assertEquals(1201, Store.lastRequest("transporterViewLoadDetails").getInt("LoadPostId"));
    }

    @Test
    public void theDetailsGiveThePostersContactAndAnSmsToThem() throws Exception {
        tile(R.id.sectionLoadBoard);
        row(0).findViewById(R.id.loaddetail).performClick();
        LoadBoardDetails details = Robolectric.buildActivity(LoadBoardDetails.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View contacts = details.findViewById(R.id.loadViewContactsInfo);
        idleUntil(() -> contacts.getVisibility() == View.VISIBLE);
        contacts.performClick();
        LoadBoardViewContactInfo info = Robolectric.buildActivity(LoadBoardViewContactInfo.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        View page = info.getWindow().getDecorView();
        assertEquals("Meera Traders", text(page, R.id.customerName));
        assertEquals("9812345678", text(page, R.id.mobileNo));

        info.findViewById(R.id.SendSMS).performClick();
        LoadBoardSMS sms = Robolectric.buildActivity(LoadBoardSMS.class, shadowOf(info).getNextStartedActivity()).setup().get();
        sms.findViewById(R.id.loadViewSend).performClick();
        assertEquals(sms.getString(R.string.please_provide_driver_mobile_number),
                String.valueOf(((TextView) sms.findViewById(R.id.driverNumner)).getError()));
        int[] fields = {R.id.Driver, R.id.driverNumner, R.id.v1, R.id.v2, R.id.v3};
        String[] values = {"Raju Patil", "9822001122", "MH", "12", "AB1234"};
        for (int i = 0; i < fields.length; i++) {
            ((TextView) sms.findViewById(fields[i])).setText(values[i]);
        }
        sms.findViewById(R.id.loadViewSend).performClick();
        idleUntil(sms::isFinishing);
        assertEquals("SMS sent to Meera Traders", ShadowToast.getTextOfLatestToast());
        assertEquals("9812345678", Store.find("loadPostSms", "From", 101).getString("To"));
        assertEquals("Raju Patil 9822001122 MH 12 AB1234", Store.find("loadPostSms", "From", 101).getString("Text"));
    }
}
