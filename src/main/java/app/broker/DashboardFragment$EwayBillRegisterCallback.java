/*
 * Retrofit callback for the E-Way Bill company registration request. It keeps the three strings
 * that were sent, so each retry button can pass them back to registerEWayUser unchanged. A 200
 * reply is decrypted with ApiRequestBuilder. When it is valid and authorised, its Result string is
 * parsed again as JSON, and the status field chooses a success or an error toast. Transport
 * failures and non-200 replies show an AlertDialogBuilder dialog whose positive button closes the
 * activity stack and whose negative button retries.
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

import app.ui.ToastFactory;

import dialog.AlertDialogBuilder;

class DashboardFragment$EwayBillRegisterCallback implements Callback<JsonObject> {
    final DashboardFragment fragment;
    /**
     * The three values are only stored here and handed back to registerEWayUser in the same order.
     */
    final String firstValue;
    final String secondValue;
    final String thirdValue;

    DashboardFragment$EwayBillRegisterCallback(DashboardFragment fragment, String firstValue, String secondValue, String thirdValue) {
        this.fragment = fragment;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // The progress dialog is dismissed whenever it is showing and the activity is not
        // finishing; unlike the other callbacks, no isAdded check comes before the dialogs.
        if (!fragment.activity.isFinishing() && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }

        // SocketTimeoutException extends IOException, so this test must stay ahead of the
        // IOException branch.
        if (t instanceof SocketTimeoutException) {
            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.activity, 1);
            builder.setTitle("Connection Timeout");
            builder.setMessage(fragment.activity.getString(R.string.error_msg));
            builder.setPositiveText(fragment.activity.getString(R.string.ok));
            builder.setNegativeText(fragment.activity.getString(R.string.cancel));
            builder.setCancelable(true);
            builder.setPositiveListener(new DashboardFragment$EwayBillRegisterCallback$ExitOnTimeout(this));
            builder.setNegativeListener(new DashboardFragment$EwayBillRegisterCallback$RetryOnTimeout(this, builder));
            builder.show();
        } else if (t instanceof NoConnectionError) {
            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.activity, 1);
            builder.setTitle("Check your internet connection");
            builder.setMessage(fragment.activity.getString(R.string.internet_error_msg));
            builder.setPositiveText(fragment.activity.getString(R.string.ok));
            builder.setNegativeText(fragment.activity.getString(R.string.cancel));
            builder.setCancelable(true);
            builder.setPositiveListener(new DashboardFragment$EwayBillRegisterCallback$ExitOnConnectionError(this));
            builder.setNegativeListener(new DashboardFragment$EwayBillRegisterCallback$RetryOnConnectionError(this, builder));
            builder.show();
        } else if (t instanceof IOException) {
            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.activity, 1);
            builder.setTitle("Check your internet connection");
            builder.setMessage(fragment.activity.getString(R.string.internet_error_msg));
            builder.setPositiveText(fragment.activity.getString(R.string.ok));
            builder.setNegativeText(fragment.activity.getString(R.string.cancel));
            builder.setCancelable(true);
            builder.setPositiveListener(new DashboardFragment$EwayBillRegisterCallback$ExitOnIoError(this));
            builder.setNegativeListener(new DashboardFragment$EwayBillRegisterCallback$RetryOnIoError(this, builder));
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
            builder.setPositiveListener(new DashboardFragment$EwayBillRegisterCallback$ExitOnNetworkError(this));
            builder.setNegativeListener(new DashboardFragment$EwayBillRegisterCallback$RetryOnNetworkError(this, builder));
            builder.show();
        }
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

        // The same progress-dialog check as in onFailure, applied to every reply, whatever its
        // status code.
        if (!fragment.activity.isFinishing() && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }

        JsonObject jsonObject = response.body();

        if (response.code() == 200) {

            try {
                ApiRequestBuilder builder = new ApiRequestBuilder();
                JSONObject data = builder.decryptResponse(jsonObject);

                // A JSONException from a missing or mistyped key, or from a Result that cannot be
                // parsed, is caught below and only printed.
                if (data.getBoolean("IsValid")) {

                    if (data.getBoolean("IsAuthorisedUser")) {
                        // Result carries a JSON document as a string, so it is parsed a second
                        // time. The compare with "SUCCESS" is case-sensitive, so "success" gives
                        // the error toast.
                        JSONObject object = new JSONObject(data.getString("Result"));
                        if (object.getString("status").equals("SUCCESS"))
                            ToastFactory.makeSuccessToast(fragment.activity, "E-Way Bill company registered successfully.", 1).show();
                        else
                            ToastFactory.makeErrorToast(fragment.activity, "E-Way Bill company not registered.", 1).show();
                    } else {
                        // Not authorised: the user is logged out, the server's Message is toasted,
                        // and then the activity stack is closed.
                        AppUtil.logoutUser(fragment.activity);
                        Toast.makeText(fragment.activity, data.getString("Message"), Toast.LENGTH_SHORT).show();
                        fragment.activity.finishAffinity();
                    }
                } else {
                    // Not valid: only the server's Message is toasted, with no dialog and no
                    // retry.
                    Toast.makeText(fragment.activity, data.getString("Message"), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Non-200 reply: the title is reason and code, e.g. "Internal Server Error - 500".
            // Here both buttons behave as in the failure dialogs, including finishAffinity on the
            // positive one.
            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.activity, 1);
            builder.setTitle(response.message() + " - " + response.code());
            builder.setMessage(fragment.activity.getString(R.string.error_msg));
            builder.setPositiveText(fragment.activity.getString(R.string.ok));
            builder.setNegativeText(fragment.activity.getString(R.string.cancel));
            builder.setCancelable(true);
            builder.setPositiveListener(new DashboardFragment$EwayBillRegisterCallback$ExitOnServerError(this));
            builder.setNegativeListener(new DashboardFragment$EwayBillRegisterCallback$RetryOnServerError(this, builder));
            builder.show();
        }
    }
}
