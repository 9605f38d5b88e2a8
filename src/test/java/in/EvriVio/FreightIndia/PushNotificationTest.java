package in.EvriVio.FreightIndia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.fragments.Splash;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import testsupport.TestSession;

/** A data message from FCM, delivered to the messaging service as the device hands it over. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private static List<Notification> deliver(String id, String notificationFor) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the horn plays
        RemoteMessage message = new RemoteMessage.Builder("stand-in@fcm.googleapis.com")
                .addData("title", "New load").addData("message", "Pune to Nashik, 2 trucks")
                .addData("Id", id).addData("NotificationFor", notificationFor).build();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .handleIntent(message.toIntent().setAction("com.google.android.c2dm.intent.RECEIVE"));
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static Intent opens(Notification notification) {
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    @Test
    public void loadMessageOpensTheMainScreenAtTheNotifiedLoad() throws Exception {
        TestSession.signIn(TestSession.TRANSPORTER, TestSession.TRANSPORTER_PASSWORD);
        Notification notification = deliver("55", "1").get(0);
        assertEquals("New load", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pune to Nashik, 2 trucks", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("55", AppUtil.prefs.getNotificationLoadPostId());

        Intent tapped = opens(notification);
        assertEquals(Splash.class.getName(), tapped.getComponent().getClassName());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(Splash.class, tapped).setup();
        TestSession.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(NavigationDrawer.class.getName(), main.getComponent().getClassName());
        assertEquals(55, main.getIntExtra("LoadPostId", 0));
        assertEquals(1, main.getIntExtra("NotificationFor", 0));
    }

    @Test
    public void preferredTransporterGetsAPlainNoticeAndASignedOutUserNone() throws Exception {
        TestSession.signIn(TestSession.TRANSPORTER, TestSession.TRANSPORTER_PASSWORD);
        AppUtil.prefs.setPrefTransportersList(Collections.singleton(AppUtil.prefs.getLoginId()));
        Intent tapped = opens(deliver("56", "1").get(0));
        assertEquals(Splash.class.getName(), tapped.getComponent().getClassName());
        assertFalse(tapped.hasExtra("LoadPostId"));

        AppUtil.prefs.setHasLoggedIn(false);
        assertEquals(1, deliver("57", "1").size());
    }
}
