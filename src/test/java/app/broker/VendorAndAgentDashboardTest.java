package app.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.TestSession.alertTitle;
import static testsupport.TestSession.cancelButton;
import static testsupport.TestSession.clickForDialog;
import static testsupport.TestSession.confirmButton;
import static testsupport.TestSession.text;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import apiserver.Store;

import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSession;

/**
 * The vendor's (DashboardFragment) and booking agent's (BookingAgentFragment) dashboards, the same
 * job in two copies with their own callbacks, as the main screen shows them after each one's login.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorAndAgentDashboardTest {

    @After
    public void closeScreens() throws InterruptedException {
        TestSession.closeScreens();
    }

    private static NavigationDrawer vendor() throws Exception {
        TestSession.signIn("9988776655", "Vend@123");
        return TestSession.mainScreen();
    }

    /** The booking agent's main screen, with 3 in the wallet for the paid lookups. */
    private static NavigationDrawer agent() throws Exception {
        TestSession.signIn("9822334455", "Agent@123");
        Store.add("walletTransactions", new JSONObject().put("LoginId", 108).put("Amount", 3));
        return TestSession.mainScreen();
    }

    @Test
    public void vendorTracksAVehicleByItsTollPassages() throws Exception {
        NavigationDrawer host = vendor();
        Store.add("walletTransactions", new JSONObject().put("LoginId", 104).put("Amount", 3));

        Dialog lookup = clickForDialog(host.findViewById(R.id.rlTrackYourLoad1));
        ((MaterialEditText) lookup.findViewById(R.id.vehicleNo)).setText("MH12AB1234");
        Dialog passage = clickForDialog(lookup.findViewById(R.id.btnTrack));

        assertTrue(text(passage, R.id.dialog_info).contains("Khalapur Toll Plaza"));
    }

    @Test
    public void vendorResendsTheVerificationEmailAndIsAskedAgainUntilItIsVerified() throws Exception {
        NavigationDrawer host = vendor();
        Store.find("accountStatus", "LoginId", 104).put("VerifiedEmail", "");

        Dialog resend = clickForDialog(host.findViewById(R.id.sectionMyTrip));
        MaterialEditText email = resend.findViewById(R.id.etEmailId);
        assertEquals("vikas@example.com", email.getText().toString());
        email.setText("vikas.steel@example.com");
        Dialog again = clickForDialog(resend.findViewById(R.id.btnSubmit));

        assertEquals("vikas.steel@example.com", AppUtil.prefs.getEmail());
        assertEquals("vikas.steel@example.com", ((TextView) again.findViewById(R.id.etEmailId)).getText().toString());
    }

    /** In the vendor's gate dialogs OK closes the task and Cancel asks again. */
    @Test
    public void vendorGateWithoutConnectionExitsOnOk() throws Exception {
        NavigationDrawer host = vendor();
        String url = ConfigForAPIURL.userBasicDetails;
        ConfigForAPIURL.userBasicDetails = "http://127.0.0.1:1/userBasicDetails";
        Dialog alert;
        try {
            alert = clickForDialog(host.findViewById(R.id.sectionLoadBoard));
        } finally {
            ConfigForAPIURL.userBasicDetails = url;
        }
        assertEquals("Check your internet connection", alertTitle(alert));
        confirmButton(alert).performClick();
        assertTrue(host.isFinishing());
    }

    /** openPostaLoad is what the Book Load tile runs once the account gates pass; Settings opens while it is on its way. */
    @Test
    public void vendorLeavingBeforeTheLastLoadPostArrivesStaysOnTheNextScreen() throws Exception {
        NavigationDrawer host = vendor();
        ((DashboardFragment) TestSession.content(host)).openPostaLoad();
        TestSession.show(host, R.id.nav_settings); // left before the reply is handled

        TestSession.settle();
        assertTrue(TestSession.content(host) instanceof SettingsFragment);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    /** A tile first asks for the account gates; Settings opens while that answer is on its way. */
    @Test
    public void vendorLeavingBeforeATilesGatesAnswerStaysOnTheNextScreen() throws Exception {
        NavigationDrawer host = vendor();
        host.findViewById(R.id.sectionLoadBoard).performClick();
        TestSession.show(host, R.id.nav_settings); // left before the reply is handled

        TestSession.settle();
        assertTrue(TestSession.content(host) instanceof SettingsFragment);
    }

    /** fetchLoadStatus is what the Track tile runs once the gates pass; the empty wallet's answer asks to purchase. */
    @Test
    public void vendorLeavingBeforeTheWalletBalanceArrivesStaysOnTheNextScreen() throws Exception {
        NavigationDrawer host = vendor();
        ((DashboardFragment) TestSession.content(host)).fetchLoadStatus(AppUtil.ModeCodes.modeOne);
        TestSession.show(host, R.id.nav_settings); // left before the reply is handled

        TestSession.settle();
        assertTrue(TestSession.content(host) instanceof SettingsFragment);
    }

    /** The same for a tile of the booking agent's dashboard. */
    @Test
    public void agentLeavingBeforeATilesGatesAnswerStaysOnTheNextScreen() throws Exception {
        NavigationDrawer host = agent();
        host.findViewById(R.id.sectionBookedLoads).performClick();
        TestSession.show(host, R.id.nav_settings); // left before the reply is handled

        TestSession.settle();
        assertTrue(TestSession.content(host) instanceof SettingsFragment);
    }

    @Test
    public void vendorProfileWhoseDistrictsFailSavesNoAddress() throws Exception {
        Store.find("users", "UserName", "9988776655").put("IsVerified", false); // an unverified vendor may edit the address
        View screen = AccountScreens.open("9988776655", "Vend@123", R.id.nav_vendor_profile);
        screen.findViewById(R.id.btnAddInfoEdit).performClick();
        AccountScreens.type(screen, R.id.addressLine1Edit, "MIDC Road, Bhosari");
        Store.table("districts").put(new JSONObject().put("StateId", 1)); // a broken row: Maharashtra's districts answer 500
        AccountScreens.pick(screen.findViewById(R.id.stateEdit), "Maharashtra");
        screen.findViewById(R.id.btnAddressInfoSave).performClick();
        TestSession.settle();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.districtError).getVisibility());
        assertNull(Store.lastRequest("transporterSaveAddressInformation"));
    }

    @Test
    public void agentChecksADriverLicence() throws Exception {
        NavigationDrawer host = agent();

        Dialog lookup = clickForDialog(host.findViewById(R.id.rlKnowYourDriver));
        ((MaterialEditText) lookup.findViewById(R.id.DLNo)).setText("MH12 20110012345");
        ((MaterialEditText) lookup.findViewById(R.id.dateOfBirth)).setText("15/06/1985");
        Dialog licence = clickForDialog(lookup.findViewById(R.id.btnTrack));

        assertEquals("Suresh Patil", text(licence, R.id.name));
        assertEquals("RTO PUNE", text(licence, R.id.authority));
        assertEquals("Active", text(licence, R.id.dlStatus));
    }

    /** In the agent's lookup dialogs OK closes the task and Cancel asks again. */
    @Test
    public void agentLookupWithoutConnectionRetriesOnCancel() throws Exception {
        NavigationDrawer host = agent();

        Dialog lookup = clickForDialog(host.findViewById(R.id.rlKnowYourVehicle));
        ((MaterialEditText) lookup.findViewById(R.id.vehicleNo)).setText("MH12AB1234");
        String url = ConfigForAPIURL.vahaanDetailsByDocumentNumber;
        ConfigForAPIURL.vahaanDetailsByDocumentNumber = "http://127.0.0.1:1/vahaanDetailsByDocumentNumber";
        Dialog alert;
        try {
            alert = clickForDialog(lookup.findViewById(R.id.btnTrack));
        } finally {
            ConfigForAPIURL.vahaanDetailsByDocumentNumber = url;
        }
        Dialog rc = clickForDialog(cancelButton(alert));
        assertEquals("MH12AB1234", text(rc, R.id.vehicleNo));
    }
}
