package app.broker;

import static app.broker.AccountScreens.pick;
import static app.broker.AccountScreens.text;
import static app.broker.AccountScreens.type;
import static testsupport.TestSession.alertTitle;
import static testsupport.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.CheckBox;

import apiserver.Store;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSession;

/** The customer's profile (job 2), from the menu: an unverified customer allowed billing preference edits it. */
@RunWith(RobolectricTestRunner.class)
public class CustomerProfileTest {
    private View screen;

    @Before
    public void setUp() throws Exception {
        TestSession.signIn("9654321098", "Kavi@123");
        screen = TestSession.menu(TestSession.mainScreen(), R.id.nav_customer_profile).requireView();
        idleUntil(() -> text(screen, R.id.profileFullName).equals("Kavita Rane"));
    }

    @After
    public void tearDown() throws Exception {
        TestSession.closeScreens();
    }

    private static JSONObject user() {
        return Store.find("users", "UserName", "9654321098");
    }

    @Test
    public void showsTheProfileAndSavesGeneralInformation() throws Exception {
        assertEquals("9654321098", text(screen, R.id.mobileNo));
        screen.findViewById(R.id.btnBasicInfoEdit).performClick();
        type(screen, R.id.panNoEdit, "AAKPR5678Q");
        type(screen, R.id.lastNameEdit, "Rane Joshi");
        screen.findViewById(R.id.btnBasicInfoSave).performClick();

        idleUntil(() -> text(screen, R.id.panNo).equals("AAKPR5678Q"));
        assertEquals("Kavita Rane Joshi", text(screen, R.id.profileFullName));
        assertEquals("AAKPR5678Q", user().getString("PanNo"));
    }

    @Test
    public void savesTheAddressPickedFromStateToArea() throws Exception {
        screen.findViewById(R.id.btnAddInfoEdit).performClick();
        type(screen, R.id.addressLine1Edit, "22 Ring Road");
        pick(screen.findViewById(R.id.stateEdit), "Maharashtra");
        pick(screen.findViewById(R.id.districtEdit), "Mumbai");
        pick(screen.findViewById(R.id.cityEdit), "Mumbai");
        pick(screen.findViewById(R.id.areaEdit), "Andheri");
        screen.findViewById(R.id.btnAddressInfoSave).performClick();

        idleUntil(() -> text(screen, R.id.area).equals("Andheri"));
        assertEquals("22 Ring Road", text(screen, R.id.address1));
        assertEquals(2, user().getInt("AreaId"));
    }

    @Test
    public void anotherStateWhoseDistrictsFailSavesNoStaleArea() throws Exception {
        screen.findViewById(R.id.btnAddInfoEdit).performClick();
        type(screen, R.id.addressLine1Edit, "22 Ring Road");
        pick(screen.findViewById(R.id.stateEdit), "Gujarat");
        pick(screen.findViewById(R.id.districtEdit), "Ahmedabad");
        pick(screen.findViewById(R.id.cityEdit), "Ahmedabad");
        pick(screen.findViewById(R.id.areaEdit), "Naroda");
        Store.table("districts").put(new JSONObject().put("StateId", 1)); // a broken row: Maharashtra's districts answer 500
        pick(screen.findViewById(R.id.stateEdit), "Maharashtra");
        screen.findViewById(R.id.btnAddressInfoSave).performClick();
        TestSession.settle();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.districtError).getVisibility());
        assertNull(Store.lastRequest("customerSaveAddressInformation"));
    }

    @Test
    public void billingPreferenceReplacesOpenMarket() throws Exception {
        CheckBox billing = screen.findViewById(R.id.chBillingPrefTrans);
        CheckBox openMarket = screen.findViewById(R.id.chQuotForOpenMarket);
        assertEquals(View.VISIBLE, billing.getVisibility());
        idleUntil(openMarket::isChecked);

        billing.setChecked(true);
        idleUntil(() -> user().optBoolean("IsBillingPrefTrans"));
        assertFalse(openMarket.isChecked());
    }

    @Test
    public void aBillingPreferenceSentWithoutConnectionLeavesNoSpinner() throws Exception {
        CheckBox billing = screen.findViewById(R.id.chBillingPrefTrans);
        idleUntil(((CheckBox) screen.findViewById(R.id.chQuotForOpenMarket))::isChecked);
        String url = ConfigForAPIURL.billingPrefTrans;
        ConfigForAPIURL.billingPrefTrans = "http://127.0.0.1:1/billingPrefTrans";
        try {
            billing.setChecked(true);
            idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            ConfigForAPIURL.billingPrefTrans = url;
        }

        assertEquals("Check your internet connection", alertTitle(ShadowDialog.getLatestDialog()));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    @Test
    public void leavingBeforeTheProfileArrivesKeepsTheAppRunningWithoutASpinner() throws Exception {
        NavigationDrawer host = (NavigationDrawer) screen.getContext();
        TestSession.show(host, R.id.nav_customer_profile); // the profile is asked for
        assertTrue(TestSession.show(host, R.id.nav_home) instanceof CustomerDashboardFragment); // left before the reply is handled

        TestSession.settle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    @Test
    public void missingPanShowsItsMessageAndSendsNothing() throws Exception {
        screen.findViewById(R.id.btnBasicInfoEdit).performClick();
        screen.findViewById(R.id.btnBasicInfoSave).performClick();

        assertEquals(screen.getContext().getString(R.string.provide_pan_no),
                String.valueOf(((MaterialEditText) screen.findViewById(R.id.panNoEdit)).getError()));
        assertNull(Store.lastRequest("customerSaveGeneralInformation"));
    }
}
