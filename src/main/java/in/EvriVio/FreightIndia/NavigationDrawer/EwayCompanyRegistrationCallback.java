/*
 * Handles the result of the E-Way Bill company registration post sent by EwayCompanyClickListener.
 * Both callbacks first dismiss the listener's shared progress dialog. onResponse then converts a
 * 200 body and reads IsValid, IsAuthorisedUser and the nested Result status to choose a toast, a
 * logout or closing the form. Failures and non-200 codes show an alert whose confirm button
 * resends the stored values through submitRegistration and whose cancel button calls
 * finishAffinity. The ten nested listener classes carry those two actions; inside this class their
 * simple names mean these nested classes, not the same-named package classes.
 */
package in.EvriVio.FreightIndia.NavigationDrawer;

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

class EwayCompanyRegistrationCallback implements Callback<JsonObject> {

    /**
     * Exact values sent in this request: trimmed, with the GST number uppercased. Retry listeners
     * replay them without re-reading or re-checking the form fields.
     */
    final String userName;
    final String password;
    final String gstNumber;
    /**
     * Gives access to the activity, its progress dialog and the form dialog, and to
     * submitRegistration for retries.
     */
    final EwayCompanyClickListener clickListener;

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // progressDialog is non-null here because submitRegistration creates it before enqueueing.
        // The dismiss is skipped while the activity is finishing.
        if (!clickListener.navigationDrawer.isFinishing()) {
            if (clickListener.navigationDrawer.progressDialog.isShowing())
                clickListener.navigationDrawer.progressDialog.dismiss();
        }
        // Order matters: SocketTimeoutException is a subclass of IOException, so this test must
        // come before the IOException branch or timeouts would get the connection message.
        if (t instanceof SocketTimeoutException) {
            AlertDialogBuilder alertDialog = new AlertDialogBuilder(clickListener.navigationDrawer, 1);
            alertDialog.setTitleText("Connection Timeout");
            alertDialog.setContentText(clickListener.navigationDrawer.getString(R.string.error_msg));
            alertDialog.setConfirmText(clickListener.navigationDrawer.getString(R.string.ok));
            alertDialog.setCancelText(clickListener.navigationDrawer.getString(R.string.cancel));
            alertDialog.showCancelButton(true);
            // In every alert built by this class, cancel runs finishAffinity and confirm resends
            // then closes the alert; the branches differ only in title, text and which
            // identical-acting listener classes they use.
            alertDialog.setCancelClickListener(new ExitOnTimeoutDialogListener(this));
            alertDialog.setConfirmClickListener(new RetryOnTimeoutDialogListener(this, alertDialog));
            alertDialog.show();
        } else if (t instanceof NoConnectionError) {
            AlertDialogBuilder alertDialog = new AlertDialogBuilder(clickListener.navigationDrawer, 1);
            alertDialog.setTitleText("Check your internet connection");
            alertDialog.setContentText(clickListener.navigationDrawer.getString(R.string.internet_error_msg));
            alertDialog.setConfirmText(clickListener.navigationDrawer.getString(R.string.ok));
            alertDialog.setCancelText(clickListener.navigationDrawer.getString(R.string.cancel));
            alertDialog.showCancelButton(true);
            alertDialog.setCancelClickListener(new ExitOnNetworkDialogListener(this));
            alertDialog.setConfirmClickListener(new RetryOnNetworkDialogListener(this, alertDialog));
            alertDialog.show();
        } else if (t instanceof IOException) {
            AlertDialogBuilder alertDialog = new AlertDialogBuilder(clickListener.navigationDrawer, 1);
            alertDialog.setTitleText("Check your internet connection");
            alertDialog.setContentText(clickListener.navigationDrawer.getString(R.string.internet_error_msg));
            alertDialog.setConfirmText(clickListener.navigationDrawer.getString(R.string.ok));
            alertDialog.setCancelText(clickListener.navigationDrawer.getString(R.string.cancel));
            alertDialog.showCancelButton(true);
            alertDialog.setCancelClickListener(new ExitOnIoDialogListener(this));
            alertDialog.setConfirmClickListener(new RetryOnIoDialogListener(this, alertDialog));
            alertDialog.show();
        } else {
            // A call cancelled on purpose only logs: no alert appears, the spinner is already gone
            // and the form dialog stays open.
            if (call.isCanceled()) {
                System.out.println("Call was cancelled forcefully");
            } else {
                System.out.println("Network Error :: " + t.getLocalizedMessage());
                AlertDialogBuilder alertDialog = new AlertDialogBuilder(clickListener.navigationDrawer, 1);
                // The throwable's localized message goes into the title; string concatenation
                // turns a null message into the text "null".
                alertDialog.setTitleText("Network Error : " + t.getLocalizedMessage());
                alertDialog.setContentText(clickListener.navigationDrawer.getString(R.string.error_msg));
                alertDialog.setConfirmText(clickListener.navigationDrawer.getString(R.string.ok));
                alertDialog.setCancelText(clickListener.navigationDrawer.getString(R.string.cancel));
                alertDialog.showCancelButton(true);
                alertDialog.setCancelClickListener(new ExitOnErrorDialogListener(this));
                alertDialog.setConfirmClickListener(new RetryDialogListener(this, alertDialog));
                alertDialog.show();
            }
        }

    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // Same dismissal as onFailure, done before any parsing, so the spinner is gone whichever
        // branch follows.
        if (!clickListener.navigationDrawer.isFinishing()) {
            if (clickListener.navigationDrawer.progressDialog.isShowing())
                clickListener.navigationDrawer.progressDialog.dismiss();
        }
        // Retrofit leaves body() null for non-2xx codes; only the 200 branch reads it. Other 2xx
        // codes such as 201 fall through to the error alert.
        JsonObject jsonObject = response.body();
        int responseCode = response.code();
        if (responseCode == 200) {
            try {
                final ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
                // decryptResponse turns the body into a JSONObject. A missing IsValid,
                // IsAuthorisedUser, Result, status or Message key throws JSONException, which is
                // caught below.
                JSONObject jsonObject1 = apiRequestBuilder.decryptResponse(jsonObject);
                boolean isValid = jsonObject1.getBoolean("IsValid");
                if (isValid) {
                    boolean isAuthorisedUser = jsonObject1.getBoolean("IsAuthorisedUser");
                    if (isAuthorisedUser) {

                        // Result holds JSON as a string, so it is parsed a second time to read
                        // status.
                        String resultString = jsonObject1.getString("Result");
                        JSONObject resultJSONObject = new JSONObject(resultString);
                        String status = resultJSONObject.getString("status");
                        // Exact, case-sensitive match. Any other status, e.g. "FAILED" or
                        // "success", shows the error toast and leaves the form dialog open for
                        // another try.
                        if (status.equals("SUCCESS")) {

                            ToastFactory.makeSuccessToast(clickListener.navigationDrawer, "E-Way Bill company registered successfully.", Toast.LENGTH_LONG).show();
                            // Only this path closes the form dialog.
                            clickListener.dialog.dismiss();
                        } else {
                            ToastFactory.makeErrorToast(clickListener.navigationDrawer, "E-Way Bill company not registered.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // The session was rejected, so the user is logged out, shown the server
                        // Message, and the activity stack is finished. If Message is missing, the
                        // JSONException is thrown after logoutUser, so finishAffinity is not
                        // reached.
                        AppUtil.logoutUser(clickListener.navigationDrawer);
                        String message = jsonObject1.getString("Message");
                        Toast.makeText(clickListener.navigationDrawer, message, Toast.LENGTH_SHORT).show();
                        clickListener.navigationDrawer.finishAffinity();
                    }

                } else {
                    // IsValid false: the server Message is shown and the form stays open so the
                    // values can be corrected.
                    String message = jsonObject1.getString("Message");
                    Toast.makeText(clickListener.navigationDrawer, message, Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                // A malformed reply is only printed; the user sees no message, and the progress
                // dialog has already been dismissed.
                e.printStackTrace();
            }

        } else {
            // Any code other than 200 lands here, titled from the reason phrase and code, e.g.
            // "Internal Server Error - 500".
            AlertDialogBuilder alertDialog = new AlertDialogBuilder(clickListener.navigationDrawer, 1);
            alertDialog.setTitleText(response.message() + " - " + response.code());
            alertDialog.setContentText(clickListener.navigationDrawer.getString(R.string.error_msg));
            alertDialog.setConfirmText(clickListener.navigationDrawer.getString(R.string.ok));
            alertDialog.setCancelText(clickListener.navigationDrawer.getString(R.string.cancel));
            alertDialog.showCancelButton(true);
            alertDialog.setCancelClickListener(new ExitDialogListener(this));
            alertDialog.setConfirmClickListener(new RetryOnErrorDialogListener(this, alertDialog));
            alertDialog.show();
        }
    }

    /**
     * Each submitRegistration call builds a new instance, so every request and every retry has its
     * own callback holding its own values.
     */
    EwayCompanyRegistrationCallback(EwayCompanyClickListener clickListener, String userName, String password, String gstNumber) {
        this.clickListener = clickListener;
        this.userName = userName;
        this.password = password;
        this.gstNumber = gstNumber;
    }

    /**
     * Confirm action: submitRegistration shows the progress dialog again and enqueues a new call
     * with a new callback, then the alert is closed. this.dialog selects the alert stored at
     * construction, not the onClick parameter of the same name.
     */
    static class RetryOnNetworkDialogListener implements AlertDialogBuilder.DialogButtonListener {
        final EwayCompanyRegistrationCallback registrationCallback;
        final AlertDialogBuilder dialog;

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            registrationCallback.clickListener.submitRegistration(registrationCallback.userName, registrationCallback.password, registrationCallback.gstNumber);
            this.dialog.dismissDialog();
        }

        RetryOnNetworkDialogListener(EwayCompanyRegistrationCallback registrationCallback, AlertDialogBuilder dialog) {
            this.registrationCallback = registrationCallback;
            this.dialog = dialog;
        }
    }

    /**
     * Cancel action: finishAffinity finishes this activity and those below it in the task with the
     * same affinity, leaving the registration unsent.
     */
    static class ExitOnNetworkDialogListener implements AlertDialogBuilder.DialogButtonListener {
        final EwayCompanyRegistrationCallback registrationCallback;

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            registrationCallback.clickListener.navigationDrawer.finishAffinity();
        }

        ExitOnNetworkDialogListener(EwayCompanyRegistrationCallback registrationCallback) {
            this.registrationCallback = registrationCallback;
        }
    }

    /**
     * Confirm action for the generic failure alert; behaves exactly like
     * RetryOnNetworkDialogListener.
     */
    static class RetryDialogListener implements AlertDialogBuilder.DialogButtonListener {
        final EwayCompanyRegistrationCallback registrationCallback;
        final AlertDialogBuilder dialog;

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            registrationCallback.clickListener.submitRegistration(registrationCallback.userName, registrationCallback.password, registrationCallback.gstNumber);
            this.dialog.dismissDialog();
        }

        RetryDialogListener(EwayCompanyRegistrationCallback registrationCallback, AlertDialogBuilder dialog) {
            this.registrationCallback = registrationCallback;
            this.dialog = dialog;
        }
    }

