/*
 * Retrofit callback for the credit-balance request behind three dashboard features, chosen by the
 * mode passed in. A 200 reply is decrypted with ApiRequestBuilder. If the user is valid,
 * authorised and has a TotalAmount of at least 1, the fragment opens the dialog for that mode; a
 * lower balance shows an insufficient-balance dialog that can open the credit package screen.
 * Transport failures and non-200 replies show an AlertDialogBuilder dialog whose negative button
 * calls fetchLoadStatus again with the same mode and whose positive button closes activities.
 * Every path reads and changes the fragment's shared progressDialog, activity and isAdded state.
 */
package app.broker;

import android.widget.Toast;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.Activity.ManageCreditBasedPackages;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.api.ApiRequestBuilder;

import dialog.AlertDialogBuilder;

class DashboardFragment$CreditPackageCallback implements Callback<JsonObject> {
    final DashboardFragment fragment;
    /**
     * Mode code compared against AppUtil.ModeCodes to pick the feature dialog; the retry listeners
     * read it back, so a retry repeats the same feature.
     */
    final int mode;

    DashboardFragment$CreditPackageCallback(DashboardFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // The progress dialog is dismissed only when it is showing and has no owner activity set;
        // in any other case it is left as it is.
        if (fragment.progressDialog.getOwnerActivity() == null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        // Once the fragment is no longer added, the method stops here and no failure dialog is
        // shown.
        if (!fragment.isAdded()) return;

        // SocketTimeoutException is itself an IOException, so this test must stay ahead of the
        // IOException branch or timeouts would get the connection dialog instead.
        if (t instanceof SocketTimeoutException) {
            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.activity, 1);
            builder.setTitle("Connection Timeout");
            builder.setMessage(fragment.activity.getString(R.string.error_msg));
            builder.setPositiveText(fragment.activity.getString(R.string.ok));
            builder.setNegativeText(fragment.activity.getString(R.string.cancel));
            builder.setCancelable(true);
            builder.setPositiveListener(new DashboardFragment$CreditPackageCallback$ExitOnTimeout(this));
            builder.setNegativeListener(new DashboardFragment$CreditPackageCallback$RetryOnTimeout(this, builder));
            builder.show();
        } else if (t instanceof NoConnectionError) {
            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.activity, 1);
            builder.setTitle("Check your internet connection");
            builder.setMessage(fragment.activity.getString(R.string.internet_error_msg));
            builder.setPositiveText(fragment.activity.getString(R.string.ok));
            builder.setNegativeText(fragment.activity.getString(R.string.cancel));
            builder.setCancelable(true);
            builder.setPositiveListener(new DashboardFragment$CreditPackageCallback$ExitOnConnectionError(this));
            builder.setNegativeListener(new DashboardFragment$CreditPackageCallback$RetryOnConnectionError(this, builder));
            builder.show();
        } else if (t instanceof IOException) {
            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.activity, 1);
            builder.setTitle("Check your internet connection");
            builder.setMessage(fragment.activity.getString(R.string.internet_error_msg));
            builder.setPositiveText(fragment.activity.getString(R.string.ok));
            builder.setNegativeText(fragment.activity.getString(R.string.cancel));
            builder.setCancelable(true);
            builder.setPositiveListener(new DashboardFragment$CreditPackageCallback$ExitOnIoError(this));
            builder.setNegativeListener(new DashboardFragment$CreditPackageCallback$RetryOnIoError(this, builder));
            builder.show();
        } else if (call.isCanceled()) {
            System.out.println("Call was cancelled forcefully");
        } else {
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.activity, 1);
            builder.setTitle("Network Error : " + t.getLocalizedMessage());
            builder.setMessage(fragment.activity.getString(R.string.error_msg));
            builder.setPositiveText(fragment.activity.getString(R.string.ok));
            builder.setNegativeText(fragment.activity.getString(R.string.cancel));
            builder.setCancelable(true);
            builder.setPositiveListener(new DashboardFragment$CreditPackageCallback$ExitOnNetworkError(this));
            builder.setNegativeListener(new DashboardFragment$CreditPackageCallback$RetryOnNetworkError(this, builder));
            builder.show();
        }
    }

    /**
     * Handles every HTTP reply, whatever its status; the same progress-dialog and isAdded checks
     * as in onFailure run first.
     */
    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        if (fragment.progressDialog.getOwnerActivity() == null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        if (!fragment.isAdded()) return;

        // Read before the status check but only used in the 200 branch, where decryptResponse
        // turns it into a JSONObject.
        JsonObject jsonObject = response.body();

        if (response.code() == 200) {

            try {
                ApiRequestBuilder builder = new ApiRequestBuilder();
                JSONObject data = builder.decryptResponse(jsonObject);

                // getBoolean, getDouble and getString throw JSONException when a key is missing or
                // cannot be converted; that lands in the catch below, which only prints the trace.
                if (data.getBoolean("IsValid")) {
                    if (data.getBoolean("IsAuthorisedUser")) {
                        // Open the requested feature only when the credit balance covers it
                        if (data.getDouble("TotalAmount") >= 1d) {

                            // Example: a TotalAmount of 0.5 fails the check above and shows the
                            // insufficient-balance dialog, while 1.0 passes and reaches this
                            // switch. A mode matching none of the three codes does nothing.
                            if (mode == AppUtil.ModeCodes.modeOne) {
                                fragment.showTrackVehicleDialog();
                            } else if (mode == AppUtil.ModeCodes.modeTwo) {
                                fragment.showKnowYourVehicleDialog();
                            } else if (mode == AppUtil.ModeCodes.modeThree) {
                                fragment.showKnowYourDriverDialog();
                            }
                        } else {
                            // Plain Dialog inflated from R.layout.dialog_demo with its header,
                            // text and OK label replaced, so the OK button becomes the purchase
                            // button.
                            final Dialog dialog = new Dialog(fragment.activity);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_demo);
                            TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
                            TextView dialogHeader = dialog.findViewById(R.id.header);
                            dialogHeader.setText(fragment.getString(R.string.insufficient_balance));
                            dialogInfo.setText(fragment.getString(R.string.insufficient_balance_description));
                            Button dialogOK = dialog.findViewById(R.id.dialog_ok);
                            dialogOK.setText(fragment.getString(R.string.purchase));
                            dialogOK.setOnClickListener(view -> openCreditPackages(dialog, view));
                            Button dialogCancel = dialog.findViewById(R.id.dialog_cancel);
                            dialogCancel.setOnClickListener(view -> dismissDialog(dialog, view));
                            // Both cancel paths are turned off, so only the purchase and cancel
                            // buttons can close this dialog.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    } else {
                        // Not authorised: the user is logged out and the activity stack is closed
                        // before the server's Message is toasted.
                        AppUtil.logoutUser(fragment.activity);
                        fragment.activity.finishAffinity();
                        Toast.makeText(fragment.activity, data.getString("Message"), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Not valid: only the server's Message is toasted, with no dialog and no
                    // retry.
                    Toast.makeText(fragment.activity, data.getString("Message"), Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Non-200 reply: the title joins the HTTP reason and code, e.g. "Not Found - 404". Its
            // positive button finishes only this activity, unlike the failure dialogs, and its
            // negative button retries.
            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.activity, 1);
            builder.setTitle(response.message() + " - " + response.code());
            builder.setMessage(fragment.activity.getString(R.string.error_msg));
            builder.setPositiveText(fragment.activity.getString(R.string.ok));
            builder.setNegativeText(fragment.activity.getString(R.string.cancel));
            builder.setCancelable(true);
            builder.setPositiveListener(new DashboardFragment$CreditPackageCallback$FinishOnServerError(this));
            builder.setNegativeListener(new DashboardFragment$CreditPackageCallback$RetryOnServerError(this, builder));
            builder.show();
        }
    }


    /**
     * Click target for the insufficient-balance dialog's cancel button; the view argument is there
     * only to match the listener signature.
     */
    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Starts ManageCreditBasedPackages from the fragment, then dismisses the insufficient-balance
     * dialog.
     */
    private void openCreditPackages(Dialog dialog, View view) {
        fragment.startActivity(new Intent(fragment.activity, ManageCreditBasedPackages.class));
        dialog.dismiss();
    }
}
