/*
 * Receives the asynchronous Retrofit result of a vehicle details lookup started by the fragment's
 * fetchVehicleDetails. A 200 reply is unwrapped layer by layer: a decrypted envelope, a nested
 * Result JSON string, and an XML payload turned into JSON. The registration data is then shown in
 * a modal dialog. Negative flags produce a toast, and an unauthorised session also logs the user
 * out and closes the task. Failures and non-200 statuses raise an alert whose retry listeners call
 * fetchVehicleDetails again with the vehicleNo and position stored here.
 */
package app.auth.ui;

import android.app.Dialog;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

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

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import android.widget.Toast;

import dialog.AlertDialogBuilder;

class EWayBillDashboardFragment$VehicleDetailsCallback implements Callback<JsonObject> {
	final EWayBillDashboardFragment fragment;
	/**
	 * vehicleNo and position are held only so that the retry listeners can repeat the same
	 * fetchVehicleDetails call.
	 */
	final String vehicleNo;
	final int position;

	@Override
	public void onFailure(Call<JsonObject> call, Throwable error) {
		if (fragment.progressDialog.getOwnerActivity() == null && fragment.progressDialog.isShowing()) {
			fragment.progressDialog.dismiss();
		}
		// The timeout check must come before the IOException check, because SocketTimeoutException
		// is itself an IOException and would otherwise get the generic internet-connection alert.
		if (error instanceof SocketTimeoutException) {
			AlertDialogBuilder alert = new AlertDialogBuilder(fragment.hostActivity, 1);
			alert.setTitleText("Connection Timeout");
			alert.setContentText(fragment.hostActivity.getString(R.string.error_msg));
			alert.setConfirmText(fragment.hostActivity.getString(R.string.ok));
			alert.setCancelText(fragment.hostActivity.getString(R.string.cancel));
			alert.showCancelButton(true);
			alert.setCancelClickListener(new EWayBillDashboardFragment$VehicleDetailsCallback$TimeoutCancelListener(this));
			alert.setConfirmClickListener(new EWayBillDashboardFragment$VehicleDetailsCallback$TimeoutRetryListener(this, alert));
			alert.show();
		} else if (error instanceof NoConnectionError) {
			// The no-connection and I/O branches show the same title and text, and differ only in
			// the listener classes they attach.
			AlertDialogBuilder alert = new AlertDialogBuilder(fragment.hostActivity, 1);
			alert.setTitleText("Check your internet connection");
			alert.setContentText(fragment.hostActivity.getString(R.string.internet_error_msg));
			alert.setConfirmText(fragment.hostActivity.getString(R.string.ok));
			alert.setCancelText(fragment.hostActivity.getString(R.string.cancel));
			alert.showCancelButton(true);
			alert.setCancelClickListener(new EWayBillDashboardFragment$VehicleDetailsCallback$ConnectionErrorCancelListener(this));
			alert.setConfirmClickListener(new EWayBillDashboardFragment$VehicleDetailsCallback$ConnectionErrorRetryListener(this, alert));
			alert.show();
		} else if (error instanceof IOException) {
			AlertDialogBuilder alert = new AlertDialogBuilder(fragment.hostActivity, 1);
			alert.setTitleText("Check your internet connection");
			alert.setContentText(fragment.hostActivity.getString(R.string.internet_error_msg));
			alert.setConfirmText(fragment.hostActivity.getString(R.string.ok));
			alert.setCancelText(fragment.hostActivity.getString(R.string.cancel));
			alert.showCancelButton(true);
			alert.setCancelClickListener(new EWayBillDashboardFragment$VehicleDetailsCallback$IoErrorCancelListener(this));
			alert.setConfirmClickListener(new EWayBillDashboardFragment$VehicleDetailsCallback$IoErrorRetryListener(this, alert));
			alert.show();
		} else if (call.isCanceled()) {
			System.out.println("Call was cancelled forcefully");
		} else {
			System.out.println("Network Error :: " + error.getLocalizedMessage());
			// The catch-all alert puts the throwable's localized message into its title, so its
			// wording depends on the error that was thrown.
			AlertDialogBuilder alert = new AlertDialogBuilder(fragment.hostActivity, 1);
			alert.setTitleText("Network Error : " + error.getLocalizedMessage());
			alert.setContentText(fragment.hostActivity.getString(R.string.error_msg));
			alert.setConfirmText(fragment.hostActivity.getString(R.string.ok));
			alert.setCancelText(fragment.hostActivity.getString(R.string.cancel));
			alert.showCancelButton(true);
			alert.setCancelClickListener(new EWayBillDashboardFragment$VehicleDetailsCallback$NetworkErrorCancelListener(this));
			alert.setConfirmClickListener(new SubmitRetryListener(this, alert));
			alert.show();
		}
	}

