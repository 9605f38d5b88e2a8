package app.broker;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.api.ApiRequestBuilder;

import dialog.AlertDialogBuilder;

import model.TollPassage;

import android.widget.Toast;

/**
 * Handles the FASTag reply of the customer dashboard's "track your load" lookup: the newest toll
 * passage of the vehicle is shown with a link to its place on the map. Every retry button sends
 * trackVehicleStatus again with the same vehicle number; OK on a failure dialog closes the task.
 */
class CustomerDashboardFragment$TrackVehicleCallback implements Callback<JsonObject> {
    final CustomerDashboardFragment fragment;
    final String vehicleNumber;

    CustomerDashboardFragment$TrackVehicleCallback(CustomerDashboardFragment fragment, String vehicleNumber) {
        this.fragment = fragment;
        this.vehicleNumber = vehicleNumber;
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        if (fragment.progressDialog.isShowing())
            fragment.progressDialog.dismiss();
        if (!fragment.isAdded()) return;

        // SocketTimeoutException and NoConnectionError are tested ahead of their IOException
        // superclass.
        if (t instanceof SocketTimeoutException) {
            showError("Connection Timeout", R.string.error_msg,
                    new CustomerDashboardFragment$TrackVehicleCallback$ExitAppListener(this), 1);
        } else if (t instanceof NoConnectionError) {
            showError("Check your internet connection", R.string.internet_error_msg,
                    new CustomerDashboardFragment$TrackVehicleCallback$ExitAppListener2(this), 2);
        } else if (t instanceof IOException) {
            showError("Check your internet connection", R.string.internet_error_msg,
                    new CustomerDashboardFragment$TrackVehicleCallback$ExitAppListener3(this), 3);
        } else if (call.isCanceled()) {
            System.out.println("Call was cancelled forcefully");
        } else {
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            showError("Network Error : " + t.getLocalizedMessage(), R.string.error_msg,
                    new CustomerDashboardFragment$TrackVehicleCallback$ExitAppListener4(this), 4);
        }
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        if (fragment.progressDialog.isShowing())
            fragment.progressDialog.dismiss();
        if (!fragment.isAdded()) return;

        if (response.code() != 200) {
            showError(response.message() + " - " + response.code(), R.string.error_msg,
                    new CustomerDashboardFragment$TrackVehicleCallback$ExitAppListener5(this), 5);
            return;
        }
        try {
            JSONObject responseJson = new ApiRequestBuilder().decryptResponse(response.body());
            if (!responseJson.getBoolean("IsValid")) {
                Toast.makeText(fragment.activity, responseJson.getString("Message"), Toast.LENGTH_LONG).show();
            } else if (!responseJson.getBoolean("IsAuthorisedUser")) {
                AppUtil.logoutUser(fragment.activity);
                Toast.makeText(fragment.activity, responseJson.getString("Message"), Toast.LENGTH_LONG).show();
                fragment.activity.finishAffinity();
            } else if (responseJson.getString("Result").isEmpty() || responseJson.getString("Result").equals("null")) {
                Toast.makeText(fragment.activity, responseJson.getString("Message"), Toast.LENGTH_LONG).show();
            } else {
                showPassage(new JSONObject(responseJson.getString("Result")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Result holds the FASTag answer, each level as JSON text: response[0] -> response -> vehicle
     * -> vehltxnList -> txn, the list of passages.
     */
    private void showPassage(JSONObject result) throws JSONException {
        if (result.getBoolean("error")) {
            Toast.makeText(fragment.activity, result.getString("message"), Toast.LENGTH_LONG).show();
            return;
        }
        JSONObject status = new JSONArray(result.getString("response")).getJSONObject(0);
        if (!status.getString("responseStatus").equalsIgnoreCase("SUCCESS")) {
            JSONObject message = new JSONObject(status.getString("message"));
            Toast.makeText(fragment.activity, message.getString("text"), Toast.LENGTH_LONG).show();
            return;
        }
        JSONObject answer = new JSONObject(status.getString("response"));
        if (!answer.getString("result").equalsIgnoreCase("SUCCESS")) {
            Toast.makeText(fragment.activity, "Vehicle details not found.", Toast.LENGTH_LONG).show();
            return;
        }
        JSONObject vehicle = new JSONObject(answer.getString("vehicle"));
        JSONArray txns = new JSONArray(new JSONObject(vehicle.getString("vehltxnList")).getString("txn"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
        ArrayList<TollPassage> passages = new ArrayList<>();
        for (int i = 0; i < txns.length(); i++) {
            JSONObject txn = txns.getJSONObject(i);
            TollPassage passage = new TollPassage();
            passage.vehicleRegNo = txn.getString("vehicleRegNo");
            passage.tollPlazaName = txn.getString("tollPlazaName");
            passage.readerReadTime = txn.getString("readerReadTime");
            passage.tollPlazaGeocode = txn.getString("tollPlazaGeocode");
            passages.add(passage);
        }
        // Newest first; only that passage is shown.
        passages.sort((a, b) -> {
            try {
                return format.parse(b.readerReadTime).compareTo(format.parse(a.readerReadTime));
            } catch (ParseException e) {
                return 0;
            }
        });
        if (passages.isEmpty()) {
            Toast.makeText(fragment.activity, "Vehicle details not found.", Toast.LENGTH_LONG).show();
            return;
        }
        TollPassage latest = passages.get(0);

        Dialog dialog = new Dialog(fragment.activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_demo);
        TextView header = dialog.findViewById(R.id.header);
        TextView info = dialog.findViewById(R.id.dialog_info);
        header.setText("Track Your Consignment");
        info.setText("Vehicle No " + latest.vehicleRegNo + " was passed " + latest.tollPlazaName + " on "
                + AppUtil.formatTimestamp(latest.readerReadTime));
        Button btnMap = dialog.findViewById(R.id.dialog_ok);
        btnMap.setText("View on Map");
        btnMap.setOnClickListener(v -> {
            String[] geo = latest.tollPlazaGeocode.split(",");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=loc:" + geo[0] + "," + geo[1]));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (AppUtil.isPackageInstalled(fragment.activity, "com.google.android.apps.maps")) {
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                intent.setPackage("com.google.android.apps.maps");
            }
            fragment.activity.startActivity(intent);
            dialog.dismiss();
        });
        Button btnClose = dialog.findViewById(R.id.dialog_cancel);
        btnClose.setText("Close");
        btnClose.setOnClickListener(v -> dialog.dismiss());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Failure dialog: OK runs the exit listener, Cancel the retry listener of the same number.
     */
    private void showError(String title, int message, AlertDialogBuilder.DialogButtonListener exit, int retry) {
        AlertDialogBuilder alertDialog = new AlertDialogBuilder(fragment.activity, 1);
        alertDialog.setTitle(title);
        alertDialog.setMessage(fragment.getString(message));
        alertDialog.setPositiveText(fragment.getString(R.string.ok));
        alertDialog.setNegativeText(fragment.getString(R.string.cancel));
        alertDialog.setCancelable(true);
        alertDialog.setPositiveListener(exit);
        if (retry == 1) {
            alertDialog.setNegativeListener(new CustomerDashboardFragment$TrackVehicleCallback$RetryDismissListener(this, alertDialog));
        } else if (retry == 2) {
            alertDialog.setNegativeListener(new CustomerDashboardFragment$TrackVehicleCallback$RetryDismissListener2(this, alertDialog));
        } else if (retry == 3) {
            alertDialog.setNegativeListener(new CustomerDashboardFragment$TrackVehicleCallback$RetryDismissListener3(this, alertDialog));
        } else if (retry == 4) {
            alertDialog.setNegativeListener(new CustomerDashboardFragment$TrackVehicleCallback$RetryDismissListener4(this, alertDialog));
        } else {
            alertDialog.setNegativeListener(new CustomerDashboardFragment$TrackVehicleCallback$RetryDismissListener5(this, alertDialog));
        }
        alertDialog.show();
    }
}
