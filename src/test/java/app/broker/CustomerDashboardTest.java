package app.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSession.alertTitle;
import static testsupport.TestSession.cancelButton;
import static testsupport.TestSession.clickForDialog;
import static testsupport.TestSession.confirmButton;
import static testsupport.TestSession.content;
import static testsupport.TestSession.idleUntil;
import static testsupport.TestSession.mainScreen;
import static testsupport.TestSession.text;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.Store;

import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.Documents.ManageKYCDocuments;
import in.EvriVio.FreightIndia.EWayBill.EWayBillPromoActivity;
import in.EvriVio.FreightIndia.Activity.ManageCreditBasedPackages;
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;

import java.net.ServerSocket;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSession;

/** The customer's dashboard (CustomerDashboardFragment) on the main screen, signed in as customer 102. */
@RunWith(RobolectricTestRunner.class)
public class CustomerDashboardTest {
    @Before
    public void signIn() throws Exception {
        TestSession.signIn(TestSession.CUSTOMER, TestSession.CUSTOMER_PASSWORD);
    }

    @After
    public void close() throws InterruptedException {
        TestSession.closeScreens();
    }

    private static JSONObject status() {
        return Store.find("accountStatus", "LoginId", 102);
    }

    @Test
    public void bookedLoadsTileOpensTheCustomersLoadPostsOnceTheGatesPass() throws Exception {
        // a part load, as Post a load stores it: it has no NoOfTrucks
        Store.add("loadPosts", new JSONObject().put("LoginId", 102).put("FromCity", "Pune").put("DestinationNames", "Nashik")
                .put("Date", "2026-03-09").put("Material", "Cement").put("TruckType", "Open body 14 ft").put("IsPartLoad", true));
        Store.add("loadPosts", new JSONObject().put("LoginId", 102).put("FromCity", "Pune").put("DestinationNames", "Mumbai")
                .put("Date", "2026-03-10").put("Material", "Steel coils").put("TruckType", "Open body 14 ft").put("NoOfTrucks", "2"));
        NavigationDrawer main = mainScreen();

        main.findViewById(R.id.sectionBookedLoads).performClick();
        idleUntil(() -> content(main) instanceof PostedLoadFragment
                && ((ListView) main.findViewById(R.id.postedLoadList)).getAdapter() != null);

        ListView list = main.findViewById(R.id.postedLoadList);
        int posts = 0;
        for (int i = 0; i < Store.table("loadPosts").length(); i++) {
            posts += Store.table("loadPosts").getJSONObject(i).optInt("LoginId") == 102 ? 1 : 0; // the seeded ones and these two
        }
        assertEquals(posts, list.getAdapter().getCount());
        Map<?, ?> added = (Map<?, ?>) list.getAdapter().getItem(posts - 1);
        assertEquals("Pune \u2192 Mumbai", added.get("route"));
        assertTrue(added.get("details").toString().startsWith("2026-03-10"));
        Map<?, ?> partLoad = (Map<?, ?>) list.getAdapter().getItem(posts - 2);
        assertEquals("Pune \u2192 Nashik", partLoad.get("route"));
        assertEquals("2026-03-09 \u00b7 Cement \u00b7 Open body 14 ft \u00b7 1 truck(s)", partLoad.get("details"));
    }

    /** Settings opens from the drawer while the tile's account-gate answer is on its way. */
    @Test
    public void leavingBeforeATilesGatesAnswerStaysOnTheNextScreen() throws Exception {
        NavigationDrawer main = mainScreen();
        main.findViewById(R.id.sectionBookedLoads).performClick();
        TestSession.show(main, R.id.nav_settings); // left before the reply is handled

        TestSession.settle();
        assertTrue(content(main) instanceof SettingsFragment);
    }

