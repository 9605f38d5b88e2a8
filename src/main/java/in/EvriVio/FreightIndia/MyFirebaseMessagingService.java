/*
 * Turns Firebase data messages into local notifications, but only while the stored session says
 * the user is logged in. onMessageReceived reads title, message, Id and NotificationFor from the
 * data map and picks one of two builders: a plain notification when the stored login id is among
 * the preferred transporters, otherwise one carrying the load post id. On Android 8 and above both
 * builders hand the work to NotificationHelper. Below that they build the notification here, start
 * a horn sound and post it. The static counter gives each notification its own id.
 */
package in.EvriVio.FreightIndia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.session.NotificationHelper;
import app.session.PrefsManager;

import in.EvriVio.FreightIndia.fragments.Splash;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Incremented before each post, so the first notification gets id 1 and later ones do not
     * replace earlier ones; being static, it starts again from 0 only when the process is
     * recreated.
     */
    private static int notificationId = 0;
    /**
     * Rebuilt from the preferred transporters set on every message and read only by the membership
     * test in onMessageReceived.
     */
    List<String> topics = null;
    /**
     * Replaced with a new helper each time a notification is shown on Android 8 and above.
     */
    NotificationHelper notificationHelper = null;

    private void showNotification(String title, String body) {
        notificationId++;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Build notification for Android 8 and above

            notificationHelper = new NotificationHelper(MyFirebaseMessagingService.this);

            Notification.Builder builder = notificationHelper.createNotification(title, body);
            notificationHelper.getNotificationManager().notify(notificationId, builder.build());

        } else {

            Intent resultIntent = new Intent(this, Splash.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // setFlags replaces rather than adds, so after this line only NEW_TASK and CLEAR_TASK
            // are in effect; the same holds in showNotificationWithExtras.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntentWithParentStack(resultIntent);

            // Request code 0 with FLAG_UPDATE_CURRENT makes every plain notification share one
            // PendingIntent for Splash.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // An android.resource URI built from the app package name and a fixed numeric resource
            // path, used as the notification sound.
            Uri defaultSoundUri = Uri.parse(
                    ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                            getApplicationContext().getPackageName() + "/2131820546");

            NotificationCompat.Builder mNotifyBuilder =
                    new NotificationCompat.Builder(this)
                            .setContentTitle(title)
                            .setSmallIcon(R.mipmap.ic_launcher_loadso) // Required field, any small icon you like
                            .setContentText(body)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(body))
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(resultPendingIntent)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_loadso));

            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // The horn is played through a MediaPlayer right away, in addition to the sound set on
            // the notification.
            MediaPlayer mp = MediaPlayer.create(this, R.raw.truck_horn_new);
            mp.start();
            mNotificationManager.notify(notificationId, mNotifyBuilder.build());

        }
    }

    private void showNotificationWithExtras(String notifTitle, String notifBody, String LoadPost_Id, String NotificationFor) {
        notificationId++;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Build notification for Android 8 and above

            notificationHelper = new NotificationHelper(MyFirebaseMessagingService.this);

            Notification.Builder builder = notificationHelper.createPayloadNotification(notifTitle, notifBody, LoadPost_Id, NotificationFor);
            notificationHelper.getNotificationManager().notify(notificationId, builder.build());

        } else {

            // Saved as the raw string before any parsing, so the id is stored even when the extras
            // below are skipped.
            new PrefsManager(this).setNotificationLoadPostId(LoadPost_Id);

            Intent resultIntent = new Intent(getApplicationContext(), Splash.class);
            // parseInt throws NumberFormatException if Id or NotificationFor is missing from the
            // data or not numeric; the remaining extras are then left out and the notification
            // is still shown.
            try {
                resultIntent.putExtra("LoadPostId", Integer.parseInt(LoadPost_Id));
                resultIntent.putExtra("NotificationFor", Integer.parseInt(NotificationFor));
            } catch (NumberFormatException e) {
                // Leave the remaining extras out.
            }
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntentWithParentStack(resultIntent);

            // A random request code gives each notification its own PendingIntent, so
            // FLAG_UPDATE_CURRENT from a later notification does not overwrite this one's extras
            // unless two random codes collide.
            Random random = new Random();

            // Get the pending intent containing the entire back stack
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(random.nextInt(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Uri defaultSoundUri = Uri.parse(
                    ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                            getApplicationContext().getPackageName() + "/2131820546");

            // Unlike the plain notification, this one also applies the system default sound,
            // vibration and lights through DEFAULT_ALL, at default priority.
            NotificationCompat.Builder mNotifyBuilder =
                    new NotificationCompat.Builder(this)
                            .setContentTitle(notifTitle)
                            .setSmallIcon(R.mipmap.ic_launcher_loadso) // Required field, any small icon you like
                            .setContentText(notifBody)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(notifBody))
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(resultPendingIntent)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setPriority(0)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_loadso));

            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            MediaPlayer mp = MediaPlayer.create(this, R.raw.truck_horn_new);
            mp.start();
            mNotificationManager.notify(notificationId, mNotifyBuilder.build());

        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        int dataSize = remoteMessage.getData().size();
        String from = remoteMessage.getFrom();

        // A key missing from the data payload gives null, which is passed on unchanged to the
        // notification builders.
        String firebaseTitle = remoteMessage.getData().get("title");
        String firebaseMessage = remoteMessage.getData().get("message");

        PrefsManager prefsManager = new PrefsManager(this);
        boolean loggedIn = prefsManager.getHasLoggedIn();
        String loginId = prefsManager.getLoginId();

        // Id and NotificationFor are used only on the extras path.
        String id = remoteMessage.getData().get("Id");
        String NotificationFor = remoteMessage.getData().get("NotificationFor");

        Set<String> prefTransportersList = prefsManager.getPrefTransportersList();

        topics = new ArrayList<>();
        for (String transporter : prefTransportersList) {
            topics.add(transporter);
        }

        // Example: loginId "42" with preferred transporters {"42", "57"} gives the plain
        // notification; loginId "9" gives the one with load post extras; when not logged in,
        // nothing is shown.
        if (loggedIn && topics.contains(loginId)) {
            showNotification(firebaseTitle, firebaseMessage);
        } else if (loggedIn) {
            showNotificationWithExtras(firebaseTitle, firebaseMessage, id, NotificationFor);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The new token is neither stored nor sent here; only the superclass handles it.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }
}
