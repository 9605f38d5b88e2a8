// Stand-in (tests and the start command only) for play-services-maps' BitmapDescriptorFactory,
// which needs the device's Google Play services; see com.google.android.gms.maps.SupportMapFragment.
// A descriptor carries the drawable's resource id.
package com.google.android.gms.maps.model;

import com.google.android.gms.dynamic.ObjectWrapper;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(ObjectWrapper.wrap(resourceId));
    }
}
