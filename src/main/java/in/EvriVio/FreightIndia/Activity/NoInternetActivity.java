package in.EvriVio.FreightIndia.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import in.EvriVio.FreightIndia.NetworkUtils;
import in.EvriVio.FreightIndia.R;

/**
 * Opened by NetworkChangeReceiver on every connectivity broadcast (extras IsConnected, and Type 1
 * for the receiver). Offline it covers the app until the network is back; a broadcast that says
 * connected closes it. It is single-top, so that broadcast reaches the instance on screen.
 */
public class NoInternetActivity extends AppCompatActivity {

    Button retryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("IsConnected", true)) {
            finish();
            return;
        }
        setContentView(R.layout.no_internet_activity);
        retryButton = findViewById(R.id.btnRetry);
        retryButton.setOnClickListener(view -> {
            if (NetworkUtils.isConnected(this)) {
                finish();
            } else {
                Toast.makeText(this, getString(R.string.internet_error_msg), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("IsConnected", true)) {
            finish();
        }
    }
}
