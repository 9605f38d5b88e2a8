package in.EvriVio.FreightIndia.EWayBill;

import static in.EvriVio.FreightIndia.EWayBill.EWayBillSession.signIn;
import static in.EvriVio.FreightIndia.EWayBill.EWayBillSession.summary;
import static in.EvriVio.FreightIndia.EWayBill.EWayBillSession.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import apiserver.Store;

import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.Activity.ManageSubscriptionPackages;
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSession;

/** The E-Way Bill summary (EWayBillActivity) and promo screen, as the transporter's dashboard tile opens them. */
@RunWith(RobolectricTestRunner.class)
public class EWayBillSummaryTest {
    @After
    public void closeScreens() throws InterruptedException {
        TestSession.closeScreens();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theSummaryCountsEachListOfTheCompanyAndOpensIt() throws Exception {
        signIn();
        EWayBillActivity summary = summary();

        assertEquals(1, ((Spinner) summary.findViewById(R.id.company_gst_number)).getCount());
        assertEquals("Subscription Expire on 31 Dec, 2099", text(summary, R.id.expiryDate));
        assertEquals("Expiring today (2)", text(summary, R.id.lblExpiringToday));
        assertEquals("Extended today (1)", text(summary, R.id.lblExtendedToday));
        assertEquals("Manually stopped (1)", text(summary, R.id.lblManuallyStopped));
        assertEquals("Expired last week (2)", text(summary, R.id.lblExpiredLastWeek));
        assertEquals("31 Dec, 2099", TestSession.text(TestSession.clickForDialog(summary.findViewById(R.id.package_detail)), R.id.expiryDate));

        int[] tiles = {R.id.sectionExpiringToday, R.id.sectionExtendedToday, R.id.sectionManuallyStopped,
                R.id.sectionExpiredLastWeek, R.id.sectionGeneratedEWayBillCount};
        Class<?>[] lists = {ExpiringTodayEWayBill.class, ExtendTodayEWayBill.class, ManuallyStoppedEWayBill.class,
                ExpiredLastWeekEWayBill.class, GeneratedEWayBill.class};
        String companyId = Store.find("ewayCompanies", "Gstin", "27AAPFU0939F1ZV").get("Id").toString();
        for (int i = 0; i < tiles.length; i++) {
            summary.findViewById(tiles[i]).performClick();
            Intent opened = shadowOf(summary).getNextStartedActivity();
            assertEquals(lists[i].getName(), opened.getComponent().getClassName());
            assertEquals(companyId, opened.getStringExtra("CompanyId"));
        }
    }

    @Test
    public void aPackageEndingWithinAWeekOffersToBuyOne() throws Exception {
        signIn();
        Store.find("ewayPackages", "LoginId", 101).put("ExpiryDate", LocalDate.now().plusDays(3).toString());
        EWayBillActivity summary = summary();

        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Package Expire", ((TextView) offer.findViewById(R.id.header)).getText().toString());
        offer.findViewById(R.id.dialog_ok).performClick();
        assertEquals(ManageSubscriptionPackages.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCompanyIsAddedByItsGstNumber() throws Exception {
        signIn();
        EWayBillActivity summary = summary();

        summary.findViewById(R.id.fabAddCompany).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        MaterialEditText gst = form.findViewById(R.id.gstNumber);
        form.findViewById(R.id.btnRegister).performClick();
        assertEquals("Please Enter E-Way Bill User Name", ((MaterialEditText) form.findViewById(R.id.userName)).getError().toString());
        assertEquals("Please Enter GST Number.", gst.getError().toString());

        ((MaterialEditText) form.findViewById(R.id.userName)).setText("coastal_ewb");
        ((MaterialEditText) form.findViewById(R.id.password)).setText("Ewb@2026");
        gst.setText("27AACCC4321K1Z");
        form.findViewById(R.id.btnRegister).performClick();
        assertEquals("Please Enter Valid GST Number.", gst.getError().toString());

        gst.setText("27aaccc4321k1Z2");
        form.findViewById(R.id.btnRegister).performClick();
        TestSession.settle();
        assertEquals("coastal_ewb", Store.find("ewayCompanies", "Gstin", "27AACCC4321K1Z2").getString("UserName"));
        assertEquals("E-Way Bill company registered successfully.", toast());
        assertFalse(form.isShowing());

        summary.onRefresh();
        TestSession.settle();
        assertEquals(2, ((Spinner) summary.findViewById(R.id.company_gst_number)).getCount());
    }

    @Test
    public void anExpiredSessionLogsOut() throws Exception {
        signIn();
        EWayBillActivity summary = summary();
        Store.find("users", "Id", 101).put("ApiSecret", "signed-in-elsewhere");
        summary.onRefresh();
        TestSession.settle();

        assertTrue(summary.isFinishing());
        assertFalse(AppUtil.prefs.getHasLoggedIn());
    }

    @Test
    public void thePromoBooksADemoAndOpensThePackages() throws Exception {
        signIn();
        Store.table("ewayPackages").remove(0); // no E-Way Bill package yet
        EWayBillPromoActivity promo = EWayBillSession.fromTile(EWayBillPromoActivity.class);

        promo.findViewById(R.id.btnBookADemo).performClick();
        Dialog enquiry = ShadowDialog.getLatestDialog();
        assertEquals("Ravi Roadlines", ((TextView) enquiry.findViewById(R.id.nameEnquiry)).getText().toString());
        MaterialEditText message = enquiry.findViewById(R.id.messageEnquiry);
        message.setText(" ");
        enquiry.findViewById(R.id.buttonEnquiry).performClick();
        assertNotNull(message.getError());

        message.setText("Please call me for a demo.");
        enquiry.findViewById(R.id.buttonEnquiry).performClick();
        TestSession.settle();
        assertEquals("15", Store.find("inquiries", "Message", "Please call me for a demo.").getString("MessageCategoryId"));

        promo.findViewById(R.id.btnSubscribeNow).performClick();
        assertEquals(ManageSubscriptionPackages.class.getName(), shadowOf(promo).getNextStartedActivity().getComponent().getClassName());
        assertTrue(promo.isFinishing());
    }
}
