// Stand-in (tests and the start command only) for play-services-maps' SupportMapFragment: the real one
// draws through the device's Google Play services, which a JVM run doesn't have, so its map never
// becomes ready. Compiled onto the test class path ahead of the real AAR classes; the app itself is
// compiled against the real ones. Only the members the app calls: its view lists what the map shows,
// and getMapAsync hands over a GoogleMap once the view is up, as the real one does.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout sheet = new LinearLayout(inflater.getContext());
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(0xFFE8F0E0);
        map = new GoogleMap(sheet);
        return sheet;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (map != null) {
                callback.onMapReady(map);
            }
        });
    }
}
