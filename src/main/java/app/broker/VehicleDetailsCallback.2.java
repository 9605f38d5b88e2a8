package app.broker;

import toast.ToastHelper;

import android.app.Dialog;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.api.ApiRequestBuilder;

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

import network.ApiCall;
import network.ApiCallback;
import network.ApiResponse;

import dialog.AlertDialogBuilder;

/**
 * Handles the vehicle lookup reply. It keeps the vehicle number and type so every retry action can
 * send the identical request again through the fragment.
 */
class VehicleDetailsCallback implements ApiCallback<JsonObject> {

    final BookingAgentFragment fragment;
    final String vehicleNo;
    final int vehicleType;

    VehicleDetailsCallback(BookingAgentFragment fragment, String vehicleNo, int vehicleType) {
        this.fragment = fragment;
        this.vehicleNo = vehicleNo;
        this.vehicleType = vehicleType;
    }

    @Override
    public void onFailure(ApiCall<JsonObject> call, Throwable t) {

        // The progress dialog is dismissed here only when it has no owner activity and is still
        // showing. In every other case this callback leaves it untouched.
        if (fragment.progressDialog.getOwnerActivity() == null) {
            if (fragment.progressDialog.isShowing()) {
                fragment.progressDialog.dismiss();
            }
        }

        // SocketTimeoutException is a subclass of IOException, so it must be tested before the
        // IOException branch. Otherwise timeouts would get the internet-connection dialog instead.
        if (t instanceof SocketTimeoutException) {
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(fragment.activity, 1);
            alertDialogBuilder.setTitle("Connection Timeout");
            alertDialogBuilder.setMessage(fragment.getString(R.string.error_msg));
            alertDialogBuilder.setPositiveButton(fragment.getString(R.string.ok));
            alertDialogBuilder.setNegativeButton(fragment.getString(R.string.cancel));
            alertDialogBuilder.setCancelable(true);
            // The positive button finishes the task's activities and the negative button repeats
            // the same lookup. Every failure branch below wires its buttons this way.
            alertDialogBuilder.setPositiveListener(new VehicleExitOnTimeout(this));
            alertDialogBuilder.setNegativeListener(new VehicleRetryOnTimeout(this, alertDialogBuilder));
            alertDialogBuilder.show();
        } else if (t instanceof NoConnectionError) {
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(fragment.activity, 1);
            alertDialogBuilder.setTitle("Check your internet connection");
            alertDialogBuilder.setMessage(fragment.getString(R.string.internet_error_msg));
            alertDialogBuilder.setPositiveButton(fragment.getString(R.string.ok));
            alertDialogBuilder.setNegativeButton(fragment.getString(R.string.cancel));
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveListener(new VehicleExitOnConnectivityError(this));
            alertDialogBuilder.setNegativeListener(new VehicleRetryOnConnectivityError(this, alertDialogBuilder));
            alertDialogBuilder.show();
        } else if (t instanceof IOException) {
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(fragment.activity, 1);
            alertDialogBuilder.setTitle("Check your internet connection");
            alertDialogBuilder.setMessage(fragment.getString(R.string.internet_error_msg));
            alertDialogBuilder.setPositiveButton(fragment.getString(R.string.ok));
            alertDialogBuilder.setNegativeButton(fragment.getString(R.string.cancel));
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveListener(new VehicleExitOnIoError(this));
            alertDialogBuilder.setNegativeListener(new VehicleRetryOnIoError(this, alertDialogBuilder));
            alertDialogBuilder.show();
        } else {
            // A cancelled call shows no dialog, only a log line, so a deliberate cancel stays
            // silent.
            if (call.isCanceled()) {
                System.out.println("Call was cancelled forcefully");
            } else {
                System.out.println("Network Error :: " + t.getLocalizedMessage());
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(fragment.activity, 1);
                // getLocalizedMessage may return null, and the title then reads "Network Error :
                // null".
                alertDialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                alertDialogBuilder.setMessage(fragment.getString(R.string.error_msg));
                alertDialogBuilder.setPositiveButton(fragment.getString(R.string.ok));
                alertDialogBuilder.setNegativeButton(fragment.getString(R.string.cancel));
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveListener(new VehicleExitOnNetworkError(this));
                alertDialogBuilder.setNegativeListener(new RetryAction(this, alertDialogBuilder));
                alertDialogBuilder.show();
            }
        }
    }

