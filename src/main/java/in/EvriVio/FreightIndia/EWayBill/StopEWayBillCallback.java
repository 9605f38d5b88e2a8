package in.EvriVio.FreightIndia.EWayBill;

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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

import util.StringUtils;

/**
 * Handles the reply to a request for one e-way bill id. The id is kept so that every retry path
 * can call stopEWayBill with it again.
 */
class StopEWayBillCallback implements Callback<JsonObject> {

	final UpdatedEWayBillDetailActivity activity;
	final long eWayBillId;

	StopEWayBillCallback(UpdatedEWayBillDetailActivity activity, long eWayBillId) {
		this.activity = activity;
		this.eWayBillId = eWayBillId;
	}

	@Override
	public void onFailure(Call<JsonObject> call, Throwable error) {
		// The progress dialog is only dismissed while the activity is not finishing.
		if(!activity.isFinishing() && activity.progressDialog.isShowing())
			activity.progressDialog.dismiss();

		// SocketTimeoutException is an IOException, so it must stay ahead of the IOException
		// branch to get its own dialog.
		if(error instanceof SocketTimeoutException) {

			AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
			dialog.setTitleText("Connection Timeout");
			dialog.setContentText(activity.getString(R.string.error_msg));

			dialog.setConfirmText(activity.getString(R.string.ok));
			dialog.setCancelText(activity.getString(R.string.cancel));
			dialog.showCancelButton(true);

			dialog.setCancelClickListener(new ExitOnTimeout(this));
			dialog.setConfirmClickListener(new RetryDetailOnTimeout(this, dialog));

			dialog.show();

		} else if(error instanceof NoConnectionError) {
			AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
			dialog.setTitleText("Check your internet connection");
			dialog.setContentText(activity.getString(R.string.error_msg));

			dialog.setConfirmText(activity.getString(R.string.ok));
			dialog.setCancelText(activity.getString(R.string.cancel));
			dialog.showCancelButton(true);

			dialog.setCancelClickListener(new ExitOnVolleyError(this));
			dialog.setConfirmClickListener(new RetryDetailOnVolleyError(this, dialog));

			dialog.show();
		} else if(error instanceof IOException) {

			AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
			dialog.setTitleText("Check your internet connection");
			dialog.setContentText(activity.getString(R.string.error_msg));

			dialog.setConfirmText(activity.getString(R.string.ok));
			dialog.setCancelText(activity.getString(R.string.cancel));
			dialog.showCancelButton(true);

			dialog.setCancelClickListener(new ExitOnIoError(this));
			dialog.setConfirmClickListener(new RetryDetailOnIoError(this, dialog));

			dialog.show();

		} else {
			// A cancelled call is only logged. No dialog and no retry are offered.
			if(call.isCanceled()) {
				System.out.println("Call was cancelled forcefully");
			} else {
				//Generic error handling
				System.out.println("Network Error :: " + error.getLocalizedMessage());
				AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
				dialog.setTitleText("Network Error : " + error.getLocalizedMessage());
				dialog.setContentText(activity.getString(R.string.error_msg));

				dialog.setConfirmText(activity.getString(R.string.ok));
				dialog.setCancelText(activity.getString(R.string.cancel));
				dialog.showCancelButton(true);

				dialog.setCancelClickListener(new ExitOnNetworkError(this));
				dialog.setConfirmClickListener(new RetryDetailOnNetworkError(this, dialog));

				dialog.show();
			}
		}
	}

	@Override
	public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
		if(!activity.isFinishing() && activity.progressDialog.isShowing())
			activity.progressDialog.dismiss();

		JsonObject body = response.body();

