/*
 * Checks the user's credit balance before opening one of three paid vehicle or driver dialogs on
 * BookingAgentFragment. Retrofit delivers the reply to onResponse or onFailure. After dismissing
 * the progress dialog and confirming the fragment is still attached, onResponse decrypts the JSON
 * reply. If TotalAmount is at least 1, it opens the dialog chosen by mode; otherwise it offers a
 * purchase dialog that leads to ManageCreditBasedPackages. Failures show alerts whose OK listener
 * calls fetchBookingStatus with the same mode and whose cancel listener closes the activity task.
 */
package app.broker;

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

import in.EvriVio.FreightIndia.Activity.ManageCreditBasedPackages;
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment and mode are the only state. Mode picks which dialog opens once the balance is
 * sufficient, and it is handed back to fetchBookingStatus on retry.
 */
class PackageBalanceCallback implements Callback<JsonObject> {
    private final BookingAgentFragment fragment;
    /**
     * Compared against AppUtil.ModeCodes.modeOne, modeTwo and modeThree. Any other value means a
     * sufficient balance opens nothing at all.
     */
    private final int mode;

    PackageBalanceCallback(BookingAgentFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    /**
     * Starts the package-management screen from the fragment, then closes the insufficient-balance
     * dialog. The unused view parameter lets this method serve as a View.OnClickListener lambda
     * body.
     */
    private void openPackages(Dialog dialog, View view) {
        fragment.startActivity(new Intent(fragment.activity, ManageCreditBasedPackages.class));
        dialog.dismiss();
    }

    /**
     * Static because it touches no callback state. Like openPackages, it takes a view only to
     * match the click-listener shape.
     */
    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    @Override
    public void onResponse(Call<JsonObject> apiCall, Response<JsonObject> response) {
        // The progress dialog is dismissed only when it is showing and has no owner activity set.
        // This happens before the attachment check below, so it still runs after the fragment has
        // been detached.
        if (fragment.progressDialog.getOwnerActivity() == null && fragment.progressDialog.isShowing())
            fragment.progressDialog.dismiss();
        // Once the fragment is detached, nothing below runs. Calls such as fragment.getString and
        // fragment.startActivity need an attached fragment.
        if (!fragment.isAdded()) return;
        JsonObject body = response.body();
        if (response.code() == 200) {
            try {
                JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(body);
                if (jsonObject.getBoolean("IsValid")) {
                    if (jsonObject.getBoolean("IsAuthorisedUser")) {
                        // The threshold is inclusive. For example, a balance of 0.99 opens the
                        // purchase dialog, while 1 or 250.5 opens the requested feature dialog.
                        if (jsonObject.getDouble("TotalAmount") >= 1) {

                            // Only one of the three show methods runs, picked by mode; an
                            // unmatched mode falls through silently.
                            if (mode == AppUtil.ModeCodes.modeOne) {
                                fragment.showTrackVehicleDialog();

                            } else if (mode == AppUtil.ModeCodes.modeTwo) {
                                fragment.showKnowYourVehicleDialog();
                            } else if (mode == AppUtil.ModeCodes.modeThree) {
                                fragment.showKnowYourDriverDialog();
                            }
                        } else {
                            // Not enough balance: offer to buy a package
                            Dialog trackDialog = new Dialog(fragment.activity);
                            // The title feature has to be removed before setContentView inflates
                            // dialog_demo, because Android rejects window feature requests after
                            // content is set.
                            trackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            trackDialog.setContentView(R.layout.dialog_demo);
                            TextView dialog_info = trackDialog.findViewById(R.id.dialog_info);
                            TextView header = trackDialog.findViewById(R.id.header);
                            // The shared demo layout is reused; its header and body text are
                            // overwritten with the insufficient-balance strings.
                            header.setText(fragment.getString(R.string.insufficient_balance));
                            dialog_info.setText(fragment.getString(R.string.insufficient_balance_description));

                            Button ok = trackDialog.findViewById(R.id.dialog_ok);
                            // The OK button is relabelled as purchase and opens the packages
                            // screen, while the cancel button only closes the dialog.
                            ok.setText(fragment.getString(R.string.purchase));
                            ok.setOnClickListener(view -> openPackages(trackDialog, view));
                            Button cancel = trackDialog.findViewById(R.id.dialog_cancel);
                            cancel.setOnClickListener(view -> dismissDialog(trackDialog, view));
                            // With both touch-outside and back-button cancel disabled, the two
                            // buttons are the only way to close this dialog.
                            trackDialog.setCanceledOnTouchOutside(false);
                            trackDialog.setCancelable(false);
                            trackDialog.show();
                        }
                    } else {
                        // The user is logged out and the task is closed first; the server's
                        // Message toast is shown after finishAffinity has been called.
                        AppUtil.logoutUser(fragment.activity);
                        fragment.activity.finishAffinity();
                        Toast.makeText(fragment.activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // When IsValid is false, only the server's Message is shown; the balance and
                    // mode are not looked at.
                    Toast.makeText(fragment.activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A missing key such as TotalAmount or IsValid ends up here: the stack trace is
                // printed and the user sees nothing.
                e.printStackTrace();
            }
        } else {

            AlertDialogBuilder network_error_alert = new AlertDialogBuilder(fragment.activity, 1);
            // The title pairs the HTTP reason with the code; for example, status 503 with reason
            // "Service Unavailable" gives "Service Unavailable - 503".
            network_error_alert.setTitle(response.message() + " - " + response.code());
            network_error_alert.setMessage(fragment.activity.getString(R.string.error_msg));
            network_error_alert.setPositiveButton(fragment.activity.getString(R.string.ok));
            network_error_alert.setNegativeButton(fragment.activity.getString(R.string.cancel));
            network_error_alert.setCancelable(true);
            // Cancel closes the activity task; OK re-runs fetchBookingStatus with the same mode.
            network_error_alert.setCancelListener(new ExitResponseError(this));
            network_error_alert.setOkListener(new RetryResponseError(this, network_error_alert));
            network_error_alert.show();
        }
    }

    @Override
    public void onFailure(Call<JsonObject> apiCall, Throwable t) {
        // Uses the same owner-activity condition as onResponse, so both paths dismiss the progress
        // dialog under identical rules.
        if (fragment.progressDialog.getOwnerActivity() == null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();

        }
        // Failures for a detached fragment show no alert, because every branch below builds one
        // from fragment.activity strings.
        if (!fragment.isAdded()) return;
        // Tested before IOException because SocketTimeoutException extends it; reversing the order
        // would hide the timeout title.
        if (t instanceof SocketTimeoutException) {
            AlertDialogBuilder timeout_alert = new AlertDialogBuilder(fragment.activity, 1);
            timeout_alert.setTitle("Connection Timeout");
            timeout_alert.setMessage(fragment.activity.getString(R.string.error_msg));
            timeout_alert.setPositiveButton(fragment.activity.getString(R.string.ok));
            timeout_alert.setNegativeButton(fragment.activity.getString(R.string.cancel));
            timeout_alert.setCancelable(true);
            timeout_alert.setCancelListener(new ExitTimeout(this));
            timeout_alert.setOkListener(new RetryTimeout(this, timeout_alert));
            timeout_alert.show();
        } else if (t instanceof NoConnectionError) {
            AlertDialogBuilder network_error_alert = new AlertDialogBuilder(fragment.activity, 1);
            network_error_alert.setTitle("Check your internet connection");
            network_error_alert.setMessage(fragment.activity.getString(R.string.internet_error_msg));
            network_error_alert.setPositiveButton(fragment.activity.getString(R.string.ok));
            network_error_alert.setNegativeButton(fragment.activity.getString(R.string.cancel));
            network_error_alert.setCancelable(true);
            network_error_alert.setCancelListener(new ExitConnection(this));
            network_error_alert.setOkListener(new RetryConnection(this, network_error_alert));
            network_error_alert.show();
        } else if (t instanceof IOException) {
            AlertDialogBuilder network_error_alert = new AlertDialogBuilder(fragment.activity, 1);
            network_error_alert.setTitle("Check your internet connection");
            network_error_alert.setMessage(fragment.activity.getString(R.string.internet_error_msg));
            network_error_alert.setPositiveButton(fragment.activity.getString(R.string.ok));
            network_error_alert.setNegativeButton(fragment.activity.getString(R.string.cancel));
            network_error_alert.setCancelable(true);
            network_error_alert.setCancelListener(new ExitIo(this));
            network_error_alert.setOkListener(new RetryIo(this, network_error_alert));
            network_error_alert.show();
        } else if (apiCall.isCanceled()) {
            System.out.println("Call was cancelled forcefully");
        } else {
            // The throwable's localized message appears in both the log line and the alert title;
            // for example, "boom" gives the title "Network Error : boom".
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            AlertDialogBuilder network_error_alert = new AlertDialogBuilder(fragment.activity, 1);
            network_error_alert.setTitle("Network Error : " + t.getLocalizedMessage());
            network_error_alert.setMessage(fragment.activity.getString(R.string.error_msg));
            network_error_alert.setPositiveButton(fragment.activity.getString(R.string.ok));
            network_error_alert.setNegativeButton(fragment.activity.getString(R.string.cancel));
            network_error_alert.setCancelable(true);
            network_error_alert.setCancelListener(new ExitNetworkError(this));
            network_error_alert.setOkListener(new RetryNetworkError(this, network_error_alert));
            network_error_alert.show();
        }
    }

    /**
     * Five Exit listeners follow, all alike: each calls finishAffinity on the fragment's activity,
     * read at click time through the stored callback.
     */
    private static class ExitResponseError implements AlertDialogBuilder.DialogButtonListener {
        private final PackageBalanceCallback callback;

        ExitResponseError(PackageBalanceCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            callback.fragment.activity.finishAffinity();
        }
    }

    /**
     * Five Retry listeners follow, all alike. Each asks the fragment to run fetchBookingStatus
     * with this callback's mode, then dismisses the dialog captured at construction.
     */
    private static class RetryResponseError implements AlertDialogBuilder.DialogButtonListener {
        private final PackageBalanceCallback callback;
        private final AlertDialogBuilder dialog;

        RetryResponseError(PackageBalanceCallback callback, AlertDialogBuilder dialog) {
            this.callback = callback;
            this.dialog = dialog;
        }

        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            // The retry starts before the alert is dismissed, and it uses the mode fixed when this
            // callback was built, not any later selection.
            callback.fragment.fetchBookingStatus(callback.mode);
            dialog.dismiss();
        }
    }

    /**
     * Same behaviour as ExitResponseError, attached to the timeout alert.
     */
    private static class ExitTimeout implements AlertDialogBuilder.DialogButtonListener {
        private final PackageBalanceCallback callback;

        ExitTimeout(PackageBalanceCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            callback.fragment.activity.finishAffinity();
        }
    }

    /**
     * Same behaviour as RetryResponseError, attached to the timeout alert.
     */
    private static class RetryTimeout implements AlertDialogBuilder.DialogButtonListener {
        private final PackageBalanceCallback callback;
        private final AlertDialogBuilder dialog;

        RetryTimeout(PackageBalanceCallback callback, AlertDialogBuilder dialog) {
            this.callback = callback;
            this.dialog = dialog;
        }

        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            callback.fragment.fetchBookingStatus(callback.mode);
            dialog.dismiss();
        }
    }

    /**
     * Same behaviour as ExitResponseError, attached to the no-connection alert.
     */
    private static class ExitConnection implements AlertDialogBuilder.DialogButtonListener {
        private final PackageBalanceCallback callback;

        ExitConnection(PackageBalanceCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            callback.fragment.activity.finishAffinity();
        }
    }

    /**
     * Same behaviour as RetryResponseError, attached to the no-connection alert.
     */
    private static class RetryConnection implements AlertDialogBuilder.DialogButtonListener {
        private final PackageBalanceCallback callback;
        private final AlertDialogBuilder dialog;

        RetryConnection(PackageBalanceCallback callback, AlertDialogBuilder dialog) {
            this.callback = callback;
            this.dialog = dialog;
        }

        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            callback.fragment.fetchBookingStatus(callback.mode);
            dialog.dismiss();
        }
    }

    /**
     * Same behaviour as ExitResponseError, attached to the IOException alert.
     */
    private static class ExitIo implements AlertDialogBuilder.DialogButtonListener {
        private final PackageBalanceCallback callback;

        ExitIo(PackageBalanceCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            callback.fragment.activity.finishAffinity();
        }
    }

    /**
     * Same behaviour as RetryResponseError, attached to the IOException alert.
     */
    private static class RetryIo implements AlertDialogBuilder.DialogButtonListener {

        private final PackageBalanceCallback callback;
        private final AlertDialogBuilder dialog;

        RetryIo(PackageBalanceCallback callback, AlertDialogBuilder dialog) {
            this.callback = callback;
            this.dialog = dialog;
        }

        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            callback.fragment.fetchBookingStatus(callback.mode);
            dialog.dismiss();
        }
    }

    /**
     * Same behaviour as ExitResponseError, attached to the generic network-error alert.
     */
    private static class ExitNetworkError implements AlertDialogBuilder.DialogButtonListener {
        private final PackageBalanceCallback callback;

        ExitNetworkError(PackageBalanceCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            callback.fragment.activity.finishAffinity();
        }
    }

    /**
     * Same behaviour as RetryResponseError, attached to the generic network-error alert.
     */
    private static class RetryNetworkError implements AlertDialogBuilder.DialogButtonListener {
        private final PackageBalanceCallback callback;
        private final AlertDialogBuilder dialog;

        RetryNetworkError(PackageBalanceCallback callback, AlertDialogBuilder dialog) {
            this.callback = callback;
            this.dialog = dialog;
        }

        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            callback.fragment.fetchBookingStatus(callback.mode);
            dialog.dismiss();
        }
    }
}
