/*
 * Retrofit callback for a request whose decrypted reply carries the user's TotalAmount. When the
 * balance is at least 1, it opens one of three fragment dialogs chosen by mode; otherwise it
 * offers a purchase dialog. Both callbacks first hide the fragment's progress dialog. A user who
 * is not authorised is logged out, and the host activity and the activities below it are closed.
 * HTTP errors and transport failures show an AlertDialogBuilder. Its confirm listener calls
 * checkAccess(mode) again and its cancel listener closes the host activity. The listeners read
 * fragment and mode, which are fixed at construction.
 */
package app.auth.ui;

import android.app.Dialog;
import android.content.Intent;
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
import in.EvriVio.FreightIndia.Activity.ManageCreditBasedPackages;
import in.EvriVio.FreightIndia.R;
import java.io.IOException;
import java.net.SocketTimeoutException;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import org.json.JSONException;
import org.json.JSONObject;

class ManageBalanceCallback implements Callback<JsonObject> {

    /**
     * One of AppUtil.ModeCodes modeOne, modeTwo or modeThree decides which dialog opens when the
     * balance is enough; any other value opens nothing, and every retry listener passes it back to
     * checkAccess.
     */
    final int mode;
    /**
     * Source of hostActivity, progressDialog and the dialog methods; every listener built here
     * reaches the activity through this field.
     */
    final EWayBillDashboardFragment fragment;

    // this callback will be called when the API returns a response
    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

        // The progress dialog is dismissed only when it has no owner activity set and is currently
        // showing; in any other state it stays as it was.
        if (fragment.progressDialog.getOwnerActivity() == null)
            if (fragment.progressDialog.isShowing())
                fragment.progressDialog.dismiss();

