package app.broker;

import static app.broker.DashboardHost.alertTitle;
import static app.broker.DashboardHost.cancelButton;
import static app.broker.DashboardHost.clickForDialog;
import static app.broker.DashboardHost.confirmButton;
import static app.broker.DashboardHost.idleUntil;
import static app.broker.DashboardHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.Store;

import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.Documents.ManageKYCDocuments;
import in.EvriVio.FreightIndia.EWayBill.EWayBillPromoActivity;
import in.EvriVio.FreightIndia.Activity.ManageCreditBasedPackages;
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The customer's dashboard (DashboardFragment2) against the API stand-in, as customer 102. */
@RunWith(RobolectricTestRunner.class)
public class CustomerDashboardTest {
    private static final String CUSTOMER = "9812345678";

    private static JSONObject status() {
        return Store.find("accountStatus", "LoginId", 102);
    }

    @Test
    public void bookedLoadsTileOpensTheCustomersLoadPostsOnceTheGatesPass() throws Exception {
        DashboardHost.signIn(CUSTOMER);
        Store.add("loadPosts", new JSONObject().put("LoginId", 102).put("FromCity", "Pune").put("DestinationNames", "Mumbai")
                .put("Date", "2026-03-10").put("Material", "Steel coils").put("TruckType", "Open body 14 ft").put("NoOfTrucks", "2"));
        DashboardHost host = DashboardHost.show(new DashboardFragment2());

        host.findViewById(R.id.sectionBookedLoads).performClick();
        idleUntil(() -> host.content() instanceof PostedLoadFragment
                && ((ListView) host.findViewById(R.id.postedLoadList)).getAdapter() != null);

        ListView list = host.findViewById(R.id.postedLoadList);
        int posts = 0;
        for (int i = 0; i < Store.table("loadPosts").length(); i++) {
            posts += Store.table("loadPosts").getJSONObject(i).optInt("LoginId") == 102 ? 1 : 0; // the seeded ones and this one
        }
        assertEquals(posts, list.getAdapter().getCount());
        Map<?, ?> added = (Map<?, ?>) list.getAdapter().getItem(posts - 1);
        assertEquals("Pune \u2192 Mumbai", added.get("route"));
        assertTrue(added.get("details").toString().startsWith("2026-03-10"));
    }

    @Test
    public void kycPromptOpensTheKycDocumentsForAResult() throws Exception {
        DashboardHost.signIn(CUSTOMER);
        status().put("IsDocumentsUpload", false);
        DashboardHost host = DashboardHost.show(new DashboardFragment2());

        Dialog prompt = clickForDialog(host.findViewById(R.id.sectionBookLoad));
        assertEquals("Complete your KYC", text(prompt, R.id.header));
        prompt.findViewById(R.id.dialog_ok).performClick();

        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ManageKYCDocuments.class.getName(), started.intent.getComponent().getClassName());

        // Coming back from the documents asks the gates again; uploads still missing, so the prompt is back.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, null);
        idleUntil(() -> ShadowDialog.getLatestDialog() != before && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals("Complete your KYC", text(ShadowDialog.getLatestDialog(), R.id.header));
    }

