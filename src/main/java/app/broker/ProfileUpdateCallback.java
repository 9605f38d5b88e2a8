/*
 * Handles the reply to an email update request, holding the new email and the edit field it came
 * from. A 200 reply is decrypted and checked in turn: IsValid, IsAuthorisedUser, then IsUpdate,
 * where success stores the email in AppUtil.prefs and reloads the dashboard, and a refused update
 * puts Message on the field as an error. A non-200 reply shows a dialog whose confirm listener
 * calls sendVerificationEmail again with the same email and field. Transport failures show dialogs
 * whose cancel listener ends the app. Both callbacks close the fragment's progressDialog first.
 */
package app.broker;

import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiRequestBuilder;
import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;
import dialog.AlertDialogBuilder;

/**
 * Handles the response to an email update request.
 */
class ProfileUpdateCallback implements Callback<JsonObject> {
    /**
     * Fragment whose activity, progressDialog, loadDashboardData and sendVerificationEmail this
     * callback and its listeners use.
     */
    final CustomerDashboardFragment fragment;
    /**
     * Email sent in the request; written to prefs only when IsUpdate is true, and passed again by
     * every retry listener.
     */
    final String email;
    /**
     * Field that receives Message as an error when the update is refused; passed back to
     * sendVerificationEmail on retry.
     */
    final MaterialEditText emailField;

