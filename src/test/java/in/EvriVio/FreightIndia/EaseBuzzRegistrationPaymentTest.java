package in.EvriVio.FreightIndia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import apiserver.Store;

import com.easebuzz.payment.kit.PWECouponsActivity;

import in.EvriVio.FreightIndia.fragments.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.TestSession;

/** The payment gate: order, payment link, checkout (stand-in: fails), report; the user stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class EaseBuzzRegistrationPaymentTest {

    @Test
    public void failedCheckoutIsReportedAndTheUserStaysUnpaid() throws Exception {
        TestSession.signIn(TestSession.UNPAID, TestSession.UNPAID_PASSWORD);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        Intent gate = new Intent(app, EaseBuzzRegistrationPayment.class).putExtra("RegistrationPackageId", "1")
                .putExtra("RegistrationPackageAmount", "1180").putExtra("RegistrationPackageName", "Transporter Registration");
        EaseBuzzRegistrationPayment payment = Robolectric.buildActivity(EaseBuzzRegistrationPayment.class, gate).setup().get();

        TestSession.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent checkout = shadowOf(app).getNextStartedActivity();
        assertEquals(PWECouponsActivity.class.getName(), checkout.getComponent().getClassName());
        String orderId = Store.find("payments", "UId", 103).getString("OrderId");
        assertEquals("access-" + orderId, checkout.getStringExtra("access_key"));
        assertEquals("1180.0", Store.lastRequest("payment/initiateLink").getString("amount"));

        Activity kit = Robolectric.buildActivity(PWECouponsActivity.class, checkout).setup().get();
        shadowOf(payment).receiveResult(checkout, shadowOf(kit).getResultCode(), shadowOf(kit).getResultIntent());
        TestSession.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(Splash.class.getName(), back.getComponent().getClassName());
        assertEquals(0, back.getIntExtra("successmessage", -1));
        assertEquals("failed", Store.find("payments", "OrderId", orderId).getString("Status"));
        assertFalse(Store.find("users", "Id", 103).getBoolean("IsPayment"));
    }
}
