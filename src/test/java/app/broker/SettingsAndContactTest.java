package app.broker;

import static app.broker.AccountScreens.dialogWith;
import static app.broker.AccountScreens.open;
import static app.broker.AccountScreens.pick;
import static app.broker.AccountScreens.text;
import static app.broker.AccountScreens.type;
import static app.broker.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Switch;

import apiserver.Store;

import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Settings (job 3) and Contact us (job 4). */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndContactTest {

    @After
    public void tearDown() throws Exception {
        AccountScreens.settle();
    }

    @Test
    public void showingPreferredTransportersIsSavedOnTheServerAndInPrefs() throws Exception {
        SettingsFragment fragment = new SettingsFragment();
        open("9876543210", fragment);
        Switch show = fragment.requireView().findViewById(R.id.prefSwitch);
        assertFalse(show.isChecked());

        show.setChecked(true);

        waitFor(() -> AppUtil.prefs.getIsShowPref());
        assertTrue(Store.find("users", "UserName", "9876543210").getBoolean("PrefTransLogin"));
        assertEquals("Preference Updated Successfully", ShadowToast.getTextOfLatestToast());
    }

    private static Dialog openEnquiry() throws Exception {
        ContactUsFragment fragment = new ContactUsFragment();
        open("9812345678", fragment);
        fragment.requireView().findViewById(R.id.enquirybutton).performClick();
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

        waitFor(() -> !enquiry.isShowing());
        JSONObject sent = Store.table("inquiries").getJSONObject(0);
        assertEquals("9812345678", sent.getString("ContactNo"));
        assertEquals("2", sent.getString("MessageCategoryId"));
        assertEquals("Thank you, your enquiry has been sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEnquiryWithoutCategoryOrMessageShowsTheirMessages() throws Exception {
        Dialog enquiry = openEnquiry();
        View form = enquiry.getWindow().getDecorView();
        waitFor(() -> Store.lastRequest("inquiryMessageCategories") != null);
        form.findViewById(R.id.buttonEnquiry).performClick();

        assertEquals(View.VISIBLE, form.findViewById(R.id.messageCategoryError).getVisibility());
        assertNotNull(((MaterialEditText) form.findViewById(R.id.messageEnquiry)).getError());
        assertTrue(enquiry.isShowing());
        assertNull(Store.lastRequest("saveInquiry"));
    }
}
