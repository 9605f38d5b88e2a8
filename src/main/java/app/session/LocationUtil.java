package app.session;

import android.content.Context;
import android.location.LocationManager;

/** Whether the device's location setting is on (GPS or network). */
public final class LocationUtil {
    private LocationUtil() {
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
