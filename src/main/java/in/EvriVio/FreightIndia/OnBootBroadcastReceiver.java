/*
 * Starts MyFirebaseMessagingService whenever this broadcast arrives.
 */
package in.EvriVio.FreightIndia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class OnBootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent serviceIntent = new Intent(context, MyFirebaseMessagingService.class);
        serviceIntent.setClass(context, MyFirebaseMessagingService.class);
        try {
            context.startService(serviceIntent);
        } catch (Exception e) {
            // startService can throw when the app may not start background services. On O and
            // later the start is retried as a foreground service, and below O the same plain start
            // is tried once more.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }
    }
}
