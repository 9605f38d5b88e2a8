package in.EvriVio.FreightIndia.Activity;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

/**
 * Shows the live position of one consenting phone, as the live-location lists fetched it: extras
 * lat and lon, with MobileNo in the header and VehicleNo as the marker's title.
 */
public class ViewLiveLocationOnMap extends AppCompatActivity implements OnMapReadyCallback {

    TextView headerText;
    ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this);
        setContentView(R.layout.driver_map_activity);

        backButton = findViewById(R.id.btnImage);
        backButton.setOnClickListener(v -> finish());
        headerText = findViewById(R.id.tvHeader);
        headerText.setText(getIntent().getStringExtra("MobileNo"));

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapView);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng position = new LatLng(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lon", 0));
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.addMarker(new MarkerOptions()
                .position(position)
                .title(getIntent().getStringExtra("VehicleNo"))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_truck_running)));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 14));
    }
}
