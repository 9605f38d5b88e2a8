/*
 * First-run permission screen. Tapping the start button on Android M or later asks only for those
 * of the listed permissions that are not yet granted. When none are missing, or when the
 * permission dialog returns with request code 10, it sets the first-time-user flag in the shared
 * AppUtil.prefs, opens Splash and finishes itself. Below M it goes straight on, because
 * permissions there are granted at install time. Once the dialog returns, it goes to Splash
 * whatever the user chose.
 */
package in.EvriVio.FreightIndia.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.session.PrefsManager;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.fragments.Splash;

import java.util.ArrayList;
import java.util.List;

public class PermissionsActivity extends Activity {

    Button startButton;
    /**
     * Filled in onCreate before the click listener is set, so hasAllPermissions never sees it
     * null.
     */
    String[] permissions;

    /**
     * Returns true only when every entry of permissions is granted. Otherwise it asks for just the
     * missing ones under request code 10 and returns false, and the answer arrives later in
     * onRequestPermissionsResult.
     */
    private boolean hasAllPermissions() {
        List<String> permissionRequest = new ArrayList<String>();

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionRequest.add(permission);
            }
        }

        if (!permissionRequest.isEmpty()) {
            String[] permissionArray = new String[permissionRequest.size()];
            // The code 10 must match the case handled in onRequestPermissionsResult, or the
            // dialog's answer leads nowhere.
            ActivityCompat.requestPermissions(this, permissionRequest.toArray(permissionArray), 10);
            return false;
        }
        return true;
    }

    private void onStartClick(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasAllPermissions()) {
                AppUtil.prefs.setIsFirstTimeUser(true);
                startActivity(new Intent(this, Splash.class));
                finish();
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            AppUtil.prefs.setIsFirstTimeUser(true);
            startActivity(new Intent(this, Splash.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this);
        setContentView(R.layout.permission_access);

        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(this);
        }


        startButton = (Button) findViewById(R.id.getStart);
        permissions = new String[]{
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.CAMERA",
                "android.permission.READ_PHONE_STATE"
        };

        startButton.setOnClickListener(view -> onStartClick(view));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 10, the one used in hasAllPermissions, leads on. grantResults is not
        // read here.
        switch (requestCode) {
            case 10:
                AppUtil.prefs.setIsFirstTimeUser(true);
                startActivity(new Intent(this, Splash.class));
                finish();
                break;
        }
    }

}
