/*
 * Handles the server's answer to an E-Way Bill company registration request made by
 * BookingAgentFragment and turns it into feedback for the user. Retrofit calls onResponse or
 * onFailure. Both first dismiss the fragment's shared progress dialog. Then they either decrypt
 * the JSON reply and show a success or error toast, or show an alert for the HTTP or network
 * failure. Each alert gets a pair of listeners: one closes the activity along with those below it,
 * and the other calls registerEwayBillUser again with the three strings this callback was built
 * with.
 */
package app.broker;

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

import app.ui.ToastFactory;

/**
 * Holds the fragment it reports to, plus the arguments of the registration call so that call can
 * be repeated unchanged after a failure.
 */
class EwayCompanyCallback implements Callback<JsonObject> {
    private final BookingAgentFragment fragment;
    /**
     * The three strings are never read while handling a reply; the nested Retry listeners only
     * pass them back, in the same order, to registerEwayBillUser.
     */
    private final String first;
    private final String second;
    private final String third;

    EwayCompanyCallback(BookingAgentFragment fragment, String first, String second, String third) {
        this.fragment = fragment;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void onResponse(Call<JsonObject> apiCall, Response<JsonObject> response) {
        // The isFinishing check keeps the dismiss off a closing activity. Dismissing before any
        // branch is taken means the spinner goes away in every outcome, including the parse
        // failure caught below.
        if (!fragment.activity.isFinishing() && fragment.progressDialog.isShowing())
            fragment.progressDialog.dismiss();
        JsonObject body = response.body();
        // Only HTTP 200 is decrypted and read. Any other status, such as 201 or 500, goes straight
        // to the alert in the else branch.
        if (response.code() == 200) {
            try {

                // A malformed decrypted reply, or one lacking any key read below, throws
                // JSONException and skips to the catch at the end of this block.
                JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(body);
                // IsValid is checked before IsAuthorisedUser. When it is false, only the server's
                // Message is toasted and the session is left alone.
                if (jsonObject.getBoolean("IsValid")) {
                    if (jsonObject.getBoolean("IsAuthorisedUser")) {
                        // Result carries JSON encoded as a string, so it is parsed a second time
                        // before status can be read.
                        JSONObject jo = new JSONObject(jsonObject.getString("Result"));
                        // The comparison is exact and case-sensitive: "SUCCESS" shows the success
                        // toast, while any other status, such as "success" or "FAILED", shows the
                        // error toast.
                        if (jo.getString("status").equals("SUCCESS")) {
                            ToastFactory.makeSuccessToast(fragment.activity, "E-Way Bill company registered successfully.", Toast.LENGTH_LONG).show();
                        } else {
                            ToastFactory.makeErrorToast(fragment.activity, "E-Way Bill company not registered.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // The session is cleared before anything else happens. The toast is queued
                        // next, and finishAffinity then closes this activity and every activity
                        // below it in the same task.
                        AppUtil.logoutUser(fragment.activity);
                        Toast.makeText(fragment.activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        fragment.activity.finishAffinity();
                    }

                } else {
                    Toast.makeText(fragment.activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // Parse failures are only printed. The user sees no message, and since the
                // progress dialog is already gone, the screen is simply left idle.
                e.printStackTrace();
            }
        } else {

            AlertDialogBuilder network_error_alert = new AlertDialogBuilder(fragment.activity, 1);
            // Builds the title from the HTTP reason and code; for example, a 404 with reason "Not
            // Found" gives "Not Found - 404".
            network_error_alert.setTitle(response.message() + " - " + response.code());
            network_error_alert.setMessage(fragment.activity.getString(R.string.error_msg));
            network_error_alert.setPositiveButton(fragment.activity.getString(R.string.ok));
            network_error_alert.setNegativeButton(fragment.activity.getString(R.string.cancel));
            network_error_alert.setCancelable(true);
            // The cancel listener closes the activity task, while the OK listener repeats the
            // registration request.
            network_error_alert.setCancelListener(new ExitResponseError(this));
            network_error_alert.setOkListener(new RetryResponseError(this, network_error_alert));
            network_error_alert.show();


        }

    }

    @Override
    public void onFailure(Call<JsonObject> apiCall, Throwable t) {
        if (!fragment.activity.isFinishing() && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();

        }
        // SocketTimeoutException is a subclass of IOException, so it must be tested before the
        // IOException branch, or timeouts would get the connection dialog instead.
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
            // Any other throwable puts its localized message in both the log and the title; a null
            // message is concatenated as the text "null".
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
     * Five Exit listeners follow, one per alert, and each does the same thing. Each keeps the
     * callback rather than the activity, so fragment.activity is read when the button is clicked.
     */
    private static class ExitResponseError implements AlertDialogBuilder.DialogButtonListener {
        private final EwayCompanyCallback callback;

        ExitResponseError(EwayCompanyCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            // finishAffinity closes this activity and those beneath it in its task, not just the
            // current screen.
            callback.fragment.activity.finishAffinity();
        }
    }

    /**
     * Five Retry listeners follow, one per alert. Each repeats the registration with the stored
     * strings and then dismisses the dialog it was given at construction, not the alertDialog
     * argument.
     */
    private static class RetryResponseError implements AlertDialogBuilder.DialogButtonListener {
        private final EwayCompanyCallback callback;
        private final AlertDialogBuilder dialog;

        RetryResponseError(EwayCompanyCallback callback, AlertDialogBuilder dialog) {
            this.callback = callback;
            this.dialog = dialog;
        }

        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            // The request is issued before the dialog is dismissed, so the fragment is still
            // showing this alert when registerEwayBillUser runs.
            callback.fragment.registerEwayBillUser(callback.first, callback.second, callback.third);
            dialog.dismiss();
        }
    }

    /**
     * Same behaviour as ExitResponseError, wired to the timeout alert.
     */
    private static class ExitTimeout implements AlertDialogBuilder.DialogButtonListener {
        private final EwayCompanyCallback callback;

        ExitTimeout(EwayCompanyCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            callback.fragment.activity.finishAffinity();
        }
    }

    /**
     * Same behaviour as RetryResponseError, wired to the timeout alert.
     */
    private static class RetryTimeout implements AlertDialogBuilder.DialogButtonListener {
        private final EwayCompanyCallback callback;
        private final AlertDialogBuilder dialog;

        RetryTimeout(EwayCompanyCallback callback, AlertDialogBuilder dialog) {
            this.callback = callback;
            this.dialog = dialog;
        }

        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            callback.fragment.registerEwayBillUser(callback.first, callback.second, callback.third);
            dialog.dismiss();
        }
    }

    /**
     * Same behaviour as ExitResponseError, wired to the no-connection alert.
     */
    private static class ExitConnection implements AlertDialogBuilder.DialogButtonListener {
        private final EwayCompanyCallback callback;

        ExitConnection(EwayCompanyCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            callback.fragment.activity.finishAffinity();
        }
    }

    /**
     * Same behaviour as RetryResponseError, wired to the no-connection alert.
     */
    private static class RetryConnection implements AlertDialogBuilder.DialogButtonListener {
        private final EwayCompanyCallback callback;
        private final AlertDialogBuilder dialog;

        RetryConnection(EwayCompanyCallback callback, AlertDialogBuilder dialog) {
            this.callback = callback;
            this.dialog = dialog;
        }

        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            callback.fragment.registerEwayBillUser(callback.first, callback.second, callback.third);
            dialog.dismiss();
        }
    }

    /**
     * Same behaviour as ExitResponseError, wired to the IOException alert.
     */
    private static class ExitIo implements AlertDialogBuilder.DialogButtonListener {
        private final EwayCompanyCallback callback;

        ExitIo(EwayCompanyCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            callback.fragment.activity.finishAffinity();
        }
    }

    /**
     * Same behaviour as RetryResponseError, wired to the IOException alert.
     */
    private static class RetryIo implements AlertDialogBuilder.DialogButtonListener {

        private final EwayCompanyCallback callback;
        private final AlertDialogBuilder dialog;

        RetryIo(EwayCompanyCallback callback, AlertDialogBuilder dialog) {
            this.callback = callback;
            this.dialog = dialog;
        }

        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            callback.fragment.registerEwayBillUser(callback.first, callback.second, callback.third);
            dialog.dismiss();
        }
    }

    /**
     * Same behaviour as ExitResponseError, wired to the generic network-error alert.
     */
    private static class ExitNetworkError implements AlertDialogBuilder.DialogButtonListener {
        private final EwayCompanyCallback callback;

        ExitNetworkError(EwayCompanyCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            callback.fragment.activity.finishAffinity();
        }
    }

    /**
     * Same behaviour as RetryResponseError, wired to the generic network-error alert.
     */
    private static class RetryNetworkError implements AlertDialogBuilder.DialogButtonListener {
        private final EwayCompanyCallback callback;
        private final AlertDialogBuilder dialog;

        RetryNetworkError(EwayCompanyCallback callback, AlertDialogBuilder dialog) {
            this.callback = callback;
            this.dialog = dialog;
        }

        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            callback.fragment.registerEwayBillUser(callback.first, callback.second, callback.third);
            dialog.dismiss();
        }
    }

}
