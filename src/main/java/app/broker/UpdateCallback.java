/*
 * Handles the server's reply to an email update submitted from BookingAgentFragment. On a
 * decrypted reply whose IsUpdate is true, it stores the new value through AppUtil.prefs, shows the
 * server's message, and opens section 0. A refusal is shown as an error on the input field
 * instead. HTTP and network failures show alerts, with a pair of listener objects that each
 * receive this callback.
 */
package app.broker;

import android.widget.Toast;

import app.api.ApiRequestBuilder;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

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
 * Keeps the submitted value and its input field so the reply can either store the value or mark
 * the field with the server's error.
 */
class UpdateCallback implements Callback<JsonObject> {

    /**
     * These fields have package visibility, unlike the private fields of the sibling callbacks, so
     * other classes in app.broker can read them from the instance passed to them.
     */
    final BookingAgentFragment fragment;
    final String value;
    final MaterialEditText input;

    UpdateCallback(BookingAgentFragment fragment, String value, MaterialEditText input) {
        this.fragment = fragment;
        this.value = value;
        this.input = input;
    }

    @Override
    public void onResponse(Call<JsonObject> apiCall, Response<JsonObject> response) {
        // The progress dialog is dismissed whenever it is showing and the activity is not
        // finishing, before the status code is examined.
        if (!fragment.activity.isFinishing() && fragment.progressDialog.isShowing())
            fragment.progressDialog.dismiss();
        JsonObject body = response.body();
        if (response.code() == 200) {
            try {

                JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(body);
                if (jsonObject.getBoolean("IsValid")) {
                    if (jsonObject.getBoolean("IsAuthorisedUser")) {

                        // The value is stored only when the server confirms the update; nothing is
                        // written to prefs on refusal or error.
                        if (jsonObject.getBoolean("IsUpdate")) {
                            // Saves exactly the string given to the constructor, not anything read
                            // back from the reply.
                            AppUtil.prefs.setEmail(value);
                            Toast.makeText(fragment.activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();

                            // The navigation to section 0 happens after the toast is queued, so
                            // the message stays visible across the page change.
                            fragment.openSectionPage(0);

                        } else {
                            // A refused update leaves the user on the form, with the server's
                            // Message shown as the field's error.
                            input.setError(jsonObject.getString("Message"));
                        }
                    } else {
                        // The user is logged out, the Message is toasted, and finishAffinity
                        // closes this activity and those below it in the task.
                        AppUtil.logoutUser(fragment.activity);
                        Toast.makeText(fragment.activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        fragment.activity.finishAffinity();
                    }

                } else {
                    Toast.makeText(fragment.activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // Missing keys such as IsUpdate land here; only the stack trace is printed, and
                // the field shows no error.
                e.printStackTrace();
            }
        }   else {

            AlertDialogBuilder network_error_alert = new AlertDialogBuilder(fragment.activity, 1);
            network_error_alert.setTitle(response.message() + " - " + response.code());
            network_error_alert.setMessage(fragment.activity.getString(R.string.error_msg));
            network_error_alert.setPositiveButton(fragment.activity.getString(R.string.ok));
            network_error_alert.setNegativeButton(fragment.activity.getString(R.string.cancel));
            network_error_alert.setCancelable(true);
            // Both listeners receive this callback and the alert itself; CloseDialogOnServerError
            // handles cancel and RetryLoadAfterServerError handles OK.
            network_error_alert.setCancelListener(new CloseDialogOnServerError(this, network_error_alert));
            network_error_alert.setOkListener(new RetryLoadAfterServerError(this, network_error_alert));
            network_error_alert.show();


        }

    }

    @Override
    public void onFailure(Call<JsonObject> apiCall, Throwable t) {
        if (!fragment.activity.isFinishing() && fragment.progressDialog.isShowing())
            fragment.progressDialog.dismiss();
        // Checked before IOException, which SocketTimeoutException extends; otherwise timeouts
        // would show the connection dialog.
        if (t instanceof SocketTimeoutException) {
            AlertDialogBuilder timeout_alert = new AlertDialogBuilder(fragment.activity, 1);
            timeout_alert.setTitle("Connection Timeout");
            timeout_alert.setMessage(fragment.activity.getString(R.string.error_msg));
            timeout_alert.setPositiveButton(fragment.activity.getString(R.string.ok));
            timeout_alert.setNegativeButton(fragment.activity.getString(R.string.cancel));
            timeout_alert.setCancelable(true);
            timeout_alert.setCancelListener(new ExitOnTimeoutDialog(this));
            timeout_alert.setOkListener(new RetryLoadAfterTimeout(this, timeout_alert));
            timeout_alert.show();
        } else if (t instanceof NoConnectionError) {
            AlertDialogBuilder network_error_alert = new AlertDialogBuilder(fragment.activity, 1);
            network_error_alert.setTitle("Check your internet connection");
            network_error_alert.setMessage(fragment.activity.getString(R.string.internet_error_msg));
            network_error_alert.setPositiveButton(fragment.activity.getString(R.string.ok));
            network_error_alert.setNegativeButton(fragment.activity.getString(R.string.cancel));
            network_error_alert.setCancelable(true);
            network_error_alert.setCancelListener(new ExitOnConnectionDialog(this));
            network_error_alert.setOkListener(new RetryLoadAfterConnectionError(this, network_error_alert));
            network_error_alert.show();
        } else if (t instanceof IOException) {
            AlertDialogBuilder network_error_alert = new AlertDialogBuilder(fragment.activity, 1);
            network_error_alert.setTitle("Check your internet connection");
            network_error_alert.setMessage(fragment.activity.getString(R.string.internet_error_msg));
            network_error_alert.setPositiveButton(fragment.activity.getString(R.string.ok));
            network_error_alert.setNegativeButton(fragment.activity.getString(R.string.cancel));
            network_error_alert.setCancelable(true);
            network_error_alert.setCancelListener(new ExitOnIoDialog(this));
            network_error_alert.setOkListener(new RetryLoadAfterIoError(this, network_error_alert));
            network_error_alert.show();

        } else if (apiCall.isCanceled()) {
            System.out.println("Call was cancelled forcefully");
        } else {
            // Any other throwable's localized message goes into both the log and the alert title.
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            AlertDialogBuilder network_error_alert = new AlertDialogBuilder(fragment.activity, 1);
            network_error_alert.setTitle("Network Error : " + t.getLocalizedMessage());
            network_error_alert.setMessage(fragment.activity.getString(R.string.error_msg));
            network_error_alert.setPositiveButton(fragment.activity.getString(R.string.ok));
            network_error_alert.setNegativeButton(fragment.activity.getString(R.string.cancel));
            network_error_alert.setCancelable(true);
            network_error_alert.setCancelListener(new ExitOnGenericDialog(this));
            network_error_alert.setOkListener(new RetryLoadAfterGenericError(this, network_error_alert));
            network_error_alert.show();
        }
    }


}
