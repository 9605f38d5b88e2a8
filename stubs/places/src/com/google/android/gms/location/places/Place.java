// Stand-in for the retired Play services Places API (not served on Maven Central here): a chosen
// place, with the member the app reads.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    LatLng getLatLng();
}
