package app.broker;

import static app.broker.AccountScreens.dialogWith;
import static app.broker.AccountScreens.rows;
import static app.broker.AccountScreens.text;
import static app.broker.AccountScreens.type;
import static testsupport.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;

import apiserver.Store;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSession;

/** Assigned transporters (job 6), from the customer's menu: the list, adding one by mobile number, removing one. */
@RunWith(RobolectricTestRunner.class)
public class TransporterAssignTest {
    private View screen;

    @Before
    public void setUp() throws Exception {
        TestSession.signIn(TestSession.CUSTOMER, TestSession.CUSTOMER_PASSWORD);
        screen = TestSession.menu(TestSession.mainScreen(), R.id.nav_assign_transporter).requireView();
    }

    @After
    public void tearDown() throws Exception {
        TestSession.closeScreens();
    }

    private List<View> assigned(int count) throws InterruptedException {
        return rows(screen, R.id.assign_transporter_listView, count);
    }

    private static String error(View form, int id) {
        return String.valueOf(((MaterialEditText) form.findViewById(id)).getError());
    }

    @Test
    public void assignsATransporterFoundByMobileNumber() throws Exception {
        List<View> before = assigned(2);
        assertEquals("Ravi Roadlines", text(before.get(0), R.id.transporterName));
        assertEquals(View.GONE, before.get(0).findViewById(R.id.delete).getVisibility());

        screen.findViewById(R.id.add_assign_transporter).performClick();
        Dialog form = dialogWith(R.id.transporter_mobile_no);
        View view = form.getWindow().getDecorView();
        type(view, R.id.transporter_mobile_no, "9123456780");
        idleUntil(() -> text(view, R.id.transporter_name).equals("Sunil Carriers"));
        view.findViewById(R.id.btnSave).performClick();

        idleUntil(() -> !form.isShowing());
        assertEquals("9123456780", text(assigned(3).get(2), R.id.mobile_number));
    }

    @Test
    public void removesANonDefaultTransporter() throws Exception {
        assigned(2).get(1).findViewById(R.id.delete).performClick();
        Dialog confirm = dialogWith(R.id.dialog_ok);
        confirm.findViewById(R.id.dialog_ok).performClick();

        idleUntil(() -> !confirm.isShowing());
        assertEquals("Ravi Roadlines", text(assigned(1).get(0), R.id.transporterName));
        assertNull(Store.find("assignedTransporters", "Id", 2));
    }

    @Test
    public void aListFailingAfterTheScreenWasLeftShowsNoAlertOverTheNextScreen() throws Exception {
        NavigationDrawer host = (NavigationDrawer) screen.getContext();
        String url = ConfigForAPIURL.customerAllAssignTransporterByLoginId;
        ConfigForAPIURL.customerAllAssignTransporterByLoginId = "http://127.0.0.1:1/customerAllAssignTransporterByLoginId";
        try {
            TestSession.show(host, R.id.nav_assign_transporter); // the list is asked for
            TestSession.show(host, R.id.nav_home); // left before the failure is handled
            TestSession.settle();
        } finally {
            ConfigForAPIURL.customerAllAssignTransporterByLoginId = url;
        }

        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof SweetAlertDialog && dialog.isShowing());
        }
    }

    @Test
    public void ownOrUnknownNumbersAreRefusedOnTheField() throws Exception {
        screen.findViewById(R.id.add_assign_transporter).performClick();
        View view = dialogWith(R.id.transporter_mobile_no).getWindow().getDecorView();

        type(view, R.id.transporter_mobile_no, "9812345678");
        assertEquals(screen.getContext().getString(R.string.own_number_could_not_be_added), error(view, R.id.transporter_mobile_no));
        assertNull(Store.lastRequest("validateTask"));

        type(view, R.id.transporter_mobile_no, "9000000009");
        idleUntil(() -> error(view, R.id.transporter_mobile_no).equals("This mobile number is not registered"));
        view.findViewById(R.id.btnSave).performClick();
        assertEquals(screen.getContext().getString(R.string.provide_transporter_name), error(view, R.id.transporter_name));
        assertNull(Store.lastRequest("saveAssignTransporter"));
    }
}
