// Stand-in (tests and the start command only) for play-services-maps' Projection; see
// SupportMapFragment. Web-Mercator pixels at the camera's zoom (256 px world at zoom 0), with the
// camera target at 0,0.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    public final Point toScreenLocation(LatLng latLng) {
        double scale = scale();
        return new Point((int) Math.round((x(latLng.longitude) - x(camera.target.longitude)) * scale),
                (int) Math.round((y(latLng.latitude) - y(camera.target.latitude)) * scale));
    }

    public final LatLng fromScreenLocation(Point point) {
        double scale = scale();
        double x = x(camera.target.longitude) + point.x / scale;
        double y = y(camera.target.latitude) + point.y / scale;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360 - 180);
    }

    private double scale() {
        return 256 * Math.pow(2, camera.zoom);
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
