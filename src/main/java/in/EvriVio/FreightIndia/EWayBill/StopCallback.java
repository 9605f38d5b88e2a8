/*
 * Handles the reply to stopEWayBill on the main thread with the same decision tree as
 * ExtendCallback, but with no flag check. Both entry points first close the activity's shared
 * progressDialog. A 200 reply is decrypted and checked through IsValid, IsAuthorisedUser and
 * Result; any Result that parses shows its detail and finishes the activity, while other outcomes
 * show an error dialog, a logout or a toast. Non-200 codes and failed calls, apart from a
 * cancelled one, open an AlertDialogBuilder whose confirm listener calls stopEWayBill again with
 * the stored billNumber and whose cancel listener calls finishAffinity.
 */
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

class StopCallback implements Callback<JsonObject> {
    /**
     * The listener classes reach the activity and billNumber through these fields, so every retry
     * resends the original number; the activity stays referenced until the call completes.
     */
    final EWayBillDetailActivity activity;
    final long billNumber;

    StopCallback(EWayBillDetailActivity activity, long billNumber) {
        this.activity = activity;
        this.billNumber = billNumber;
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // Skipped once the activity is finishing; stopEWayBill created progressDialog before
        // enqueueing, so it is non-null here.
        if (!activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        // Only used in the 200 branch; body() is null on a non-200 reply.
        JsonObject responseJson = response.body();
        int mServerResponseCode1 = response.code();
        if (mServerResponseCode1 == 200) {

            try {
                ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
                // A missing key or wrong type below throws JSONException, which is only printed,
                // leaving no message on screen after the progress dialog closes.
                JSONObject sourceResponse = apiRequestBuilder.decryptResponse(responseJson);
                boolean IsValid = sourceResponse.getBoolean("IsValid");
                // IsValid false shows the server Message as a toast and keeps the detail screen
                // open.
                if (IsValid) {
                    boolean IsAuthorisedUser = sourceResponse.getBoolean("IsAuthorisedUser");
                    // Unauthorised: AppUtil.logoutUser runs and the Message is shown, then
                    // finishAffinity closes this activity and those below it in the task.
                    if (IsAuthorisedUser) {
                        if (sourceResponse.has("Result")) {
                            // Result must be a non-empty string other than "null" that parses as a
                            // JSON object with a string detail.
                            if (!StringUtils.isNullOrEmpty(sourceResponse.getString("Result")) && !sourceResponse.getString("Result").isEmpty() && !sourceResponse.getString("Result").equals("null")) {
                                JSONObject jsonObject = new JSONObject(sourceResponse.getString("Result"));
                                // Unlike ExtendCallback there is no flag test: any parsed Result
                                // shows detail and finishes the activity, whatever else it holds.
                                Toast.makeText(activity,jsonObject.getString("detail"), Toast.LENGTH_LONG).show();
                                activity.finish();
                            } else {
                                // An empty Result opens an error dialog with the server Message
                                // that only its buttons can close; OK retries via
                                // onRetryConfirmed, and cancel exits via onExitConfirmed.
                                Dialog dialog;
                                dialog = new Dialog(activity);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.e_way_bill_dialog_demo_layout);
                                TextView textViewDialog = dialog.findViewById(R.id.dialog_info);
                                TextView header_ = dialog.findViewById(R.id.header);
                                header_.setText(activity.getString(R.string.error));
                                textViewDialog.setText(sourceResponse.getString("Message"));
                                Button ok_ = dialog.findViewById(R.id.dialog_ok);
                                ok_.setOnClickListener(v -> onRetryConfirmed(billNumber, dialog, v));
                                Button cancel_ = dialog.findViewById(R.id.dialog_cancel);
                                cancel_.setOnClickListener(this::onExitConfirmed);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                dialog.show();
                            }
                        } else {
                            // No Result key: the same dialog, wired to onRetryAfterError and
                            // onExitCancelled, which act like the pair above.
                            Dialog dialog;
                            dialog = new Dialog(activity);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.e_way_bill_dialog_demo_layout);
                            TextView textViewDialog = dialog.findViewById(R.id.dialog_info);
                            TextView header_ = dialog.findViewById(R.id.header);
                            header_.setText(activity.getString(R.string.error));
                            textViewDialog.setText(sourceResponse.getString("Message"));
                            Button ok_ = dialog.findViewById(R.id.dialog_ok);
                            ok_.setOnClickListener(v -> onRetryAfterError(billNumber, dialog, v));
                            Button cancel_ = dialog.findViewById(R.id.dialog_cancel);
                            cancel_.setOnClickListener(this::onExitCancelled);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    } else {
                        AppUtil.logoutUser(activity);
                        Toast.makeText(activity, sourceResponse.getString("Message"), Toast.LENGTH_LONG).show();
                        activity.finishAffinity();
                    }
                } else {
                    Toast.makeText(activity, sourceResponse.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Non-200: the title is the HTTP reason and code, e.g. "Internal Server Error - 500";
            // confirm uses StopRetryOnErrorListener, and cancel uses StopExitDialogListener.
            AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
            alertDialog.setTitleText(response.message() + " - " + response.code());
            alertDialog.setContentText(activity.getString(R.string.error_msg));
            alertDialog.setConfirmText(activity.getString(R.string.ok));
            alertDialog.setCancelText(activity.getString(R.string.cancel));
            alertDialog.showCancelButton(true);
            alertDialog.setCancelClickListener(new StopExitDialogListener(this));
            alertDialog.setConfirmClickListener(new StopRetryOnErrorListener(this,alertDialog));
            alertDialog.show();
        }
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        if (!activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        // SocketTimeoutException is an IOException, so it must be tested before the IOException
        // branch to keep its own title.
        if (t instanceof SocketTimeoutException) {
            AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
            alertDialog.setTitleText("Connection Timeout");
            alertDialog.setContentText(activity.getString(R.string.error_msg));
            alertDialog.setConfirmText(activity.getString(R.string.ok));
            alertDialog.setCancelText(activity.getString(R.string.cancel));
            alertDialog.showCancelButton(true);
            alertDialog.setCancelClickListener(new StopExitOnTimeoutListener(this));
            alertDialog.setConfirmClickListener(new StopRetryOnTimeoutListener(this,alertDialog));
            alertDialog.show();
        } else if (t instanceof NoConnectionError) {
            AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
            alertDialog.setTitleText("Check your internet connection");
            alertDialog.setContentText(activity.getString(R.string.error_msg));
            alertDialog.setConfirmText(activity.getString(R.string.ok));
            alertDialog.setCancelText(activity.getString(R.string.cancel));
            alertDialog.showCancelButton(true);
            alertDialog.setCancelClickListener(new StopExitOnNetworkListener(this));
            alertDialog.setConfirmClickListener(new StopRetryOnNetworkListener(this,alertDialog));
            alertDialog.show();
        } else if (t instanceof IOException) {
            AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
            alertDialog.setTitleText("Check your internet connection");
            alertDialog.setContentText(activity.getString(R.string.error_msg));
            alertDialog.setConfirmText(activity.getString(R.string.ok));
            alertDialog.setCancelText(activity.getString(R.string.cancel));
            alertDialog.showCancelButton(true);
            alertDialog.setCancelClickListener(new StopExitOnIoListener(this));
            alertDialog.setConfirmClickListener(new StopRetryOnIoListener(this,alertDialog));
            alertDialog.show();
        } else {
            // A cancelled call only prints to standard output and shows no dialog, so the screen
            // stays as it was.
            if (call.isCanceled()) {
                System.out.println("Call was cancelled forcefully");
            } else {
                System.out.println("Network Error :: " + t.getLocalizedMessage());
                // Any other Throwable's localized message goes into the title;
                // StopRetryDialogListener retries, and StopExitOnGenericListener exits.
                AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                alertDialog.setTitleText("Network Error : " + t.getLocalizedMessage());
                alertDialog.setContentText(activity.getString(R.string.error_msg));
                alertDialog.setConfirmText(activity.getString(R.string.ok));
                alertDialog.setCancelText(activity.getString(R.string.cancel));
                alertDialog.showCancelButton(true);
                alertDialog.setCancelClickListener(new StopExitOnGenericListener(this));
                alertDialog.setConfirmClickListener(new StopRetryDialogListener(this,alertDialog));
                alertDialog.show();
            }
        }
    }

    /**
     * Both retry handlers resend first, which reshows the progress dialog, then close the error
     * dialog.
     */
    private  void onRetryConfirmed(long billNumber_, Dialog dialog, View view) {
        activity.stopEWayBill(billNumber_);
        dialog.dismiss();
    }
    private  void onRetryAfterError(long billNumber_, Dialog dialog, View view) {
        activity.stopEWayBill(billNumber_);
        dialog.dismiss();
    }private  void onExitConfirmed(View view) {
        activity.finishAffinity();
    }

    private  void onExitCancelled(View view) {
        activity.finishAffinity();
    }
}
