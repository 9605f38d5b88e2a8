/*
 * Starts MyFirebaseMessagingService on every broadcast it receives, with a fixed action and
 * nothing copied from the incoming Intent; from Android 8.0 on it uses startForegroundService,
 * earlier startService.
 */
package in.EvriVio.FreightIndia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class FirebaseDataReceiver extends BroadcastReceiver 
{
	@Override
    public void onReceive(Context context, Intent intent) 
    {
    	Intent FirebaseMessagingIntent = new Intent("in.EvriVio.FreightIndia.FirebaseMessagingReceiveService");
		FirebaseMessagingIntent.setClass(context, MyFirebaseMessagingService.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			context.startForegroundService(FirebaseMessagingIntent);
		}
		else{
			FirebaseMessagingIntent.setClass(context, MyFirebaseMessagingService.class);
      		context.startService(FirebaseMessagingIntent);
		}

		}
}
