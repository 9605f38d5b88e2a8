/*
 * Receives the result of a Retrofit call made for the vendor profile fragment and turns it into
 * user feedback. A 200 response is converted by ApiRequestBuilder.decryptResponse into an org.json
 * object, and its IsValid, IsAuthorisedUser and IsSaved flags decide between a toast, a silent
 * success, or logging the user out. Any other status and every failure except the cancelled case
 * build a two-button dialog. In each dialog OK gets an exit listener that closes the activity
 * stack, and Cancel gets a retry listener that calls updateBillingPreference with the same flag.
 * The fragment and flag are held final so every listener created here can reach them.
 */
package app.broker;

import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiRequestBuilder;
import dialog.AlertDialogBuilder;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit invokes exactly one of onFailure or onResponse for each call this callback is attached
 * to.
 */
class SaveResponseCallback implements Callback<JsonObject> {

    /**
     * Source of the activity used as context for dialogs and toasts and as the target of
     * finishAffinity.
     */
    final VendorProfileFragment fragment;
    // Handed back to the fragment when the user retries
    final boolean flag;

    SaveResponseCallback(VendorProfileFragment fragment, boolean flag) {
        this.fragment = fragment;
        this.flag = flag;
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // Branch order matters: SocketTimeoutException is itself an IOException, so testing
        // IOException first would give timeouts the generic connection dialog instead of this one.
        if (t instanceof SocketTimeoutException) {
            AlertDialogBuilder dialog = new AlertDialogBuilder(fragment.activity, 1);
            dialog.setTitle("Connection Timeout");
            dialog.setMessage(fragment.activity.getString(R.string.error_msg));
            dialog.setPositiveButton(fragment.activity.getString(R.string.ok));
            dialog.setNegativeButton(fragment.activity.getString(R.string.cancel));
            dialog.setCancelable(true);
            dialog.setPositiveListener(new ExitOnTimeoutListener(this));
            dialog.setNegativeListener(new RetryOnTimeoutListener(this, dialog));
            dialog.show();
        } else if (t instanceof NoConnectionError) {
            AlertDialogBuilder dialog = new AlertDialogBuilder(fragment.activity, 1);
            dialog.setTitle("Check your internet connection");
            dialog.setMessage(fragment.activity.getString(R.string.internet_error_msg));
            dialog.setPositiveButton(fragment.activity.getString(R.string.ok));
            dialog.setNegativeButton(fragment.activity.getString(R.string.cancel));
            dialog.setCancelable(true);
            dialog.setPositiveListener(new ExitOnNoConnectionListener(this));
            dialog.setNegativeListener(new RetryOnNoConnectionListener(this, dialog));
            dialog.show();
        } else if (t instanceof IOException) {
            AlertDialogBuilder dialog = new AlertDialogBuilder(fragment.activity, 1);
            dialog.setTitle("Check your internet connection");
            dialog.setMessage(fragment.activity.getString(R.string.internet_error_msg));
            dialog.setPositiveButton(fragment.activity.getString(R.string.ok));
            dialog.setNegativeButton(fragment.activity.getString(R.string.cancel));
            dialog.setCancelable(true);
            dialog.setPositiveListener(new ExitOnIoErrorListener(this));
            dialog.setNegativeListener(new RetryOnIoErrorListener(this, dialog));
            dialog.show();
        } else if (call.isCanceled()) {
            System.out.println("Call was cancelled forcefully");
        } else {
            // Unable to get response from server
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            // Catch-all dialog whose title carries the throwable's localized message; if that
            // message is null, string concatenation makes the title read "Network Error : null".
            AlertDialogBuilder dialog = new AlertDialogBuilder(fragment.activity, 1);
            dialog.setTitle("Network Error : " + t.getLocalizedMessage());
            dialog.setMessage(fragment.activity.getString(R.string.error_msg));
            dialog.setPositiveButton(fragment.activity.getString(R.string.ok));
            dialog.setNegativeButton(fragment.activity.getString(R.string.cancel));
            dialog.setCancelable(true);
            dialog.setPositiveListener(new ExitOnNetworkErrorListener(this));
            dialog.setNegativeListener(new RetryOnNetworkErrorListener(this, dialog));
            dialog.show();
        }
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // Read before the status check but used only in the 200 branch; for non-2xx responses
        // Retrofit returns null here.
        JsonObject body = response.body();
        // Only an exact 200 is parsed; any other status, even another 2xx, opens the error dialog
        // below.
        if (response.code() == 200) {
            try {
                // getBoolean and getString throw JSONException when a key is missing or has the
                // wrong type, which jumps to the catch below.
                JSONObject requestObject = new ApiRequestBuilder().decryptResponse(body);
                // IsValid false shows Message; valid but unauthorised logs out; valid and
                // authorised shows Message only when IsSaved is false, so a successful save stays
                // silent.
                if (requestObject.getBoolean("IsValid")) {
                    if (requestObject.getBoolean("IsAuthorisedUser")) {
                        if (!requestObject.getBoolean("IsSaved")) {
                            Toast.makeText(fragment.activity, requestObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Logout runs first, then the server Message is shown briefly, and finally
                        // the activity and its same-affinity activities below are closed.
                        AppUtil.logoutUser(fragment.activity);
                        Toast.makeText(fragment.activity, requestObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        fragment.activity.finishAffinity();
                    }
                } else {
                    Toast.makeText(fragment.activity, requestObject.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A malformed or incomplete response only prints a stack trace, so the user sees
                // no feedback.
                e.printStackTrace();
            }
        } else {
            AlertDialogBuilder dialog = new AlertDialogBuilder(fragment.activity, 1);
            // Title joins the HTTP reason phrase and the status, e.g. a 404 whose message is Not
            // Found shows "Not Found - 404".
            dialog.setTitle(response.message() + " - " + response.code());
            dialog.setMessage(fragment.activity.getString(R.string.error_msg));
            dialog.setPositiveButton(fragment.activity.getString(R.string.ok));
            dialog.setNegativeButton(fragment.activity.getString(R.string.cancel));
            dialog.setCancelable(true);
            dialog.setPositiveListener(new ExitOnHttpErrorListener(this));
            dialog.setNegativeListener(new RetryOnHttpErrorListener(this, dialog));
            dialog.show();
        }
    }

    /**
     * Inner listener classes are created with this from instance methods, so their implicit outer
     * instance and their callback field both refer to the same SaveResponseCallback.
     */
    class ExitOnIoErrorListener implements AlertDialogBuilder.DialogButtonListener {

        final SaveResponseCallback callback;

        ExitOnIoErrorListener(SaveResponseCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(AlertDialogBuilder sender) {
            callback.fragment.activity.finishAffinity();
        }
    }

    /**
     * Exit listener for the catch-all failure dialog; OK closes the activity stack like the other
     * exit listeners.
     */
    class ExitOnNetworkErrorListener implements AlertDialogBuilder.DialogButtonListener {

        final SaveResponseCallback callback;

        ExitOnNetworkErrorListener(SaveResponseCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(AlertDialogBuilder sender) {
            callback.fragment.activity.finishAffinity();
        }
    }

    class ExitOnTimeoutListener implements AlertDialogBuilder.DialogButtonListener {

        final SaveResponseCallback callback;

        ExitOnTimeoutListener(SaveResponseCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(AlertDialogBuilder sender) {
            callback.fragment.activity.finishAffinity();
        }
    }

    /**
     * Retry for I/O failures: it calls the fragment's updateBillingPreference again with the same
     * flag, then dismisses the dialog it was given.
     */
    class RetryOnIoErrorListener implements AlertDialogBuilder.DialogButtonListener {

        final AlertDialogBuilder dialog;
        final SaveResponseCallback callback;

        RetryOnIoErrorListener(SaveResponseCallback callback, AlertDialogBuilder dialog) {
            this.callback = callback;
            this.dialog = dialog;
        }

        @Override
        public void onClick(AlertDialogBuilder sender) {
            callback.fragment.updateBillingPreference(callback.flag);
            dialog.dismiss();
        }
    }

    /**
     * Retry for the catch-all failure dialog; it passes the same flag back to the fragment before
     * dismissing.
     */
    class RetryOnNetworkErrorListener implements AlertDialogBuilder.DialogButtonListener {

        final AlertDialogBuilder dialog;
        final SaveResponseCallback callback;

        RetryOnNetworkErrorListener(SaveResponseCallback callback, AlertDialogBuilder dialog) {
            this.callback = callback;
            this.dialog = dialog;
        }

        @Override
        public void onClick(AlertDialogBuilder sender) {
            callback.fragment.updateBillingPreference(callback.flag);
            dialog.dismiss();
        }
    }

    /**
     * Timeout retry; the stored flag is passed back so the repeated update uses the value the
     * first attempt used.
     */
    class RetryOnTimeoutListener implements AlertDialogBuilder.DialogButtonListener {

        final AlertDialogBuilder dialog;
        final SaveResponseCallback callback;

        RetryOnTimeoutListener(SaveResponseCallback callback, AlertDialogBuilder dialog) {
            this.callback = callback;
            this.dialog = dialog;
        }

        @Override
        public void onClick(AlertDialogBuilder sender) {
            callback.fragment.updateBillingPreference(callback.flag);
            dialog.dismiss();
        }

    }
}
