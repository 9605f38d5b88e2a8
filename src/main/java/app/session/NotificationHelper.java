/*
 * Creates two notification channels and builds notifications for them. The constructor registers
 * both channels through the lazily fetched NotificationManager, so any builder returned later
 * targets a channel that exists. createNotification and createPayloadNotification use the FCM
 * channel, open the splash screen and play the bundled horn sound when called.
 * createTripNotification opens driver login on the trip channel. Callers post the returned
 * builders themselves.
 */
package app.session;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import in.EvriVio.FreightIndia.Activity.DriverLoginActivity;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.fragments.Splash;

import java.util.Random;

/**
 * Helper for {@link NotificationChannel}.
 */

public class NotificationHelper extends ContextWrapper {

    /**
     * These channel ids are passed both to NotificationChannel and to each Notification.Builder,
     * and must match for a notification to land in its channel.
     */
    private static final String FCM_CHANNEL_ID = "fcm_freight_india_channel";
    private static final String TRIP_FREIGHT_CHANNEL_ID = "trip_freight_india_channel";

    private NotificationManager notificationManager;

    /**
     * Registers notification channels, which can be used later by individual notifications.
     *
     * @param base The base context.
     */
    public NotificationHelper(Context base) {
        // NotificationChannel needs API 26 or higher. Registering an existing id again leaves its
        // sound, vibration and lights as first created, so changes to those settings only apply
        // under a new id or a fresh install.
        super(base);

        createFcmChannel();
        createTripChannel();
    }

    private void createTripChannel() {

        String name = "LoadSo Driver";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(TRIP_FREIGHT_CHANNEL_ID, name, importance);

        channel.enableLights(false);
        // The channel has no sound, so notifications posted to it are not audible.
        channel.setVibrationPattern(new long[]{0});
        channel.setSound(null, null);
        channel.enableVibration(true);
        channel.setLightColor(Color.GREEN);
        // VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        getNotificationManager().createNotificationChannel(channel);
    }

    public void createFcmChannel() {

        String name = "LoadSo";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(FCM_CHANNEL_ID, name, importance);
        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setLightColor(Color.GREEN);
        // From API 26, the channel's settings, not the builder's setSound or setVibrate, decide
        // how a notification sounds; this channel has none.
        channel.setSound(null, null);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getNotificationManager().createNotificationChannel(channel);
    }

    /**
     * Returns a notification builder for a general notification that opens the splash screen.
     *
     * @param title   Title for notification.
     * @param message Message for notification.
     * @return A pre-configured {@link Notification.Builder} for configuring a new notification
     */

    public Notification.Builder createNotification(String title, String message) {

        // The first value is a 1000 ms delay, after which vibration alternates on and off for 1000
        // ms each.
        long[] pattern = {1000, 1000, 1000, 1000, 1000};
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();


        // URI of a raw resource addressed by package name and a fixed numeric resource id rather
        // than an R constant.
        Uri defaultSound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131820546");

        // NEW_TASK with CLEAR_TASK makes a tap start Splash in a fresh task, removing the
        // activities already in it.
        Intent notificationIntent = new Intent(getApplicationContext(), Splash.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);


        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(notificationIntent);

        PendingIntent intent;
        // From API 31 a PendingIntent must declare mutability. Request code 0 with the same Splash
        // intent makes every call resolve to one shared PendingIntent, and before API 31
        // FLAG_ONE_SHOT lets it fire once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_MUTABLE); // FLAG_MUTABLE
        } else {
            intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        }

        // The horn plays as soon as the builder is made, before the caller posts anything, and
        // again on every call.
        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.truck_horn_new);
        mediaPlayer.start();

        return new Notification.Builder(this, FCM_CHANNEL_ID)
                .setContentTitle(title)
                .setSmallIcon(R.mipmap.ic_launcher_loadso)
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setSound(defaultSound, audioAttributes)
                .setVibrate(pattern)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_loadso))
                .setContentIntent(intent);
    }


    public Notification.Builder createPayloadNotification(String title, String message, String PostingId, String notificationFor) {
        // Side effect: the posting id is stored even if the builder is never posted, replacing the
        // value getNotificationLoadPostId returns.
        PrefsManager prefsManager = new PrefsManager(this);
        prefsManager.setNotificationLoadPostId(PostingId);


        long[] pattern = {1000, 1000, 1000, 1000, 1000};
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

        Uri defaultSound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131820546");


        Intent intent = new Intent(getApplicationContext(), Splash.class);
        // Extras are added only when notificationFor is given. If PostingId is not an integer,
        // neither extra is set. If only notificationFor fails, LoadPostId is already in; for
        // example, "42" and "x" leave LoadPostId 42 and no NotificationFor.
        if (notificationFor != null) {

            try {
                intent.putExtra("LoadPostId", Integer.parseInt(PostingId));
                intent.putExtra("NotificationFor", Integer.parseInt(notificationFor));
            } catch (NumberFormatException e) {
                // Leave the remaining extras out.
            }
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // setFlags replaces the whole flag set rather than adding to it, so after this line only
        // NEW_TASK and CLEAR_TASK are in effect.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = null;

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(intent);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            // A random request code gives each notification its own PendingIntent, so one
            // notification's extras do not overwrite another's. UPDATE_CURRENT replaces the extras
            // if a code repeats.
            pendingIntent = stackBuilder.getPendingIntent(new Random().nextInt(), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {

            pendingIntent = stackBuilder.getPendingIntent(new Random().nextInt(), PendingIntent.FLAG_UPDATE_CURRENT);
        }

        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.truck_horn_new);
        mediaPlayer.start();

        // setSound is called twice; the later call, with the system default notification URI,
        // replaces the bundled sound.
        return new Notification.Builder(getApplicationContext(), FCM_CHANNEL_ID)
                .setContentTitle(title)
                .setSmallIcon(R.mipmap.ic_launcher_loadso)
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setVibrate(pattern)
                .setSound(defaultSound, audioAttributes)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI, audioAttributes)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_loadso))
                .setContentIntent(pendingIntent);
    }


    public Notification.Builder createTripNotification(String title, String message) {
        // A tap opens driver login in a fresh task.
        Intent intent = new Intent(this, DriverLoginActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(intent);


        PendingIntent intentresult;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            intentresult = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
        } else {

            intentresult = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        }

        // setOngoing keeps the notification from being swiped away; unlike the other builders, no
        // horn is played here.
        return new Notification.Builder(getApplicationContext(), TRIP_FREIGHT_CHANNEL_ID)
                .setContentTitle(title)
                .setSmallIcon(R.mipmap.ic_launcher_loadso)
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setOngoing(true)
                .setVibrate(null)
                .setSound(null)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_loadso))
                .setContentIntent(intentresult);
    }


    /**
     * Get the notification manager.
     * <p>
     * Utility method as this helper works with it a lot.
     *
     * @return The system service NotificationManager
     */
    public NotificationManager getNotificationManager() {
        // Fetched once and cached; the channel setup in the constructor triggers the first fetch.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }
}
