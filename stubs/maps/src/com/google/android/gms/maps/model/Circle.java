// Stand-in (tests and the start command only) for play-services-maps' Circle; see
// com.google.android.gms.maps.SupportMapFragment. It holds the options the app drew it with.
package com.google.android.gms.maps.model;

public final class Circle {
    private final CircleOptions options;

    public Circle(CircleOptions options) {
        this.options = options;
    }
}
