/*
 * Retrofit callback for a company registration request sent with a company name, GST number and
 * PAN number. It first hides the fragment's progress dialog. It decrypts a 200 reply, and the
 * status in the nested Result picks a success toast or an error toast. A user who is not
 * authorised is logged out. HTTP errors and transport failures show an AlertDialogBuilder. Its
 * confirm listener calls registerCompany again with the same three stored values. Its cancel
 * listener closes the host activity and the activities below it.
 */
package app.auth.ui;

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

class RegisterEWayCallback implements Callback<JsonObject> {
    /**
     * The three registration values are stored only so that the retry listeners can send them
     * again unchanged.
     */
    final String panNumber;
    final String gstNumber;
    final String companyName;
    final EWayBillDashboardFragment fragment;

    @Override
    public void onFailure(Call<JsonObject> call, Throwable error) {
        // The guard here checks that the host activity is not finishing, then dismisses the
        // progress dialog only if it is showing.
        if (!fragment.hostActivity.isFinishing())
            if (fragment.progressDialog.isShowing())
                fragment.progressDialog.dismiss();

        // Timeout is tested first because SocketTimeoutException is an IOException and would
        // otherwise fall into the connection branch.
        if (error instanceof SocketTimeoutException) {
            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.hostActivity, 1);
            builder.setTitleText("Connection Timeout");
            builder.setContentText(fragment.hostActivity.getString(R.string.error_msg));
            builder.setConfirmText(fragment.hostActivity.getString(R.string.ok));
            builder.setCancelText(fragment.hostActivity.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setCancelClickListener(new EWayExitAfterTimeoutListener(this));
            builder.setConfirmClickListener(new EWayRetryAfterConnectionListener(this, builder));
            builder.show();

        } else if (error instanceof NoConnectionError) {

            // NoConnectionError and other IOExceptions share the internet_error_msg text; only
            // their listener classes differ.
            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.hostActivity, 1);
            builder.setTitleText("Check your internet connection");
            builder.setContentText(fragment.hostActivity.getString(R.string.internet_error_msg));
            builder.setConfirmText(fragment.hostActivity.getString(R.string.ok));
            builder.setCancelText(fragment.hostActivity.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setCancelClickListener(new EWayExitAfterConnectionListener(this));
            builder.setConfirmClickListener(new EWayRetryAfterNetworkListener(this, builder));
            builder.show();

        } else if (error instanceof IOException) {

            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.hostActivity, 1);
            builder.setTitleText("Check your internet connection");
            builder.setContentText(fragment.hostActivity.getString(R.string.internet_error_msg));
            builder.setConfirmText(fragment.hostActivity.getString(R.string.ok));
            builder.setCancelText(fragment.hostActivity.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setCancelClickListener(new EWayExitAfterIoListener(this));
            builder.setConfirmClickListener(new EWayRetryAfterIoListener(this, builder));
            builder.show();

        } else {
            // Handle other possible errors
            if (call.isCanceled()) {
                // Cancelled calls are only logged, with no dialog and no retry.
                System.out.println("Call was cancelled forcefully");
            } else {
                // Generic error handling
                System.out.println("Network Error :: " + error.getLocalizedMessage());

                // Fallback for any other Throwable; its localized message goes into the title and
                // prints as "null" when absent.
                AlertDialogBuilder builder = new AlertDialogBuilder(fragment.hostActivity, 1);
                builder.setTitleText("Network Error : " + error.getLocalizedMessage());
                builder.setContentText(fragment.hostActivity.getString(R.string.error_msg));
                builder.setConfirmText(fragment.hostActivity.getString(R.string.ok));
                builder.setCancelText(fragment.hostActivity.getString(R.string.cancel));
                builder.showCancelButton(true);
                builder.setCancelClickListener(new EWayExitAfterNetworkListener(this));
                builder.setConfirmClickListener(new EWayRetryAfterTimeoutListener(this, builder));
                builder.show();
            }
        }
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        if (!fragment.hostActivity.isFinishing())
            if (fragment.progressDialog.isShowing())
                fragment.progressDialog.dismiss();

        // body() is used only on the 200 path; for other codes Retrofit returns null here.
        JsonObject repsonseBody = response.body();
        // Only exactly 200 counts; any other code, 2xx included, opens the error dialog below.
        if (response.code() == 200) { // valid

            try {

                // A missing key or a Result that cannot be parsed raises JSONException, which is
                // only printed, so no toast or dialog follows.
                JSONObject bodyJson = new ApiRequestBuilder().decryptResponse(repsonseBody);

                if (bodyJson.getBoolean("IsValid")) {

                    if (bodyJson.getBoolean("IsAuthorisedUser")) {

                        // Result arrives as a string that holds JSON, so it is parsed into a
                        // second object before status is read.
                        JSONObject resultJson = new JSONObject(bodyJson.getString("Result"));

                        // The comparison is exact and case-sensitive: "SUCCESS" gives the success
                        // toast, while "Success" or "FAILED" gives the error toast; a missing
                        // status throws instead.
                        if (resultJson.getString("status").equals("SUCCESS")) {
                            ToastFactory.makeSuccessToast(fragment.hostActivity, "E-Way Bill company registered successfully.", Toast.LENGTH_LONG).show();
                        } else {
                            ToastFactory.makeErrorToast(fragment.hostActivity, "E-Way Bill company not registered.", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        // The order here is logout, then toast, then finishAffinity, which closes
                        // the host activity and the activities below it.
                        AppUtil.logoutUser(fragment.hostActivity);
                        Toast.makeText(fragment.hostActivity, bodyJson.getString("Message"),
                                Toast.LENGTH_SHORT).show();
                        fragment.hostActivity.finishAffinity();
                    }

                } else {
                    // IsValid false: only the server's Message is shown, and no retry is offered.
                    Toast.makeText(fragment.hostActivity, bodyJson.getString("Message"),
                            Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else { // unsuccessful response

            // The title joins reason phrase and code, for example "Not Found - 404"; confirm sends
            // the registration again and cancel closes the activity stack.
            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.hostActivity, 1);
            builder.setTitleText(response.message() + " - " + response.code());
            builder.setContentText(fragment.hostActivity.getString(R.string.error_msg));
            builder.setConfirmText(fragment.hostActivity.getString(R.string.ok));
            builder.setCancelText(fragment.hostActivity.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setCancelClickListener(new EWayExitAfterFailureListener(this));
            builder.setConfirmClickListener(new EWayRetryAfterResponseListener(this, builder));
            builder.show();
        }
    }

    /**
     * Values are stored as given, with no checks, so empty or null numbers are sent again
     * unchanged on retry.
     */
    RegisterEWayCallback(EWayBillDashboardFragment fragment, String companyName, String gstNumber, String panNumber) {
        this.fragment = fragment;
        this.companyName = companyName;
        this.gstNumber = gstNumber;
        this.panNumber = panNumber;
    }
}
