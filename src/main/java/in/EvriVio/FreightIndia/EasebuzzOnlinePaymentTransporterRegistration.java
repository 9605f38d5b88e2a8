/*
 * Hosts a payment screen for transporter registration: onCreate sets the layout and registers a
 * launcher whose results go to onPaymentResult, which shows a toast on txn_session_timeout and
 * otherwise parses the payment_response extra as JSON and passes it to handlePaymentResponse.
 */
package in.EvriVio.FreightIndia;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class EasebuzzOnlinePaymentTransporterRegistration extends AppCompatActivity {

    private ActivityResultLauncher<Intent> activityResultLauncher;

    private void onPaymentResult(ActivityResult result) {
        Intent data = result.getData();
        // A result without a data Intent is dropped with no message.
        if (data != null) {
            String paymentResult = data.getStringExtra("result");
            if (paymentResult.equals("txn_session_timeout")) {
                Toast.makeText(EasebuzzOnlinePaymentTransporterRegistration.this, "Transaction time out. Please try again.", Toast.LENGTH_SHORT).show();
            } else {
                String payemntResponse = data.getStringExtra("payment_response");
                // Any parse failure ends in the empty catch, so the user sees nothing.
                try {
                    JSONObject paymentResponse = new JSONObject(payemntResponse);
                    handlePaymentResponse(paymentResponse);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_payment_activity);

        // Must stay in onCreate: AndroidX throws IllegalStateException if
        // registerForActivityResult is called after the activity reaches STARTED.
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onPaymentResult(result)
        );
    }

    private void handlePaymentResponse(JSONObject response) {
    }

}
