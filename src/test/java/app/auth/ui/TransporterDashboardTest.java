package app.auth.ui;

import static app.broker.DashboardHost.alertTitle;
import static app.broker.DashboardHost.cancelButton;
import static app.broker.DashboardHost.clickForDialog;
import static app.broker.DashboardHost.confirmButton;
import static app.broker.DashboardHost.idleUntil;
import static app.broker.DashboardHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import apiserver.Store;

import app.broker.DashboardHost;

import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.Activity.ManageSubscriptionPackages;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.EWayBill.EWayBillActivity;
import in.EvriVio.FreightIndia.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The transporter's dashboard (EWayBillDashboardFragment) against the API stand-in, as transporter 101. */
@RunWith(RobolectricTestRunner.class)
public class TransporterDashboardTest {
    private static final String TRANSPORTER = "9876543210";

    private static DashboardHost dashboard() throws InterruptedException {
        DashboardHost host = DashboardHost.show(new EWayBillDashboardFragment());
        idleUntil(() -> Store.lastRequest("isKYCVerified") != null && !progressShowing(host));
        return host;
    }

    private static boolean progressShowing(DashboardHost host) {
        EWayBillDashboardFragment dashboard = (EWayBillDashboardFragment) host.content();
        return dashboard.progressDialog != null && dashboard.progressDialog.isShowing();
    }

    @Test
    public void theEWayTileRegistersTheLoginWithTheStoredGstAndThenOpensTheEWayBills() throws Exception {
        DashboardHost.signIn(TRANSPORTER);
        DashboardHost host = dashboard();

        Dialog register = clickForDialog(host.findViewById(R.id.rlWayBill));
        MaterialEditText gst = register.findViewById(R.id.gstNumber);
        assertEquals("27AAPFU0939F1ZV", gst.getText().toString());
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals("Please Enter E-Way Bill User Name", ((MaterialEditText) register.findViewById(R.id.userName)).getError().toString());

        ((MaterialEditText) register.findViewById(R.id.userName)).setText("ravi_ewb");
        ((MaterialEditText) register.findViewById(R.id.password)).setText("Ewb@2026");
        register.findViewById(R.id.btnRegister).performClick();
        idleUntil(() -> Store.find("ewayCompanies", "Gstin", "27AAPFU0939F1ZV") != null && !progressShowing(host));
        assertEquals("ravi_ewb", Store.find("ewayCompanies", "Gstin", "27AAPFU0939F1ZV").getString("UserName"));

        host.findViewById(R.id.rlWayBill1).performClick();
        idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(EWayBillActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anExpiredEWayPackageOffersToBuyOne() throws Exception {
        DashboardHost.signIn(TRANSPORTER);
        Store.find("ewayPackages", "LoginId", 101).put("ExpiryDate", "2020-01-31");
        DashboardHost host = dashboard();

        Dialog expired = clickForDialog(host.findViewById(R.id.rlWayBill));
        assertEquals("Package Expire", text(expired, R.id.header));
        expired.findViewById(R.id.dialog_ok).performClick();

        assertEquals(ManageSubscriptionPackages.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theKycLinkShowsOnlyWhileTheDocumentsAreNotVerified() throws Exception {
        DashboardHost.signIn(TRANSPORTER);
        assertEquals(View.GONE, dashboard().findViewById(R.id.kyc_link).getVisibility());

        DashboardHost.signIn(TRANSPORTER);
        Store.find("accountStatus", "LoginId", 101).put("IsDocumentVerified", false);
        assertEquals(View.VISIBLE, dashboard().findViewById(R.id.kyc_link).getVisibility());
    }

    @Test
    public void knowYourVehicleRetriesAfterALostConnectionAndShowsTheRc() throws Exception {
        DashboardHost.signIn(TRANSPORTER);
        Store.add("walletTransactions", new JSONObject().put("LoginId", 101).put("Amount", 10));
        DashboardHost host = dashboard();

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
        DashboardHost.signIn(TRANSPORTER);
        Store.add("walletTransactions", new JSONObject().put("LoginId", 101).put("Amount", 10));
        DashboardHost host = dashboard();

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
