/*
 * Receives the reply to a request that updates the vehicle number on an e-way bill and reports the
 * outcome on UpdatedEWayBillDetailActivity. The callback stores every argument of that request so
 * its retry listeners can call updateVehicle again with the same values. onResponse dismisses the
 * progress dialog, turns the body into an org.json object through ApiRequestBuilder, and walks the
 * nested Result, response and results objects down to an inner code. A code of 200 there shows a
 * success toast and recreates the activity; anything else shows a failure toast. Transport
 * failures and non-200 HTTP replies each show a dialog whose two buttons get listeners built from
 * this callback.
 */
package in.EvriVio.FreightIndia.EWayBill;

import android.widget.Toast;

import app.api.ApiRequestBuilder;
import app.ui.ToastFactory;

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

class VehicleUpdateCallback implements Callback<JsonObject> {

    final UpdatedEWayBillDetailActivity activity;
    /**
     * These arguments are kept unchanged so RetryOnIoErrorListener and RetryOnVolleyErrorListener
     * can pass them in the same order to updateVehicle.
     */
    final String ewayBillNo;
    final String vehicleNo;
    final String vehicleType;
    final String reasonCode;
    final String remarks;
    final String transporterId;
    final String transMode;

    VehicleUpdateCallback(UpdatedEWayBillDetailActivity activity, String ewayBillNo, String vehicleNo, String vehicleType, String reasonCode, String remarks, String transporterId, String transMode) {
        this.activity = activity;
        this.ewayBillNo = ewayBillNo;
        this.vehicleNo = vehicleNo;
        this.vehicleType = vehicleType;
        this.reasonCode = reasonCode;
        this.remarks = remarks;
        this.transporterId = transporterId;
        this.transMode = transMode;
    }

    /**
     * The progress dialog is dismissed only while the activity is not finishing; the error dialogs
     * below are shown whether or not it is finishing.
     */
    @Override
    public void onFailure(Call<JsonObject> call, Throwable error) {

        if(!activity.isFinishing() && activity.progressDialog.isShowing())
            activity.progressDialog.dismiss();

        // SocketTimeoutException is a subclass of IOException, so this test has to come before the
        // IOException branch for timeouts to get their own dialog.
        if(error instanceof SocketTimeoutException) {

            AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
            dialog.setTitleText("Connection Timeout");
            dialog.setContentText(activity.getString(R.string.error_msg));

            dialog.setConfirmText(activity.getString(R.string.ok));
            dialog.setCancelText(activity.getString(R.string.cancel));
            dialog.showCancelButton(true);

            dialog.setCancelClickListener(new FinishAffinitySecond(this));
            dialog.setConfirmClickListener(new RetryUpdateThird(this, dialog));

            dialog.show();

        } else if(error instanceof NoConnectionError) {

            AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
            dialog.setTitleText("Check your internet connection");
            dialog.setContentText(activity.getString(R.string.error_msg));

            dialog.setConfirmText(activity.getString(R.string.ok));
            dialog.setCancelText(activity.getString(R.string.cancel));
            dialog.showCancelButton(true);

            dialog.setCancelClickListener(new FinishAffinityThird(this));
            // Confirm replays the update with the stored arguments and then closes this dialog.
            dialog.setConfirmClickListener(new RetryOnVolleyErrorListener(this, dialog));

            dialog.show();

        } else if(error instanceof IOException) {

            AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
            dialog.setTitleText("Check your internet connection");
            dialog.setContentText(activity.getString(R.string.error_msg));

            dialog.setConfirmText(activity.getString(R.string.ok));
            dialog.setCancelText(activity.getString(R.string.cancel));
            dialog.showCancelButton(true);

            // Cancel finishes the activity with those below it in its task; confirm replays the
            // update and then dismisses this dialog.
            dialog.setCancelClickListener(new ExitOnIoErrorListener(this));
            dialog.setConfirmClickListener(new RetryOnIoErrorListener(this, dialog));

            dialog.show();

        } else {

            // A cancelled call only prints a line and shows no dialog.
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

                // Cancel finishes the activity and the activities below it in its task.
                dialog.setCancelClickListener(new ExitOnNetworkErrorListener(this));
                dialog.setConfirmClickListener(new RetryUpdateFirst(this, dialog));

                dialog.show();

            }
        }

    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