        // Read before the status check; Retrofit returns null from body() for non-2xx replies, and
        // only the 200 branch uses it.
        JsonObject repsonseBody = response.body();
        // Only exactly 200 is treated as a reply: a 201 falls into the same error dialog as a 500.
        if (response.code() == 200) { // valid

            try {

                // A missing IsValid, IsAuthorisedUser, TotalAmount or Message key throws
                // JSONException, which the catch below only prints, so no dialog or toast appears.
                JSONObject bodyJson = new ApiRequestBuilder().decryptResponse(repsonseBody);

                // IsValid false: only the server's Message is toasted, and no retry is offered.
                if (bodyJson.getBoolean("IsValid")) {

                    if (bodyJson.getBoolean("IsAuthorisedUser")) {

                        double totalAmount = bodyJson.getDouble("TotalAmount");

                        // The threshold is 1, not 0: a TotalAmount of 0.5 opens the
                        // insufficient-balance dialog, while 1.0 or 12.75 goes to the mode
                        // dialogs.
                        if (totalAmount >= 1) {

                            // If mode matches none of the three codes, nothing is shown even
                            // though the balance suffices.
                            if (mode == AppUtil.ModeCodes.modeOne) {
                                fragment.showTrackVehicleDialog();
                            } else if (mode == AppUtil.ModeCodes.modeTwo) {
                                fragment.showKnowYourVehicleDialog();
                            } else if (mode == AppUtil.ModeCodes.modeThree) {
                                fragment.showKnowYourDriverDialog();
                            }


                        } else {
                            // A new dialog is built on each low-balance reply, from the
                            // dialog_demo layout, with its header and info replaced by the
                            // insufficient-balance strings.
                            Dialog balanceDialog = new Dialog(fragment.hostActivity);
                            balanceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            balanceDialog.setContentView(R.layout.dialog_demo);

                            TextView dialogInfo = balanceDialog.findViewById(R.id.dialog_info);
                            TextView dialogHeader = balanceDialog.findViewById(R.id.header);
                            dialogHeader.setText(fragment.getString(R.string.insufficient_balance));
                            dialogInfo.setText(fragment.getString(R.string.insufficient_balance_description));

                            // The OK button is relabelled to the purchase string and leads to
                            // openManagePackages, which also dismisses this dialog.
                            Button dialogOk = balanceDialog.findViewById(R.id.dialog_ok);
                            dialogOk.setText(fragment.getString(R.string.purchase));
                            dialogOk.setOnClickListener(view_ -> openManagePackages(balanceDialog, view_));

                            Button dialogCancel = balanceDialog.findViewById(R.id.dialog_cancel);
                            // if decline button is clicked, close the custom dialog
                            dialogCancel.setOnClickListener(view_ -> {
                                // Close dialog
                                dismissDialog(balanceDialog, view_);
                            });

                            // Neither an outside touch nor the back key closes it, so the user
                            // must choose purchase or cancel.
                            balanceDialog.setCanceledOnTouchOutside(false);
                            balanceDialog.setCancelable(false);
                            balanceDialog.show();

                        }

                    } else {

                        // Logs out first, then finishAffinity closes the host activity and those
                        // below it; the toast is raised afterwards with that finishing activity as
                        // its context.
                        AppUtil.logoutUser(fragment.hostActivity);

                        fragment.hostActivity.finishAffinity();

                        Toast.makeText(fragment.hostActivity, bodyJson.getString("Message"),
                                Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(fragment.hostActivity, bodyJson.getString("Message"),
                            Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else { // unsuccessful response

            // HTTP error dialog: the title joins reason phrase and code, for example "Internal
            // Server Error - 500". Cancel calls finish() on the host activity; confirm calls
            // checkAccess(mode) again and dismisses this builder.
            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.hostActivity, 1);
            builder.setTitleText(response.message() + " - " + response.code());
            builder.setContentText(fragment.hostActivity.getString(R.string.error_msg));
            builder.setConfirmText(fragment.hostActivity.getString(R.string.ok));
            builder.setCancelText(fragment.hostActivity.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setCancelClickListener(new BalanceExitAfterFailureListener(this));
            builder.setConfirmClickListener(new BalanceRetryAfterResponseListener(this, builder));
            builder.show();
        }
    }

    // this callback will be called when the API call fails
    @Override
    public void onFailure(Call<JsonObject> call, Throwable error) {
        // Same owner-activity guard on the progress dialog as in onResponse.
        if (fragment.progressDialog.getOwnerActivity() == null)
            if (fragment.progressDialog.isShowing())
                fragment.progressDialog.dismiss();

        // Checked before the IOException branch because SocketTimeoutException is an IOException;
        // with the order reversed, timeouts would get the internet-connection dialog.
        if (error instanceof SocketTimeoutException) {
            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.hostActivity, 1);
            builder.setTitleText("Connection Timeout");
            builder.setContentText(fragment.hostActivity.getString(R.string.error_msg));
            builder.setConfirmText(fragment.hostActivity.getString(R.string.ok));
            builder.setCancelText(fragment.hostActivity.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setCancelClickListener(new BalanceExitAfterTimeoutListener(this));
            builder.setConfirmClickListener(new BalanceRetryAfterConnectionListener(this, builder));
            builder.show();

        } else if (error instanceof NoConnectionError) {

            // NoConnectionError and other IOExceptions get the same title and internet_error_msg
            // text; only the attached listener classes differ.
            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.hostActivity, 1);
            builder.setTitleText("Check your internet connection");
            builder.setContentText(fragment.hostActivity.getString(R.string.internet_error_msg));
            builder.setConfirmText(fragment.hostActivity.getString(R.string.ok));
            builder.setCancelText(fragment.hostActivity.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setCancelClickListener(new BalanceExitAfterConnectionListener(this));
            builder.setConfirmClickListener(new BalanceRetryAfterNetworkListener(this, builder));
            builder.show();

        } else if (error instanceof IOException) {

            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.hostActivity, 1);
            builder.setTitleText("Check your internet connection");
            builder.setContentText(fragment.hostActivity.getString(R.string.internet_error_msg));
            builder.setConfirmText(fragment.hostActivity.getString(R.string.ok));
            builder.setCancelText(fragment.hostActivity.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setCancelClickListener(new BalanceExitAfterIoListener(this));
            builder.setConfirmClickListener(new BalanceRetryAfterIoListener(this, builder));
            builder.show();

        } else {
            // Handle other possible errors
            if (call.isCanceled()) {
                // A call cancelled by the caller is only logged, with no dialog and no retry.
                System.out.println("Call was cancelled forcefully");
            } else {
                // Generic error handling
                System.out.println("Network Error :: " + error.getLocalizedMessage());

                // Catch-all for any other Throwable; a throwable with no message gives the title
                // "Network Error : null".
                AlertDialogBuilder builder = new AlertDialogBuilder(fragment.hostActivity, 1);
                builder.setTitleText("Network Error : " + error.getLocalizedMessage());
                builder.setContentText(fragment.hostActivity.getString(R.string.error_msg));
                builder.setConfirmText(fragment.hostActivity.getString(R.string.ok));
                builder.setCancelText(fragment.hostActivity.getString(R.string.cancel));
                builder.showCancelButton(true);
                builder.setCancelClickListener(new BalanceExitAfterNetworkListener(this));
                builder.setConfirmClickListener(new BalanceRetryAfterTimeoutListener(this, builder));
                builder.show();
            }
        }
    }

    /**
     * Cancel action of the low-balance dialog: it only dismisses the dialog and leaves the
     * fragment as it was.
     */
    private static void dismissDialog(Dialog balanceDialog, View view) {
        balanceDialog.dismiss();
    }

    /**
     * Purchase action: starts ManageCreditBasedPackages from the fragment, then dismisses the
     * low-balance dialog so it is gone when the user comes back.
     */
    private void openManagePackages(Dialog balanceDialog, View view) {
        Intent intent = new Intent(fragment.hostActivity, ManageCreditBasedPackages.class);
        fragment.startActivity(intent);
        balanceDialog.dismiss();
    }

    /**
     * Both values are final and shared with every listener created from this callback.
     */
    ManageBalanceCallback(EWayBillDashboardFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }
}
