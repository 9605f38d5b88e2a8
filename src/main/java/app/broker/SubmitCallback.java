/*
 * Handles the Retrofit result of a customer-profile submit on behalf of the fragment. Both
 * outcomes first dismiss the progress dialog and then stop if the fragment is no longer added. A
 * 200 body is decrypted, and its IsValid, IsAuthorisedUser and IsSaved flags choose between a
 * toast, a logout and exit, or no feedback. A non-200 code or a transport failure opens a
 * two-button dialog. In that dialog the positive button closes the task with finishAffinity, and
 * the negative button re-runs updateSpecialCustomer with the stored special flag and dismisses the
 * dialog.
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.api.ApiRequestBuilder;

import dialog.AlertDialogBuilder;
import dialog.AlertDialogBuilder.DialogButtonListener;

class SubmitCallback implements Callback<JsonObject> {

    final CustomerProfileFragment fragment;
    /**
     * Passed back unchanged to updateSpecialCustomer on every retry, so a retry repeats the same
     * kind of update as the failed call.
     */
    final boolean special;

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // Dismissed before the isAdded check, so the spinner is cleared even when the fragment has
        // been detached.
        if (fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        // Once the fragment is no longer added, no dialog is built and no string is looked up
        // through its activity.
        if (!fragment.isAdded()) return;
        // Branch order matters: SocketTimeoutException is itself an IOException, so it must be
        // tested before the IOException branch or timeouts would get the generic connection title.
        if (t instanceof SocketTimeoutException) {

            // Every failure branch builds this same dialog shape; only the title and the listener
            // classes differ. Positive (OK) exits the app and negative (Cancel) retries.
            AlertDialogBuilder dialog = new AlertDialogBuilder(fragment.activity, 1);
            dialog.setTitle("Connection Timeout");
            dialog.setMessage(fragment.activity.getString(R.string.error_msg));
            dialog.setPositiveText(fragment.activity.getString(R.string.ok));
            dialog.setNegativeText(fragment.activity.getString(R.string.cancel));
            dialog.setCancelable(true);
            dialog.setPositiveListener(new TimeoutExitListener(this));
            dialog.setNegativeListener(new TimeoutRetryListener(this, dialog));
            dialog.show();

        } else if (t instanceof NoConnectionError) {

            AlertDialogBuilder dialog = new AlertDialogBuilder(fragment.activity, 1);
            dialog.setTitle("Check your internet connection");
            dialog.setMessage(fragment.activity.getString(R.string.error_msg));
            dialog.setPositiveText(fragment.activity.getString(R.string.ok));
            dialog.setNegativeText(fragment.activity.getString(R.string.cancel));
            dialog.setCancelable(true);
            dialog.setPositiveListener(new ConnectionExitListener(this));
            dialog.setNegativeListener(new ConnectionRetryListener(this, dialog));
            dialog.show();

        } else if (t instanceof IOException) {

            AlertDialogBuilder dialog = new AlertDialogBuilder(fragment.activity, 1);
            dialog.setTitle("Check your internet connection");
            dialog.setMessage(fragment.activity.getString(R.string.error_msg));
            dialog.setPositiveText(fragment.activity.getString(R.string.ok));
            dialog.setNegativeText(fragment.activity.getString(R.string.cancel));
            dialog.setCancelable(true);
            dialog.setPositiveListener(new IoErrorExitListener(this));
            dialog.setNegativeListener(new IoErrorRetryListener(this, dialog));
            dialog.show();

        } else if (call.isCanceled()) {
            System.out.println("Call was cancelled forcefully");
        } else {
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            AlertDialogBuilder dialog = new AlertDialogBuilder(fragment.activity, 1);
            dialog.setTitle("Network Error : " + t.getLocalizedMessage());
            dialog.setMessage(fragment.activity.getString(R.string.error_msg));
            dialog.setPositiveText(fragment.activity.getString(R.string.ok));
            dialog.setNegativeText(fragment.activity.getString(R.string.cancel));
            dialog.setCancelable(true);
            dialog.setPositiveListener(new NetworkErrorExitListener(this));
            dialog.setNegativeListener(new NetworkErrorRetryListener(this, dialog));
            dialog.show();
        }

    }


    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        if (fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        if (!fragment.isAdded()) return;
        // Read before the status check, but the body is only used in the 200 branch.
        JsonObject jsonResponse = response.body();
        // Only exactly 200 counts as success; any other code, including other 2xx codes such as
        // 201, takes the server-error dialog.
        if (response.code() == 200) {

            try {

                // A key missing from the decoded object makes the getBoolean or getString calls
                // below throw JSONException, which is handled only by the catch.
                JSONObject json = new ApiRequestBuilder().decryptResponse(jsonResponse);
                // IsValid false gives a long toast of Message. When the user is valid and
                // authorised but IsSaved is false, the same toast appears. When the profile is
                // saved, nothing is shown at all.
                if (json.getBoolean("IsValid")) {
                    if (json.getBoolean("IsAuthorisedUser")) {
                        if (!json.getBoolean("IsSaved")) {
                            Toast.makeText(fragment.activity, json.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // user is no longer authorised: log out and close the app
                        AppUtil.logoutUser(fragment.activity);
                        Toast.makeText(fragment.activity, json.getString("Message"), Toast.LENGTH_SHORT).show();
                        fragment.activity.finishAffinity();
                    }
                } else {
                    Toast.makeText(fragment.activity, json.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // Parse failures only print a stack trace; the progress dialog is already gone, so
                // the user gets no message.
                e.printStackTrace();
            }
        } else {

            AlertDialogBuilder dialog = new AlertDialogBuilder(fragment.activity, 1);
            // The title combines the HTTP reason and the code, for example "Internal Server Error
            // - 500".
            dialog.setTitle(response.message() + " - " + response.code());
            dialog.setMessage(fragment.activity.getString(R.string.error_msg));
            dialog.setPositiveText(fragment.activity.getString(R.string.ok));
            dialog.setNegativeText(fragment.activity.getString(R.string.cancel));
            dialog.setCancelable(true);
            dialog.setPositiveListener(new ServerErrorExitListener(this));
            dialog.setNegativeListener(new ServerErrorRetryListener(this, dialog));
            dialog.show();
        }
    }

    SubmitCallback(CustomerProfileFragment fragment, boolean special) {
        this.fragment = fragment;
        this.special = special;
    }



    /**
     * Non-static inner class, so it also holds the enclosing SubmitCallback implicitly; the
     * explicit field receives that same instance from onFailure.
     */
    class ConnectionExitListener implements DialogButtonListener {

        final SubmitCallback submitCallback;

        @Override
        public void onClick(AlertDialogBuilder clickedDialog) {
            submitCallback.fragment.activity.finishAffinity();
        }

        ConnectionExitListener(SubmitCallback submitCallback) {
            this.submitCallback = submitCallback;
        }


    }

    /**
     * Dismisses the dialog passed at construction, which is the dialog it was attached to in
     * onFailure; clickedDialog is ignored.
     */
    class ConnectionRetryListener implements DialogButtonListener {

        final SubmitCallback submitCallback;
        final AlertDialogBuilder dialog;

        @Override
        public void onClick(AlertDialogBuilder clickedDialog) {
            submitCallback.fragment.updateSpecialCustomer(submitCallback.special);
            dialog.dismiss();
        }

        ConnectionRetryListener(SubmitCallback submitCallback, AlertDialogBuilder dialog) {
            this.submitCallback = submitCallback;
            this.dialog = dialog;
        }


    }

    /**
     * Positive button for the catch-all failure branch; it closes the task rather than only the
     * dialog.
     */
    class NetworkErrorExitListener implements DialogButtonListener {

        final SubmitCallback submitCallback;

        @Override
        public void onClick(AlertDialogBuilder clickedDialog) {
            submitCallback.fragment.activity.finishAffinity();
        }

        NetworkErrorExitListener(SubmitCallback submitCallback) {
            this.submitCallback = submitCallback;
        }


    }

    /**
     * Retry for the catch-all branch. The new request gets its own callback, so a second failure
     * opens a fresh dialog.
     */
    class NetworkErrorRetryListener implements DialogButtonListener {

        final SubmitCallback submitCallback;
        final AlertDialogBuilder dialog;

        @Override
        public void onClick(AlertDialogBuilder clickedDialog) {
            submitCallback.fragment.updateSpecialCustomer(submitCallback.special);
            dialog.dismiss();
        }

        NetworkErrorRetryListener(SubmitCallback submitCallback, AlertDialogBuilder dialog) {
            this.submitCallback = submitCallback;
            this.dialog = dialog;
        }


    }

    /**
     * Positive button of the timeout dialog; despite the "OK" label it finishes every activity in
     * the task.
     */
    class TimeoutExitListener implements DialogButtonListener {

        final SubmitCallback submitCallback;

        @Override
        public void onClick(AlertDialogBuilder clickedDialog) {
            submitCallback.fragment.activity.finishAffinity();
        }

        TimeoutExitListener(SubmitCallback submitCallback) {
            this.submitCallback = submitCallback;
        }


    }

    /**
     * Negative ("Cancel") button of the timeout dialog. It retries the update first and then
     * dismisses the captured dialog.
     */
    class TimeoutRetryListener implements DialogButtonListener {

        final SubmitCallback submitCallback;
        final AlertDialogBuilder dialog;

        @Override
        public void onClick(AlertDialogBuilder clickedDialog) {
            submitCallback.fragment.updateSpecialCustomer(submitCallback.special);
            dialog.dismiss();
        }

        TimeoutRetryListener(SubmitCallback submitCallback, AlertDialogBuilder dialog) {
            this.submitCallback = submitCallback;
            this.dialog = dialog;
        }


    }
}
