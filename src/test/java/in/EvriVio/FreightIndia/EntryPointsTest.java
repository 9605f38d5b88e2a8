package in.EvriVio.FreightIndia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The app's entry points besides the launcher: the boot and FCM broadcasts, the shared-tracking link. */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {

    @Test
    public void bootAndFcmBroadcastsStartTheMessagingService() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(MyFirebaseMessagingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());

        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("gcm.notification.body", "New load"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent first = shadowOf(app).getNextStartedService(), second = shadowOf(app).getNextStartedService();
        assertEquals(MyFirebaseMessagingService.class.getName(), first.getComponent().getClassName());
        assertEquals(MyFirebaseMessagingService.class.getName(), second.getComponent().getClassName());
        assertTrue("New load".equals(first.getStringExtra("push_message")) || "New load".equals(second.getStringExtra("push_message")));
    }
}
