/*
 * On every broadcast it receives, it checks connectivity with NetworkUtils.isConnected and opens
 * NoInternetActivity with that result as IsConnected and Type 1.
 */
package in.EvriVio.FreightIndia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import in.EvriVio.FreightIndia.Activity.NoInternetActivity;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        boolean isCon = NetworkUtils.isConnected(context);

        Intent newIntent = new Intent(context, NoInternetActivity.class);
        newIntent.putExtra("IsConnected", isCon);
        newIntent.putExtra("Type", 1);
        // A receiver's context is not an activity, so starting an activity from it needs a new
        // task.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(newIntent);
    }

}
