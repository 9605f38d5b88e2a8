/*
 * Handles the Retrofit reply to a request made for one of the AppUtil.ModeCodes modes, and shares
 * fragment and mode with every dialog listener built here. Each entry point first closes the
 * fragment's progress dialog under one condition and stops if the fragment is no longer added. A
 * 200 reply is decrypted and checked for IsValid and IsAuthorisedUser, and TotalAmount then picks
 * between the dialog for the mode and an insufficient-balance dialog offering a purchase. Failures
 * and non-200 replies show an AlertDialogBuilder whose Cancel button calls loadSummary(mode) again
 * and whose OK button closes activities.
 */
package app.broker;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.Activity.ManageCreditBasedPackages;
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.api.ApiRequestBuilder;

import dialog.AlertDialogBuilder;

import android.widget.Toast;

class CustomerDashboardFragment$PurchaseCheckCallback implements Callback<JsonObject> {
    /**
     * Host fragment; the callback and its listeners reach its progressDialog, activity and
     * loadSummary through this field.
     */
    final CustomerDashboardFragment fragment;
    /**
     * Compared with modeOne, modeTwo and modeThree on success and passed unchanged to loadSummary
     * on retry; a value matching none of the three shows no dialog even with enough balance.
     */
    final int mode;

    CustomerDashboardFragment$PurchaseCheckCallback(CustomerDashboardFragment fragment, int mode) {
        super();
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // The progress dialog is closed only when it has no owner activity and is showing; a
        // dialog with an owner activity set stays on screen through this callback.
        if (fragment.progressDialog.getOwnerActivity() == null) {
            if (fragment.progressDialog.isShowing())
                fragment.progressDialog.dismiss();
        }
        // Checked after the progress dialog step, so the spinner is still handled when the
        // fragment is detached, but no error dialog or retry is offered then.
        if (!fragment.isAdded()) return;

        // SocketTimeoutException extends IOException, so it must be tested before the IOException
        // branch. NoConnectionError is also tested ahead of IOException.
        if (t instanceof SocketTimeoutException) {
            AlertDialogBuilder alertDialog = new AlertDialogBuilder(fragment.activity, 1);
            alertDialog.setTitle("Connection Timeout");
            alertDialog.setMessage(fragment.activity.getString(R.string.error_msg));
            alertDialog.setPositiveText(fragment.activity.getString(R.string.ok));
            alertDialog.setNegativeText(fragment.activity.getString(R.string.cancel));
            alertDialog.setCancelable(true);
            // OK exits through finishAffinity; Cancel gets the dialog itself so it can dismiss it
            // after rerunning loadSummary.
            alertDialog.setPositiveListener(new CustomerDashboardFragment$PurchaseCheckCallback$ExitAppListener(this));
            alertDialog.setNegativeListener(new CustomerDashboardFragment$PurchaseCheckCallback$RetryDismissListener2(this, alertDialog));
            alertDialog.show();
        } else if (t instanceof NoConnectionError) {
            AlertDialogBuilder alertDialog = new AlertDialogBuilder(fragment.activity, 1);
            alertDialog.setTitle("Check your internet connection");
            alertDialog.setMessage(fragment.activity.getString(R.string.internet_error_msg));
            alertDialog.setPositiveText(fragment.activity.getString(R.string.ok));
            alertDialog.setNegativeText(fragment.activity.getString(R.string.cancel));
            alertDialog.setCancelable(true);
            alertDialog.setPositiveListener(new CustomerDashboardFragment$PurchaseCheckCallback$ExitAppListener2(this));
            alertDialog.setNegativeListener(new CustomerDashboardFragment$PurchaseCheckCallback$RetryDismissListener3(this, alertDialog));
            alertDialog.show();
        } else if (t instanceof IOException) {
            AlertDialogBuilder alertDialog = new AlertDialogBuilder(fragment.activity, 1);
            alertDialog.setTitle("Check your internet connection");
            alertDialog.setMessage(fragment.activity.getString(R.string.internet_error_msg));
            alertDialog.setPositiveText(fragment.activity.getString(R.string.ok));
            alertDialog.setNegativeText(fragment.activity.getString(R.string.cancel));
            alertDialog.setCancelable(true);
            alertDialog.setPositiveListener(new CustomerDashboardFragment$PurchaseCheckCallback$ExitAppListener3(this));
            alertDialog.setNegativeListener(new CustomerDashboardFragment$PurchaseCheckCallback$RetryDismissListener4(this, alertDialog));
            alertDialog.show();
        } else if (call.isCanceled()) {
            System.out.println("Call was cancelled forcefully");
        } else {
            // The title embeds the localized message, so a failure whose message is "reset" is
            // titled "Network Error : reset", and a null message gives "Network Error : null".
            System.out.println(
                    "Network Error :: "
                            + t.getLocalizedMessage());
            AlertDialogBuilder alertDialog = new AlertDialogBuilder(fragment.activity, 1);
            alertDialog.setTitle("Network Error : " + t.getLocalizedMessage());
            alertDialog.setMessage(fragment.activity.getString(R.string.error_msg));
            alertDialog.setPositiveText(fragment.activity.getString(R.string.ok));
            alertDialog.setNegativeText(fragment.activity.getString(R.string.cancel));
            alertDialog.setCancelable(true);
            alertDialog.setPositiveListener(new CustomerDashboardFragment$PurchaseCheckCallback$ExitAppListener4(this));
            alertDialog.setNegativeListener(new CustomerDashboardFragment$PurchaseCheckCallback$RetryDismissListener(this, alertDialog));
            alertDialog.show();
        }
    }

