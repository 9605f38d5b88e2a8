/*
 * Handles the Retrofit reply to a destination-pincode check for a PostaLoad host, hiding the
 * host's progress dialog first on both paths. A 200 reply goes through
 * ApiRequestBuilder.decryptResponse. Its IsValid, IsAuthorisedUser and IsPincodeExist flags then
 * choose between a toast, a logout that ends the task, or setting host.destPincodeValid and
 * marking destPincodeInput. Failures and non-200 statuses each open an AlertDialogBuilder. Both of
 * its listeners are built from this callback, so they can reach host and the stored pincode;
 * RetryPincodeIoError, for one, resends through fetchThirdOptions.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import android.graphics.Color;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import app.api.ApiRequestBuilder;

import dialog.AlertDialogBuilder;

/**
 * Each instance is tied to one pincode and one host, and the dialog listeners it creates read both
 * back through their parent field.
 */
class DestPincodeCallback implements Callback<JsonObject>{
    /**
     * Pincode this request checked, kept so a retry listener can resend the same value, as
     * RetryPincodeIoError does with fetchThirdOptions.
     */
    final String pincode;
    /**
     * Activity-side owner whose hostActivity, progressDialog, destPincodeInput and
     * destPincodeValid this callback reads or writes.
     */
    final PostaLoad host;
    DestPincodeCallback(PostaLoad activity, String pincode) {
        this.host = activity;
        this.pincode = pincode;
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // The isFinishing check leaves a closing activity's dialog alone, and isShowing keeps
        // dismiss from running on a dialog already hidden.
        if (!host.hostActivity.isFinishing() && host.progressDialog.isShowing())
            host.progressDialog.dismiss();
        // Cancellation is tested before any type check, so a cancelled call only logs a line and
        // never opens a dialog, even when t is an IOException.
        if (call.isCanceled()) {
            System.out.println("Call was cancelled forcefully");
        }
        else if (t instanceof SocketTimeoutException) {
            AlertDialogBuilder dialog = new AlertDialogBuilder(host.hostActivity, 1);
            dialog.setTitleText("Connection Timeout");
            dialog.setMessage(host.getString(R.string.error_msg));
            dialog.setPositiveButton(host.getString(R.string.ok));
            dialog.setNegativeButton(host.getString(R.string.cancel));
            dialog.showNegativeButton(true);
            // Both listeners are built from this callback, which gives them host and pincode; only
            // the Cancel listener also receives the dialog, so it can close that same dialog.
            dialog.setPositiveListener(new ExitSecondaryTimeout(DestPincodeCallback.this));
            dialog.setNegativeListener(new RetrySecondaryInternet(DestPincodeCallback.this, dialog));
            dialog.show();
        }
        else if (t instanceof NoConnectionError){
            AlertDialogBuilder dialog = new AlertDialogBuilder(host.hostActivity, 1);
            dialog.setTitleText("Check your internet connection");
            dialog.setMessage(host.getString(R.string.error_msg));
            dialog.setPositiveButton(host.getString(R.string.ok));
            dialog.setNegativeButton(host.getString(R.string.cancel));
            dialog.showNegativeButton(true);
            dialog.setPositiveListener(new ExitSecondaryInternet(DestPincodeCallback.this));
            dialog.setNegativeListener(new RetrySecondaryIo(DestPincodeCallback.this, dialog));
            dialog.show();
        }
        else if (t instanceof IOException) {
            AlertDialogBuilder dialog = new AlertDialogBuilder(host.hostActivity, 1);
            dialog.setTitleText("Check your internet connection");
            dialog.setMessage(host.getString(R.string.error_msg));
            dialog.setPositiveButton(host.getString(R.string.ok));
            dialog.setNegativeButton(host.getString(R.string.cancel));
            dialog.showNegativeButton(true);
            dialog.setPositiveListener(new ExitSecondaryIo(DestPincodeCallback.this));
            dialog.setNegativeListener(new RetryPincodeIoError(DestPincodeCallback.this, dialog));
            dialog.show();
        }
        else if (call.isCanceled()) {
            System.out.println("Call was cancelled forcefully");
        } else {
            // Fallback for any throwable not matched above; a throwable whose message is "reset"
            // gives the title "Network Error : reset".
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            AlertDialogBuilder dialog = new AlertDialogBuilder(host.hostActivity, 1);
            dialog.setTitleText("Network Error : "+ t.getLocalizedMessage());
            dialog.setMessage(host.getString(R.string.error_msg));
            dialog.setPositiveButton(host.getString(R.string.ok));
            dialog.setNegativeButton(host.getString(R.string.cancel));
            dialog.showNegativeButton(true);
            // On OK, ExitNetworkError calls finishAffinity, closing the host activity and the
            // activities beneath it in the task.
            dialog.setPositiveListener(new ExitNetworkError(DestPincodeCallback.this));
            dialog.setNegativeListener(new RetrySecondaryError(DestPincodeCallback.this,dialog));
            dialog.show();
        }
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        //Dismiss dialog
        if(!host.hostActivity.isFinishing() && host.progressDialog.isShowing())
            host.progressDialog.dismiss();

        // Retrofit leaves body() null for non-2xx replies, so json is used only inside the 200
        // branch.
        JsonObject json = response.body();
        // Only exactly 200 is parsed; another success code such as 204 goes to the status dialog
        // below.
        if(response.code() == 200) {
            try {
                ApiRequestBuilder helper = new ApiRequestBuilder();
                // Every getBoolean and getString on the decoded object throws JSONException on a
                // missing or mistyped key, and the catch below only prints it.
                JSONObject object = helper.decryptResponse(json);
                // When IsValid is false, the user check is skipped and the server's Message is
                // shown as a long toast, leaving the field and the flag as they were.
                if(object.getBoolean("IsValid")) {
                    // When IsAuthorisedUser is false, the session ends: logoutUser runs, Message
                    // is toasted, then finishAffinity closes the task's activities.
                    if(object.getBoolean("IsAuthorisedUser")) {
                        // The flag is raised when the server does not know the pincode
                        if(!object.getBoolean("IsPincodeExist")) {
                            host.destPincodeValid = true;
                            // The error text, the red color and the focus all go on
                            // destPincodeInput; "#CC0000" parses to the opaque color 0xFFCC0000.
                            host.destPincodeInput .setError(host.getText(R.string.pincode_not_exist));
                            host.destPincodeInput .setErrorColor(Color.parseColor("#CC0000"));
                            host.destPincodeInput .requestFocus();
                        }
                        else {
                            // Only the flag changes in this branch; any error already shown on
                            // destPincodeInput is left as it is.
                            host.destPincodeValid = false;
                        }
                    }
                    else {
                        AppUtil.logoutUser(host.hostActivity);
                        Toast.makeText(host.hostActivity, object.getString("Message"), Toast.LENGTH_SHORT).show();
                        host.hostActivity.finishAffinity();
                    }
                }
                else {
                    Toast.makeText(host.hostActivity, object.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A malformed reply ends here with a stack trace only: no toast, no dialog and no
                // change to the flag.
                e.printStackTrace();
            }
        } else {
            // Any status other than 200 gets a retry dialog. Its title joins message() and the status
            // with " - ", so a status of 500 gives a title ending in " - 500".
            AlertDialogBuilder dialog = new AlertDialogBuilder(host.hostActivity, 1);
            dialog.setTitleText(response.message()+" - " + response.code());
            dialog.setMessage(host.getString(R.string.error_msg));
            dialog.setPositiveButton(host.getString(R.string.ok));
            dialog.setNegativeButton(host.getString(R.string.cancel));
            dialog.showNegativeButton(true);
            // As in onFailure, both listeners are built from this callback, and the Cancel
            // listener also takes dialog.
            dialog.setPositiveListener(new ExitSecondaryError(DestPincodeCallback.this));
            dialog.setNegativeListener(new RetrySecondaryTimeout(DestPincodeCallback.this,dialog));
            dialog.show();
        }
    }
}
