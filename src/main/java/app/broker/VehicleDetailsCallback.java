/*
 * Handles the reply to a vehicle registration lookup. On a 200 reply it decrypts the payload,
 * converts the inner response text with AppUtil.xmlToJson, and shows registration, owner, class,
 * fuel, emission norms, age, status and validity dates in a dialog that only its Close button
 * dismisses. Rejections become toasts, and an unauthorised user is logged out before the task's
 * activities are finished. Transport failures and other status codes open an error dialog: cancel
 * finishes the activities, and confirm repeats the lookup with the registration and position
 * stored in this callback.
 */
package app.broker;

import android.app.Dialog;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiRequestBuilder;
import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;
import dialog.AlertDialogBuilder;

class VehicleDetailsCallback implements Callback<JsonObject> {
    final DashboardFragment fragment;
    /**
     * The registration and position are stored so the retry listeners can pass them back to
     * trackVehicleByRegistration; this class does not read position itself.
     */
    final String registration;
    final int position;

    VehicleDetailsCallback(DashboardFragment fragment, String registration, int position) {
        this.fragment = fragment;
        this.registration = registration;
        this.position = position;
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // The spinner is dismissed before any error dialog, but only when it is showing and has no
        // owner activity.
        if (fragment.progressDialog.getOwnerActivity() == null && fragment.progressDialog.isShowing())
            fragment.progressDialog.dismiss();
        // The timeout test must precede the IOException branch, because SocketTimeoutException is
        // an IOException.
        if (t instanceof SocketTimeoutException) {
            AlertDialogBuilder errorDialog = new AlertDialogBuilder(fragment.activity, 1);
            errorDialog.setTitleText("Connection Timeout");
            errorDialog.setContentText(fragment.activity.getString(R.string.error_msg));
            errorDialog.setConfirmText(fragment.activity.getString(R.string.ok));
            errorDialog.setCancelText(fragment.activity.getString(R.string.cancel));
            errorDialog.showCancelButton(true);
            errorDialog.setCancelClickListener(new VehicleExitOnTimeout(this));
            errorDialog.setConfirmClickListener(new VehicleRetryOnTimeout(this, errorDialog));
            errorDialog.show();
        } else if (t instanceof NoConnectionError) {
            AlertDialogBuilder errorDialog = new AlertDialogBuilder(fragment.activity, 1);
            errorDialog.setTitleText("Check your internet connection");
            errorDialog.setContentText(fragment.activity.getString(R.string.internet_error_msg));
            errorDialog.setConfirmText(fragment.activity.getString(R.string.ok));
            errorDialog.setCancelText(fragment.activity.getString(R.string.cancel));
            errorDialog.showCancelButton(true);
            errorDialog.setCancelClickListener(new VehicleExitOnConnectionError(this));
            errorDialog.setConfirmClickListener(new VehicleRetryOnConnectionError(this, errorDialog));
            errorDialog.show();
        } else if (t instanceof IOException) {
            AlertDialogBuilder errorDialog = new AlertDialogBuilder(fragment.activity, 1);
            errorDialog.setTitleText("Check your internet connection");
            errorDialog.setContentText(fragment.activity.getString(R.string.internet_error_msg));
            errorDialog.setConfirmText(fragment.activity.getString(R.string.ok));
            errorDialog.setCancelText(fragment.activity.getString(R.string.cancel));
            errorDialog.showCancelButton(true);
            errorDialog.setCancelClickListener(new VehicleExitOnIoError(this));
            errorDialog.setConfirmClickListener(new VehicleRetryOnIoError(this, errorDialog));
            errorDialog.show();
        } else if (call.isCanceled()) {
            System.out.println("Call was cancelled forcefully");
        } else {
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            AlertDialogBuilder errorDialog = new AlertDialogBuilder(fragment.activity, 1);
            // A null localized message makes the title read "Network Error : null".
            errorDialog.setTitleText("Network Error : " + t.getLocalizedMessage());
            errorDialog.setContentText(fragment.activity.getString(R.string.error_msg));
            errorDialog.setConfirmText(fragment.activity.getString(R.string.ok));
            errorDialog.setCancelText(fragment.activity.getString(R.string.cancel));
            errorDialog.showCancelButton(true);
            errorDialog.setCancelClickListener(new VehicleExitOnNetworkError(this));
            // Unlike the other branches, confirm uses a RetryOnConfirm built from this callback
            // and the dialog.
            errorDialog.setConfirmClickListener(new RetryOnConfirm(this, errorDialog));
            errorDialog.show();
        }
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        if (fragment.progressDialog.getOwnerActivity() == null && fragment.progressDialog.isShowing())
            fragment.progressDialog.dismiss();
        // The body is only used when the code is exactly 200; any other code, including other 2xx
        // codes, gets the error dialog.
        JsonObject jsonResponse = response.body();
        if (response.code() == 200) {
            try {
                // Any missing key or malformed text down the chain throws JSONException, which is
                // only printed, so the user sees no message.
                JSONObject data = new ApiRequestBuilder().decryptResponse(jsonResponse);
                if (data.getBoolean("IsValid")) {
                    if (data.getBoolean("IsAuthorisedUser")) {
                        // An empty Result, or the literal text "null", counts as no data and shows
                        // the server's Message.
                        if (!data.getString("Result").isEmpty() && !data.getString("Result").equals("null")) {
                            JSONObject result = new JSONObject(data.getString("Result"));
                            if (!result.getBoolean("error")) {
                                // Only element 0 is read; an empty array throws JSONException.
                                JSONObject responseArray = new JSONArray(result.getString("response")).getJSONObject(0);
                                // Unlike the licence path, the inner response string goes through
                                // AppUtil.xmlToJson instead of being parsed as JSON directly.
                                JSONObject rcResponse = AppUtil.xmlToJson(responseArray.getString("response"));

                                // VehicleDetails is itself JSON text, so it is parsed once more.
                                JSONObject vehicleRc = new JSONObject(rcResponse.getString("VehicleDetails"));

                                String vehicleNo = vehicleRc.getString("rc_regn_no");
                                String ownerName = vehicleRc.getString("rc_owner_name");
                                String registeringAuthority = vehicleRc.getString("rc_registered_at");
                                String vehicleClass = vehicleRc.getString("rc_vh_class_desc");
                                String fuelType = vehicleRc.getString("rc_fuel_desc");
                                String emissionNorms = vehicleRc.getString("rc_norms_desc");
                                String regDate = vehicleRc.getString("rc_regn_dt");
                                // For example, "15-Jan-2018" parses here and regDate becomes
                                // AppUtil.timeAgo of that date and now. If parsing fails, regDate
                                // keeps the raw string, and the age view shows it as-is.
                                DateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                                try {
                                    Date date = df.parse(regDate);
                                    regDate = AppUtil.timeAgo(date, new Date());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                String rcStatus = vehicleRc.getString("rc_status");
                                // rc_regn_dt is read again because regDate has already been
                                // replaced by the age text.
                                String registrationDate = AppUtil.formatDashMonthDate(vehicleRc.getString("rc_regn_dt"));
                                String fitUpto = AppUtil.formatDashMonthDate(vehicleRc.getString("rc_fit_upto"));
                                // The tax date uses AppUtil.formatDashDate, while the other
                                // validity dates use formatDashMonthDate.
                                String taxUpto = AppUtil.formatDashDate(vehicleRc.getString("rc_tax_upto"));
                                String insuranceUpto = AppUtil.formatDashMonthDate(vehicleRc.getString("rc_insurance_upto"));
                                String puccUpto = AppUtil.formatDashMonthDate(vehicleRc.getString("rc_pucc_upto"));

                                Dialog vehicleDialog = new Dialog(fragment.activity);
                                vehicleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                vehicleDialog.setContentView(R.layout.dialog_view_vehicle_details);

                                ((TextView) vehicleDialog.findViewById(R.id.vehicleNo)).setText(vehicleNo);
                                ((TextView) vehicleDialog.findViewById(R.id.ownerName)).setText(ownerName);
                                ((TextView) vehicleDialog.findViewById(R.id.registeringAuthority)).setText(registeringAuthority);
                                ((TextView) vehicleDialog.findViewById(R.id.vehicleClass)).setText(vehicleClass);
                                ((TextView) vehicleDialog.findViewById(R.id.fuelType)).setText(fuelType);
                                ((TextView) vehicleDialog.findViewById(R.id.emissionNorms)).setText(emissionNorms);
                                ((TextView) vehicleDialog.findViewById(R.id.vehicleAge)).setText(regDate);
                                ((TextView) vehicleDialog.findViewById(R.id.vehicleStatus)).setText(rcStatus);
                                ((TextView) vehicleDialog.findViewById(R.id.registrationDate)).setText(registrationDate);
                                ((TextView) vehicleDialog.findViewById(R.id.fitnessUpTo)).setText(fitUpto);
                                ((TextView) vehicleDialog.findViewById(R.id.taxUpTo)).setText(taxUpto);
                                ((TextView) vehicleDialog.findViewById(R.id.insuranceUpTo)).setText(insuranceUpto);
                                ((TextView) vehicleDialog.findViewById(R.id.puccUpto)).setText(puccUpto);

                                Button btnClose = vehicleDialog.findViewById(R.id.btnClose);
                                btnClose.setOnClickListener(v -> vehicleDialog.dismiss());
                                // With outside taps and back-press cancelling both off, only the
                                // Close button dismisses this dialog.
                                vehicleDialog.setCanceledOnTouchOutside(false);
                                vehicleDialog.setCancelable(false);
                                vehicleDialog.show();
                            } else {
                                // The inner result's lowercase "message" key is shown when error
                                // is true.
                                Toast.makeText(fragment.activity, result.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(fragment.activity, data.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Logout runs before the toast and finishAffinity, so the session is
                        // cleared even though the activities close immediately.
                        AppUtil.logoutUser(fragment.activity);
                        Toast.makeText(fragment.activity, data.getString("Message"), Toast.LENGTH_LONG).show();
                        fragment.activity.finishAffinity();
                    }
                } else {
                    // IsValid is false: only the server's Message is shown.
                    Toast.makeText(fragment.activity, data.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A parse failure is only printed, and no UI feedback is given.
                e.printStackTrace();
            }
        } else {
            // Non-200 replies show response.message() and the status code joined by " - ". Retry repeats
            // the same lookup.
            AlertDialogBuilder errorDialog = new AlertDialogBuilder(fragment.activity, 1);
            errorDialog.setTitleText(response.message() + " - " + response.code());
            errorDialog.setContentText(fragment.activity.getString(R.string.error_msg));
            errorDialog.setConfirmText(fragment.activity.getString(R.string.ok));
            errorDialog.setCancelText(fragment.activity.getString(R.string.cancel));
            errorDialog.showCancelButton(true);
            // The cancel side here uses an ExitOnConfirm built from this callback; confirm repeats
            // the lookup.
            errorDialog.setCancelClickListener(new ExitOnConfirm(this));
            errorDialog.setConfirmClickListener(new VehicleRetryOnHttpError(this, errorDialog));
            errorDialog.show();
        }
    }
}