        if(!activity.isFinishing() && activity.progressDialog.isShowing())
            activity.progressDialog.dismiss();

        // Null for non-2xx replies, but only read inside the 200 branch.
        JsonObject body = response.body();

        if(response.code() == 200) {

            try {
                JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(body);
                // IsValid false gives a warning toast with the server's Message; IsAuthorisedUser
                // false logs the user out.
                if(jsonObject.getBoolean("IsValid")) {
                    if(jsonObject.getBoolean("IsAuthorisedUser")) {

                        // Result, its response and that object's results are each JSON text
                        // decoded into an object; every layer must exist and be neither empty nor
                        // "null", otherwise the same failure toast appears. For example, a
                        // response without a results key ends at the toast at that level.
                        if(jsonObject.has("Result")) {
                            if(!StringUtils.isNullOrEmpty(jsonObject.getString("Result")) && !jsonObject.getString("Result").isEmpty() && !jsonObject.getString("Result").equals("null")) {

                                JSONObject resultObject = new JSONObject(jsonObject.getString("Result"));
                                if(resultObject.has("response")) {
                                    if(!StringUtils.isNullOrEmpty(resultObject.getString("response")) && !resultObject.getString("response").isEmpty() && !resultObject.getString("response").equals("null")) {

                                        JSONObject responseObject = new JSONObject(resultObject.getString("response"));
                                        if(responseObject.has("results")) {
                                            if(!StringUtils.isNullOrEmpty(responseObject.getString("results")) && !responseObject.getString("results").isEmpty() && !responseObject.getString("results").equals("null")) {

                                                JSONObject resultObject2 = new JSONObject(responseObject.getString("results"));
                                                // Only the innermost code decides success; a 200
                                                // HTTP reply whose results code is 400, for example,
                                                // still gets the failure toast.
                                                if(resultObject2.getInt("code") == 200) {

                                                    ToastFactory.makeSuccessToast(activity, "Vehicle No updated successfully on E-Way Bill No. " + ewayBillNo, Toast.LENGTH_LONG).show();
                                                    // recreate() rebuilds the activity, so the screen is
                                                    // set up again after a successful update.
                                                    activity.recreate();

                                                } else {
                                                    ToastFactory.makeErrorToast(activity, "Vehicle No not updated on E-Way Bill No. " + ewayBillNo, Toast.LENGTH_LONG).show();
                                                }

                                            } else {
                                                ToastFactory.makeErrorToast(activity, "Vehicle No not updated on E-Way Bill No. " + ewayBillNo, Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            ToastFactory.makeErrorToast(activity, "Vehicle No not updated on E-Way Bill No. " + ewayBillNo, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        ToastFactory.makeErrorToast(activity, "Vehicle No not updated on E-Way Bill No. " + ewayBillNo, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    ToastFactory.makeErrorToast(activity, "Vehicle No not updated on E-Way Bill No. " + ewayBillNo, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                ToastFactory.makeErrorToast(activity, "Vehicle No not updated on E-Way Bill No. " + ewayBillNo, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            ToastFactory.makeErrorToast(activity, "Vehicle No not updated on E-Way Bill No. " + ewayBillNo, Toast.LENGTH_LONG).show();
                        }

                    } else {
                        // The user is logged out before the warning is shown, and the activity is
                        // then finished together with those below it in its task.
                        AppUtil.logoutUser(activity);
                        ToastFactory.makeWarningToast(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        activity.finishAffinity();
                    }
                } else {
                    // IsValid false only shows the server's Message; the screen stays as it was.
                    ToastFactory.makeWarningToast(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A JSONException is only printed; no toast appears, and the progress dialog has
                // already been dismissed above.
                e.printStackTrace();
            }

        } else {

            // The title carries the HTTP reason and code, e.g. "Internal Server Error - 500"; both
            // buttons get listeners built from this callback.
            AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
            dialog.setTitleText(response.message() + " - " + response.code());
            dialog.setContentText(activity.getString(R.string.error_msg));

            dialog.setConfirmText(activity.getString(R.string.ok));
            dialog.setCancelText(activity.getString(R.string.cancel));
            dialog.showCancelButton(true);

            dialog.setCancelClickListener(new FinishAffinityFirst(this));
            dialog.setConfirmClickListener(new RetryUpdateSecond(this, dialog));

            dialog.show();

        }

    }
}
