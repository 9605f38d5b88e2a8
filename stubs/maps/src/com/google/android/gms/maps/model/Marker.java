// Stand-in (tests and the start command only) for play-services-maps' Marker; see
// com.google.android.gms.maps.SupportMapFragment. It holds what the app set through MarkerOptions.
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private final String title;
    private boolean visible;
    private final Runnable onChange;

    public Marker(MarkerOptions options, Runnable onChange) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.visible = options.isVisible();
        this.onChange = onChange;
    }

    public final LatLng getPosition() {
        return position;
    }

    public final void setPosition(LatLng latLng) {
        position = latLng;
        onChange.run();
    }

    public final String getTitle() {
        return title;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }
}
