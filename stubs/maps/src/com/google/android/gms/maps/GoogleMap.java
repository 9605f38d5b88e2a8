// Stand-in (tests and the start command only) for play-services-maps' GoogleMap; see SupportMapFragment.
// It keeps the markers and circles the app adds and the camera it sets, and lists each marker
// (title and position) in the fragment's view in place of drawing map tiles. Each camera move (the
// app's, or a pan, which moves the camera the same way) is reported to the camera-change listener.
package com.google.android.gms.maps;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;

    private final LinearLayout sheet;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private final UiSettings uiSettings = new UiSettings();
    private OnCameraChangeListener cameraChangeListener;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    GoogleMap(LinearLayout sheet) {
        this.sheet = sheet;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this::redraw);
        markers.add(marker);
        redraw();
        return marker;
    }

    public final Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public final void clear() {
        markers.clear();
        circles.clear();
        redraw();
    }

    public final void moveCamera(CameraUpdate update) {
        camera = (CameraPosition) ObjectWrapper.unwrap(update.zzb());
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final Projection getProjection() {
        return new Projection(camera);
    }

    public final void setMapType(int type) {
    }

    public final void setMyLocationEnabled(boolean enabled) {
    }

    private List<Marker> getMarkers() {
        List<Marker> shown = new ArrayList<>();
        for (Marker marker : markers) {
            if (marker.isVisible()) shown.add(marker);
        }
        return shown;
    }

    private void redraw() {
        sheet.removeAllViews();
        for (Marker marker : getMarkers()) {
            TextView line = new TextView(sheet.getContext());
            LatLng at = marker.getPosition();
            line.setText(String.format(Locale.US, "%s  (%.5f, %.5f)", marker.getTitle(), at.latitude, at.longitude));
            sheet.addView(line);
        }
    }
}
