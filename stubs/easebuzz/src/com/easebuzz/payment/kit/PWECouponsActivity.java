// Stand-in for the Easebuzz payment kit's checkout screen (billing, not served here). It takes no
// payment: it shows that checkout is unavailable and answers every launch as a failed payment, in
// the result extras the app reads ("result", "payment_response"). Nothing here marks a user paid.
package com.easebuzz.payment.kit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class PWECouponsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        TextView text = new TextView(this);
        text.setText("Payment checkout is not available here. No payment was taken.");
        text.setTextSize(18);
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(view -> finish());
        layout.addView(text);
        layout.addView(close);
        setContentView(layout);
        setResult(RESULT_OK, failedPayment());
    }

    private Intent failedPayment() {
        JSONObject response = new JSONObject();
        try {
            response.put("status", "failed").put("error", "payment_failed")
                    .put("error_Message", "Payment is not available").put("hash", "").put("key", "")
                    .put("email", "").put("phone", "").put("access_key", getIntent().getStringExtra("access_key"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Intent().putExtra("result", "payment_failed").putExtra("payment_response", response.toString());
    }
}