		// Only HTTP 200 is decoded. Any other status gets the retry dialog at the end.
		if(response.code() == 200) {
			try {
				// A missing IsValid or IsAuthorisedUser throws JSONException, which the catch
				// below handles.
				JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(body);
				if(jsonObject.getBoolean("IsValid")) {
					if(jsonObject.getBoolean("IsAuthorisedUser")) {

						if(jsonObject.has("Result")) {
							// Result is JSON text and is parsed again. A JSON null read with
							// getString comes back as "null", so that counts as empty too.
							if(!StringUtils.isNullOrEmpty(jsonObject.getString("Result")) && !jsonObject.getString("Result").isEmpty() && !jsonObject.getString("Result").equals("null")) {

								JSONObject resultObject = new JSONObject(jsonObject.getString("Result"));
								// When flag is 1, the screen is finished and the toast reads "EWay
								// Bill " followed by the server detail. Any other flag shows the
								// detail alone and keeps the screen open.
								if(resultObject.getInt("flag") == 1) {

									activity.finish();

									Toast.makeText(activity, "EWay Bill " + resultObject.getString("detail"), Toast.LENGTH_LONG).show();

								} else {
									Toast.makeText(activity, resultObject.getString("detail"), Toast.LENGTH_LONG).show();
								}

							} else {

								// When Result is empty, the server Message is shown in a blocking
								// dialog. OK re-sends stopEWayBill for the same id, and Cancel
								// finishes the task.
								final Dialog dialog = new Dialog(activity);
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.setContentView(R.layout.e_way_bill_dialog_demo_layout);
								TextView textView = dialog.findViewById(R.id.dialog_info);
								TextView header = dialog.findViewById(R.id.header);
								header.setText(activity.getString(R.string.error));
								textView.setText(jsonObject.getString("Message"));

								Button ok = dialog.findViewById(R.id.dialog_ok);
								ok.setOnClickListener(v -> reloadOnOkClick(eWayBillId, dialog, v));

								Button cancel = dialog.findViewById(R.id.dialog_cancel);
								cancel.setOnClickListener(v -> exitOnCancelClick(v));

								// Neither an outside touch nor back can close this dialog, so one
								// of its two buttons must be pressed.
								dialog.setCanceledOnTouchOutside(false);
								dialog.setCancelable(false);
								dialog.show();
							}
						} else {
							// When the Result key is absent, the same blocking dialog and choices
							// are used as for an empty Result.
							final Dialog dialog = new Dialog(activity);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.e_way_bill_dialog_demo_layout);
							TextView textView = dialog.findViewById(R.id.dialog_info);
							TextView header = dialog.findViewById(R.id.header);
							header.setText(activity.getString(R.string.error));
							textView.setText(jsonObject.getString("Message"));

							Button ok = dialog.findViewById(R.id.dialog_ok);
							ok.setOnClickListener(v -> reloadOnRetryClick(eWayBillId, dialog, v));

							Button cancel = dialog.findViewById(R.id.dialog_cancel);
							cancel.setOnClickListener(v -> exitOnCloseClick(v));

							dialog.setCanceledOnTouchOutside(false);
							dialog.setCancelable(false);
							dialog.show();
						}

					} else {
						// For an unauthorised user, the user is logged out first, then the Message
						// is shown and the task is finished.
						AppUtil.logoutUser(activity);
						Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
						activity.finishAffinity();
					}
				} else {
					// When IsValid is false, only the Message is shown and the screen stays open.
					Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				// Any missing key or unparsable text ends here. Only the trace is printed.
				e.printStackTrace();
			}

		} else {
			AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
			// The title pairs the status text with the code, for example "Not Found - 404".
			dialog.setTitleText(response.message() + " - " + response.code());
			dialog.setContentText(activity.getString(R.string.error_msg));

			dialog.setConfirmText(activity.getString(R.string.ok));
			dialog.setCancelText(activity.getString(R.string.cancel));
			dialog.showCancelButton(true);

			dialog.setCancelClickListener(new ExitOnServerError(this));
			dialog.setConfirmClickListener(new RetryDetailOnServerError(this, dialog));

			dialog.show();
		}
	}


	/**
	 * Re-sends stopEWayBill before closing the dialog. The view argument is not used.
	 */
	private void reloadOnOkClick(long docId1, Dialog dialog, View view) {

		activity.stopEWayBill(docId1);
		dialog.dismiss();
	}

	private void reloadOnRetryClick(long docId1, Dialog dialog, View view) {

		activity.stopEWayBill(docId1);
		dialog.dismiss();
	}

	/**
	 * Finishes this activity and those below it in the task.
	 */
	private void exitOnCancelClick(View view) {

		activity.finishAffinity();
	}

	private void exitOnCloseClick(View view) {

		activity.finishAffinity();
	}

}
