package app.broker;

import static app.broker.DashboardHost.alertTitle;
import static app.broker.DashboardHost.cancelButton;
import static app.broker.DashboardHost.clickForDialog;
import static app.broker.DashboardHost.confirmButton;
import static app.broker.DashboardHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import apiserver.Store;

import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The vendor's (DashboardFragment) and booking agent's (BookingAgentFragment) dashboards, the same
 * job in two copies with their own callbacks, as transporter 101.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorAndAgentDashboardTest {
    private static final String TRANSPORTER = "9876543210";

    @Test
    public void vendorTracksAVehicleByItsTollPassages() throws Exception {
        DashboardHost.signIn(TRANSPORTER);
        Store.add("walletTransactions", new JSONObject().put("LoginId", 101).put("Amount", 3));
        DashboardHost host = DashboardHost.show(new DashboardFragment());

        Dialog lookup = clickForDialog(host.findViewById(R.id.rlTrackYourLoad1));
        ((MaterialEditText) lookup.findViewById(R.id.vehicleNo)).setText("MH12AB1234");
        Dialog passage = clickForDialog(lookup.findViewById(R.id.btnTrack));

        assertTrue(text(passage, R.id.dialog_info).contains("Khalapur Toll Plaza"));
    }

    @Test
    public void vendorResendsTheVerificationEmailAndIsAskedAgainUntilItIsVerified() throws Exception {
        DashboardHost.signIn(TRANSPORTER);
        Store.find("accountStatus", "LoginId", 101).put("VerifiedEmail", "");
        DashboardHost host = DashboardHost.show(new DashboardFragment());

        Dialog resend = clickForDialog(host.findViewById(R.id.sectionMyTrip));
        MaterialEditText email = resend.findViewById(R.id.etEmailId);
        assertEquals("ravi@example.com", email.getText().toString());
        email.setText("ravi.roadlines@example.com");
        Dialog again = clickForDialog(resend.findViewById(R.id.btnSubmit));

        assertEquals("ravi.roadlines@example.com", AppUtil.prefs.getEmail());
        assertEquals("ravi.roadlines@example.com", ((TextView) again.findViewById(R.id.etEmailId)).getText().toString());
    }

    /** In the vendor's gate dialogs OK closes the task and Cancel asks again. */
    @Test
    public void vendorGateWithoutConnectionExitsOnOk() throws Exception {
        DashboardHost.signIn(TRANSPORTER);
        DashboardHost host = DashboardHost.show(new DashboardFragment());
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

    @Test
    public void agentChecksADriverLicence() throws Exception {
        DashboardHost.signIn(TRANSPORTER);
        Store.add("walletTransactions", new JSONObject().put("LoginId", 101).put("Amount", 3));
        DashboardHost host = DashboardHost.show(new BookingAgentFragment());

        Dialog lookup = clickForDialog(host.findViewById(R.id.rlKnowYourDriver));
        ((MaterialEditText) lookup.findViewById(R.id.DLNo)).setText("MH12 20110012345");
        ((MaterialEditText) lookup.findViewById(R.id.dateOfBirth)).setText("15/06/1985");
        Dialog licence = clickForDialog(lookup.findViewById(R.id.btnTrack));

        assertEquals("Suresh Patil", text(licence, R.id.name));
        assertEquals("RTO PUNE", text(licence, R.id.authority));
    }

    /** In the agent's lookup dialogs OK closes the task and Cancel asks again. */
    @Test
    public void agentLookupWithoutConnectionRetriesOnCancel() throws Exception {
        DashboardHost.signIn(TRANSPORTER);
        Store.add("walletTransactions", new JSONObject().put("LoginId", 101).put("Amount", 3));
        DashboardHost host = DashboardHost.show(new BookingAgentFragment());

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
