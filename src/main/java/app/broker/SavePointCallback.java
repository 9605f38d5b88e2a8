/*
 * Handles the result of a save request made by TransporterProfileFragment, turning network
 * failures, HTTP errors and server refusals into dialogs or toasts. The preference given at
 * construction is kept so any retry can call fragment.updateBillingPreference again with the same
 * value. Each failure dialog gets a retry listener, which resends the save and closes that dialog,
 * and an exit listener, which ends the task through finishAffinity. There is one such pair for
 * each kind of failure. Both callbacks stop early once the fragment is no longer added, because
 * all their output goes through the fragment's activity.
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

/**
 * Package-private, so it can read the fragment's activity and progressDialog fields and call
 * updateBillingPreference directly.
 */
class SavePointCallback implements Callback<JsonObject> {
    /**
     * The owning fragment; its activity field is used for every dialog, toast and exit.
     */
    final TransporterProfileFragment fragment;
    /**
     * The value being saved, kept only so retries can resend it.
     */
    final boolean preference;

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // Nothing is shown once the fragment is detached, since the dialogs need its activity.
        if (!this.fragment.isAdded()) return;
        // SocketTimeoutException extends IOException, so this test has to come before the
        // IOException branch.
        if (t instanceof SocketTimeoutException) {
            AlertDialogBuilder dialog = new AlertDialogBuilder(this.fragment.activity, 1);
            dialog.setTitle("Connection Timeout");
            dialog.setMessage(this.fragment.activity.getString(R.string.error_msg));
            dialog.setPositiveButton(this.fragment.activity.getString(R.string.ok));
            dialog.setNegativeButton(this.fragment.activity.getString(R.string.cancel));
            dialog.setCancelable(true);
            dialog.setOnDismissListener(new TimeoutExitListener(this));
            dialog.setOnRetryListener(new TimeoutRetryListener(this, dialog));
            dialog.show();
        } else if (t instanceof NoConnectionError) {
            AlertDialogBuilder dialog = new AlertDialogBuilder(this.fragment.activity, 1);
            dialog.setTitle("Check your internet connection");
            dialog.setMessage(this.fragment.activity.getString(R.string.internet_error_msg));
            dialog.setPositiveButton(this.fragment.activity.getString(R.string.ok));
            dialog.setNegativeButton(this.fragment.activity.getString(R.string.cancel));
            dialog.setCancelable(true);
            dialog.setOnDismissListener(new VolleyExitListener(this));
            dialog.setOnRetryListener(new VolleyRetryListener(this, dialog));
            dialog.show();
        } else if (t instanceof IOException) {
            AlertDialogBuilder dialog = new AlertDialogBuilder(this.fragment.activity, 1);
            dialog.setTitle("Check your internet connection");
            dialog.setMessage(this.fragment.activity.getString(R.string.internet_error_msg));
            dialog.setPositiveButton(this.fragment.activity.getString(R.string.ok));
            dialog.setNegativeButton(this.fragment.activity.getString(R.string.cancel));
            dialog.setCancelable(true);
            dialog.setOnDismissListener(new IoExitListener(this));
            dialog.setOnRetryListener(new IoRetryListener(this, dialog));
            dialog.show();
        } else if (call.isCanceled()) {
            System.out.println("Call was cancelled forcefully");
        } else {
            // Any other throwable shows its localized message in the dialog title.
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            AlertDialogBuilder dialog = new AlertDialogBuilder(this.fragment.activity, 1);
            dialog.setTitle("Network Error : " + t.getLocalizedMessage());
            dialog.setMessage(this.fragment.activity.getString(R.string.error_msg));
            dialog.setPositiveButton(this.fragment.activity.getString(R.string.ok));
            dialog.setNegativeButton(this.fragment.activity.getString(R.string.cancel));
            dialog.setCancelable(true);
            dialog.setOnDismissListener(new NetworkErrorExitListener(this));
            dialog.setOnRetryListener(new NetworkErrorRetryListener(this, dialog));
            dialog.show();
        }
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // The progress dialog is closed before the isAdded check, so it does not stay on screen
        // after the fragment has gone.
        if (this.fragment.progressDialog.isShowing()) {
            this.fragment.progressDialog.dismiss();
        }
        if (!this.fragment.isAdded()) return;
        // Read only in the 200 branch; for non-2xx codes Retrofit leaves body null.
        JsonObject body = response.body();
        if (response.code() == 200) {
            try {
                // The payload is decrypted, then IsValid and IsAuthorisedUser are checked before
                // IsSaved.
                JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(body);
                if (jsonObject.getBoolean("IsValid")) {
                    if (jsonObject.getBoolean("IsAuthorisedUser")) {
                        // A saved result shows nothing; only a refusal shows the server's message.
                        if (!jsonObject.getBoolean("IsSaved")) {
                            Toast.makeText(this.fragment.activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // An unauthorised session logs out, shows the message and closes every
                        // activity in the task.
                        AppUtil.logoutUser(this.fragment.activity);
                        Toast.makeText(this.fragment.activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        this.fragment.activity.finishAffinity();
                    }
                } else {
                    // A response marked invalid only shows the server message.
                    Toast.makeText(this.fragment.activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AlertDialogBuilder dialog = new AlertDialogBuilder(this.fragment.activity, 1);
            // Titles the dialog with the HTTP reason phrase and status code, for example "Not
            // Found - 404".
            dialog.setTitle(response.message() + " - " + response.code());
            dialog.setMessage(this.fragment.activity.getString(R.string.error_msg));
            dialog.setPositiveButton(this.fragment.activity.getString(R.string.ok));
            dialog.setNegativeButton(this.fragment.activity.getString(R.string.cancel));
            dialog.setCancelable(true);
            dialog.setOnDismissListener(new HttpErrorExitListener(this));
            dialog.setOnRetryListener(new HttpErrorRetryListener(this, dialog));
            dialog.show();
        }
    }

    /**
     * Takes the fragment issuing the save and the preference value it is sending.
     */
    SavePointCallback(TransporterProfileFragment fragment, boolean preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    /**
     * Dismiss handler for the non-200 dialog; ends the task through finishAffinity.
     */
    class HttpErrorExitListener implements AlertDialogBuilder.DialogButtonListener {
        final SavePointCallback callback;

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            this.callback.fragment.activity.finishAffinity();
        }

        HttpErrorExitListener(SavePointCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Retry for a non-200 response: resends the same preference, then closes the dialog captured
     * at construction rather than the clicked one.
     */
    class HttpErrorRetryListener implements AlertDialogBuilder.DialogButtonListener {
        final SavePointCallback callback;
        final AlertDialogBuilder dialog;

        @Override
        public void onClick(AlertDialogBuilder clickedDialog) {
            this.callback.fragment.updateBillingPreference(this.callback.preference);
            this.dialog.dismiss();
        }

        HttpErrorRetryListener(SavePointCallback callback, AlertDialogBuilder alertDialogBuilder) {
            this.callback = callback;
            this.dialog = alertDialogBuilder;
        }
    }

    /**
     * Dismiss handler for the general I/O failure dialog; closing it ends the task.
     */
    class IoExitListener implements AlertDialogBuilder.DialogButtonListener {
        final SavePointCallback callback;

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            this.callback.fragment.activity.finishAffinity();
        }

        IoExitListener(SavePointCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Retry for an I/O failure; it resends the stored preference and then closes its own dialog.
     */
    class IoRetryListener implements AlertDialogBuilder.DialogButtonListener {
        final SavePointCallback callback;
        final AlertDialogBuilder dialog;

        @Override
        public void onClick(AlertDialogBuilder clickedDialog) {
            this.callback.fragment.updateBillingPreference(this.callback.preference);
            this.dialog.dismiss();
        }

        IoRetryListener(SavePointCallback callback, AlertDialogBuilder alertDialogBuilder) {
            this.callback = callback;
            this.dialog = alertDialogBuilder;
        }
    }

    /**
     * Dismiss handler for the catch-all network error dialog; closing it ends the task.
     */
    class NetworkErrorExitListener implements AlertDialogBuilder.DialogButtonListener {
        final SavePointCallback callback;

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            this.callback.fragment.activity.finishAffinity();
        }

        NetworkErrorExitListener(SavePointCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Retry for the catch-all network error; it resends the stored preference and then closes its
     * own dialog.
     */
    class NetworkErrorRetryListener implements AlertDialogBuilder.DialogButtonListener {
        final SavePointCallback callback;
        final AlertDialogBuilder dialog;

        @Override
        public void onClick(AlertDialogBuilder clickedDialog) {
            this.callback.fragment.updateBillingPreference(this.callback.preference);
            this.dialog.dismiss();
        }

        NetworkErrorRetryListener(SavePointCallback callback, AlertDialogBuilder alertDialogBuilder) {
            this.callback = callback;
            this.dialog = alertDialogBuilder;
        }
    }

    /**
     * Dismiss handler for the timeout dialog; closing it ends the task.
     */
    class TimeoutExitListener implements AlertDialogBuilder.DialogButtonListener {
        final SavePointCallback callback;

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            this.callback.fragment.activity.finishAffinity();
        }

        TimeoutExitListener(SavePointCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Retry for a timeout; it resends the stored preference and then closes the dialog it was
     * created with.
     */
    class TimeoutRetryListener implements AlertDialogBuilder.DialogButtonListener {
        final SavePointCallback callback;
        final AlertDialogBuilder dialog;

        @Override
        public void onClick(AlertDialogBuilder clickedDialog) {
            this.callback.fragment.updateBillingPreference(this.callback.preference);
            this.dialog.dismiss();
        }

        TimeoutRetryListener(SavePointCallback callback, AlertDialogBuilder alertDialogBuilder) {
            this.callback = callback;
            this.dialog = alertDialogBuilder;
        }
    }

    /**
     * Dismiss handler for the NoConnectionError failure dialog. Closing it ends the whole task through
     * finishAffinity.
     */
    class VolleyExitListener implements AlertDialogBuilder.DialogButtonListener {
        final SavePointCallback callback;

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            this.callback.fragment.activity.finishAffinity();
        }

        VolleyExitListener(SavePointCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Retry handler for the NoConnectionError failure dialog. It reruns the save with the same preference, then
     * closes its own dialog.
     */
    class VolleyRetryListener implements AlertDialogBuilder.DialogButtonListener {
        final SavePointCallback callback;
        final AlertDialogBuilder dialog;

        @Override
        public void onClick(AlertDialogBuilder clickedDialog) {
            this.callback.fragment.updateBillingPreference(this.callback.preference);
            this.dialog.dismiss();
        }

        VolleyRetryListener(SavePointCallback callback, AlertDialogBuilder alertDialogBuilder) {
            this.callback = callback;
            this.dialog = alertDialogBuilder;
        }
    }
}
