package in.EvriVio.FreightIndia;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

/**
 * A location lookup object built with a Context supplied by the caller. The constructor takes one
 * reading right away.
 */
public class GPSTracker extends Service implements LocationListener {
	private final Context context;

	// flag for GPS status
	boolean gpsEnabled = false;

	// flag for network status
	boolean networkEnabled = false;

	// flag for whether any location source is enabled
	boolean locationAvailable = false;

	// latitude and longitude are members
	double latitude;
	/**
	 * Both values stay 0.0 until some provider returns a last-known fix.
	 */
	double longitude;

	// The minimum distance to change updates in meters --- set to 10 meters
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

	// The minimum time between updates in milliseconds --- set to 6 seconds
	private static final long MIN_TIME_BW_UPDATES = 6000;

	// GPS Location Manager reference
	protected LocationManager locationManager;

	// Location co-ordinates i.e current location
    Location lastLocation;
    
	/**
	 * The reading is taken in the constructor, so the caller must hold location permission before
	 * creating this, or the object starts with no fix.
	 */
	public GPSTracker(Context context) {
		this.context = context;

		getLocation();
	}
	

	// Check GPS/wifi is enabled

	public Location getLocation() {
		try {
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);

			// Getting GPS status
			gpsEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);

			// Getting network status
			networkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// locationAvailable becomes true as soon as either provider is enabled, even when
			// permission is missing or no fix exists.
			if (gpsEnabled || networkEnabled) {

				this.locationAvailable = true;

				if (networkEnabled) {

					if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					// Without fine or coarse permission, this returns whatever lastLocation
					// already holds, which is null on the first call.
					return lastLocation;
					}
					// This registers for updates at most every 6000 ms or 10 m, stopping at the first
					// fix. onLocationChanged leaves lastLocation alone, so it changes only when
					// getLocation runs again.
					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER,MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
			
					if (locationManager != null) {
						lastLocation = locationManager
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

						if (lastLocation != null) {
							latitude = lastLocation.getLatitude();
							longitude = lastLocation.getLongitude();
						}
					}
				}
				// If GPS enabled, get latitude/longitude using GPS Services
				if (gpsEnabled) {
					// GPS is consulted only when the network provider gave no last-known fix, so a
					// network fix always takes priority.
					if (lastLocation == null) {

						if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						return lastLocation;
						}
							
                        locationManager.requestLocationUpdates(
								LocationManager.GPS_PROVIDER, 
								MIN_TIME_BW_UPDATES,
								MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        
						if (locationManager != null) {
							lastLocation = locationManager
									.getLastKnownLocation(LocationManager.GPS_PROVIDER);

							if (lastLocation != null) {
								latitude = lastLocation.getLatitude();
								longitude = lastLocation.getLongitude();
							}
						}
					}
				}
			}

		} catch (Exception e) {
			// Any exception, such as a SecurityException, ends the lookup early, and the method
			// returns the lastLocation held so far.
			e.printStackTrace();
		}

		return lastLocation;
	}
	/**
     * Function to get latitude (Customized Function)
     * */
    public double getLatitude(){
        // With no fix ever, this returns the stored latitude, which is 0.0 by default.
        if(lastLocation != null ){
            latitude = lastLocation.getLatitude();
        }
        // return latitude
        return latitude;
    }
     
    
    /**
     * Function to get longitude (Customized Function)
     * */
    public double getLongitude(){
        if(lastLocation != null ){
            longitude = lastLocation.getLongitude();
        }

        // return longitude
        return longitude;
    }
    
    // Method to return the location availability 
    public boolean getLocationAvailable(){
    	return locationAvailable;
    	
    }
    
	@Override
	public void onLocationChanged(Location location) {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		
		
	}


	@Override
	public void onProviderDisabled(String provider) {
	}


	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}


	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported, and callers get null.
		return null;
	}

}
