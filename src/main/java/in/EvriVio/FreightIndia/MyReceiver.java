package in.EvriVio.FreightIndia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives the repeating alarm that MyService schedules and starts MyService again, so the trip
 * checks and location posts go on while the app is in the background.
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, MyService.class);
        // As in OnBootBroadcastReceiver: a background app may be refused a plain startService
        // from Android O, and MyService then runs as the foreground service it makes itself.
        try {
            context.startService(serviceIntent);
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }
    }
}
