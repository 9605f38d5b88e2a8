package in.EvriVio.FreightIndia.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import apiserver.Store;

import in.EvriVio.FreightIndia.Activity.PermissionsActivity;
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.EaseBuzzRegistrationPayment;
import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSession;

/** The launcher's routes: first run, offline, shared-location link, silent re-login, payment gate. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private static Intent nextStarted() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        TestSession.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstRunAsksTheLanguageThenThePermissions() throws Exception {
        TestSession.begin();
        Robolectric.buildActivity(Splash.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("Kindly select a language", ShadowToast.getTextOfLatestToast());

        RadioGroup languages = dialog.findViewById(R.id.radioGroup);
        ((RadioButton) languages.getChildAt(1)).setChecked(true);
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("hi", AppUtil.prefs.getSavedLocale());
        assertEquals(PermissionsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void offlineStartOffersOnlyRetry() throws Exception {
        TestSession.begin();
        AppUtil.prefs.setIsFirstTimeUser(true);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(Splash.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No internet connection", ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        assertFalse(dialog.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).isShown());
    }

    @Test
    public void signedInCustomerIsSignedInAgainAndOpensTheMainScreen() throws Exception {
        TestSession.signIn(TestSession.CUSTOMER, TestSession.CUSTOMER_PASSWORD);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Robolectric.buildActivity(Splash.class, new Intent().putExtra("LoadPostId", 12).putExtra("NotificationFor", 1)).setup();
        Intent main = nextStarted();
        assertEquals(NavigationDrawer.class.getName(), main.getComponent().getClassName());
        assertEquals(12, main.getIntExtra("LoadPostId", 0));
        assertEquals(TestSession.CUSTOMER, Store.lastRequest("authorisedUser").getString("UserName"));
    }

    @Test
    public void unpaidUserGivesAnEmailAndIsHeldForPayment() throws Exception {
        TestSession.signIn(TestSession.UNPAID, TestSession.UNPAID_PASSWORD);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Robolectric.buildActivity(Splash.class).setup();
        TestSession.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.etEmailId) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView email = dialog.findViewById(R.id.etEmailId);
        email.setText("sunil@");
        dialog.findViewById(R.id.btnSubmit).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.please_provide_valid_email_address), email.getError().toString());

        email.setText("sunil@example.com");
        dialog.findViewById(R.id.btnSubmit).performClick();
        Intent payment = nextStarted();
        assertEquals(EaseBuzzRegistrationPayment.class.getName(), payment.getComponent().getClassName());
        assertEquals("1", payment.getStringExtra("RegistrationPackageId"));
        assertEquals("sunil@example.com", Store.find("users", "Id", 103).getString("Email"));
        assertFalse(Store.find("users", "Id", 103).getBoolean("IsPayment"));
    }
}
