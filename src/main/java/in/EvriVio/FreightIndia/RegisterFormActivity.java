/*
 * Registration host screen. It sets up a toolbar whose back button takes the same path as the
 * system back key. It records the Wi-Fi IP address and, when GPSTracker has a fix, the
 * latitude,longitude pair, both in static fields other code can read. It then shows
 * RegisterFragment, tagged register, on the back stack. Back finishes the activity while that
 * fragment is visible or only one back-stack entry remains, and otherwise pops one fragment.
 */
package in.EvriVio.FreightIndia;

import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.broker.RegisterFragment;

public class RegisterFormActivity extends AppCompatActivity {

    /**
     * Static, so it keeps its last value across instances. It stays empty until a fix is
     * available, and then holds a form such as 12.5,77.6.
     */
    public static String currentLocation = "";
    public static String ipAddress = "";
    TextView titleView;
    ImageButton backButton;

    GPSTracker gpsTracker;

    private void setupToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.mtool_bar);
        setSupportActionBar(toolbar);
        titleView = (TextView) findViewById(R.id.tvapp_barforregistertitle);

        titleView.setText(getString(R.string.join_freight_india));
        backButton = (ImageButton) findViewById(R.id.imageappbar);

        setTitle("");

        backButton.setOnClickListener(view -> onBackClicked(view));
    }

    /**
     * The register fragment is the bottom back-stack entry, so popping it would leave an empty
     * frame; finishing closes the screen instead.
     */
    @Override
    public void onBackPressed() {

        RegisterFragment details = (RegisterFragment)
                getSupportFragmentManager().findFragmentByTag("register");
        if (details != null && details.isVisible()) {

            this.finish();

        } else if (getSupportFragmentManager().getBackStackEntryCount()==1) {
            this.finish();

        } else {
            getSupportFragmentManager().popBackStack();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this);
        setContentView(R.layout.registerfragments);

        setupToolbar();

        gpsTracker = new GPSTracker(this);

        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // formatIpAddress turns the int IPv4 address into dotted form. Without a Wi-Fi connection
        // the int is 0, which gives 0.0.0.0.
        String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

        ipAddress = ip;

        if (gpsTracker.getLocationAvailable() == true) {
            double latitude = gpsTracker.getLatitude();
            double longitude = gpsTracker.getLongitude();
            currentLocation = Double.toString(latitude) + "," + Double.toString(longitude);
        }

        // The fragment is added to the back stack, so the entry count is 1 while it is the only
        // fragment, which onBackPressed relies on.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frameregister, new RegisterFragment(), "register")
                .addToBackStack(null)
                .commit();
    }

    private void onBackClicked(View view) {

        onBackPressed();
    }
}
