/*
 * Handles the Retrofit result of an E-Way Bill company registration request made for
 * CustomerDashboardFragment. Both callbacks first dismiss the fragment's shared progress dialog.
 * On success they decrypt the reply and report the outcome in a toast; on failure they show a
 * two-button alert. Each alert gets one listener that closes the activity stack and one that sends
 * the registration again with the GSTIN, user name and password captured at construction, so a
 * retry always resends the same credentials.
 */
package app.broker;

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

/**
 * Created once per request. The dashboard reference gives the code below its activity, its
 * progressDialog and registerEWayBillUser.
 */
class CompanyRegistrationCallback implements Callback<JsonObject> {

    final CustomerDashboardFragment dashboard;
    /**
     * Kept only for the retry listeners; onResponse and onFailure never read these three values.
     */
    final String gstin, userName, password;

    CompanyRegistrationCallback(CustomerDashboardFragment dashboard, String gstin, String userName, String password) {
        this.dashboard = dashboard;
        this.gstin = gstin;
        this.userName = userName;
        this.password = password;
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // The progress dialog is only dismissed while the activity is not finishing; once it is
        // finishing, the dialog is not touched here.
        if (!dashboard.activity.isFinishing()) {
            if (dashboard.progressDialog.isShowing()) dashboard.progressDialog.dismiss();
        }

        // SocketTimeoutException is a subclass of IOException, so this test must come before the
        // IOException branch, or a timeout would get the internet-connection alert instead.
        if (t instanceof SocketTimeoutException) {
            // The positive (OK) button closes the activity stack through finishAffinity, and the
            // negative (Cancel) button retries the registration; each alert below is wired the
            // same way with its own listener pair.
            AlertDialogBuilder alert = new AlertDialogBuilder(dashboard.activity, 1);
            alert.setTitle("Connection Timeout");
            alert.setMessage(dashboard.activity.getString(R.string.error_msg));
            alert.setPositiveButton(dashboard.activity.getString(R.string.ok));
            alert.setNegativeButton(dashboard.activity.getString(R.string.cancel));
            alert.setCancelable(true);
            alert.setPositiveListener(new TimeoutExitListener());
            alert.setNegativeListener(new TimeoutRetryListener(alert));
            alert.show();

        } else if (t instanceof NoConnectionError) {
            AlertDialogBuilder alert = new AlertDialogBuilder(dashboard.activity, 1);
            alert.setTitle("Check your internet connection");
            alert.setMessage(dashboard.activity.getString(R.string.internet_error_msg));
            alert.setPositiveButton(dashboard.activity.getString(R.string.ok));
            alert.setNegativeButton(dashboard.activity.getString(R.string.cancel));
            alert.setCancelable(true);
            alert.setPositiveListener(new InternetErrorExitListener());
            alert.setNegativeListener(new InternetErrorRetryListener(alert));
            alert.show();

        } else if (t instanceof IOException) {
            AlertDialogBuilder alert = new AlertDialogBuilder(dashboard.activity, 1);
            alert.setTitle("Check your internet connection");
            alert.setMessage(dashboard.activity.getString(R.string.internet_error_msg));
            alert.setPositiveButton(dashboard.activity.getString(R.string.ok));
            alert.setNegativeButton(dashboard.activity.getString(R.string.cancel));
            alert.setCancelable(true);
            alert.setPositiveListener(new IoErrorExitListener());
            alert.setNegativeListener(new IoErrorRetryListener(alert));
            alert.show();

        } else if (call.isCanceled()) {
            System.out.println("Call was cancelled forcefully");

        } else {
            // Fallback for any other throwable; its localized message goes into the log line and
            // the alert title, so a null message gives the title "Network Error : null".
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            AlertDialogBuilder alert = new AlertDialogBuilder(dashboard.activity, 1);
            alert.setTitle("Network Error : " + t.getLocalizedMessage());
            alert.setMessage(dashboard.activity.getString(R.string.error_msg));
            alert.setPositiveButton(dashboard.activity.getString(R.string.ok));
            alert.setNegativeButton(dashboard.activity.getString(R.string.cancel));
            alert.setCancelable(true);
            alert.setPositiveListener(new NetworkErrorExitListener());
            alert.setNegativeListener(new NetworkErrorRetryListener(alert));
            alert.show();
        }
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        if (!dashboard.activity.isFinishing()) {
            if (dashboard.progressDialog.isShowing()) dashboard.progressDialog.dismiss();
        }

        // The body is read before the status check, but only the 200 branch uses it.
        JsonObject root = response.body();
        if (response.code() == 200) {
            try {
                ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
                // decryptResponse turns the Gson body into an org.json object whose IsValid,
                // IsAuthorisedUser, Message and Result keys drive the branches below; a missing
                // key throws JSONException.
                JSONObject object = apiRequestBuilder.decryptResponse(root);
                boolean isValid = object.getBoolean("IsValid");
                if (isValid) {
                    boolean isAuthorized = object.getBoolean("IsAuthorisedUser");
                    if (isAuthorized) {
                        // Result carries a JSON document as a string, so it is parsed a second
                        // time; only a status exactly equal to "SUCCESS" counts as registered, and
                        // any other value shows the error toast.
                        JSONObject jsonObject = new JSONObject(object.getString("Result"));
                        String status = jsonObject.getString("status");
                        if (status.equals("SUCCESS")) {
                            ToastFactory.makeSuccessToast(dashboard.activity, "E-Way Bill company registered successfully.", Toast.LENGTH_LONG).show();

                        } else {
                            ToastFactory.makeErrorToast(dashboard.activity, "E-Way Bill company not registered.", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        // Session is no longer authorised: log out and close the app
                        AppUtil.logoutUser(dashboard.activity);
                        Toast.makeText(dashboard.activity, object.getString("Message"), Toast.LENGTH_SHORT).show();
                        dashboard.activity.finishAffinity();
                    }

                } else {
                    // IsValid is false: the server's Message text is shown as is, and nothing else
                    // happens.
                    Toast.makeText(dashboard.activity, object.getString("Message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // Malformed or incomplete JSON is only printed; the progress dialog is already
                // gone, so the user sees no message at all.
                e.printStackTrace();
            }

        } else {
            AlertDialogBuilder alert = new AlertDialogBuilder(dashboard.activity, 1);
            // The title joins the HTTP reason phrase and status code, for example "Internal Server
            // Error - 500".
            alert.setTitle(response.message() + " - " + response.code());
            alert.setMessage(dashboard.activity.getString(R.string.error_msg));
            alert.setPositiveButton(dashboard.activity.getString(R.string.ok));
            alert.setNegativeButton(dashboard.activity.getString(R.string.cancel));
            alert.setCancelable(true);
            alert.setPositiveListener(new ResponseErrorExitListener());
            alert.setNegativeListener(new ResponseErrorRetryListener(alert));
            alert.show();
        }
    }

    /**
     * Closes the current activity and every activity below it in the same task.
     */
    private class TimeoutExitListener implements AlertDialogBuilder.DialogButtonListener {
        @Override
        public void onClick(AlertDialogBuilder alert) {
            dashboard.activity.finishAffinity();
        }
    }

    /**
     * A non-static inner class, so it can reach the enclosing callback's dashboard and credential
     * fields.
     */
    private class TimeoutRetryListener implements AlertDialogBuilder.DialogButtonListener {
        /**
         * The alert this listener was attached to; onClick dismisses this one and ignores its own
         * argument.
         */
        final AlertDialogBuilder alert;

        TimeoutRetryListener(AlertDialogBuilder alert) {
            this.alert = alert;
        }

        @Override
        public void onClick(AlertDialogBuilder alertDialogBuilder) {
            // Sends the registration again with the originally captured credentials, then closes
            // the alert.
            dashboard.registerEWayBillUser(gstin, userName, password);
            alert.dismiss();
        }
    }

    /**
     * Exit handler for the no-connection alert; it ends the task's activity stack like the timeout
     * exit.
     */
    private class InternetErrorExitListener implements AlertDialogBuilder.DialogButtonListener {
        @Override
        public void onClick(AlertDialogBuilder alert) {
            dashboard.activity.finishAffinity();
        }
    }

    /**
     * Retry handler for the no-connection alert; it repeats the registration with the same three
     * values.
     */
    private class InternetErrorRetryListener implements AlertDialogBuilder.DialogButtonListener {
        final AlertDialogBuilder alert;

        InternetErrorRetryListener(AlertDialogBuilder alert) {
            this.alert = alert;
        }

        @Override
        public void onClick(AlertDialogBuilder alertDialogBuilder) {
            dashboard.registerEWayBillUser(gstin, userName, password);
            alert.dismiss();
        }
    }

    /**
     * Exit handler for the general I/O failure alert.
     */
    private class IoErrorExitListener implements AlertDialogBuilder.DialogButtonListener {
        @Override
        public void onClick(AlertDialogBuilder alert) {
            dashboard.activity.finishAffinity();
        }
    }

    /**
     * Retry handler for the general I/O failure alert; it resends the same credentials and then
     * dismisses its alert.
     */
    private class IoErrorRetryListener implements AlertDialogBuilder.DialogButtonListener {
        final AlertDialogBuilder alert;

        IoErrorRetryListener(AlertDialogBuilder alert) {
            this.alert = alert;
        }

        @Override
        public void onClick(AlertDialogBuilder alertDialogBuilder) {
            dashboard.registerEWayBillUser(gstin, userName, password);
            alert.dismiss();
        }
    }

    /**
     * Exit handler for the fallback network error alert.
     */
    private class NetworkErrorExitListener implements AlertDialogBuilder.DialogButtonListener {
        @Override
        public void onClick(AlertDialogBuilder alert) {
            dashboard.activity.finishAffinity();
        }
    }

    /**
     * Retry handler for the fallback network error alert.
     */
    private class NetworkErrorRetryListener implements AlertDialogBuilder.DialogButtonListener {
        final AlertDialogBuilder alert;

        NetworkErrorRetryListener(AlertDialogBuilder alert) {
            this.alert = alert;
        }

        @Override
        public void onClick(AlertDialogBuilder alertDialogBuilder) {
            dashboard.registerEWayBillUser(gstin, userName, password);
            alert.dismiss();
        }
    }

    /**
     * Exit handler for the non-200 status alert.
     */
    private class ResponseErrorExitListener implements AlertDialogBuilder.DialogButtonListener {
        @Override
        public void onClick(AlertDialogBuilder alert) {
            dashboard.activity.finishAffinity();
        }
    }

    /**
     * Retry handler for the non-200 status alert; it reissues registerEWayBillUser and closes the
     * alert it was built with.
     */
    private class ResponseErrorRetryListener implements AlertDialogBuilder.DialogButtonListener {
        final AlertDialogBuilder alert;

        ResponseErrorRetryListener(AlertDialogBuilder alert) {
            this.alert = alert;
        }

        @Override
        public void onClick(AlertDialogBuilder alertDialogBuilder) {
            dashboard.registerEWayBillUser(gstin, userName, password);
            alert.dismiss();
        }
    }
}
