package in.EvriVio.FreightIndia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import in.EvriVio.FreightIndia.Activity.TrackingTruckActivity;
import in.EvriVio.FreightIndia.fragments.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.TestSession;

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

    @Test
    public void trackingLinkOpensTheSharedTracking() throws Exception {
        Application app = TestSession.begin();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://company.example/track?Id=77"));
        assertEquals(OpenActivityOnUrlClick.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Robolectric.buildActivity(OpenActivityOnUrlClick.class, link).setup();
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(Splash.class.getName(), relaunch.getComponent().getClassName());

        Robolectric.buildActivity(Splash.class, relaunch).setup();
        Intent tracking = shadowOf(app).getNextStartedActivity();
        assertEquals(TrackingTruckActivity.class.getName(), tracking.getComponent().getClassName());
        assertEquals("77", tracking.getCharSequenceExtra("ShareLocationId").toString());
    }
}
