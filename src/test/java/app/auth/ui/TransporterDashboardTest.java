package app.auth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSession.alertTitle;
import static testsupport.TestSession.cancelButton;
import static testsupport.TestSession.clickForDialog;
import static testsupport.TestSession.confirmButton;
import static testsupport.TestSession.idleUntil;
import static testsupport.TestSession.text;

import android.app.Dialog;
import android.view.View;

import apiserver.Store;

import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.Activity.ManageSubscriptionPackages;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.EWayBill.EWayBillActivity;
import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestSession;

/** The transporter's dashboard (EWayBillDashboardFragment), as the main screen shows it after the login. */
@RunWith(RobolectricTestRunner.class)
public class TransporterDashboardTest {

    @Before
    public void signIn() throws Exception {
        TestSession.signIn(TestSession.TRANSPORTER, TestSession.TRANSPORTER_PASSWORD);
    }

    @After
    public void closeScreens() throws InterruptedException {
        TestSession.closeScreens();
    }

    @Test
    public void theEWayTileRegistersTheLoginWithTheStoredGstAndThenOpensTheEWayBills() throws Exception {
        NavigationDrawer host = TestSession.mainScreen();

        Dialog register = clickForDialog(host.findViewById(R.id.rlWayBill));
        MaterialEditText gst = register.findViewById(R.id.gstNumber);
        assertEquals("27AAPFU0939F1ZV", gst.getText().toString());
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals("Please Enter E-Way Bill User Name", ((MaterialEditText) register.findViewById(R.id.userName)).getError().toString());

        ((MaterialEditText) register.findViewById(R.id.userName)).setText("ravi_ewb");
        ((MaterialEditText) register.findViewById(R.id.password)).setText("Ewb@2026");
        register.findViewById(R.id.btnRegister).performClick();
        TestSession.settle();
        assertEquals("ravi_ewb", Store.find("ewayCompanies", "Gstin", "27AAPFU0939F1ZV").getString("UserName"));

        host.findViewById(R.id.rlWayBill1).performClick();
        idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(EWayBillActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anExpiredEWayPackageOffersToBuyOne() throws Exception {
        Store.find("ewayPackages", "LoginId", 101).put("ExpiryDate", "2020-01-31");
        NavigationDrawer host = TestSession.mainScreen();

        Dialog expired = clickForDialog(host.findViewById(R.id.rlWayBill));
        assertEquals("Package Expire", text(expired, R.id.header));
        expired.findViewById(R.id.dialog_ok).performClick();

        assertEquals(ManageSubscriptionPackages.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theKycLinkShowsOnlyWhileTheDocumentsAreNotVerified() throws Exception {
        assertEquals(View.GONE, TestSession.mainScreen().findViewById(R.id.kyc_link).getVisibility());

        Store.find("accountStatus", "LoginId", 101).put("IsDocumentVerified", false);
        assertEquals(View.VISIBLE, TestSession.mainScreen().findViewById(R.id.kyc_link).getVisibility());
    }

    @Test
    public void knowYourVehicleRetriesAfterALostConnectionAndShowsTheRc() throws Exception {
        Store.add("walletTransactions", new JSONObject().put("LoginId", 101).put("Amount", 10));
        NavigationDrawer host = TestSession.mainScreen();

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
        assertEquals("Check your internet connection", alertTitle(alert));

        // Here OK retries and Cancel closes the task.
        Dialog rc = clickForDialog(confirmButton(alert));
        assertEquals("Ravi Roadlines", text(rc, R.id.ownerName));
        assertEquals("31 Mar, 2027", text(rc, R.id.taxUpTo));
    }

    @Test
    public void aLookupAnswerOtherThan200OffersExitOnCancel() throws Exception {
        Store.add("walletTransactions", new JSONObject().put("LoginId", 101).put("Amount", 10));
        NavigationDrawer host = TestSession.mainScreen();

        Dialog lookup = clickForDialog(host.findViewById(R.id.rlKnowYourVehicle1));
        ((MaterialEditText) lookup.findViewById(R.id.vehicleNo)).setText("MH12AB1234");
        String url = ConfigForAPIURL.vahaanDetailsByDocumentNumber;
        ConfigForAPIURL.vahaanDetailsByDocumentNumber = url.replace("vahaanDetailsByDocumentNumber", "noSuchEndpoint");
        Dialog alert;
        try {
            alert = clickForDialog(lookup.findViewById(R.id.btnTrack));
        } finally {
            ConfigForAPIURL.vahaanDetailsByDocumentNumber = url;
        }
        assertEquals("Not Found - 404", alertTitle(alert));
        cancelButton(alert).performClick();
        assertTrue(host.isFinishing());
    }
}
