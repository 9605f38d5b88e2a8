/*
 * Handles the Retrofit reply to a vehicle lookup that trackVehicleByType can issue again. On
 * success, the encrypted body is decrypted and a nested JSON string is parsed. The XML in the
 * first array entry is then converted to JSON, and the registration record is shown in a details
 * dialog the user can only close with its button. Failures and non-200 statuses open an alert
 * whose exit button closes the activity stack and whose retry button calls trackVehicleByType with
 * the vehicle number and type captured at construction.
 */
package app.broker;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.api.ApiRequestBuilder;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The $ is part of this top-level class's name, so it has no outer instance and reaches the
 * fragment only through the dashboard field.
 */
class CustomerDashboardFragment$VehicleDetailsCallback implements Callback<JsonObject> {

    final CustomerDashboardFragment dashboard;
    final String vehicleNo;
    /**
     * Passed back to trackVehicleByType unchanged on retry; it is never inspected here.
     */
    final int vehicleType;

    CustomerDashboardFragment$VehicleDetailsCallback(CustomerDashboardFragment dashboard, String vehicleNo, int vehicleType) {
        this.dashboard = dashboard;
        this.vehicleNo = vehicleNo;
        this.vehicleType = vehicleType;
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // Only dismiss a progress dialog that is not bound to an activity
        if (dashboard.progressDialog.getOwnerActivity() == null)
            if (dashboard.progressDialog.isShowing()) dashboard.progressDialog.dismiss();

        // SocketTimeoutException extends IOException, so it must be tested first to get the
        // timeout alert.
        if (t instanceof SocketTimeoutException) {
            AlertDialogBuilder alert = new AlertDialogBuilder(dashboard.activity, 1);
            alert.setTitle("Connection Timeout");
            alert.setMessage(dashboard.activity.getString(R.string.error_msg));
            alert.setPositiveButton(dashboard.activity.getString(R.string.ok));
            alert.setNegativeButton(dashboard.activity.getString(R.string.cancel));
            alert.setCancelable(true);
            // The OK button closes the activity stack, and Cancel repeats the lookup.
            alert.setPositiveListener(new TimeoutExitListener());
            alert.setNegativeListener(new TimeoutRetryListener(alert));
            alert.show();

        } else if (t instanceof NoConnectionError) {
            AlertDialogBuilder alert = new AlertDialogBuilder(dashboard.activity, 1);
            alert.setTitle("Check your internet connection");
            alert.setMessage(dashboard.activity.getString(R.string.internet_error_msg));
            alert.setPositiveButton(dashboard.activity.getString(R.string.ok));
            alert.setNegativeButton(dashboard.activity.getString(R.string.cancel));
            alert.setCancelable(true);
            alert.setPositiveListener(new InternetErrorExitListener());
            alert.setNegativeListener(new InternetErrorRetryListener(alert));
            alert.show();

        } else if (t instanceof IOException) {
            AlertDialogBuilder alert = new AlertDialogBuilder(dashboard.activity, 1);
            alert.setTitle("Check your internet connection");
            alert.setMessage(dashboard.activity.getString(R.string.internet_error_msg));
            alert.setPositiveButton(dashboard.activity.getString(R.string.ok));
            alert.setNegativeButton(dashboard.activity.getString(R.string.cancel));
            alert.setCancelable(true);
            alert.setPositiveListener(new IoErrorExitListener());
            alert.setNegativeListener(new IoErrorRetryListener(alert));
            alert.show();

        } else if (call.isCanceled()) {
            // A cancelled call only logs; no alert is shown.
            System.out.println("Call was cancelled forcefully");

        } else {
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            AlertDialogBuilder alert = new AlertDialogBuilder(dashboard.activity, 1);
            // A null localized message gives the title "Network Error : null".
            alert.setTitle("Network Error : " + t.getLocalizedMessage());
            alert.setMessage(dashboard.activity.getString(R.string.error_msg));
            alert.setPositiveButton(dashboard.activity.getString(R.string.ok));
            alert.setNegativeButton(dashboard.activity.getString(R.string.cancel));
            alert.setCancelable(true);
            alert.setPositiveListener(new NetworkErrorExitListener());
            alert.setNegativeListener(new NetworkErrorRetryListener(alert));
            alert.show();
        }
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // The same owner-activity guard as in onFailure: a progress dialog that has an owner
        // activity stays visible after the reply arrives.
        if (dashboard.progressDialog.getOwnerActivity() == null)
            if (dashboard.progressDialog.isShowing()) dashboard.progressDialog.dismiss();

        JsonObject root = response.body();
        // Only HTTP 200 is decoded; any other status shows the exit/retry alert.
        if (response.code() == 200) {
            try {
                ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
                // decryptResponse yields the object whose IsValid, IsAuthorisedUser, Message and
                // Result keys are read below; a missing key throws JSONException.
                JSONObject object = apiRequestBuilder.decryptResponse(root);
                boolean isValid = object.getBoolean("IsValid");
                if (isValid) {
                    boolean isAuthorized = object.getBoolean("IsAuthorisedUser");
                    if (isAuthorized) {
                        // An empty Result, or one that is the literal text "null", goes to the
                        // Message toast instead of being parsed.
                        if (!object.getString("Result").isEmpty() && !(object.getString("Result").equals("null"))) {
                            JSONObject jsonObject = new JSONObject(object.getString("Result"));
                            // error is a boolean flag; when it is true, the lower-case message key
                            // (not Message) supplies the toast text.
                            if (!jsonObject.getBoolean("error")) {
                                // The first entry carries the vehicle record as XML
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("response"));
                                // Only index 0 is read; an empty array throws JSONException, which
                                // is caught below, so nothing is shown.
                                String xml = jsonArray.getJSONObject(0).getString("response");
                                JSONObject vehicleJsonObject = AppUtil.xmlToJson(xml);
                                // getString returns the nested VehicleDetails value as text, which
                                // is parsed back into an object; a value that is not JSON text
                                // throws JSONException.
                                JSONObject vehicleDetails = new JSONObject(vehicleJsonObject.getString("VehicleDetails"));

                                // This local shadows the vehicleNo field. The dialog shows the
                                // number returned in rc_regn_no, while retries still use the
                                // number passed to the constructor.
                                String vehicleNo = vehicleDetails.getString("rc_regn_no");
                                String ownerName = vehicleDetails.getString("rc_owner_name");
                                String registeringAuthority = vehicleDetails.getString("rc_registered_at");
                                String vehicleClass = vehicleDetails.getString("rc_vh_class_desc");
                                String fuelType = vehicleDetails.getString("rc_fuel_desc");
                                String norms = vehicleDetails.getString("rc_norms_desc");
                                // regnDate starts as the raw date but is overwritten below with an
                                // age string, which is why the registration date is read again
                                // from vehicleDetails later.
                                String regnDate = vehicleDetails.getString("rc_regn_dt");

                                // Vehicle age is derived from the registration date
                                SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
                                try {
                                    // The pattern dd-MMM-yyyy expects text like 12-Mar-2015; on
                                    // ParseException, regnDate keeps the raw value, so the age
                                    // field shows the date itself.
                                    Date regDate = formatter.parse(regnDate);
                                    // timeAgo receives the registration date and the current time,
                                    // and its returned text becomes the vehicle-age label.
                                    regnDate = AppUtil.timeAgo(regDate, new Date());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                String vehicleStatus = vehicleDetails.getString("rc_status");

                                // Read again from the record, because regnDate no longer holds the
                                // date once the age has been computed.
                                String regDate = AppUtil.formatDashMonthDate(vehicleDetails.getString("rc_regn_dt"));
                                String fitUpTo = AppUtil.formatDashMonthDate(vehicleDetails.getString("rc_fit_upto"));
                                // The tax date goes through formatDashDate, while the other
                                // validity dates use formatDashMonthDate.
                                String taxUpTo = AppUtil.formatDashDate(vehicleDetails.getString("rc_tax_upto"));
                                String insuranceUpTo = AppUtil.formatDashMonthDate(vehicleDetails.getString("rc_insurance_upto"));
                                String puccUpTo = AppUtil.formatDashMonthDate(vehicleDetails.getString("rc_pucc_upto"));

                                // Every view looked up below must exist in
                                // dialog_view_vehicle_details; otherwise findViewById returns null
                                // and the setText call throws NullPointerException.
                                final Dialog dialog = new Dialog(dashboard.activity);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_view_vehicle_details);

                                TextView tvVehicleNo = dialog.findViewById(R.id.vehicleNo);
                                TextView tvOwnerName = dialog.findViewById(R.id.ownerName);
                                TextView tvRegisteringAuthority = dialog.findViewById(R.id.registeringAuthority);
                                TextView tvVehicleClass = dialog.findViewById(R.id.vehicleClass);
                                TextView tvFuelType = dialog.findViewById(R.id.fuelType);
                                TextView tvEmissionNorms = dialog.findViewById(R.id.emissionNorms);
                                TextView tvVehicleAge = dialog.findViewById(R.id.vehicleAge);
                                TextView tvVehicleStatus = dialog.findViewById(R.id.vehicleStatus);
                                TextView tvRegistrationDate = dialog.findViewById(R.id.registrationDate);
                                TextView tvFitnessUpTo = dialog.findViewById(R.id.fitnessUpTo);
                                TextView tvTaxUpTo = dialog.findViewById(R.id.taxUpTo);
                                TextView tvInsuranceUpTo = dialog.findViewById(R.id.insuranceUpTo);
                                TextView tvPUCCValidUpTo = dialog.findViewById(R.id.puccUpto);
                                Button btnClose = dialog.findViewById(R.id.btnClose);

                                tvVehicleNo.setText(vehicleNo);
                                tvOwnerName.setText(ownerName);
                                tvRegisteringAuthority.setText(registeringAuthority);
                                tvVehicleClass.setText(vehicleClass);
                                tvFuelType.setText(fuelType);
                                tvEmissionNorms.setText(norms);
                                tvVehicleAge.setText(regnDate);
                                tvVehicleStatus.setText(vehicleStatus);
                                tvRegistrationDate.setText(regDate);
                                tvFitnessUpTo.setText(fitUpTo);
                                tvTaxUpTo.setText(taxUpTo);
                                tvInsuranceUpTo.setText(insuranceUpTo);
                                tvPUCCValidUpTo.setText(puccUpTo);

                                // The close button is the only way out, because the dialog ignores
                                // outside touches and the back key.
                                btnClose.setOnClickListener(view -> dismissDialog(dialog, view));
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                // show() runs only after every field has been read and set, so a
                                // JSONException on the way never leaves a half-filled dialog on
                                // screen.
                                dialog.show();

                            } else {
                                // The server reported an error for this lookup; its lower-case
                                // message is shown for a long toast.
                                Toast.makeText(dashboard.activity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }

                        } else {
                            // Result was empty or "null", so the outer Message is shown instead.
                            Toast.makeText(dashboard.activity, object.getString("Message"), Toast.LENGTH_LONG).show();
                        }

                    } else {
                        // Session is no longer authorised: log out and close the app
                        AppUtil.logoutUser(dashboard.activity);
                        Toast.makeText(dashboard.activity, object.getString("Message"), Toast.LENGTH_LONG).show();
                        dashboard.activity.finishAffinity();
                    }

                } else {
                    // IsValid is false: the server's Message is shown, and nothing else happens.
                    Toast.makeText(dashboard.activity, object.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A missing key or malformed JSON anywhere above is only printed, and the user
                // gets no message.
                e.printStackTrace();
            }

        } else {
            AlertDialogBuilder alert = new AlertDialogBuilder(dashboard.activity, 1);
            // The title joins the reason phrase and code, for example "Not Found - 404".
            alert.setTitle(response.message() + " - " + response.code());
            alert.setMessage(dashboard.activity.getString(R.string.error_msg));
            alert.setPositiveButton(dashboard.activity.getString(R.string.ok));
            alert.setNegativeButton(dashboard.activity.getString(R.string.cancel));
            alert.setCancelable(true);
            alert.setPositiveListener(new ResponseErrorExitListener());
            alert.setNegativeListener(new ResponseErrorRetryListener(alert));
            alert.show();
        }
    }

    /**
     * Closes this activity and the ones below it in its task.
     */
    private class TimeoutExitListener implements AlertDialogBuilder.DialogButtonListener {
        @Override
        public void onClick(AlertDialogBuilder alert) {
            dashboard.activity.finishAffinity();
        }
    }

    /**
     * A non-static inner class, so it can read the enclosing callback's dashboard, vehicleNo and
     * vehicleType.
     */
    private class TimeoutRetryListener implements AlertDialogBuilder.DialogButtonListener {
        /**
         * The alert this listener was attached to; onClick dismisses this one and ignores its own
         * argument.
         */
        final AlertDialogBuilder alert;

        TimeoutRetryListener(AlertDialogBuilder alert) {
            this.alert = alert;
        }

        @Override
        public void onClick(AlertDialogBuilder alertDialogBuilder) {
            // Runs the lookup again with the constructor's vehicle number and type, not the number
            // the server returned.
            dashboard.trackVehicleByType(vehicleNo, vehicleType);
            alert.dismiss();
        }
    }

    /**
     * Exit handler for the no-connection alert.
     */
    private class InternetErrorExitListener implements AlertDialogBuilder.DialogButtonListener {
        @Override
        public void onClick(AlertDialogBuilder alert) {
            dashboard.activity.finishAffinity();
        }
    }

    /**
     * Retry handler for the no-connection alert.
     */
    private class InternetErrorRetryListener implements AlertDialogBuilder.DialogButtonListener {
        final AlertDialogBuilder alert;

        InternetErrorRetryListener(AlertDialogBuilder alert) {
            this.alert = alert;
        }

        @Override
        public void onClick(AlertDialogBuilder alertDialogBuilder) {
            dashboard.trackVehicleByType(vehicleNo, vehicleType);
            alert.dismiss();
        }
    }

    /**
     * Exit handler for the general I/O failure alert.
     */
    private class IoErrorExitListener implements AlertDialogBuilder.DialogButtonListener {
        @Override
        public void onClick(AlertDialogBuilder alert) {
            dashboard.activity.finishAffinity();
        }
    }

    /**
     * Retry handler for the general I/O failure alert.
     */
    private class IoErrorRetryListener implements AlertDialogBuilder.DialogButtonListener {
        final AlertDialogBuilder alert;

        IoErrorRetryListener(AlertDialogBuilder alert) {
            this.alert = alert;
        }

        @Override
        public void onClick(AlertDialogBuilder alertDialogBuilder) {
            dashboard.trackVehicleByType(vehicleNo, vehicleType);
            alert.dismiss();
        }
    }

    /**
     * Exit handler for the fallback network error alert.
     */
    private class NetworkErrorExitListener implements AlertDialogBuilder.DialogButtonListener {
        @Override
        public void onClick(AlertDialogBuilder alert) {
            dashboard.activity.finishAffinity();
        }
    }

    /**
     * Retry handler for the fallback network error alert.
     */
    private class NetworkErrorRetryListener implements AlertDialogBuilder.DialogButtonListener {
        final AlertDialogBuilder alert;

        NetworkErrorRetryListener(AlertDialogBuilder alert) {
            this.alert = alert;
        }

        @Override
        public void onClick(AlertDialogBuilder alertDialogBuilder) {
            dashboard.trackVehicleByType(vehicleNo, vehicleType);
            alert.dismiss();
        }
    }

    /**
     * Exit handler for the non-200 status alert.
     */
    private class ResponseErrorExitListener implements AlertDialogBuilder.DialogButtonListener {
        @Override
        public void onClick(AlertDialogBuilder alert) {
            dashboard.activity.finishAffinity();
        }
    }

    /**
     * Retry handler for the non-200 status alert; it repeats the lookup and then closes the alert
     * it was built with.
     */
    private class ResponseErrorRetryListener implements AlertDialogBuilder.DialogButtonListener {
        final AlertDialogBuilder alert;

        ResponseErrorRetryListener(AlertDialogBuilder alert) {
            this.alert = alert;
        }

        @Override
        public void onClick(AlertDialogBuilder alertDialogBuilder) {
            dashboard.trackVehicleByType(vehicleNo, vehicleType);
            alert.dismiss();
        }
    }

    /**
     * Only the dialog is used; the lambda passes the clicked view, but it is ignored.
     */
    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }
}
