/*
 * Retrofit callback for a request that changes the user's email; it holds the new value and the
 * MaterialEditText the value came from. A 200 reply is decrypted. When it is valid and authorised
 * with IsUpdate true, the value is saved through AppUtil.prefs.setEmail, the server's Message is
 * toasted and section 0 is reloaded; when IsUpdate is false, the Message becomes the field's error
 * instead. Failures and non-200 replies show dialogs whose negative button calls
 * resendVerificationEmail with the same value and field.
 */
package app.broker;

import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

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

class DashboardFragment$UpdateCallback implements Callback<JsonObject> {
    final DashboardFragment fragment;
    /**
     * The submitted email; it is written to prefs only after the server reports IsUpdate true.
     */
    final String value;
    /**
     * Input that shows the server's Message as an error when the update is refused; it is also
     * handed back to resendVerificationEmail on a retry.
     */
    final MaterialEditText field;

    DashboardFragment$UpdateCallback(DashboardFragment fragment, String value, MaterialEditText field) {
        this.fragment = fragment;
        this.value = value;
        this.field = field;
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        if (!fragment.activity.isFinishing() && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        // Checked after the progress dialog is handled, so a detached fragment still clears that
        // dialog but gets no failure dialog.
        if (!fragment.isAdded()) return;

        // SocketTimeoutException is an IOException subtype, so it must be tested before the
        // IOException branch.
        if (t instanceof SocketTimeoutException) {
            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.activity, 1);
            builder.setTitle("Connection Timeout");
            builder.setMessage(fragment.activity.getString(R.string.error_msg));
            builder.setPositiveText(fragment.activity.getString(R.string.ok));
            builder.setNegativeText(fragment.activity.getString(R.string.cancel));
            builder.setCancelable(true);
            builder.setPositiveListener(new DashboardFragment$UpdateCallback$ExitAppActionA(this));
            builder.setNegativeListener(new DashboardFragment$UpdateCallback$VerifyRetryActionC(this, builder));
            builder.show();
        } else if (t instanceof NoConnectionError) {
            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.activity, 1);
            builder.setTitle("Check your internet connection");
            builder.setMessage(fragment.activity.getString(R.string.internet_error_msg));
            builder.setPositiveText(fragment.activity.getString(R.string.ok));
            builder.setNegativeText(fragment.activity.getString(R.string.cancel));
            builder.setCancelable(true);
            builder.setPositiveListener(new DashboardFragment$UpdateCallback$ExitAppActionB(this));
            builder.setNegativeListener(new DashboardFragment$UpdateCallback$VerifyRetryActionD(this, builder));
            builder.show();
        } else if (t instanceof IOException) {
            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.activity, 1);
            builder.setTitle("Check your internet connection");
            builder.setMessage(fragment.activity.getString(R.string.internet_error_msg));
            builder.setPositiveText(fragment.activity.getString(R.string.ok));
            builder.setNegativeText(fragment.activity.getString(R.string.cancel));
            builder.setCancelable(true);
            builder.setPositiveListener(new DashboardFragment$UpdateCallback$ExitAppActionC(this));
            builder.setNegativeListener(new DashboardFragment$UpdateCallback$VerifyRetryActionE(this, builder));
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
            builder.setPositiveListener(new DashboardFragment$UpdateCallback$ExitAppActionD(this));
            builder.setNegativeListener(new DashboardFragment$UpdateCallback$VerifyRetryActionA(this, builder));
            builder.show();
        }
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // onResponse has no isAdded check up front; only the non-200 branch below checks it before
        // building a dialog.
        if (!fragment.activity.isFinishing() && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }

        JsonObject jsonObject = response.body();

        if (response.code() == 200) {

            try {
                ApiRequestBuilder builder = new ApiRequestBuilder();
                JSONObject data = builder.decryptResponse(jsonObject);

                if (data.getBoolean("IsValid")) {
                    if (data.getBoolean("IsAuthorisedUser")) {
                        // IsUpdate false means the update was refused: nothing is saved, and the
                        // Message is shown on the field instead of in a toast.
                        if (data.getBoolean("IsUpdate")) {
                            AppUtil.prefs.setEmail(value);
                            Toast.makeText(fragment.activity, data.getString("Message"), Toast.LENGTH_SHORT).show();
                            // The new email is saved to prefs before section 0 is reloaded.
                            fragment.loadSection(0);
                        } else {
                            field.setError(data.getString("Message"));
                        }
                    } else {
                        // Not authorised: the user is logged out, the Message is toasted, and then
                        // the activity stack is closed.
                        AppUtil.logoutUser(fragment.activity);
                        Toast.makeText(fragment.activity, data.getString("Message"), Toast.LENGTH_SHORT).show();
                        fragment.activity.finishAffinity();
                    }
                } else {
                    Toast.makeText(fragment.activity, data.getString("Message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A missing or mistyped key ends here and is only printed; the user sees no
                // message.
                e.printStackTrace();
            }
        } else {
            // Guards only the dialog path, so a detached fragment gets no error dialog for a
            // non-200 reply.
            if (!fragment.isAdded()) return;
            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.activity, 1);
            builder.setTitle(response.message() + " - " + response.code());
            builder.setMessage(fragment.activity.getString(R.string.error_msg));
            builder.setPositiveText(fragment.activity.getString(R.string.ok));
            builder.setNegativeText(fragment.activity.getString(R.string.cancel));
            builder.setCancelable(true);
            // Here the positive button only dismisses, unlike the failure dialogs, which close the
            // stack; e.g. after "Bad Request - 400" the user stays on screen and can retry.
            builder.setPositiveListener(new DashboardFragment$UpdateCallback$DismissOnlyAction(this, builder));
            builder.setNegativeListener(new DashboardFragment$UpdateCallback$VerifyRetryActionB(this, builder));
            builder.show();
        }
    }
}
