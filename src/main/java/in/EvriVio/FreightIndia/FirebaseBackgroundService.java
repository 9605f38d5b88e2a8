/*
 * Forwards push payloads: for each extra whose key equals gcm.notification.body ignoring case and
 * whose value is not null, it copies the value as text under push_message into an Intent for
 * MyFirebaseMessagingService and starts that service. Other extras are skipped.
 */
package in.EvriVio.FreightIndia;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class FirebaseBackgroundService extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		 if (intent.getExtras() != null) {
	            for (String key : intent.getExtras().keySet()) {
	                Object value = intent.getExtras().get(key);
	                if (key.equalsIgnoreCase("gcm.notification.body") && value != null) {

	                    Intent myintent = new Intent(context, MyFirebaseMessagingService.class);
	                    Bundle bundle = new Bundle();
	                    bundle.putString("push_message", "" + value);
	                    myintent.putExtras(bundle);

	                    // If the plain start throws, as Android 8.0 and later can for background
	                    // starts, it retries with startForegroundService there and with
	                    // startService again on older versions.
	                    try {
	                        context.startService(myintent);
	                    } catch (Exception e) {
	                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	                            context.startForegroundService(myintent);
	                        } else {
	                            context.startService(myintent);
	                        }
	                    }
	                }
	            }
	        }
	}

}
