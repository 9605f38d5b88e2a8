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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.TestSession;

/** The payment gate as the start opens it: order, payment link, checkout (stand-in: fails), report; the user stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class EaseBuzzRegistrationPaymentTest {

    @After
    public void closeScreens() throws InterruptedException {
        TestSession.closeScreens();
    }

    private static Intent next(Application app) throws InterruptedException {
        TestSession.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void anUnpaidCustomerMeetsTheGateAndAFailedCheckoutKeepsHerUnpaid() throws Exception {
        TestSession.signIn(TestSession.CUSTOMER, TestSession.CUSTOMER_PASSWORD);
        Store.setPaid(TestSession.CUSTOMER, false);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        TestSession.start(Splash.class, null); // the next start logs her in again
        Intent gate = next(app);
        assertEquals(EaseBuzzRegistrationPayment.class.getName(), gate.getComponent().getClassName());
        EaseBuzzRegistrationPayment payment = TestSession.start(EaseBuzzRegistrationPayment.class, gate);

        Intent checkout = next(app);
        assertEquals(PWECouponsActivity.class.getName(), checkout.getComponent().getClassName());
        String orderId = Store.find("payments", "UId", 102).getString("OrderId");
        assertEquals("access-" + orderId, checkout.getStringExtra("access_key"));
        assertEquals("590.0", Store.lastRequest("payment/initiateLink").getString("amount"));

        Activity kit = TestSession.start(PWECouponsActivity.class, checkout);
        shadowOf(payment).receiveResult(checkout, shadowOf(kit).getResultCode(), shadowOf(kit).getResultIntent());
        Intent back = next(app);
        assertEquals(Splash.class.getName(), back.getComponent().getClassName());
        assertEquals(0, back.getIntExtra("successmessage", -1));
        assertEquals("failed", Store.find("payments", "OrderId", orderId).getString("Status"));
        assertFalse(Store.find("users", "Id", 102).getBoolean("IsPayment"));
    }
}
