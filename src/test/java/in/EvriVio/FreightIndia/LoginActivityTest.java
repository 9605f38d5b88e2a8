package in.EvriVio.FreightIndia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.session.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestSession;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void passwordLoginStoresTheSession() throws Exception {
        PrefsManager prefs = TestSession.signIn(TestSession.TRANSPORTER, TestSession.TRANSPORTER_PASSWORD);
        assertTrue(prefs.getHasLoggedIn());
        assertEquals(2, prefs.getRollId());
        assertEquals("101", prefs.getLoginId());
    }
}
