// Stand-in for the retired Play services Places API (not served on Maven Central here): the place
// search screen and its result. Google's search needs its servers; the stand-in screen
// (PlaceAutocompleteActivity) takes a position typed as "latitude,longitude".
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocomplete {
    public static final int MODE_FULLSCREEN = 1;
    public static final int MODE_OVERLAY = 2;
    public static final int RESULT_ERROR = 2;
    static final String LATITUDE = "latitude";
    static final String LONGITUDE = "longitude";
    static final String ERROR = "error";

    public static Place getPlace(Context context, Intent data) {
        LatLng position = new LatLng(data.getDoubleExtra(LATITUDE, 0), data.getDoubleExtra(LONGITUDE, 0));
        return () -> position;
    }

    public static Status getStatus(Context context, Intent data) {
        return new Status(RESULT_ERROR, data == null ? null : data.getStringExtra(ERROR));
    }

    public static class IntentBuilder {
        private final int mode;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(activity, PlaceAutocompleteActivity.class).putExtra("mode", mode);
        }
    }
}