    @Test
    public void aMissingEmailIsAddedAndThenWaitsForItsVerification() throws Exception {
        DashboardHost.signIn(CUSTOMER);
        Store.find("users", "Id", 102).put("Email", "");
        DashboardHost host = DashboardHost.show(new DashboardFragment2());

        Dialog submit = clickForDialog(host.findViewById(R.id.sectionFavPoints));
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
    public void anUnverifiedProfileDialsCustomerCareAndCloses() throws Exception {
        DashboardHost.signIn(CUSTOMER);
        status().put("IsProfileVerified", false);
        DashboardHost host = DashboardHost.show(new DashboardFragment2());

        Dialog prompt = clickForDialog(host.findViewById(R.id.sectionCurrentBooking));
        assertEquals("Profile Verification", text(prompt, R.id.header));
        prompt.findViewById(R.id.dialog_ok).performClick();

        assertEquals(Intent.ACTION_DIAL, shadowOf(host).getNextStartedActivity().getAction());
        assertTrue(host.isFinishing());
    }

    @Test
    public void withoutAnEWayPackageTheEWayTileOpensThePromotion() throws Exception {
        DashboardHost.signIn(CUSTOMER);
        DashboardHost host = DashboardHost.show(new DashboardFragment2());

        host.findViewById(R.id.rlWayBill).performClick();
        idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);

        assertEquals(EWayBillPromoActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyWalletSendsTheCustomerToTheCreditPackages() throws Exception {
        DashboardHost.signIn(CUSTOMER);
        DashboardHost host = DashboardHost.show(new DashboardFragment2());

        Dialog prompt = clickForDialog(host.findViewById(R.id.rlTrackYourLoad));
        assertEquals("Insufficient balance", text(prompt, R.id.header));
        prompt.findViewById(R.id.dialog_ok).performClick();

        assertEquals(ManageCreditBasedPackages.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void trackingAVehicleShowsItsLatestTollPassageWithAMapLink() throws Exception {
        DashboardHost.signIn(CUSTOMER);
        Store.add("walletTransactions", new JSONObject().put("LoginId", 102).put("Amount", 25));
        DashboardHost host = DashboardHost.show(new DashboardFragment2());

        Dialog lookup = clickForDialog(host.findViewById(R.id.rlTrackYourLoad));
        MaterialEditText vehicleNo = lookup.findViewById(R.id.vehicleNo);
        vehicleNo.setText("MH12A");
        lookup.findViewById(R.id.btnTrack).performClick();
        assertEquals("Please enter valid vehicle Number.", vehicleNo.getError().toString());

        vehicleNo.setText("MH12AB1234");
        Dialog passage = clickForDialog(lookup.findViewById(R.id.btnTrack));
        assertTrue(text(passage, R.id.dialog_info).startsWith("Vehicle No MH12AB1234 was passed Khalapur Toll Plaza on 03 Mar, 2026"));

        passage.findViewById(R.id.dialog_ok).performClick();
        assertEquals("http://maps.google.com/maps?q=loc:18.8235,73.2706", shadowOf(host).getNextStartedActivity().getDataString());
    }

    @Test
    public void knowYourVehicleFindsTheRcByChassisNumber() throws Exception {
        DashboardHost.signIn(CUSTOMER);
        Store.add("walletTransactions", new JSONObject().put("LoginId", 102).put("Amount", 1));
        DashboardHost host = DashboardHost.show(new DashboardFragment2());

        Dialog lookup = clickForDialog(host.findViewById(R.id.rlKnowYourVehicle));
        lookup.findViewById(R.id.rbChassisNo).performClick();
        ((MaterialEditText) lookup.findViewById(R.id.chassisNo)).setText("MA3EWDE1S00123456");
        Dialog rc = clickForDialog(lookup.findViewById(R.id.btnTrack));

        assertEquals("MH12AB1234", text(rc, R.id.vehicleNo));
        assertEquals("Ravi Roadlines", text(rc, R.id.ownerName));
        assertEquals("04 Mar, 2027", text(rc, R.id.fitnessUpTo));
    }

    @Test
    public void knowYourDriverShowsTheLicenceAndWhetherItIsStillValid() throws Exception {
        DashboardHost.signIn(CUSTOMER);
        Store.add("walletTransactions", new JSONObject().put("LoginId", 102).put("Amount", 5));
        DashboardHost host = DashboardHost.show(new DashboardFragment2());

        Dialog lookup = clickForDialog(host.findViewById(R.id.rlKnowYourDriver));
        ((MaterialEditText) lookup.findViewById(R.id.DLNo)).setText("MH12 20110012345");
        ((MaterialEditText) lookup.findViewById(R.id.dateOfBirth)).setText("15/06/1985");
        Dialog licence = clickForDialog(lookup.findViewById(R.id.btnTrack));

        assertEquals("Suresh Patil", text(licence, R.id.name));
        assertEquals("LMV, HGMV", text(licence, R.id.vehicleClass));
        assertEquals("Active", text(licence, R.id.dlStatus));
    }

    @Test
    public void aLookupForAnUnknownLicenceShowsTheServersMessage() throws Exception {
        DashboardHost.signIn(CUSTOMER);
        Store.add("walletTransactions", new JSONObject().put("LoginId", 102).put("Amount", 5));
        DashboardHost host = DashboardHost.show(new DashboardFragment2());

        Dialog lookup = clickForDialog(host.findViewById(R.id.rlKnowYourDriver));
        ((MaterialEditText) lookup.findViewById(R.id.DLNo)).setText("MH12 20110012345");
        ((MaterialEditText) lookup.findViewById(R.id.dateOfBirth)).setText("16/06/1985");
        lookup.findViewById(R.id.btnTrack).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals("No driving licence MH12 20110012345 with that date of birth", ShadowToast.getTextOfLatestToast());
    }

    /** The wallet check's failure dialogs: OK closes the task, Cancel asks again. */
    @Test
    public void aWalletCheckWithoutConnectionOffersExitOrRetry() throws Exception {
        DashboardHost.signIn(CUSTOMER);
        DashboardHost host = DashboardHost.show(new DashboardFragment2());
        String url = ConfigForAPIURL.walletBalanceByLoginId;
        ConfigForAPIURL.walletBalanceByLoginId = "http://127.0.0.1:1/walletBalanceByLoginId";
        Dialog alert;
        try {
            alert = clickForDialog(host.findViewById(R.id.rlKnowYourDriver));
        } finally {
            ConfigForAPIURL.walletBalanceByLoginId = url;
        }
        assertEquals("Check your internet connection", alertTitle(alert));

        Dialog retried = clickForDialog(cancelButton(alert));
        assertEquals("Insufficient balance", text(retried, R.id.header));
        assertNotNull(Store.lastRequest("walletBalanceByLoginId"));

        ConfigForAPIURL.walletBalanceByLoginId = "http://127.0.0.1:1/walletBalanceByLoginId";
        try {
            alert = clickForDialog(host.findViewById(R.id.rlKnowYourDriver));
        } finally {
            ConfigForAPIURL.walletBalanceByLoginId = url;
        }
        confirmButton(alert).performClick();
        assertTrue(host.isFinishing());
    }

    /** The section gate's failure dialogs: Cancel closes the task, OK asks again. */
    @Test
    public void aGateAnswerOtherThan200OffersRetryOrExit() throws Exception {
        DashboardHost.signIn(CUSTOMER);
        DashboardHost host = DashboardHost.show(new DashboardFragment2());
        String url = ConfigForAPIURL.userBasicDetails;
        ConfigForAPIURL.userBasicDetails = url.replace("userBasicDetails", "noSuchEndpoint");
        Dialog alert;
        try {
            alert = clickForDialog(host.findViewById(R.id.sectionBookedLoads));
        } finally {
            ConfigForAPIURL.userBasicDetails = url;
        }
        assertEquals("Not Found - 404", alertTitle(alert));

        confirmButton(alert).performClick();
        idleUntil(() -> host.content() instanceof PostedLoadFragment);

        DashboardHost other = DashboardHost.show(new DashboardFragment2());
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
