package in.EvriVio.FreightIndia;

import android.app.Dialog;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiRequestBuilder;

import aa.c_2;

import com.google.gson.JsonObject;

import qd.a0_2;
import qd.b_2;
import qd.d_2;

import v2.k_2;

/**
 * Handles the truck-details result. Every path first dismisses the progress dialog that
 * requestTruckDetails opened.
 */
class TruckDetailsResponseCallback implements d_2<JsonObject> {

    final ViewDetailsClickListener listener;

    TruckDetailsResponseCallback(ViewDetailsClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(b_2<JsonObject> call, a0_2<JsonObject> response) {
        // progressDialog is non-null here because requestTruckDetails creates it before sending.
        if (!listener.activity.isFinishing() && listener.activity.progressDialog.isShowing()) {
            listener.activity.progressDialog.dismiss();
        }
        JsonObject responseObject = response.a();
        int responseCode = response.b();

        // Only a 200 body is decrypted. Any other code opens an error dialog whose title joins
        // response.e() and the code with " - ".
        if (responseCode == 200) {

            try {
                JSONObject object = new ApiRequestBuilder().decryptResponse(responseObject);
                // When IsValid is false, the server message is shown as a long toast and the user
                // stays on the screen.
                if (object.getBoolean("IsValid")) {
                    // An unauthorised user is logged out, shown the message, and every activity of
                    // the task is closed through finishAffinity.
                    if (object.getBoolean("IsAuthorisedUser")) {
                        final Dialog openDialog = new Dialog(listener.activity);
                        openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        openDialog.setContentView(R.layout.dialog_demo_view_details);
                        TextView textView = (TextView) openDialog.findViewById(R.id.dialog_info);
                        textView.setText(object.getString("Message"));
                        Button okButton = openDialog.findViewById(R.id.dialog_cancel);
                        okButton.setOnClickListener(v -> openDialog.dismiss());
                        openDialog.setCanceledOnTouchOutside(false);
                        openDialog.show();
                    } else {
                        AppUtil.logoutUser(listener.activity.getApplicationContext());
                        c_2.a(listener.activity, object.getString("Message"), Toast.LENGTH_SHORT).show();
                        listener.activity.finishAffinity();
                    }
                } else {
                    c_2.a(listener.activity, object.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Each error dialog gets two handlers: an Exit class that closes the task and a Retry
            // class that sends the request again.
            k_2 builder = new k_2(listener.activity, 1);
            builder.p(response.e() + " - " + responseCode);
            builder.n(listener.activity.getString(R.string.error_msg));
            builder.m(listener.activity.getString(R.string.ok));
            builder.k(listener.activity.getString(R.string.cancel));
            builder.q(true);
            builder.j(new ExitAfterHttpError(TruckDetailsResponseCallback.this));
            builder.l(new RetryAfterHttpError(TruckDetailsResponseCallback.this, builder));
            builder.show();
        }

    }

    @Override
    public void onFailure(b_2<JsonObject> call, Throwable t) {
        if (!listener.activity.isFinishing() && listener.activity.progressDialog.isShowing()) {
            listener.activity.progressDialog.dismiss();
        }
        // SocketTimeoutException extends IOException, so it must be tested before the IOException
        // branch or it would get the generic internet message.
        if (t instanceof SocketTimeoutException) {
            k_2 builder = new k_2(listener.activity, 1);
            builder.p("Connection Timeout");
            builder.n(listener.activity.getString(R.string.error_msg));
            builder.m(listener.activity.getString(R.string.ok));
            builder.k(listener.activity.getString(R.string.cancel));
            builder.q(true);
            builder.j(new ExitAfterTimeout(TruckDetailsResponseCallback.this));
            builder.l(new RetryAfterTimeout(TruckDetailsResponseCallback.this, builder));
            builder.show();
        } else if (t instanceof NoConnectionError) {
            k_2 builder = new k_2(listener.activity, 1);
            builder.p("Check your internet connection");
            builder.n(listener.activity.getString(R.string.internet_error_msg));
            builder.m(listener.activity.getString(R.string.ok));
            builder.k(listener.activity.getString(R.string.cancel));
            builder.q(true);
            builder.j(new ExitAfterNoConnection(TruckDetailsResponseCallback.this));
            builder.l(new RetryAfterNoConnection(TruckDetailsResponseCallback.this, builder));
            builder.show();
        } else if (t instanceof IOException) {
            k_2 builder = new k_2(listener.activity, 1);
            builder.p("Check your internet connection");
            builder.n(listener.activity.getString(R.string.internet_error_msg));
            builder.m(listener.activity.getString(R.string.ok));
            builder.k(listener.activity.getString(R.string.cancel));
            builder.q(true);
            builder.j(new ExitAfterIoError(TruckDetailsResponseCallback.this));
            builder.l(new RetryAfterIoError(TruckDetailsResponseCallback.this, builder));
            builder.show();
        } else if (call.isCanceled()) {
            System.out.println("Call was cancelled forcefully");
        } else {
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            k_2 builder = new k_2(listener.activity, 1);
            builder.p("Network Error : " + t.getLocalizedMessage());
            builder.n(listener.activity.getString(R.string.error_msg));
            builder.m(listener.activity.getString(R.string.ok));
            builder.k(listener.activity.getString(R.string.cancel));
            builder.q(true);
            builder.j(new ExitAfterNetworkError(TruckDetailsResponseCallback.this));
            builder.l(new RetryAfterNetworkError(TruckDetailsResponseCallback.this, builder));
            builder.show();
        }

    }

}
