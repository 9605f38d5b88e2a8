package in.EvriVio.FreightIndia.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import app.session.PrefsManager;
import dialog.AlertDialogBuilder;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Driver sign-in, from the login screen's "driver login" and from the trip notification. The
 * driver gives the mobile number and the vehicle number; once the trip is found the OTP row
 * opens, and the three values go to DriverMapActivity, which verifies them with the trip details.
 * A driver whose trip values are stored (DriverMapActivity keeps the OTP only once the server
 * accepted it) goes straight back to it.
 */
public class DriverLoginActivity extends AppCompatActivity {

    EditText mobileField;
    EditText vehicleField;
    EditText otpField;
    LinearLayout otpLayout;
    Button loginButton;
    ProgressDialog progressDialog;
    boolean tripFound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this);
        setContentView(R.layout.driver_login_activity);
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(this);
        }
        mobileField = findViewById(R.id.etDriverMobile);
        vehicleField = findViewById(R.id.etVehicleNo);
        otpField = findViewById(R.id.etOtp);
        otpLayout = findViewById(R.id.otpLL);
        loginButton = findViewById(R.id.btnDriverLogin);
        otpLayout.setVisibility(View.GONE);
        loginButton.setOnClickListener(view -> onLoginClicked());

        String driverNo = AppUtil.prefs.getDriverNo();
        String vehicleNo = AppUtil.prefs.getVehicleNo();
        String otp = AppUtil.prefs.getOtp();
        if (!TextUtils.isEmpty(driverNo) && !TextUtils.isEmpty(vehicleNo) && !TextUtils.isEmpty(otp)) {
            openTrip(driverNo, vehicleNo, otp);
        }
    }

    private void onLoginClicked() {
        String mobile = mobileField.getText().toString().trim();
        String vehicle = vehicleField.getText().toString().trim().toUpperCase();
        if (!mobile.matches("^[6-9][0-9]{9}")) {
            mobileField.setError(getString(R.string.invalid_mobile_no));
        } else if (vehicle.isEmpty()) {
            vehicleField.setError(getString(R.string.please_enter_valid_vehicle_number));
        } else if (!tripFound) {
            findTrip(mobile, vehicle);
        } else if (otpField.getText().toString().trim().isEmpty()) {
            otpField.setError(getString(R.string.please_enter_otp));
        } else {
            openTrip(mobile, vehicle, otpField.getText().toString().trim());
        }
    }

    private void openTrip(String mobile, String vehicle, String otp) {
        Intent intent = new Intent(this, DriverMapActivity.class);
        intent.putExtra("MobileNo", mobile);
        intent.putExtra("VehicleNo", vehicle);
        intent.putExtra("Otp", otp);
        startActivity(intent);
        finish();
    }

    /**
     * Asks whether a trip is assigned to this driver and vehicle. Found: the OTP row opens.
     */
    private void findTrip(String mobile, String vehicle) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        progressDialog.show();

        JsonObject requestBody = new ApiRequestBuilder().buildVehicleLookupRequest(mobile, vehicle);
        ApiService apiService = ApiClient.getInstance().createService(ApiService.class);
        apiService.post(ConfigForAPIURL.driverExistByMobileAndTruckNo, requestBody).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response.code() != 200) {
                    showRetry(response.message() + " - " + response.code(), mobile, vehicle);
                    return;
                }
                try {
                    JSONObject reply = new ApiRequestBuilder().decryptResponse(response.body());
                    if (reply.getBoolean("IsValid") && reply.getBoolean("IsExist")) {
                        tripFound = true;
                        mobileField.setEnabled(false);
                        vehicleField.setEnabled(false);
                        otpLayout.setVisibility(View.VISIBLE);
                        otpField.requestFocus();
                    }
                    Toast.makeText(DriverLoginActivity.this, reply.getString("Message"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!call.isCanceled()) {
                    showRetry(t instanceof SocketTimeoutException ? "Connection Timeout" : "Check your internet connection", mobile, vehicle);
                }
            }
        });
    }

    private void showRetry(String title, String mobile, String vehicle) {
        AlertDialogBuilder messageDialog = new AlertDialogBuilder(this, 1);
        messageDialog.setTitleText(title);
        messageDialog.setContentText(getString(R.string.error_msg));
        messageDialog.setConfirmText(getString(R.string.retry));
        messageDialog.setCancelText(getString(R.string.cancel));
        messageDialog.showCancelButton(true);
        messageDialog.setCancelClickListener(clickedButton -> messageDialog.closeDialog());
        messageDialog.setConfirmClickListener(clickedButton -> {
            messageDialog.closeDialog();
            findTrip(mobile, vehicle);
        });
        messageDialog.show();
    }
}
