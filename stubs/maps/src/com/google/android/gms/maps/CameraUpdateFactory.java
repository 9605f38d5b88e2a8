// Stand-in (tests and the start command only) for play-services-maps' CameraUpdateFactory, which
// needs the device's Google Play services; see SupportMapFragment. An update carries the camera
// position that GoogleMap.moveCamera takes over.
package com.google.android.gms.maps;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return newCameraPosition(new CameraPosition(latLng, zoom, 0, 0));
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(ObjectWrapper.wrap(position));
    }
}