    /** Settings opens while the booked loads are on their way, and then their request fails. */
    @Test
    public void leavingBeforeTheBookedLoadsFailStaysOnTheNextScreen() throws Exception {
        NavigationDrawer main = mainScreen();
        String url = ConfigForAPIURL.loadPostsByLoginId;
        try (ServerSocket silent = TestSession.silentServer()) {
            ConfigForAPIURL.loadPostsByLoginId = TestSession.silentAddress(silent, "loadPostsByLoginId");
            main.findViewById(R.id.sectionBookedLoads).performClick();
            idleUntil(() -> content(main) instanceof PostedLoadFragment);
            TestSession.show(main, R.id.nav_settings);
        } finally {
            ConfigForAPIURL.loadPostsByLoginId = url;
        }

        TestSession.settle();
        assertTrue(content(main) instanceof SettingsFragment);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing()); // no failure alert of the loads that were left
        }
    }

    @Test
    public void kycPromptOpensTheKycDocumentsForAResult() throws Exception {
        status().put("IsDocumentsUpload", false);
        NavigationDrawer main = mainScreen();

        Dialog prompt = clickForDialog(main.findViewById(R.id.sectionBookLoad));
        assertEquals("Complete your KYC", text(prompt, R.id.header));
        prompt.findViewById(R.id.dialog_ok).performClick();

        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ManageKYCDocuments.class.getName(), started.intent.getComponent().getClassName());

        // Coming back from the documents asks the gates again; uploads still missing, so the prompt is back.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        idleUntil(() -> ShadowDialog.getLatestDialog() != before && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals("Complete your KYC", text(ShadowDialog.getLatestDialog(), R.id.header));
    }

    @Test
    public void aMissingEmailIsAddedAndThenWaitsForItsVerification() throws Exception {
        Store.find("users", "Id", 102).put("Email", "");
        NavigationDrawer main = mainScreen();

        Dialog submit = clickForDialog(main.findViewById(R.id.sectionFavPoints));
        MaterialEditText email = submit.findViewById(R.id.etEmailId);
        submit.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please provide the email address", email.getError().toString());

        email.setText("meera.new@example.com");
        Dialog resend = clickForDialog(submit.findViewById(R.id.btnSubmit));

        // The address is stored, and the gates, asked again, now wait for it to be verified.
        assertEquals("meera.new@example.com", AppUtil.prefs.getEmail());
        assertEquals("meera.new@example.com", ((TextView) resend.findViewById(R.id.etEmailId)).getText().toString());
        assertEquals("meera.new@example.com", Store.find("users", "Id", 102).getString("Email"));
    }

    @Test
    public void anEmailWithAHyphenAfterADotIsTaken() throws Exception {
        Store.find("users", "Id", 102).put("Email", "");
        NavigationDrawer main = mainScreen();

        Dialog submit = clickForDialog(main.findViewById(R.id.sectionFavPoints));
        ((MaterialEditText) submit.findViewById(R.id.etEmailId)).setText("meera.sales-desk@example.com");
        submit.findViewById(R.id.btnSubmit).performClick();
        TestSession.settle();

        assertEquals("meera.sales-desk@example.com", Store.find("users", "Id", 102).getString("Email"));
    }

    @Test
    public void anUnverifiedProfileDialsCustomerCareAndCloses() throws Exception {
        status().put("IsProfileVerified", false);
        NavigationDrawer main = mainScreen();

        Dialog prompt = clickForDialog(main.findViewById(R.id.sectionCurrentBooking));
        assertEquals("Profile Verification", text(prompt, R.id.header));
        prompt.findViewById(R.id.dialog_ok).performClick();

        assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutAnEWayPackageTheEWayTileOpensThePromotion() throws Exception {
        NavigationDrawer main = mainScreen();

        main.findViewById(R.id.rlWayBill).performClick();
        TestSession.settle();

        assertEquals(EWayBillPromoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyWalletSendsTheCustomerToTheCreditPackages() throws Exception {
        NavigationDrawer main = mainScreen();

        Dialog prompt = clickForDialog(main.findViewById(R.id.rlTrackYourLoad));
        assertEquals("Insufficient balance", text(prompt, R.id.header));
        prompt.findViewById(R.id.dialog_ok).performClick();

        assertEquals(ManageCreditBasedPackages.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void trackingAVehicleShowsItsLatestTollPassageWithAMapLink() throws Exception {
        Store.add("walletTransactions", new JSONObject().put("LoginId", 102).put("Amount", 25));
        NavigationDrawer main = mainScreen();

        Dialog lookup = clickForDialog(main.findViewById(R.id.rlTrackYourLoad));
        MaterialEditText vehicleNo = lookup.findViewById(R.id.vehicleNo);
        vehicleNo.setText("MH12A");
        lookup.findViewById(R.id.btnTrack).performClick();
        assertEquals("Please enter valid vehicle Number.", vehicleNo.getError().toString());

        vehicleNo.setText("MH12AB1234");
        Dialog passage = clickForDialog(lookup.findViewById(R.id.btnTrack));
        assertTrue(text(passage, R.id.dialog_info).startsWith("Vehicle No MH12AB1234 was passed Khalapur Toll Plaza on 03 Mar, 2026"));

        passage.findViewById(R.id.dialog_ok).performClick();
        assertEquals("http://maps.google.com/maps?q=loc:18.8235,73.2706", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void knowYourVehicleFindsTheRcByChassisNumber() throws Exception {
        Store.add("walletTransactions", new JSONObject().put("LoginId", 102).put("Amount", 1));
        NavigationDrawer main = mainScreen();

        Dialog lookup = clickForDialog(main.findViewById(R.id.rlKnowYourVehicle));
        lookup.findViewById(R.id.rbChassisNo).performClick();
        ((MaterialEditText) lookup.findViewById(R.id.chassisNo)).setText("MA3EWDE1S00123456");
        Dialog rc = clickForDialog(lookup.findViewById(R.id.btnTrack));

        assertEquals("MH12AB1234", text(rc, R.id.vehicleNo));
        assertEquals("Ravi Roadlines", text(rc, R.id.ownerName));
        assertEquals("04 Mar, 2027", text(rc, R.id.fitnessUpTo));
    }

    @Test
    public void knowYourDriverShowsTheLicenceAndWhetherItIsStillValid() throws Exception {
        Store.add("walletTransactions", new JSONObject().put("LoginId", 102).put("Amount", 5));
        NavigationDrawer main = mainScreen();

        Dialog lookup = clickForDialog(main.findViewById(R.id.rlKnowYourDriver));
        ((MaterialEditText) lookup.findViewById(R.id.DLNo)).setText("MH12 20110012345");
        ((MaterialEditText) lookup.findViewById(R.id.dateOfBirth)).setText("15/06/1985");
        Dialog licence = clickForDialog(lookup.findViewById(R.id.btnTrack));

        assertEquals("Suresh Patil", text(licence, R.id.name));
        assertEquals("LMV, HGMV", text(licence, R.id.vehicleClass));
        assertEquals("Active", text(licence, R.id.dlStatus));
    }

    @Test
    public void aLookupForAnUnknownLicenceShowsTheServersMessage() throws Exception {
        Store.add("walletTransactions", new JSONObject().put("LoginId", 102).put("Amount", 5));
        NavigationDrawer main = mainScreen();

        Dialog lookup = clickForDialog(main.findViewById(R.id.rlKnowYourDriver));
        ((MaterialEditText) lookup.findViewById(R.id.DLNo)).setText("MH12 20110012345");
        ((MaterialEditText) lookup.findViewById(R.id.dateOfBirth)).setText("16/06/1985");
        lookup.findViewById(R.id.btnTrack).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals("No driving licence MH12 20110012345 with that date of birth", ShadowToast.getTextOfLatestToast());
    }

    /** The wallet check's failure dialogs: OK closes the task, Cancel asks again. */
    @Test
    public void aWalletCheckWithoutConnectionOffersExitOrRetry() throws Exception {
        NavigationDrawer main = mainScreen();
        String url = ConfigForAPIURL.walletBalanceByLoginId;
        ConfigForAPIURL.walletBalanceByLoginId = "http://127.0.0.1:1/walletBalanceByLoginId";
        Dialog alert;
        try {
            alert = clickForDialog(main.findViewById(R.id.rlKnowYourDriver));
        } finally {
            ConfigForAPIURL.walletBalanceByLoginId = url;
        }
        assertEquals("Check your internet connection", alertTitle(alert));

        Dialog retried = clickForDialog(cancelButton(alert));
        assertEquals("Insufficient balance", text(retried, R.id.header));
        assertNotNull(Store.lastRequest("walletBalanceByLoginId"));

        ConfigForAPIURL.walletBalanceByLoginId = "http://127.0.0.1:1/walletBalanceByLoginId";
        try {
            alert = clickForDialog(main.findViewById(R.id.rlKnowYourDriver));
        } finally {
            ConfigForAPIURL.walletBalanceByLoginId = url;
        }
        confirmButton(alert).performClick();
        assertTrue(main.isFinishing());
    }

    /** The section gate's failure dialogs: Cancel closes the task, OK asks again. */
    @Test
    public void aGateAnswerOtherThan200OffersRetryOrExit() throws Exception {
        NavigationDrawer main = mainScreen();
        String url = ConfigForAPIURL.userBasicDetails;
        ConfigForAPIURL.userBasicDetails = url.replace("userBasicDetails", "noSuchEndpoint");
        Dialog alert;
        try {
            alert = clickForDialog(main.findViewById(R.id.sectionBookedLoads));
        } finally {
            ConfigForAPIURL.userBasicDetails = url;
        }
        assertEquals("Not Found - 404", alertTitle(alert));

        confirmButton(alert).performClick();
        idleUntil(() -> content(main) instanceof PostedLoadFragment);

        NavigationDrawer other = mainScreen();
        ConfigForAPIURL.userBasicDetails = url.replace("userBasicDetails", "noSuchEndpoint");
        try {
            alert = clickForDialog(other.findViewById(R.id.sectionBookedLoads));
        } finally {
            ConfigForAPIURL.userBasicDetails = url;
        }
        cancelButton(alert).performClick();
        assertTrue(other.isFinishing());
    }
}