    ProfileUpdateCallback(CustomerDashboardFragment f, String e, MaterialEditText ef) {
        fragment = f;
        email = e;
        emailField = ef;
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // Closed before the reply is read, unless the activity is finishing.
        if (!fragment.activity.isFinishing() && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }

        JsonObject rootObject = response.body();

        // Only a code() value of 200 is decoded. A missing or mistyped key throws JSONException,
        // which ends handling with nothing shown.
        if (response.code() == 200) {
            try {
                ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
                JSONObject dVal = apiRequestBuilder.decryptResponse(rootObject);
                if (dVal.getBoolean("IsValid")) {
                    if (dVal.getBoolean("IsAuthorisedUser")) {
                        if (dVal.getBoolean("IsUpdate")) {
                            // Only the success branch writes the email: prefs first, then the
                            // Message toast, then loadDashboardData(0), the same method the
                            // PostLoginCallback retries call with their target.
                            AppUtil.prefs.setEmail(email);
                            Toast.makeText(fragment.activity, dVal.getString("Message"), Toast.LENGTH_SHORT).show();
                            fragment.loadDashboardData(0);
                        } else {
                            // A refused update leaves prefs untouched and shows the server Message
                            // as the field's error.
                            emailField.setError(dVal.getString("Message"));
                        }
                    } else {
                        // An unauthorised user is logged out, shown Message, and the task is
                        // finished.
                        AppUtil.logoutUser(fragment.activity);
                        Toast.makeText(fragment.activity, dVal.getString("Message"), Toast.LENGTH_SHORT).show();
                        fragment.activity.finishAffinity();
                    }
                } else {
                    // IsValid false: only the Message toast, with no field error and no reload.
                    Toast.makeText(fragment.activity, dVal.getString("Message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A JSON error is only printed; nothing is shown to the user.
                e.printStackTrace();
            }
        } else {
            final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(fragment.activity, 1);
            // The title joins message() and code() with " - "; for example, "Bad Request - 400".
            alertDialogBuilder.setTitleText(response.message() + " - " + response.code());
            alertDialogBuilder.setContentText(fragment.activity.getString(R.string.error_msg));
            alertDialogBuilder.setConfirmText(fragment.activity.getString(R.string.ok));
            alertDialogBuilder.setCancelText(fragment.activity.getString(R.string.cancel));
            alertDialogBuilder.showCancelButton(true);
            // Unlike the failure paths, the cancel listener here only calls dismissWithAnimation() on this dialog, so a non-200 status
            // leaves the app open.
            alertDialogBuilder.setCancelClickListener(new DismissUpdateErrorListener(this, alertDialogBuilder));
            alertDialogBuilder.setConfirmClickListener(new RetryUpdateHttpErrorListener(this, alertDialogBuilder));
            alertDialogBuilder.show();
        }
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        if (!fragment.activity.isFinishing() && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        // Tested before the IOException branch because SocketTimeoutException extends IOException
        // and would otherwise be caught there.
        if (t instanceof java.net.SocketTimeoutException) {
            final AlertDialogBuilder alertDialogTimeout = new AlertDialogBuilder(fragment.activity, 1);
            alertDialogTimeout.setTitleText("Connection Timeout");
            alertDialogTimeout.setContentText(fragment.activity.getString(R.string.error_msg));
            alertDialogTimeout.setConfirmText(fragment.activity.getString(R.string.ok));
            alertDialogTimeout.setCancelText(fragment.activity.getString(R.string.cancel));
            alertDialogTimeout.showCancelButton(true);
            // Each failure dialog here pairs a cancel that finishes the app with a confirm that
            // resends the same email to the same field.
            alertDialogTimeout.setCancelClickListener(new FinishAppUpdateTimeoutListener(this));
            alertDialogTimeout.setConfirmClickListener(new RetryUpdateTimeoutListener(this, alertDialogTimeout));
            alertDialogTimeout.show();
        } else if (t instanceof NoConnectionError) {
            final AlertDialogBuilder alertDialogNoInternet = new AlertDialogBuilder(fragment.activity, 1);
            alertDialogNoInternet.setTitleText("Check your internet connection");
            alertDialogNoInternet.setContentText(fragment.activity.getString(R.string.internet_error_msg));
            alertDialogNoInternet.setConfirmText(fragment.activity.getString(R.string.ok));
            alertDialogNoInternet.setCancelText(fragment.activity.getString(R.string.cancel));
            alertDialogNoInternet.showCancelButton(true);
            alertDialogNoInternet.setCancelClickListener(new FinishAppUpdateVolleyListener(this));
            alertDialogNoInternet.setConfirmClickListener(new RetryUpdateVolleyListener(this, alertDialogNoInternet));
            alertDialogNoInternet.show();
        } else if (t instanceof IOException) {
            final AlertDialogBuilder alertDialogProfileNetworkError = new AlertDialogBuilder(fragment.activity, 1);
            alertDialogProfileNetworkError.setTitleText("Check your internet connection");
            alertDialogProfileNetworkError.setContentText(fragment.activity.getString(R.string.internet_error_msg));
            alertDialogProfileNetworkError.setConfirmText(fragment.activity.getString(R.string.ok));
            alertDialogProfileNetworkError.setCancelText(fragment.activity.getString(R.string.cancel));
            alertDialogProfileNetworkError.showCancelButton(true);
            alertDialogProfileNetworkError.setCancelClickListener(new FinishAppUpdateIoListener(this));
            alertDialogProfileNetworkError.setConfirmClickListener(new RetryUpdateIoListener(this, alertDialogProfileNetworkError));
            alertDialogProfileNetworkError.show();
        } else if (call.isCanceled()) {
            // A cancelled call that reaches this point is only logged; no dialog is shown.
            System.out.println("Call was cancelled forcefully");
        } else {
            // Any other throwable puts its localized message in the title: a message "reset" gives
            // "Network Error : reset".
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            final AlertDialogBuilder alertDialogProfileNetworkError2 = new AlertDialogBuilder(fragment.activity, 1);
            alertDialogProfileNetworkError2.setTitleText("Network Error : " + t.getLocalizedMessage());
            alertDialogProfileNetworkError2.setContentText(fragment.activity.getString(R.string.error_msg));
            alertDialogProfileNetworkError2.setConfirmText(fragment.activity.getString(R.string.ok));
            alertDialogProfileNetworkError2.setCancelText(fragment.activity.getString(R.string.cancel));
            alertDialogProfileNetworkError2.showCancelButton(true);
            alertDialogProfileNetworkError2.setCancelClickListener(new FinishAppUpdateNetworkListener(this));
            alertDialogProfileNetworkError2.setConfirmClickListener(new RetryUpdateNetworkErrorListener(this, alertDialogProfileNetworkError2));
            alertDialogProfileNetworkError2.show();
        }
    }
}