    @Override
    public void onResponse(Call<JsonObject> call,
                           Response<JsonObject> response) {
        if (fragment.progressDialog.getOwnerActivity() == null) {
            if (fragment.progressDialog.isShowing())
                fragment.progressDialog.dismiss();
        }
        if (!fragment.isAdded()) return;

        // Read before the status check but used only in the 200 branch.
        JsonObject jsonObject = response.body();
        if (response.code() == 200) {
            try {
                // decryptResponse turns the body into an org.json object; a missing key in any
                // getBoolean, getDouble or getString below throws JSONException, which is only
                // printed, so the user gets no message.
                JSONObject responseJson = new ApiRequestBuilder().decryptResponse(jsonObject);
                if (responseJson.getBoolean("IsValid")) {
                    // Authorised users go on to the balance test; otherwise the user is logged
                    // out, the task's activities are finished and the server Message is toasted.
                    if (responseJson.getBoolean("IsAuthorisedUser")) {
                        double totalAmount = responseJson.getDouble("TotalAmount");

                        // A balance of 1 or more passes: TotalAmount 1.0 opens the mode's dialog,
                        // while 0.99 or 0 falls to the insufficient-balance dialog.
                        if (totalAmount >= 1) {
                            if (mode == AppUtil.ModeCodes.modeOne)
                                fragment.showTrackVehicleDialog();
                            else if (mode == AppUtil.ModeCodes.modeTwo)
                                fragment.showKnowYourVehicleDialog();
                            else if (mode == AppUtil.ModeCodes.modeThree)
                                fragment.showKnowYourDriverDialog();
                        } else {
                            // A plain Dialog on the dialog_demo layout with its heading, text and
                            // OK label replaced; with cancel and outside touch disabled, only its
                            // two buttons close it.
                            final Dialog dialog = new Dialog(fragment.activity);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_demo);

                            TextView content = dialog.findViewById(R.id.dialog_info);
                            TextView heading = dialog.findViewById(R.id.header);

                            heading.setText(fragment.getString(R.string.insufficient_balance));

                            content.setText(fragment.getString(R.string.insufficient_balance_description));
                            Button btnPositive = dialog.findViewById(R.id.dialog_ok);
                            btnPositive.setText(fragment.getString(R.string.purchase));
                            // Purchase opens the credit package screen and then dismisses this
                            // dialog.
                            btnPositive.setOnClickListener(v -> openCreditPackages(dialog, v));

                            Button btnNegative = dialog.findViewById(R.id.dialog_cancel);
                            // The cancel button only dismisses; no request is repeated.
                            btnNegative.setOnClickListener(v -> dismissDialog(dialog, v));

                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    } else {
                        // Logout runs before finishAffinity, and the toast uses the activity being
                        // finished as its context.
                        AppUtil.logoutUser(fragment.activity);
                        fragment.activity.finishAffinity();
                        Toast.makeText(fragment.activity, responseJson.getString("Message"), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // IsValid false: the server's Message is shown as a toast and nothing else
                    // happens.
                    Toast.makeText(fragment.activity, responseJson.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Non-200 reply: the title joins the HTTP reason phrase and code, for example "Not
            // Found - 404".
            AlertDialogBuilder alertDialog = new AlertDialogBuilder(fragment.activity, 1);
            alertDialog.setTitle(response.message() + " - " + response.code());
            alertDialog.setMessage(fragment.activity.getString(R.string.error_msg));

            alertDialog.setPositiveText(fragment.activity.getString(R.string.ok));
            alertDialog.setNegativeText(fragment.activity.getString(R.string.cancel));
            alertDialog.setCancelable(true);
            // OK uses finish, closing only this activity, unlike the failure dialogs; Cancel
            // repeats loadSummary for the same mode.
            alertDialog.setPositiveListener(new CustomerDashboardFragment$PurchaseCheckCallback$FinishActivityListener(this));
            alertDialog.setNegativeListener(new CustomerDashboardFragment$PurchaseCheckCallback$RetryDismissListener5(this, alertDialog));
            alertDialog.show();
        }
    }

    /**
     * Click handler for the insufficient-balance Cancel button; the view argument is there only to
     * fit the listener lambda.
     */
    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Starts ManageCreditBasedPackages through the fragment, with the fragment's activity as the
     * Intent's context, then closes the dialog.
     */
    private void openCreditPackages(Dialog dialog, View v) {
        Intent intent = new Intent(fragment.activity, ManageCreditBasedPackages.class);
        fragment.startActivity(intent);
        dialog.dismiss();
    }
}