    @Override
    public void onResponse(ApiCall<JsonObject> call, ApiResponse<JsonObject> response) {

        if (fragment.progressDialog.getOwnerActivity() == null) {
            if (fragment.progressDialog.isShowing()) {
                fragment.progressDialog.dismiss();
            }
        }

        // The body is read before the status check but is used only on the 200 path.
        JsonObject jsonObject = response.body();

        // Only exactly 200 counts as success. Any other code, including other 2xx codes, lands in
        // the retry dialog below.
        if (response.code() == 200) {
            try {

                // The reply is nested: a decrypted envelope with IsValid, IsAuthorisedUser and
                // Result, where Result is a JSON string holding error and response. Any missing
                // key throws JSONException, which is only printed, so the user sees nothing.
                JSONObject jsonObject1 = new ApiRequestBuilder().decryptResponse(jsonObject);

                if (jsonObject1.getBoolean("IsValid")) {
                    if (jsonObject1.getBoolean("IsAuthorisedUser")) {
                        // org.json returns the text "null" for a JSON null, so both an empty and a
                        // null Result fall through to the Message toast.
                        if (!jsonObject1.getString("Result").isEmpty() && !jsonObject1.getString("Result").equals("null")) {
                            JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("Result"));
                            if (!jsonObject2.getBoolean("error")) {

                                JSONArray array = new JSONArray(jsonObject2.getString("response"));
                                // An empty response array throws here and ends in the catch below
                                // with no dialog shown.
                                JSONObject jsonObject3 = array.getJSONObject(0);
                                // This inner payload is XML converted to JSON, unlike the driver
                                // lookup, which parses JSON directly.
                                JSONObject respObj = AppUtil.xmlToJson(jsonObject3.getString("response"));

                                JSONObject vehicleObj = new JSONObject(respObj.getString("VehicleDetails"));
                                String number = vehicleObj.getString("rc_regn_no");
                                String ownerName = vehicleObj.getString("rc_owner_name");
                                String registeredAt = vehicleObj.getString("rc_registered_at");
                                String vehicleClass = vehicleObj.getString("rc_vh_class_desc");
                                String fuelType = vehicleObj.getString("rc_fuel_desc");
                                String emissionNorms = vehicleObj.getString("rc_norms_desc");

                                String vehicleRegistrationDt = vehicleObj.getString("rc_regn_dt");
                                // The pattern expects text like "05-Jan-2015". Month abbreviations
                                // are matched in the device's default locale.
                                DateFormat date_format = new SimpleDateFormat("dd-MMM-yyyy");
                                // When parsing fails, the age field shows the raw registration
                                // date text instead of a relative age.
                                String vehicleAge = vehicleRegistrationDt;
                                try {
                                    Date pastDate = date_format.parse(vehicleAge);
                                    vehicleAge = AppUtil.timeAgo(pastDate, new Date());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                String vehicleStatus = vehicleObj.getString("rc_status");
                                // rc_regn_dt is read twice: once for the age and once reformatted
                                // for display. The tax date uses formatDashDate, while the other
                                // dates use formatDashMonthDate.
                                String registrationDate = AppUtil.formatDashMonthDate(vehicleObj.getString("rc_regn_dt"));
                                String fitnessUpTo = AppUtil.formatDashMonthDate(vehicleObj.getString("rc_fit_upto"));
                                String taxUpTo = AppUtil.formatDashDate(vehicleObj.getString("rc_tax_upto"));
                                String insuranceUpTo = AppUtil.formatDashMonthDate(vehicleObj.getString("rc_insurance_upto"));
                                String puccUpto = AppUtil.formatDashMonthDate(vehicleObj.getString("rc_pucc_upto"));

                                final Dialog dialog = new Dialog(fragment.activity);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_view_vehicle_details);

                                ((TextView) dialog.findViewById(R.id.vehicleNo)).setText(number);
                                ((TextView) dialog.findViewById(R.id.ownerName)).setText(ownerName);
                                ((TextView) dialog.findViewById(R.id.registeringAuthority)).setText(registeredAt);
                                ((TextView) dialog.findViewById(R.id.vehicleClass)).setText(vehicleClass);
                                ((TextView) dialog.findViewById(R.id.fuelType)).setText(fuelType);
                                ((TextView) dialog.findViewById(R.id.emissionNorms)).setText(emissionNorms);

                                ((TextView) dialog.findViewById(R.id.vehicleAge)).setText(vehicleAge);
                                ((TextView) dialog.findViewById(R.id.vehicleStatus)).setText(vehicleStatus);
                                ((TextView) dialog.findViewById(R.id.registrationDate)).setText(registrationDate);
                                ((TextView) dialog.findViewById(R.id.fitnessUpTo)).setText(fitnessUpTo);
                                ((TextView) dialog.findViewById(R.id.taxUpTo)).setText(taxUpTo);
                                ((TextView) dialog.findViewById(R.id.insuranceUpTo)).setText(insuranceUpTo);
                                ((TextView) dialog.findViewById(R.id.puccUpto)).setText(puccUpto);

                                ((Button) dialog.findViewById(R.id.btnClose)).setOnClickListener(view -> {
                                    dialog.dismiss();
                                });

                                //now that the dialog is set up, it's time to show it
                                dialog.setCanceledOnTouchOutside(false);
                                // Together with the line above, this means neither back nor an
                                // outside touch closes the dialog. btnClose is the only way to
                                // dismiss it.
                                dialog.setCancelable(false);
                                dialog.show();
                            } else {
                                ToastHelper.makeText(fragment.activity, jsonObject2.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            ToastHelper.makeText(fragment.activity, jsonObject1.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // An unauthorised user is logged out before the task's activities are
                        // finished. The toast shows the server's Message.
                        AppUtil.logoutUser(fragment.activity);
                        ToastHelper.makeText(fragment.activity, jsonObject1.getString("Message"), Toast.LENGTH_LONG).show();
                        (fragment.activity).finishAffinity();
                    }
                } else {
                    // For an invalid envelope, only the server's Message is shown and the screen
                    // stays open.
                    ToastHelper.makeText(fragment.activity, jsonObject1.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(fragment.activity, 1);
            // The title combines status text and code, for example "Not Found - 404".
            alertDialogBuilder.setTitle(response.statusMessage() + " - " + response.code());
            alertDialogBuilder.setMessage(fragment.getString(R.string.error_msg));
            alertDialogBuilder.setPositiveButton(fragment.getString(R.string.ok));
            alertDialogBuilder.setNegativeButton(fragment.getString(R.string.cancel));
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveListener(new ExitAction(this));
            alertDialogBuilder.setNegativeListener(new VehicleRetryOnStatusError(this, alertDialogBuilder));
            alertDialogBuilder.show();
        }
    }
}
