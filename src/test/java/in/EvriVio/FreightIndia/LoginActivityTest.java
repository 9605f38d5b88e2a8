package in.EvriVio.FreightIndia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import apiserver.Store;

import cn.pedant.SweetAlert.SweetAlertDialog;

import in.EvriVio.FreightIndia.Activity.DriverLoginActivity;
import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.fragments.Splash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSession;

/** The login screen's jobs: mobile-number check, password login, forgot password, the unpaid user's e-mail, driver login. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private Application app;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        app = TestSession.begin();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private Intent nextStarted() throws InterruptedException {
        TestSession.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private void enterMobile(String mobile) throws InterruptedException {
        ((TextView) login.findViewById(R.id.userName)).setText(mobile);
        TestSession.idleUntil(() -> login.findViewById(R.id.passwordLL).getVisibility() == View.VISIBLE);
    }

    private void logIn(String mobile, String password) throws InterruptedException {
        enterMobile(mobile);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    @Test
    public void knownNumberAsksThePasswordNewNumberOpensRegistration() throws Exception {
        enterMobile(TestSession.TRANSPORTER);
        assertEquals(app.getString(R.string.login), ((Button) login.findViewById(R.id.login)).getText().toString());

        ((TextView) login.findViewById(R.id.userName)).setText("9000000001");
        assertEquals(RegisterFormActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("9000000001", AppUtil.prefs.getNewMobileNo());
        assertTrue(AppUtil.prefs.getIsRegister());
    }

    /** No connection: the mobile check's dialog offers retry (OK), which sends the check again. */
    @Test
    public void aCheckWithoutConnectionOpensTheRetryDialogAndRetryResends() throws Exception {
        String url = ConfigForAPIURL.checkUserNameExist;
        ConfigForAPIURL.checkUserNameExist = "http://127.0.0.1:1/checkUserNameExist";
        try {
            ((TextView) login.findViewById(R.id.userName)).setText(TestSession.TRANSPORTER);
            TestSession.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        } finally {
            ConfigForAPIURL.checkUserNameExist = url;
        }
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Check your internet connection",
                ((TextView) alert.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        assertEquals(null, Store.lastRequest("checkUserNameExist"));

        alert.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        TestSession.idleUntil(() -> login.findViewById(R.id.passwordLL).getVisibility() == View.VISIBLE);
        assertEquals(TestSession.TRANSPORTER, Store.lastRequest("checkUserNameExist").getString("UserName"));
    }

    @Test
    public void passwordLoginStoresTheSessionAndOpensTheMainScreenAfterTheTerms() throws Exception {
        logIn(TestSession.TRANSPORTER, TestSession.TRANSPORTER_PASSWORD);
        TestSession.idleUntil(() -> AppUtil.prefs.getHasLoggedIn());
        assertEquals(2, AppUtil.prefs.getRollId());
        assertEquals(Store.find("users", "Id", 101).getString("ApiSecret"), AppUtil.prefs.getLastLoginTime());
        assertEquals(TestSession.TRANSPORTER_PASSWORD, AppUtil.prefs.getPassword());

        ShadowDialog.getLatestDialog().findViewById(R.id.agree_button).performClick();
        Intent main = nextStarted();
        assertEquals(NavigationDrawer.class.getName(), main.getComponent().getClassName());
        assertEquals(TestSession.TRANSPORTER, main.getStringExtra("ID"));
    }

    @Test
    public void emptyAndWrongPasswordsAreRefused() throws Exception {
        logIn(TestSession.TRANSPORTER, "");
        assertEquals(app.getString(R.string.provide_password), ((TextView) login.findViewById(R.id.passwordError)).getText().toString());

        ((TextView) login.findViewById(R.id.password)).setText("Wrong@123");
        login.findViewById(R.id.login).performClick();
        TestSession.idleUntil(() -> "Invalid user name or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppUtil.prefs.getHasLoggedIn());
    }

    @Test
    public void forgotPasswordIsSentToTheRegisteredEmail() throws Exception {
        enterMobile(TestSession.TRANSPORTER);
        login.findViewById(R.id.forgotPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView value = dialog.findViewById(R.id.forget);
        value.setText("ravi@");
        dialog.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(app.getString(R.string.invalid_mobile_number_and_email_id), value.getError().toString());

        value.setText("ravi@example.com");
        dialog.findViewById(R.id.buttonSubmit).performClick();
        TestSession.idleUntil(() -> !dialog.isShowing());
        assertEquals("Password sent to your registered e-mail ravi@example.com", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidUserWithoutEmailGivesOneAndStartsOver() throws Exception {
        logIn(TestSession.UNPAID, TestSession.UNPAID_PASSWORD);
        TestSession.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.etEmailId) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.etEmailId)).setText("meera@example.com");
        dialog.findViewById(R.id.btnSubmit).performClick();
        TestSession.idleUntil(() -> ((TextView) dialog.findViewById(R.id.etEmailId)).getError() != null);
        assertTrue(dialog.isShowing());
        assertEquals("E-mail is already registered", ((TextView) dialog.findViewById(R.id.etEmailId)).getError().toString());
        ((TextView) dialog.findViewById(R.id.etEmailId)).setText("sunil@example.com");
        dialog.findViewById(R.id.btnSubmit).performClick();
        assertEquals(Splash.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("sunil@example.com", AppUtil.prefs.getEmail());
        assertFalse(Store.find("users", "Id", 103).getBoolean("IsPayment"));
    }

    /** No connection at the password login: the retry dialog is not left under a spinner. */
    @Test
    public void aPasswordLoginWithoutConnectionLeavesNoSpinner() throws Exception {
        enterMobile(TestSession.TRANSPORTER);
        String url = ConfigForAPIURL.authorisedUser;
        ConfigForAPIURL.authorisedUser = "http://127.0.0.1:1/authorisedUser";
        try {
            ((TextView) login.findViewById(R.id.password)).setText(TestSession.TRANSPORTER_PASSWORD);
            login.findViewById(R.id.login).performClick();
            TestSession.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        } finally {
            ConfigForAPIURL.authorisedUser = url;
        }
        assertFalse(login.progressDialog.isShowing());
    }

    @Test
    public void driverLoginOpensTheDriverSignIn() throws Exception {
        login.findViewById(R.id.driverLogin).performClick();
        assertEquals(DriverLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
