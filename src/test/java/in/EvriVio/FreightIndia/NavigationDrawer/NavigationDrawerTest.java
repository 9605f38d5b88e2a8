package in.EvriVio.FreightIndia.NavigationDrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import apiserver.Store;

import com.google.android.material.navigation.NavigationView;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.LoginActivity;
import in.EvriVio.FreightIndia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSession;

/** The main screen's own jobs: e-mail update, E-Way Bill company registration, logout. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {
    private NavigationDrawer main;

    @Before
    public void setUp() throws Exception {
        TestSession.signIn(TestSession.TRANSPORTER, TestSession.TRANSPORTER_PASSWORD);
    }

    private Dialog open(int itemId) {
        main = Robolectric.buildActivity(NavigationDrawer.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void emailUpdateIsCheckedThenStored() throws Exception {
        Dialog dialog = open(R.id.nav_update_email);
        type(dialog, R.id.emailIdEdit, "ravi.example.com");
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertTrue(((TextView) dialog.findViewById(R.id.emailIdEdit)).getError() != null);

        type(dialog, R.id.emailIdEdit, "meera@example.com");
        dialog.findViewById(R.id.dialog_ok).performClick();
        TestSession.idleUntil(() -> Store.lastRequest("updateEmail") != null && !main.progressDialog.isShowing());
        assertEquals("E-mail is already registered", ((TextView) dialog.findViewById(R.id.emailIdEdit)).getError().toString());

        type(dialog, R.id.emailIdEdit, "ravi.roadlines@example.com");
        dialog.findViewById(R.id.dialog_ok).performClick();
        TestSession.idleUntil(() -> "ravi.roadlines@example.com".equals(AppUtil.prefs.getEmail()));
        assertEquals("ravi.roadlines@example.com", Store.find("users", "Id", 101).getString("Email"));
    }

    @Test
    public void ewayLoginIsRegisteredOnceTheFormIsComplete() throws Exception {
        Dialog dialog = open(R.id.nav_eway_company);
        dialog.findViewById(R.id.btnRegister).performClick();
        assertTrue(((TextView) dialog.findViewById(R.id.userName)).getError() != null);
        assertTrue(((TextView) dialog.findViewById(R.id.gstNumber)).getError() != null);

        type(dialog, R.id.userName, "ravi_ewb");
        type(dialog, R.id.password, "Ewb@1234");
        type(dialog, R.id.gstNumber, "27abcde1234f1Z5");
        dialog.findViewById(R.id.btnRegister).performClick();
        TestSession.idleUntil(() -> !dialog.isShowing());
        assertEquals("27ABCDE1234F1Z5", Store.find("ewayCompanies", "LoginId", 101).getString("Gstin"));
    }

    @Test
    public void companyIsAddedToAnEwayLoginOnlyWithTheTermsAccepted() throws Exception {
        AppUtil.prefs.setEWayBillUserId("EWB7");
        Dialog dialog = open(R.id.nav_eway_company);
        type(dialog, R.id.userName, "ravi_ewb");
        type(dialog, R.id.password, "Ewb@1234");
        type(dialog, R.id.gstNumber, "27ABCDE1234F1Z5");
        dialog.findViewById(R.id.btnRegister).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.termsError).getVisibility());
        assertTrue(Store.lastRequest("multipleCompanyRegisterForUser") == null);

        ((CheckBox) dialog.findViewById(R.id.termsCheckBox)).setChecked(true);
        dialog.findViewById(R.id.btnRegister).performClick();
        TestSession.idleUntil(() -> !dialog.isShowing());
        assertEquals("EWB7", Store.find("ewayCompanies", "Gstin", "27ABCDE1234F1Z5").getString("UserId"));
    }

    @Test
    public void logoutForgetsTheSessionAndReturnsToLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        open(R.id.nav_logout);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppUtil.prefs.getHasLoggedIn());
        assertEquals(TestSession.TRANSPORTER, AppUtil.prefs.getUserId());
        assertTrue(main.isFinishing());
    }
}
