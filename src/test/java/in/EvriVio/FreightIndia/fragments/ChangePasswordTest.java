package in.EvriVio.FreightIndia.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSession.idleUntil;


import android.content.Intent;

import apiserver.Store;

import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;



import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSession;

/** Change password of a logged-in user (seed user 101), from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    private ChangePassword screen;

    @After
    public void closeScreens() throws InterruptedException {
        TestSession.closeScreens();
    }

    @Before
    public void setUp() throws Exception {
        TestSession.signIn(TestSession.TRANSPORTER, TestSession.TRANSPORTER_PASSWORD);
        NavigationDrawer main = TestSession.mainScreen();
        TestSession.menu(main, R.id.nav_change_password);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChangePassword.class.getName(), open.getComponent().getClassName());
        screen = TestSession.start(ChangePassword.class, open);
    }

    private MaterialEditText field(int id) {
        return screen.findViewById(id);
    }

    private void submit(String current, String changed, String confirm) {
        field(R.id.currentPassword).setText(current);
        field(R.id.newPassword).setText(changed);
        field(R.id.confirmPassword).setText(confirm);
        screen.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void changesThePassword() throws Exception {
        submit("Trans@123", "Road@2024", "Road@2024");
        idleUntil(() -> "Password changed successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Road@2024", Store.find("users", "Id", 101).getString("Password"));
        assertEquals("Road@2024", AppUtil.prefs.getPassword());
        assertEquals(0, field(R.id.newPassword).getText().length());
    }

    /** No connection: OK on the failure alert sends the change again and keeps the app open. */
    @Test
    public void okOnTheFailureAlertSendsTheChangeAgain() throws Exception {
        String url = ConfigForAPIURL.changePassword;
        ConfigForAPIURL.changePassword = "http://127.0.0.1:1/changePassword";
        try {
            field(R.id.currentPassword).setText("Trans@123");
            field(R.id.newPassword).setText("Road@2024");
            field(R.id.confirmPassword).setText("Road@2024");
            TestSession.clickForDialog(screen.findViewById(R.id.btnSubmit));
        } finally {
            ConfigForAPIURL.changePassword = url;
        }
        TestSession.confirmButton(ShadowDialog.getLatestDialog()).performClick();
        idleUntil(() -> "Road@2024".equals(Store.find("users", "Id", 101).optString("Password")));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void wrongCurrentOrMismatchedConfirmationIsRefusedOnTheScreen() {
        submit("Wrong@123", "Road@2024", "Road@2024");
        assertEquals(screen.getString(R.string.old_password_error), field(R.id.currentPassword).getError());
        assertEquals(0, field(R.id.newPassword).getText().length());

        submit("Trans@123", "Road@2024", "Road@2025");
        assertEquals(screen.getString(R.string.match_confirm_new_password_error), field(R.id.confirmPassword).getError());

        submit("Trans@123", "Road", "Road");
        assertEquals(screen.getString(R.string.password_should_minimum_characters), field(R.id.newPassword).getError());
        assertNull(Store.lastRequest("changePassword"));
    }
}
