package in.EvriVio.FreightIndia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import in.EvriVio.FreightIndia.Activity.AcceptQuotationNotification;
import in.EvriVio.FreightIndia.Activity.AddLoadPostNotification;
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

    /** Taps the notification: Splash signs in again, opens the main screen, which opens the notified screen. */
    private static Intent tapThrough(Notification notification) throws Exception {
        Intent tapped = opens(notification);
        assertEquals(Splash.class.getName(), tapped.getComponent().getClassName());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(Splash.class, tapped).setup();
        TestSession.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(NavigationDrawer.class.getName(), main.getComponent().getClassName());
        TestSession.start(NavigationDrawer.class, main);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachMessageOpensTheScreenOfItsKind() throws Exception {
        TestSession.signIn(TestSession.TRANSPORTER, TestSession.TRANSPORTER_PASSWORD);
        Notification notification = deliver("55", "1").get(0);
        assertEquals("New load", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pune to Nashik, 2 trucks", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("55", AppUtil.prefs.getNotificationLoadPostId());
        assertEquals(AddLoadPostNotification.class.getName(), tapThrough(notification).getComponent().getClassName());

        ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).cancelAll();
        Intent accepted = tapThrough(deliver("1203", "2").get(0));
        assertEquals(AcceptQuotationNotification.class.getName(), accepted.getComponent().getClassName());
        assertEquals(1203, accepted.getIntExtra("LoadPostId", 0));
        TestSession.closeScreens();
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
