package app.broker;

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
import android.app.ProgressDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import apiserver.Store;

import com.rengwuxian.materialedittext.MaterialEditText;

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

/** The transporter's profile (job 1), from the menu: an unverified transporter views and edits each section. */
@RunWith(RobolectricTestRunner.class)
public class TransporterProfileTest {
    private View screen;

    @Before
    public void setUp() throws Exception {
        screen = AccountScreens.open("9765432109", "Anil@123", R.id.nav_transporter_profile);
        idleUntil(() -> text(screen, R.id.profileFullName).equals("Anil More"));
    }

    @After
    public void tearDown() throws Exception {
        TestSession.closeScreens();
    }

    private static JSONObject user() {
        return Store.find("users", "UserName", "9765432109");
    }

    @Test
    public void showsTheProfileAndSavesBasicInformation() throws Exception {
        assertEquals("Anil Freight Lines", text(screen, R.id.transportName));
        assertEquals("Not Available", text(screen, R.id.panNo));
        ImageView picture = screen.findViewById(R.id.profileImageView);
        idleUntil(() -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() == 96);

        screen.findViewById(R.id.btnBasicInfoEdit).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.basicInfoEdit).getVisibility());
        type(screen, R.id.lastNameEdit, "Mohite");
        type(screen, R.id.emailIdEdit, "anil.mohite@example.com");
        screen.findViewById(R.id.btnBasicInfoSave).performClick();

        idleUntil(() -> text(screen, R.id.emailId).equals("anil.mohite@example.com"));
        assertEquals("Mohite", text(screen, R.id.lastName));
        assertEquals(View.GONE, screen.findViewById(R.id.basicInfoEdit).getVisibility());
        assertEquals("Mohite", user().getString("LastName"));
    }

    @Test
    public void savesTransportInformationAndCategories() throws Exception {
        screen.findViewById(R.id.btnTransportInfoEdit).performClick();
        type(screen, R.id.panNoEdit, "AKMPM1234D");
        pick(screen.findViewById(R.id.association_spinner), "Bombay Goods Transport Association");
        screen.findViewById(R.id.btnTransportInfoSave).performClick();
        idleUntil(() -> text(screen, R.id.panNo).equals("AKMPM1234D"));
        assertEquals("Bombay Goods Transport Association", text(screen, R.id.transport_association));

        screen.findViewById(R.id.btnTransportCategoryEdit).performClick();
        ((CheckBox) screen.findViewById(R.id.chPTS)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.chCS)).setChecked(true);
        screen.findViewById(R.id.btnTransportCategorySave).performClick();
        idleUntil(() -> text(screen, R.id.transporterCategory).equals("Part Load Service, Courier Services"));
        assertEquals("[Part Load Service,Courier Services]", user().getString("TransporterCategoryService"));
    }

    @Test
    public void savesTheAddressPickedFromStateToArea() throws Exception {
        screen.findViewById(R.id.btnAddInfoEdit).performClick();
        type(screen, R.id.addressLine1Edit, "Shop 4, Highway Plaza");
        pick(screen.findViewById(R.id.stateEdit), "Gujarat");
        pick(screen.findViewById(R.id.districtEdit), "Ahmedabad");
        pick(screen.findViewById(R.id.cityEdit), "Ahmedabad");
        pick(screen.findViewById(R.id.areaEdit), "Naroda");
        screen.findViewById(R.id.btnAddressInfoSave).performClick();

        idleUntil(() -> text(screen, R.id.area).equals("Naroda"));
        assertEquals("Gujarat", text(screen, R.id.state));
        assertEquals("Shop 4, Highway Plaza", text(screen, R.id.address1));
        assertEquals(3, user().getInt("AreaId"));
    }

    @Test
    public void anotherStateWhoseDistrictsFailSavesNoStaleArea() throws Exception {
        screen.findViewById(R.id.btnAddInfoEdit).performClick();
        type(screen, R.id.addressLine1Edit, "Shop 4, Highway Plaza");
        pick(screen.findViewById(R.id.stateEdit), "Gujarat");
        pick(screen.findViewById(R.id.districtEdit), "Ahmedabad");
        pick(screen.findViewById(R.id.cityEdit), "Ahmedabad");
        pick(screen.findViewById(R.id.areaEdit), "Naroda");
        Store.table("districts").put(new JSONObject().put("StateId", 1)); // a broken row: Maharashtra's districts answer 500
        pick(screen.findViewById(R.id.stateEdit), "Maharashtra");
        screen.findViewById(R.id.btnAddressInfoSave).performClick();
        TestSession.settle();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.districtError).getVisibility());
        assertNull(Store.lastRequest("transporterSaveAddressInformation"));
    }

    @Test
    public void billingPreferenceAndOpenMarketAreExclusive() throws Exception {
        CheckBox billing = screen.findViewById(R.id.chBillingPrefTrans);
        CheckBox openMarket = screen.findViewById(R.id.chQuotForOpenMarket);
        assertEquals(View.VISIBLE, billing.getVisibility());
        assertTrue(openMarket.isChecked());

        billing.setChecked(true);
        idleUntil(() -> user().optBoolean("IsBillingPrefTrans"));
        assertFalse(openMarket.isChecked());

        openMarket.setChecked(true);
        idleUntil(() -> !user().optBoolean("IsBillingPrefTrans"));
        assertFalse(billing.isChecked());
    }

    @Test
    public void leavingBeforeTheProfileArrivesKeepsTheAppRunningWithoutASpinner() throws Exception {
        NavigationDrawer host = (NavigationDrawer) screen.getContext();
        TestSession.show(host, R.id.nav_transporter_profile); // the profile is asked for
        TestSession.show(host, R.id.nav_settings); // left before the reply is handled

        TestSession.settle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    @Test
    public void emptyFirstNameOrBadPanShowsItsMessageAndSendsNothing() throws Exception {
        screen.findViewById(R.id.btnBasicInfoEdit).performClick();
        type(screen, R.id.firstNameEdit, " ");
        screen.findViewById(R.id.btnBasicInfoSave).performClick();
        assertEquals(screen.getContext().getString(R.string.provide_first_name),
                String.valueOf(((MaterialEditText) screen.findViewById(R.id.firstNameEdit)).getError()));

        screen.findViewById(R.id.btnTransportInfoEdit).performClick();
        type(screen, R.id.panNoEdit, "AKMP1234");
        screen.findViewById(R.id.btnTransportInfoSave).performClick();
        assertNotNull(((MaterialEditText) screen.findViewById(R.id.panNoEdit)).getError());

        assertNull(Store.lastRequest("transporterSaveGeneralInformation"));
        assertNull(Store.lastRequest("transporterSaveTransportInformation"));
    }
}
