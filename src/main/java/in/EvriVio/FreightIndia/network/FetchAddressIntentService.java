package in.EvriVio.FreightIndia.network;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reverse-geocodes one Location per intent and reports to the caller's ResultReceiver. Code 0
 * carries the joined address lines plus area, city, street and coordinates. Code 1 carries only an
 * error key.
 */
public class FetchAddressIntentService extends IntentService {

    protected ResultReceiver resultReceiver;

    public FetchAddressIntentService() {
        super("FetchAddressIS");
    }

    /**
     * Any exception while building or sending the bundle is printed and swallowed, so the caller
     * then gets no result at all.
     */
    private void deliverResult(int resultCode, String message, Address address) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("com.sarvodaya.gadibulao.RESULT_DATA_KEY", message);
            // Failure results carry no address.
            if (address != null) {
                bundle.putString("com.sarvodaya.gadibulao.LOCATION_DATA_AREA", address.getSubLocality());
                bundle.putString("com.sarvodaya.gadibulao.LOCATION_DATA_CITY", address.getLocality());
                bundle.putString("com.sarvodaya.gadibulao.LOCATION_DATA_STREET", address.getAddressLine(0));
                bundle.putDouble("Lat", address.getLatitude());
                bundle.putDouble("Lon", address.getLongitude());
            }
            this.resultReceiver.send(resultCode, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String errorMessage = "";
        // Without a receiver there is nowhere to report to, so the intent ends after the log.
        this.resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.sarvodaya.gadibulao.RECEIVER");
        if (this.resultReceiver == null) {
            Log.wtf("FetchAddressIS", "No receiver received. There is nowhere to send the results.");
            return;
        }
        Location location = (Location) intent.getParcelableExtra("com.sarvodaya.gadibulao.LOCATION_DATA_EXTRA");
        if (location == null) {
            Log.wtf("FetchAddressIS", "no_location_data_provided");
            deliverResult(1, "no_location_data_provided", null);
            return;
        }
        List addresses = null;
        Address address = null;
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            errorMessage = "";
            // Only the first match is requested. An IOException or an out-of-range coordinate
            // leaves addresses null and sets the error key instead.
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException e) {
            errorMessage = "service_not_available";
        } catch (IllegalArgumentException e2) {
            errorMessage = "invalid_lat_long_used";
        }
        if (addresses != null && addresses.size() != 0) {
            address = (Address) addresses.get(0);
            List<String> addressFragments = new ArrayList<>();
            // getMaxAddressLineIndex is inclusive and is -1 when there are no lines, so the
            // message is then empty.
            for (int index = 0; index <= address.getMaxAddressLineIndex(); index++) {
                addressFragments.add(address.getAddressLine(index));
            }
            deliverResult(0, TextUtils.join(System.getProperty("line.separator"), addressFragments), address);
            return;
        }
        // An empty list with no exception is reported as no_address_found.
        if (errorMessage.isEmpty()) {
            errorMessage = "no_address_found";
        }
        // address is still null here, so only the message is sent.
        deliverResult(1, errorMessage, address);
    }
}
