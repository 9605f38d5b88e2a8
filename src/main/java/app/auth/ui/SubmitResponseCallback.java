/*
 * Retrofit callback for submitting a value typed into a MaterialEditText. A 200 reply with
 * IsUpdate true saves that value as the stored email, toasts the server message and calls
 * fetchSectionStatus(0). With IsUpdate false, the message is shown as an error on the field
 * instead. A user who is not authorised is logged out. HTTP errors and transport failures show an
 * AlertDialogBuilder with cancel and confirm listeners built from this callback, and the confirm
 * listeners also receive the builder.
 */
package app.auth.ui;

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

class SubmitResponseCallback implements Callback<JsonObject> {
    /**
     * Field that shows the server message as an error when the update is refused.
     */
    final MaterialEditText inputField;
    /**
     * The submitted text; it is written to prefs only after the server reports IsUpdate true.
     */
    final String inputValue;
    final EWayBillDashboardFragment fragment;

    @Override
    public void onFailure(Call<JsonObject> call, Throwable error) {

        // The progress dialog is left alone once the host activity is finishing, and is otherwise
        // dismissed only if showing.
        if (!fragment.hostActivity.isFinishing())
            if (fragment.progressDialog.isShowing())
                fragment.progressDialog.dismiss();

        // SocketTimeoutException must be matched before IOException, its superclass, or timeouts
        // would get the connection dialog.
        if (error instanceof SocketTimeoutException) {

            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.hostActivity, 1);
            builder.setTitleText("Connection Timeout");
            builder.setContentText(fragment.hostActivity.getString(R.string.error_msg));
            builder.setConfirmText(fragment.hostActivity.getString(R.string.ok));
            builder.setCancelText(fragment.hostActivity.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setCancelClickListener(new FinishOnTimeoutListener2(SubmitResponseCallback.this));
            builder.setConfirmClickListener(new ReloadOnTimeoutListener(SubmitResponseCallback.this, builder));
            builder.show();

        } else if (error instanceof NoConnectionError) {

            // Both connection branches here use the generic error_msg text rather than
            // internet_error_msg.
            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.hostActivity, 1);
            builder.setTitleText("Check your internet connection");
            builder.setContentText(fragment.hostActivity.getString(R.string.error_msg));
            builder.setConfirmText(fragment.hostActivity.getString(R.string.ok));
            builder.setCancelText(fragment.hostActivity.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setCancelClickListener(new FinishOnConnectionErrorListener2(SubmitResponseCallback.this));
            builder.setConfirmClickListener(new ReloadOnConnectionErrorListener(SubmitResponseCallback.this, builder));
            builder.show();

        } else if (error instanceof IOException) {

            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.hostActivity, 1);
            builder.setTitleText("Check your internet connection");
            builder.setContentText(fragment.hostActivity.getString(R.string.error_msg));
            builder.setConfirmText(fragment.hostActivity.getString(R.string.ok));
            builder.setCancelText(fragment.hostActivity.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setCancelClickListener(new FinishOnIoErrorListener2(SubmitResponseCallback.this));
            builder.setConfirmClickListener(new ReloadOnIoErrorListener(SubmitResponseCallback.this, builder));
            builder.show();

        } else {
            // Handle other possible errors
            if (call.isCanceled()) {
                // Cancelled calls only print a line, with no dialog.
                System.out.println("Call was cancelled forcefully");
            } else {
                // Generic error handling
                System.out.println("Network Error :: " + error.getLocalizedMessage());

                // Catch-all branch; a throwable without a message gives the title "Network Error :
                // null".
                AlertDialogBuilder builder = new AlertDialogBuilder(fragment.hostActivity, 1);
                builder.setTitleText("Network Error : " + error.getLocalizedMessage());
                builder.setContentText(fragment.hostActivity.getString(R.string.error_msg));
                builder.setConfirmText(fragment.hostActivity.getString(R.string.ok));
                builder.setCancelText(fragment.hostActivity.getString(R.string.cancel));
                builder.showCancelButton(true);
                builder.setCancelClickListener(new FinishOnNetworkErrorListener2(SubmitResponseCallback.this));
                builder.setConfirmClickListener(new ReloadOnNetworkErrorListener(SubmitResponseCallback.this, builder));
                builder.show();
            }


        }
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        if (!fragment.hostActivity.isFinishing())
            if (fragment.progressDialog.isShowing())
                fragment.progressDialog.dismiss();

        // body() is read for every reply but used only when the code is 200.
        JsonObject repsonseBody = response.body();

        // Only code 200 is handled as a reply; a 201 or 304 goes to the error dialog.
        if (response.code() == 200) { // valid
            try {

                // A JSONException from decryption or a missing key is only printed; the user gets
                // no toast and the field keeps its text.
                JSONObject bodyJson = new ApiRequestBuilder().decryptResponse(repsonseBody);

                if (bodyJson.getBoolean("IsValid")) {

                    if (bodyJson.getBoolean("IsAuthorisedUser")) {

                        // IsUpdate true: the value is saved through AppUtil.prefs.setEmail before
                        // the toast and the fetchSectionStatus(0) call.
                        if (bodyJson.getBoolean("IsUpdate")) {
                            AppUtil.prefs.setEmail(inputValue);

                            Toast.makeText(fragment.hostActivity, bodyJson.getString("Message"),
                                    Toast.LENGTH_SHORT).show();

                            fragment.fetchSectionStatus(0);
                        } else {
                            // Refused update: the message appears on the input field rather than
                            // as a toast, and prefs stay unchanged.
                            inputField.setError(bodyJson.getString("Message"));
                        }

                    } else {
                        // Logout, then toast, then finishAffinity, which closes the host activity
                        // and the activities below it.
                        AppUtil.logoutUser(fragment.hostActivity);
                        Toast.makeText(fragment.hostActivity, bodyJson.getString("Message"),
                                Toast.LENGTH_SHORT).show();
                        fragment.hostActivity.finishAffinity();
                    }

                } else {
                    // IsValid false: only the server's Message is toasted, and nothing is saved.
                    Toast.makeText(fragment.hostActivity, bodyJson.getString("Message"),
                            Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else { // unsuccessful response

            // HTTP error dialog; unlike the failure branches, its cancel listener also receives
            // the builder.
            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.hostActivity, 1);
            builder.setTitleText(response.message() + " - " + response.code());
            builder.setContentText(fragment.hostActivity.getString(R.string.error_msg));
            builder.setConfirmText(fragment.hostActivity.getString(R.string.ok));
            builder.setCancelText(fragment.hostActivity.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setCancelClickListener(new DismissOnErrorListener(SubmitResponseCallback.this, builder));
            builder.setConfirmClickListener(new ReloadOnFailureListener(SubmitResponseCallback.this, builder));
            builder.show();

        }
    }

    /**
     * Keeps the fragment, the submitted value and its field, for handling the reply and for the
     * listeners built in the error branches.
     */
    SubmitResponseCallback(EWayBillDashboardFragment fragment, String inputValue, MaterialEditText inputField) {
        this.fragment = fragment;
        this.inputValue = inputValue;
        this.inputField = inputField;
    }
}
