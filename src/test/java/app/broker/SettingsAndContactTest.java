package app.broker;

import static app.broker.AccountScreens.dialogWith;
import static app.broker.AccountScreens.pick;
import static app.broker.AccountScreens.text;
import static app.broker.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.TestSession.idleUntil;

import android.app.Dialog;
import android.view.View;
import android.widget.Switch;

import apiserver.Store;

import cn.pedant.SweetAlert.SweetAlertDialog;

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
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSession;

/** Settings (job 3) and Contact us (job 4), from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndContactTest {

    @After
    public void tearDown() throws Exception {
        TestSession.closeScreens();
    }

    @Test
    public void showingPreferredTransportersIsSavedOnTheServerAndInPrefs() throws Exception {
        Switch show = AccountScreens.open(TestSession.TRANSPORTER, TestSession.TRANSPORTER_PASSWORD, R.id.nav_settings).findViewById(R.id.prefSwitch);
        assertFalse(show.isChecked());

        show.setChecked(true);

        idleUntil(() -> AppUtil.prefs.getIsShowPref());
        assertTrue(Store.find("users", "UserName", "9876543210").getBoolean("PrefTransLogin"));
        assertEquals("Preference Updated Successfully", ShadowToast.getTextOfLatestToast());
    }

    /** Contact us opens while a save that cannot reach the server is on its way; the left Settings' alert retried into a crash. */
    @Test
    public void leavingSettingsBeforeAFailedSaveAnswersShowsNoAlert() throws Exception {
        NavigationDrawer main = (NavigationDrawer) AccountScreens.open(TestSession.TRANSPORTER, TestSession.TRANSPORTER_PASSWORD, R.id.nav_settings).getContext();
        String url = ConfigForAPIURL.addPrefTransporterShowData;
        ConfigForAPIURL.addPrefTransporterShowData = "http://127.0.0.1:1/addPrefTransporterShowData";
        try {
            ((Switch) main.findViewById(R.id.prefSwitch)).setChecked(true);
        } finally {
            ConfigForAPIURL.addPrefTransporterShowData = url;
        }
        TestSession.show(main, R.id.nav_contact_us); // left before the reply is handled

        TestSession.settle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    private static Dialog openEnquiry() throws Exception {
        AccountScreens.open(TestSession.CUSTOMER, TestSession.CUSTOMER_PASSWORD, R.id.nav_contact_us).findViewById(R.id.enquirybutton).performClick();
        return dialogWith(R.id.buttonEnquiry);
    }

    @Test
    public void anEnquiryGoesOutWithTheChosenCategory() throws Exception {
        Dialog enquiry = openEnquiry();
        View form = enquiry.getWindow().getDecorView();
        assertEquals("Meera Traders", text(form, R.id.nameEnquiry));
        assertFalse(form.findViewById(R.id.phoneEnquiry).isEnabled());
        pick(form.findViewById(R.id.messageCategory), "Load booking");
        type(form, R.id.messageEnquiry, "Need two trucks to Surat next week");
        form.findViewById(R.id.buttonEnquiry).performClick();

        idleUntil(() -> !enquiry.isShowing());
        JSONObject sent = Store.table("inquiries").getJSONObject(0);
        assertEquals("9812345678", sent.getString("ContactNo"));
        assertEquals("2", sent.getString("MessageCategoryId"));
        assertEquals("Thank you, your enquiry has been sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEnquiryWithoutCategoryOrMessageShowsTheirMessages() throws Exception {
        Dialog enquiry = openEnquiry();
        View form = enquiry.getWindow().getDecorView();
        idleUntil(() -> Store.lastRequest("inquiryMessageCategories") != null);
        form.findViewById(R.id.buttonEnquiry).performClick();

        assertEquals(View.VISIBLE, form.findViewById(R.id.messageCategoryError).getVisibility());
        assertNotNull(((MaterialEditText) form.findViewById(R.id.messageEnquiry)).getError());
        assertTrue(enquiry.isShowing());
        assertNull(Store.lastRequest("saveInquiry"));
    }
}