	@Override
	public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
		if (fragment.progressDialog.getOwnerActivity() == null && fragment.progressDialog.isShowing()) {
			fragment.progressDialog.dismiss();
		}
		// The body is read before the status check but is used only on the 200 path.
		JsonObject body = response.body();
		// Any status but 200 skips parsing and shows an alert titled with response.message() and the
		// code after the dash, e.g. 500.
		if (response.code() == 200) {
			// Any JSONException caused by a missing key or malformed text anywhere in this chain
			// is caught below and only printed, so the user then sees no message.
			try {
				// The raw JsonObject body goes through ApiRequestBuilder.decryptResponse first,
				// and every flag check below reads the JSONObject it returns.
				JSONObject object = new ApiRequestBuilder().decryptResponse(body);
				// IsValid and IsAuthorisedUser are checked in that order. A false IsValid shows
				// the server's Message and stops there, so authorisation is never examined.
				if (object.getBoolean("IsValid")) {
					if (object.getBoolean("IsAuthorisedUser")) {
						// Result is a JSON document carried as a string, so both an empty string
						// and the literal text "null" are treated as having no result.
						if (!object.getString("Result").isEmpty() && !object.getString("Result").equals("null")) {
							JSONObject result = new JSONObject(object.getString("Result"));
							// The inner result has its own error flag and message, separate from
							// the outer envelope's IsValid and Message.
							if (!result.getBoolean("error")) {
								// The inner response is a JSON array string. Its first element's
								// response field holds XML, which AppUtil.xmlToJson converts, and
								// VehicleDetails inside that is again a JSON string parsed on the
								// next line.
								JSONObject details = AppUtil.xmlToJson(new JSONArray(result.getString("response"))
										.getJSONObject(0).getString("response"));
								JSONObject vehicle = new JSONObject(details.getString("VehicleDetails"));
								String registrationNo = vehicle.getString("rc_regn_no");
								String ownerName = vehicle.getString("rc_owner_name");
								String registeredAt = vehicle.getString("rc_registered_at");
								String vehicleClass = vehicle.getString("rc_vh_class_desc");
								String fuelType = vehicle.getString("rc_fuel_desc");
								String emissionNorms = vehicle.getString("rc_norms_desc");
								// rc_regn_dt is expected as dd-MMM-yyyy, for example 05-Mar-2015.
								// When parsing works, vehicleAge becomes AppUtil.timeAgo between
								// that date and now. On a ParseException the raw date text is kept
								// and displayed instead.
								String vehicleAge = vehicle.getString("rc_regn_dt");
								DateFormat format = new SimpleDateFormat("dd-MMM-yyyy");
								try {
									vehicleAge = AppUtil.timeAgo(format.parse(vehicleAge), new Date());
								} catch (ParseException e) {
									e.printStackTrace();
								}
								String status = vehicle.getString("rc_status");
								// The same rc_regn_dt is read again so that it can be shown as a
								// formatted date next to the age. The tax date goes through
								// formatDashDate, while the other validity dates use
								// formatDashMonthDate.
								String registrationDate = AppUtil.formatDashMonthDate(vehicle.getString("rc_regn_dt"));
								String fitnessUpTo = AppUtil.formatDashMonthDate(vehicle.getString("rc_fit_upto"));
								String taxUpTo = AppUtil.formatDashDate(vehicle.getString("rc_tax_upto"));
								String insuranceUpTo = AppUtil.formatDashMonthDate(vehicle.getString("rc_insurance_upto"));
								String puccUpTo = AppUtil.formatDashMonthDate(vehicle.getString("rc_pucc_upto"));
								// The dialog is built without a title bar, and every TextView in
								// dialog_view_vehicle_details is filled from the strings read
								// above.
								Dialog dialog = new Dialog(fragment.hostActivity);
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.setContentView(R.layout.dialog_view_vehicle_details);
								((TextView) dialog.findViewById(R.id.vehicleNo)).setText(registrationNo);
								((TextView) dialog.findViewById(R.id.ownerName)).setText(ownerName);
								((TextView) dialog.findViewById(R.id.registeringAuthority)).setText(registeredAt);
								((TextView) dialog.findViewById(R.id.vehicleClass)).setText(vehicleClass);
								((TextView) dialog.findViewById(R.id.fuelType)).setText(fuelType);
								((TextView) dialog.findViewById(R.id.emissionNorms)).setText(emissionNorms);
								((TextView) dialog.findViewById(R.id.vehicleAge)).setText(vehicleAge);
								((TextView) dialog.findViewById(R.id.vehicleStatus)).setText(status);
								((TextView) dialog.findViewById(R.id.registrationDate)).setText(registrationDate);
								((TextView) dialog.findViewById(R.id.fitnessUpTo)).setText(fitnessUpTo);
								((TextView) dialog.findViewById(R.id.taxUpTo)).setText(taxUpTo);
								((TextView) dialog.findViewById(R.id.insuranceUpTo)).setText(insuranceUpTo);
								((TextView) dialog.findViewById(R.id.puccUpto)).setText(puccUpTo);
								((Button) dialog.findViewById(R.id.btnClose))
										.setOnClickListener(view -> dialog.dismiss());
								// With touch-outside and back-button cancelling both disabled, the
								// btnClose listener is the only way to dismiss this dialog.
								dialog.setCanceledOnTouchOutside(false);
								dialog.setCancelable(false);
								dialog.show();
							} else {
								Toast.makeText(fragment.hostActivity, result.getString("message"), Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(fragment.hostActivity, object.getString("Message"), Toast.LENGTH_LONG).show();
						}
					} else {
						// Session is no longer authorised: log out and close the app
						AppUtil.logoutUser(fragment.hostActivity);
						// The toast is shown after logoutUser, and finishAffinity then ends the
						// host activity and the activities beneath it in its task.
						Toast.makeText(fragment.hostActivity, object.getString("Message"), Toast.LENGTH_LONG).show();
						fragment.hostActivity.finishAffinity();
					}
				} else {
					Toast.makeText(fragment.hostActivity, object.getString("Message"), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				// The progress dialog was already handled at the top of the method, so a parse
				// failure leaves the screen unchanged with no alert.
				e.printStackTrace();
			}
		} else {
			AlertDialogBuilder alert = new AlertDialogBuilder(fragment.hostActivity, 1);
			// For example, a 404 with the reason phrase "Not Found" gives the title "Not Found -
			// 404".
			alert.setTitleText(response.message() + " - " + response.code());
			alert.setContentText(fragment.hostActivity.getString(R.string.error_msg));
			alert.setConfirmText(fragment.hostActivity.getString(R.string.ok));
			alert.setCancelText(fragment.hostActivity.getString(R.string.cancel));
			alert.showCancelButton(true);
			alert.setCancelClickListener(new SubmitExitListener(this));
			alert.setConfirmClickListener(new EWayBillDashboardFragment$VehicleDetailsCallback$ServerErrorRetryListener(this, alert));
			alert.show();
		}
	}

	/**
	 * The three values are fixed at construction, so every retry triggered from this callback
	 * targets the same vehicle and position.
	 */
	EWayBillDashboardFragment$VehicleDetailsCallback(EWayBillDashboardFragment fragment, String vehicleNo, int position) {
		this.fragment = fragment;
		this.vehicleNo = vehicleNo;
		this.position = position;
	}
}
