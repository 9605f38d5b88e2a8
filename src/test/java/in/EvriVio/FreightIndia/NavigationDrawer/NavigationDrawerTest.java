package in.EvriVio.FreightIndia.NavigationDrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import apiserver.Store;

import app.auth.ui.EWayBillDashboardFragment;
import app.broker.BookingAgentFragment;
import app.broker.BrokerFragment;
import app.broker.ContactUsFragment;
import app.broker.CustomerProfileFragment;
import app.broker.DashboardFragment;
import app.broker.CustomerDashboardFragment;
import app.broker.LiveLocationTabsFragment;
import app.broker.ManageAddressFragment;
import app.broker.ManagePlantFragment;
import app.broker.SettingsFragment;
import app.broker.TransporterAssignFragment;
import app.broker.TransporterProfileFragment;
import app.broker.VendorProfileFragment;

import com.google.android.material.navigation.NavigationView;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.LoginActivity;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.fragments.BookingHistory;
import in.EvriVio.FreightIndia.fragments.ManageFreight;
import in.EvriVio.FreightIndia.fragments.ManageTruck;
import in.EvriVio.FreightIndia.fragments.ManageTruckDocuments;
import in.EvriVio.FreightIndia.fragments.MyVendorPurchaseOrder;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSession;

/** The main screen's own jobs: e-mail update, E-Way Bill company registration, logout; its dashboards and menu. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {
    private NavigationDrawer main;

    @Before
    public void setUp() throws Exception {
        TestSession.signIn(TestSession.TRANSPORTER, TestSession.TRANSPORTER_PASSWORD);
    }

    @After
    public void tearDown() throws Exception {
        TestSession.closeScreens();
    }

    private Dialog open(int itemId) throws Exception {
        main = TestSession.mainScreen();
        TestSession.menu(main, itemId);
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void emailUpdateIsCheckedThenStored() throws Exception {
        Dialog dialog = open(R.id.nav_update_email);
        type(dialog, R.id.emailIdEdit, "ravi.example.com");
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertTrue(((TextView) dialog.findViewById(R.id.emailIdEdit)).getError() != null);

        type(dialog, R.id.emailIdEdit, "meera@example.com");
        dialog.findViewById(R.id.dialog_ok).performClick();
        TestSession.idleUntil(() -> Store.lastRequest("updateEmail") != null && !main.progressDialog.isShowing());
        assertEquals("E-mail is already registered", ((TextView) dialog.findViewById(R.id.emailIdEdit)).getError().toString());

        type(dialog, R.id.emailIdEdit, "ravi.roadlines@example.com");
        dialog.findViewById(R.id.dialog_ok).performClick();
        TestSession.idleUntil(() -> "ravi.roadlines@example.com".equals(AppUtil.prefs.getEmail()));
        assertEquals("ravi.roadlines@example.com", Store.find("users", "Id", 101).getString("Email"));
    }

    @Test
    public void ewayLoginIsRegisteredOnceTheFormIsComplete() throws Exception {
        Dialog dialog = open(R.id.nav_eway_company);
        dialog.findViewById(R.id.btnRegister).performClick();
        assertTrue(((TextView) dialog.findViewById(R.id.userName)).getError() != null);
        assertTrue(((TextView) dialog.findViewById(R.id.gstNumber)).getError() != null);

        type(dialog, R.id.userName, "ravi_ewb");
        type(dialog, R.id.password, "Ewb@1234");
        type(dialog, R.id.gstNumber, "27abcde1234f1Z5");
        dialog.findViewById(R.id.btnRegister).performClick();
        TestSession.idleUntil(() -> !dialog.isShowing());
        assertEquals("27ABCDE1234F1Z5", Store.find("ewayCompanies", "LoginId", 101).getString("Gstin"));
    }

    @Test
    public void companyIsAddedToAnEwayLoginOnlyWithTheTermsAccepted() throws Exception {
        AppUtil.prefs.setEWayBillUserId("EWB7");
        Dialog dialog = open(R.id.nav_eway_company);
        type(dialog, R.id.userName, "ravi_ewb");
        type(dialog, R.id.password, "Ewb@1234");
        type(dialog, R.id.gstNumber, "27ABCDE1234F1Z5");
        dialog.findViewById(R.id.btnRegister).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.termsError).getVisibility());
        assertTrue(Store.lastRequest("multipleCompanyRegisterForUser") == null);

        ((CheckBox) dialog.findViewById(R.id.termsCheckBox)).setChecked(true);
        dialog.findViewById(R.id.btnRegister).performClick();
        TestSession.idleUntil(() -> !dialog.isShowing());
        assertEquals("EWB7", Store.find("ewayCompanies", "Gstin", "27ABCDE1234F1Z5").getString("UserId"));
    }

    @Test
    public void logoutForgetsTheSessionAndReturnsToLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        open(R.id.nav_logout);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppUtil.prefs.getHasLoggedIn());
        assertEquals(TestSession.TRANSPORTER, AppUtil.prefs.getUserId());
        assertTrue(main.isFinishing());
    }

    /**
     * The signed-in role's main screen starts on its dashboard; its menu shows the shown entries,
     * each opening its screen, and hides the others.
     */
    private void entries(Class<?> dashboard, Map<Integer, Class<?>> shown, int... hidden) throws Exception {
        main = TestSession.mainScreen();
        assertEquals(dashboard, TestSession.content(main).getClass());
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        for (int id : hidden) {
            assertFalse(menu.findItem(id).isVisible());
        }
        for (Map.Entry<Integer, Class<?>> entry : shown.entrySet()) {
            assertTrue(menu.findItem(entry.getKey()).isVisible());
            assertEquals(entry.getValue(), TestSession.menu(main, entry.getKey()).getClass());
        }
    }

    @Test
    public void eachRoleSeesItsEntriesAndEachOpensItsScreen() throws Exception {
        entries(EWayBillDashboardFragment.class, Map.of(R.id.nav_transporter_profile, TransporterProfileFragment.class, R.id.nav_manage_address, ManageAddressFragment.class,
                R.id.nav_broker, BrokerFragment.class, R.id.nav_manage_truck, ManageTruck.class, R.id.nav_truck_documents, ManageTruckDocuments.class,
                R.id.nav_live_location, LiveLocationTabsFragment.class, R.id.nav_settings, SettingsFragment.class, R.id.nav_contact_us, ContactUsFragment.class),
                R.id.nav_customer_profile, R.id.nav_vendor_profile, R.id.nav_manage_plant);
        TestSession.signIn(TestSession.CUSTOMER, TestSession.CUSTOMER_PASSWORD);
        entries(CustomerDashboardFragment.class, Map.of(R.id.nav_customer_profile, CustomerProfileFragment.class, R.id.nav_assign_transporter, TransporterAssignFragment.class,
                R.id.nav_manage_freight, ManageFreight.class, R.id.nav_booking_history, BookingHistory.class),
                R.id.nav_transporter_profile, R.id.nav_manage_truck, R.id.nav_manage_plant);
        TestSession.signIn("9988776655", "Vend@123");
        entries(DashboardFragment.class, Map.of(R.id.nav_vendor_profile, VendorProfileFragment.class, R.id.nav_manage_plant, ManagePlantFragment.class,
                R.id.nav_purchase_orders, MyVendorPurchaseOrder.class),
                R.id.nav_transporter_profile, R.id.nav_customer_profile);
        TestSession.signIn("9822334455", "Agent@123"); // booking agent, role 6
        entries(BookingAgentFragment.class, Map.of(R.id.nav_transporter_profile, TransporterProfileFragment.class, R.id.nav_manage_truck, ManageTruck.class),
                R.id.nav_customer_profile, R.id.nav_vendor_profile, R.id.nav_manage_plant);
    }
}