    /**
     * Cancel action for the non-200 alert; calls finishAffinity like the other exit listeners.
     */
    static class ExitDialogListener implements AlertDialogBuilder.DialogButtonListener {
        final EwayCompanyRegistrationCallback registrationCallback;

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            registrationCallback.clickListener.navigationDrawer.finishAffinity();
        }

        ExitDialogListener(EwayCompanyRegistrationCallback registrationCallback) {
            this.registrationCallback = registrationCallback;
        }
    }

    /**
     * Confirm action for the non-200 alert; resends the stored values, then closes the stored
     * alert.
     */
    static class RetryOnErrorDialogListener implements AlertDialogBuilder.DialogButtonListener {
        final EwayCompanyRegistrationCallback registrationCallback;
        final AlertDialogBuilder dialog;

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            registrationCallback.clickListener.submitRegistration(registrationCallback.userName, registrationCallback.password, registrationCallback.gstNumber);
            this.dialog.dismissDialog();
        }

        RetryOnErrorDialogListener(EwayCompanyRegistrationCallback registrationCallback, AlertDialogBuilder dialog) {
            this.registrationCallback = registrationCallback;
            this.dialog = dialog;
        }
    }

    /**
     * Cancel action for the generic failure alert; calls finishAffinity.
     */
    static class ExitOnErrorDialogListener implements AlertDialogBuilder.DialogButtonListener {
        final EwayCompanyRegistrationCallback registrationCallback;

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            registrationCallback.clickListener.navigationDrawer.finishAffinity();
        }

        ExitOnErrorDialogListener(EwayCompanyRegistrationCallback registrationCallback) {
            this.registrationCallback = registrationCallback;
        }
    }

    /**
     * Confirm action for the timeout alert; resends the stored values, then closes the stored
     * alert.
     */
    static class RetryOnTimeoutDialogListener implements AlertDialogBuilder.DialogButtonListener {
        final EwayCompanyRegistrationCallback registrationCallback;
        final AlertDialogBuilder dialog;

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            registrationCallback.clickListener.submitRegistration(registrationCallback.userName, registrationCallback.password, registrationCallback.gstNumber);
            this.dialog.dismissDialog();
        }

        RetryOnTimeoutDialogListener(EwayCompanyRegistrationCallback registrationCallback, AlertDialogBuilder dialog) {
            this.registrationCallback = registrationCallback;
            this.dialog = dialog;
        }
    }

    /**
     * Cancel action for the timeout alert; calls finishAffinity.
     */
    static class ExitOnTimeoutDialogListener implements AlertDialogBuilder.DialogButtonListener {
        final EwayCompanyRegistrationCallback registrationCallback;

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            registrationCallback.clickListener.navigationDrawer.finishAffinity();
        }

        ExitOnTimeoutDialogListener(EwayCompanyRegistrationCallback registrationCallback) {
            this.registrationCallback = registrationCallback;
        }
    }

    /**
     * Confirm action for the IOException alert; resends the stored values, then closes the stored
     * alert.
     */
    static class RetryOnIoDialogListener implements AlertDialogBuilder.DialogButtonListener {
        final EwayCompanyRegistrationCallback registrationCallback;
        final AlertDialogBuilder dialog;

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            registrationCallback.clickListener.submitRegistration(registrationCallback.userName, registrationCallback.password, registrationCallback.gstNumber);
            this.dialog.dismissDialog();
        }

        RetryOnIoDialogListener(EwayCompanyRegistrationCallback registrationCallback, AlertDialogBuilder dialog) {
            this.registrationCallback = registrationCallback;
            this.dialog = dialog;
        }
    }

    /**
     * Cancel action for the IOException alert; calls finishAffinity.
     */
    static class ExitOnIoDialogListener implements AlertDialogBuilder.DialogButtonListener {
        final EwayCompanyRegistrationCallback registrationCallback;

        @Override
        public void onClick(AlertDialogBuilder dialog) {
            registrationCallback.clickListener.navigationDrawer.finishAffinity();
        }

        ExitOnIoDialogListener(EwayCompanyRegistrationCallback registrationCallback) {
            this.registrationCallback = registrationCallback;
        }
    }
}
