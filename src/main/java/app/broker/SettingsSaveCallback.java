/*
 * Handles the reply to the save sent by SettingsFragment.saveSetting and keeps the requested
 * switch value so a retry can resend it. Both outcomes first dismiss the fragment's progress
 * dialog. A failure or non-200 status opens an error dialog: its positive button ends the
 * activity, and its negative button calls saveSetting again. A 200 reply is decrypted, and when
 * the server reports success the new value is written to prefs.
 */
package app.broker;

import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiRequestBuilder;

import dialog.AlertDialogBuilder;

class SettingsSaveCallback implements Callback<JsonObject> {
    final SettingsFragment fragment;
    /**
     * The value sent in this request; written to prefs only on success and reused by every retry
     * listener.
     */
    final boolean isChecked;

    SettingsSaveCallback(SettingsFragment fragment, boolean isChecked) {
        this.fragment = fragment;
        this.isChecked = isChecked;
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // Non-null because saveSetting creates it before enqueuing. It is dismissed before the
        // isAdded check, so it closes even when no error dialog follows.
        if (fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        // A detached fragment gets no dialog for any failure type.
        if (!fragment.isAdded()) return;

        // SocketTimeoutException extends IOException, so this test must stay ahead of the
        // IOException branch.
        if (t instanceof SocketTimeoutException) {
            AlertDialogBuilder dialog = new AlertDialogBuilder(fragment.activity, 1);
            dialog.setTitle("Connection Timeout");
            dialog.setMessage(fragment.activity.getString(R.string.error_msg));
            dialog.setPositiveButtonText(fragment.activity.getString(R.string.ok));
            dialog.setNegativeButtonText(fragment.activity.getString(R.string.cancel));
            dialog.setShowCancel(true);
            dialog.setPositiveClickListener(new SettingsExitAfterTimeoutListener(this));
            dialog.setNegativeClickListener(new SettingsRetryAfterTimeoutListener(this, dialog));
            dialog.show();
        } else if (t instanceof NoConnectionError) {
            AlertDialogBuilder dialog = new AlertDialogBuilder(fragment.activity, 1);
            dialog.setTitle("Check your internet connection");
            // Connection failures use internet_error_msg, while timeouts, other throwables and
            // HTTP errors use error_msg.
            dialog.setMessage(fragment.activity.getString(R.string.internet_error_msg));
            dialog.setPositiveButtonText(fragment.activity.getString(R.string.ok));
            dialog.setNegativeButtonText(fragment.activity.getString(R.string.cancel));
            dialog.setShowCancel(true);
            dialog.setPositiveClickListener(new SettingsExitAfterConnectionErrorListener(this));
            dialog.setNegativeClickListener(new SettingsRetryAfterConnectionErrorListener(this, dialog));
            dialog.show();
        } else if (t instanceof IOException) {
            AlertDialogBuilder dialog = new AlertDialogBuilder(fragment.activity, 1);
            dialog.setTitle("Check your internet connection");
            dialog.setMessage(fragment.activity.getString(R.string.internet_error_msg));
            dialog.setPositiveButtonText(fragment.activity.getString(R.string.ok));
            dialog.setNegativeButtonText(fragment.activity.getString(R.string.cancel));
            dialog.setShowCancel(true);
            dialog.setPositiveClickListener(new SettingsExitAfterIoErrorListener(this));
            dialog.setNegativeClickListener(new SettingsRetryAfterIoErrorListener(this, dialog));
            dialog.show();
        } else if (call.isCanceled()) {
            System.out.println("Call was cancelled forcefully");
        } else {
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            AlertDialogBuilder dialog = new AlertDialogBuilder(fragment.activity, 1);
            dialog.setTitle("Network Error : " + t.getLocalizedMessage());
            dialog.setMessage(fragment.activity.getString(R.string.error_msg));
            dialog.setPositiveButtonText(fragment.activity.getString(R.string.ok));
            dialog.setNegativeButtonText(fragment.activity.getString(R.string.cancel));
            dialog.setShowCancel(true);
            dialog.setPositiveClickListener(new SettingsExitAfterNetworkErrorListener(this));
            dialog.setNegativeClickListener(new SettingsRetryAfterNetworkErrorListener(this, dialog));
            dialog.show();
        }
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        if (fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        JsonObject rawResult = response.body();

        // Only exactly 200 is decoded; e.g. a 500 with reason Internal Server Error gets the title
        // "Internal Server Error - 500".
        if (response.code() == 200) {
            try {
                // A missing IsValid, IsAuthorisedUser or Message key throws JSONException, which
                // is only printed; the progress dialog is already gone, so nothing more appears.
                JSONObject res = new ApiRequestBuilder().decryptResponse(rawResult);
                if (res.getBoolean("IsValid")) {
                    if (res.getBoolean("IsAuthorisedUser")) {
                        // Case-sensitive substring test: "Saved Successfully" stores isChecked,
                        // "saved successfully" does not, yet either message is toasted. Prefs
                        // change only here.
                        if (res.getString("Message").contains("Successfully")) {
                            AppUtil.prefs.setIsShowPref(isChecked);
                        }
                        Toast.makeText(fragment.activity, res.getString("Message"), Toast.LENGTH_LONG).show();
                    } else {
                        // An unauthorised user is logged out through AppUtil.logoutUser, then the
                        // activity closes via finishAffinity after the toast.
                        AppUtil.logoutUser(fragment.activity);
                        Toast.makeText(fragment.activity, res.getString("Message"), Toast.LENGTH_SHORT).show();
                        fragment.activity.finishAffinity();
                    }
                } else {
                    Toast.makeText(fragment.activity, res.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else {
            // Only this branch checks isAdded, so a detached fragment gets no HTTP error dialog.
            if (!fragment.isAdded()) return;
            AlertDialogBuilder dialog = new AlertDialogBuilder(fragment.activity, 1);
            dialog.setTitle(response.message() + " - " + response.code());
            dialog.setMessage(fragment.activity.getString(R.string.error_msg));
            dialog.setPositiveButtonText(fragment.activity.getString(R.string.ok));
            dialog.setNegativeButtonText(fragment.activity.getString(R.string.cancel));
            dialog.setShowCancel(true);
            dialog.setPositiveClickListener(new SettingsExitAfterHttpErrorListener(this));
            dialog.setNegativeClickListener(new SettingsRetryAfterHttpErrorListener(this, dialog));
            dialog.show();
        }
    }
}
