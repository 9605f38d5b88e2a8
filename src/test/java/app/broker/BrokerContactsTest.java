package app.broker;

import static app.broker.AccountScreens.dialogWith;
import static app.broker.AccountScreens.pick;
import static app.broker.AccountScreens.rows;
import static app.broker.AccountScreens.text;
import static app.broker.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static testsupport.TestSession.idleUntil;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

import apiserver.Store;

import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSession;

/** Broker contacts (job 6), from the transporter's menu: contact types, list, filter, add, edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class BrokerContactsTest {
    private View screen;

    @Before
    public void setUp() throws Exception {
        screen = AccountScreens.open(TestSession.TRANSPORTER, TestSession.TRANSPORTER_PASSWORD, R.id.nav_broker);
        contacts(2);
        TestSession.settle();
    }

    @After
    public void tearDown() throws Exception {
        TestSession.closeScreens();
    }

    private List<View> contacts(int count) throws InterruptedException {
        return rows(screen, R.id.broker_detail_listView, count);
    }

    @Test
    public void listsTheContactsAndFiltersThemByTypeAndStatus() throws Exception {
        View first = contacts(2).get(0);
        assertEquals("Mahesh", text(first, R.id.contact_name));
        assertEquals("Broker", text(first, R.id.contact_type));
        assertEquals("Pune", text(first, R.id.city_name));
        assertEquals("InActive", text(contacts(2).get(1), R.id.broker_status));

        screen.findViewById(R.id.broker_detail_filter).performClick();
        Dialog filter = dialogWith(R.id.btnSearch);
        pick(filter.findViewById(R.id.contactDesignationEdit), "Fleet owner");
        ((Spinner) filter.findViewById(R.id.status)).setSelection(2);
        TestSession.settle();
        filter.findViewById(R.id.btnSearch).performClick();

        idleUntil(() -> "2".equals(Store.lastRequest("allBrokerDetailsForDisplay").optString("contactTypeId")));
        assertEquals("Suresh", text(contacts(1).get(0), R.id.contact_name));
    }

    @Test
    public void addsAContact() throws Exception {
        screen.findViewById(R.id.add_broker_detail).performClick();
        Dialog form = dialogWith(R.id.contactDesignationEdit);
        View view = form.getWindow().getDecorView();
        type(view, R.id.business_name, "Sai Transport");
        type(view, R.id.contact_name, "Ganesh");
        type(view, R.id.mobile_number, "9833344455");
        pick(view.findViewById(R.id.contactDesignationEdit), "Broker");
        pick(view.findViewById(R.id.city), "Mumbai");
        view.findViewById(R.id.buttonSubmit).performClick();

        idleUntil(() -> !form.isShowing());
        View added = contacts(3).get(2);
        assertEquals("Ganesh", text(added, R.id.contact_name));
        assertEquals("Mumbai", text(added, R.id.city_name));
        assertEquals("Active", text(added, R.id.broker_status));
    }

    @Test
    public void aFailedCityListAddsNoContact() throws Exception {
        Store.table("cities").put(new JSONObject().put("DistrictId", 1)); // a broken row: the city list answers 500
        screen = TestSession.menu((NavigationDrawer) screen.getContext(), R.id.nav_broker).requireView();
        contacts(2);
        screen.findViewById(R.id.add_broker_detail).performClick();
        View view = dialogWith(R.id.contactDesignationEdit).getWindow().getDecorView();
        type(view, R.id.business_name, "Sai Transport");
        type(view, R.id.contact_name, "Ganesh");
        type(view, R.id.mobile_number, "9833344455");
        pick(view.findViewById(R.id.contactDesignationEdit), "Broker");
        view.findViewById(R.id.buttonSubmit).performClick();
        TestSession.settle();

        assertEquals(View.VISIBLE, view.findViewById(R.id.cityIdError).getVisibility());
        assertNull(Store.lastRequest("addBrokerDetails"));
    }

    @Test
    public void editsAContact() throws Exception {
        contacts(2).get(0).findViewById(R.id.edit).performClick();
        Dialog form = dialogWith(R.id.contact_name_edit);
        View view = form.getWindow().getDecorView();
        assertEquals("Shree Logistics", text(view, R.id.business_name_edit));
        type(view, R.id.contact_name_edit, "Mahesh Kale");
        // Without connection the save's alert offers OK, which sends the form again.
        String url = ConfigForAPIURL.addBrokerDetails;
        ConfigForAPIURL.addBrokerDetails = "http://127.0.0.1:1/addBrokerDetails";
        try {
            TestSession.clickForDialog(view.findViewById(R.id.buttonSubmit));
        } finally {
            ConfigForAPIURL.addBrokerDetails = url;
        }
        TestSession.confirmButton(ShadowDialog.getLatestDialog()).performClick();

        idleUntil(() -> !form.isShowing());
        idleUntil(() -> "Mahesh Kale".equals(Store.find("brokers", "Id", 1).optString("ContactName")));
        assertEquals("Mahesh Kale", text(contacts(2).get(0), R.id.contact_name));
    }

    @Test
    public void deletesAContactAfterConfirmation() throws Exception {
        contacts(2).get(1).findViewById(R.id.delete).performClick();
        Dialog confirm = dialogWith(R.id.dialog_ok);
        confirm.findViewById(R.id.dialog_ok).performClick();

        idleUntil(() -> !confirm.isShowing());
        assertEquals("Mahesh", text(contacts(1).get(0), R.id.contact_name));
        assertNull(Store.find("brokers", "Id", 2));
    }

    @Test
    public void anEmptyContactShowsItsMessagesAndSendsNothing() throws Exception {
        screen.findViewById(R.id.add_broker_detail).performClick();
        View view = dialogWith(R.id.contactDesignationEdit).getWindow().getDecorView();
        view.findViewById(R.id.buttonSubmit).performClick();

        assertEquals(View.VISIBLE, view.findViewById(R.id.contactTypeError).getVisibility());
        assertEquals(screen.getContext().getString(R.string.provide_business_name),
                String.valueOf(((MaterialEditText) view.findViewById(R.id.business_name)).getError()));
        assertNull(Store.lastRequest("addBrokerDetails"));
    }
}
