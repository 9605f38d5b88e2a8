package app.broker;

import static app.broker.AccountScreens.dialogWith;
import static app.broker.AccountScreens.pick;
import static app.broker.AccountScreens.rows;
import static app.broker.AccountScreens.text;
import static app.broker.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.TestSession.idleUntil;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

import apiserver.Store;

import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestSession;

/** Manage addresses (job 5), from the transporter's menu: listed, added, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ManageAddressTest {
    private View screen;

    @Before
    public void setUp() throws Exception {
        screen = AccountScreens.open(TestSession.TRANSPORTER, TestSession.TRANSPORTER_PASSWORD, R.id.nav_manage_address);
    }

    @After
    public void tearDown() throws Exception {
        TestSession.closeScreens();
    }

    @Test
    public void addsAnAddressPickedFromStateToArea() throws Exception {
        List<View> before = rows(screen, R.id.address_detail_listView, 1);
        assertEquals("Plot 7, Transport Nagar", text(before.get(0), R.id.address_line1));
        assertEquals("Hadapsar", text(before.get(0), R.id.area_name));

        screen.findViewById(R.id.add_address_detail).performClick();
        Dialog form = dialogWith(R.id.addressLine1Edit);
        View view = form.getWindow().getDecorView();
        type(view, R.id.addressLine1Edit, "Godown 3, Ring Road");
        pick(view.findViewById(R.id.state_spinner), "Gujarat");
        pick(view.findViewById(R.id.district_spinner), "Ahmedabad");
        pick(view.findViewById(R.id.city_spinner), "Ahmedabad");
        pick(view.findViewById(R.id.area_spinner), "Naroda");
        view.findViewById(R.id.buttonSubmit).performClick();

        idleUntil(() -> !form.isShowing());
        List<View> after = rows(screen, R.id.address_detail_listView, 2);
        assertEquals("Godown 3, Ring Road", text(after.get(1), R.id.address_line1));
        assertEquals("Gujarat", text(after.get(1), R.id.state_name));
    }

    @Test
    public void anotherStateWhoseDistrictsFailSendsNoStaleArea() throws Exception {
        screen.findViewById(R.id.add_address_detail).performClick();
        View view = dialogWith(R.id.addressLine1Edit).getWindow().getDecorView();
        type(view, R.id.addressLine1Edit, "Godown 3, Ring Road");
        pick(view.findViewById(R.id.state_spinner), "Gujarat");
        pick(view.findViewById(R.id.district_spinner), "Ahmedabad");
        pick(view.findViewById(R.id.city_spinner), "Ahmedabad");
        pick(view.findViewById(R.id.area_spinner), "Naroda");
        Store.table("districts").put(new JSONObject().put("StateId", 1)); // a broken row: Maharashtra's districts answer 500
        pick(view.findViewById(R.id.state_spinner), "Maharashtra");
        view.findViewById(R.id.buttonSubmit).performClick();
        TestSession.settle();

        assertEquals(view.getContext().getString(R.string.select_district), text(view, R.id.districtError));
        assertNull(Store.lastRequest("addTransporterAddressInformation"));
    }

    @Test
    public void editsAnAddressInPlace() throws Exception {
        rows(screen, R.id.address_detail_listView, 1).get(0).findViewById(R.id.edit).performClick();
        Dialog form = dialogWith(R.id.editAddressLine1);
        View view = form.getWindow().getDecorView();
        assertEquals("Plot 7, Transport Nagar", text(view, R.id.editAddressLine1));
        idleUntil(() -> "Hadapsar".equals(String.valueOf(((Spinner) view.findViewById(R.id.area_spinner_edit)).getSelectedItem())));
        type(view, R.id.editAddressLine1, "Plot 9, Transport Nagar");
        view.findViewById(R.id.buttonSubmit).performClick();

        idleUntil(() -> !form.isShowing());
        assertEquals("Plot 9, Transport Nagar", text(rows(screen, R.id.address_detail_listView, 1).get(0), R.id.address_line1));
        assertEquals(1, Store.table("addresses").length());
    }

    @Test
    public void deletesAnAddressAfterConfirmation() throws Exception {
        rows(screen, R.id.address_detail_listView, 1).get(0).findViewById(R.id.delete).performClick();
        dialogWith(R.id.dialog_ok).findViewById(R.id.dialog_ok).performClick();

        rows(screen, R.id.address_detail_listView, 0);
        assertEquals(0, Store.table("addresses").length());
    }

    @Test
    public void leavingRightAfterADeleteIsNoCrash() throws Exception {
        rows(screen, R.id.address_detail_listView, 1).get(0).findViewById(R.id.delete).performClick();
        dialogWith(R.id.dialog_ok).findViewById(R.id.dialog_ok).performClick();
        NavigationDrawer main = (NavigationDrawer) screen.getContext();
        TestSession.show(main, R.id.nav_settings);
        TestSession.settle(); // the answer arrives on the screen the user left
        assertEquals(0, Store.table("addresses").length());
    }

    @Test
    public void anEmptyFormShowsItsMessagesAndSendsNothing() throws Exception {
        screen.findViewById(R.id.add_address_detail).performClick();
        View view = dialogWith(R.id.addressLine1Edit).getWindow().getDecorView();
        idleUntil(() -> ((Spinner) view.findViewById(R.id.state_spinner)).getSelectedItemPosition() == 0);
        view.findViewById(R.id.buttonSubmit).performClick();

        assertEquals(View.VISIBLE, view.findViewById(R.id.state_error).getVisibility());
        assertTrue(String.valueOf(((MaterialEditText) view.findViewById(R.id.addressLine1Edit)).getError()).length() > 0);
        assertNull(Store.lastRequest("addTransporterAddressInformation"));
    }
}
