/*
 * Handles the Retrofit reply to a source-pincode check for a PostaLoad host, hiding the host's
 * progress dialog first on both paths. A 200 reply is decrypted through ApiRequestBuilder. Its
 * IsValid, IsAuthorisedUser and IsPincodeExist flags then pick a toast, a logout that ends the
 * task, or an update of host.sourcePincodeValid with an error shown on host.destinationField.
 * Failures and other statuses open an AlertDialogBuilder. Its OK listener, a SourceExit class,
 * calls finishAffinity, and its Cancel listener, a SourceRetry class, calls fetchSecondOptions
 * with the stored pincode and closes the dialog.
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
 * Each instance is tied to one pincode, and the listeners it creates read pincode and host back
 * through their parent field.
 */
class SourcePincodeCallback implements Callback<JsonObject>{
    /**
     * Resent unchanged through fetchSecondOptions by every SourceRetry listener this callback
     * creates.
     */
    final String pincode;
    /**
     * PostaLoad whose hostActivity, progressDialog, destinationField and sourcePincodeValid this
     * callback reads or updates.
     */
    final PostaLoad host;

    SourcePincodeCallback(PostaLoad activity, String pincode) {
        this.host = activity;
        this.pincode = pincode;
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // The isFinishing check leaves a closing activity's dialog alone, and isShowing avoids
        // dismissing a dialog that is already gone.
        if (!host.hostActivity.isFinishing() && host.progressDialog.isShowing())
            host.progressDialog.dismiss();

        // SocketTimeoutException extends IOException, so it must be tested before the IOException
        // branch to keep its own Connection Timeout title.
        if (t instanceof SocketTimeoutException) {
            AlertDialogBuilder dialog = new AlertDialogBuilder(host.hostActivity, 1);
            dialog.setTitleText("Connection Timeout");
            dialog.setMessage(host.getString(R.string.error_msg));
            dialog.setPositiveButton(host.getString(R.string.ok));
            dialog.setNegativeButton(host.getString(R.string.cancel));
            dialog.showNegativeButton(true);
            dialog.setPositiveListener(new SourceExitTimeout(SourcePincodeCallback.this));
            // SourceRetryTimeout receives the dialog as well, so after fetchSecondOptions it can
            // close this exact dialog.
            dialog.setNegativeListener(new SourceRetryTimeout(SourcePincodeCallback.this, dialog));
            dialog.show();
        }
        else if (t instanceof NoConnectionError){
            AlertDialogBuilder dialog = new AlertDialogBuilder(host.hostActivity, 1);
            dialog.setTitleText("Check your internet connection");
            dialog.setMessage(host.getString(R.string.error_msg));
            dialog.setPositiveButton(host.getString(R.string.ok));
            dialog.setNegativeButton(host.getString(R.string.cancel));
            dialog.showNegativeButton(true);
            dialog.setPositiveListener(new SourceExitInternet(SourcePincodeCallback.this));
            dialog.setNegativeListener(new SourceRetryInternet(SourcePincodeCallback.this, dialog));
            dialog.show();
        }
        else if (t instanceof IOException) {
            AlertDialogBuilder dialog = new AlertDialogBuilder(host.hostActivity, 1);
            dialog.setTitleText("Check your internet connection");
            dialog.setMessage(host.getString(R.string.error_msg));
            dialog.setPositiveButton(host.getString(R.string.ok));
            dialog.setNegativeButton(host.getString(R.string.cancel));
            dialog.showNegativeButton(true);
            dialog.setPositiveListener(new SourceExitIo(SourcePincodeCallback.this));
            dialog.setNegativeListener(new SourceRetryIo(SourcePincodeCallback.this, dialog));
            dialog.show();
        }
        else if (call.isCanceled()) {
            System.out.println("Call was cancelled forcefully");
        } else {
            // The title embeds getLocalizedMessage, so a throwable whose message is "reset" yields
            // "Network Error : reset".
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            AlertDialogBuilder dialog = new AlertDialogBuilder(host.hostActivity, 1);
            dialog.setTitleText("Network Error : "+ t.getLocalizedMessage());
            dialog.setMessage(host.getString(R.string.error_msg));
            dialog.setPositiveButton(host.getString(R.string.ok));
            dialog.setNegativeButton(host.getString(R.string.cancel));
            dialog.showNegativeButton(true);
            // As in the other dialogs here, OK ends the task via finishAffinity and Cancel resends
            // the same pincode.
            dialog.setPositiveListener(new SourceExitNetworkError(SourcePincodeCallback.this));
            dialog.setNegativeListener(new SourceRetryNetworkError(SourcePincodeCallback.this, dialog));
            dialog.show();
        }
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        //Dismiss dialog
        if(!host.hostActivity.isFinishing() && host.progressDialog.isShowing())
            host.progressDialog.dismiss();

        // body() is null for unsuccessful Retrofit replies, so it is used only in the 200 branch.
        JsonObject json = response.body();
        // Only exactly 200 is decoded; 201 or 204 falls to the status dialog.
        if(response.code() == 200) {
            try {
                ApiRequestBuilder helper = new ApiRequestBuilder();
                // Every getBoolean and getString on the decoded object throws JSONException when a
                // key is missing or of another type, and the catch below only prints it.
                JSONObject object = helper.decryptResponse(json);
                // When IsValid is false, Message is shown in a long toast and sourcePincodeValid
                // and destinationField stay unchanged.
                if(object.getBoolean("IsValid")) {
                    // When IsAuthorisedUser is false, the user is logged out, Message is toasted,
                    // and the activity is closed along with those beneath it in the task.
                    if(object.getBoolean("IsAuthorisedUser")) {
                        // The flag is raised when the server does not know the pincode
                        if(!object.getBoolean("IsPincodeExist")) {
                            host.sourcePincodeValid = true;
                            // The pincode_not_exist error, its "#CC0000" color (opaque 0xFFCC0000)
                            // and the focus are all placed on destinationField.
                            host.destinationField.setError(host.getText(R.string.pincode_not_exist));
                            host.destinationField.setErrorColor(Color.parseColor("#CC0000"));
                            host.destinationField.requestFocus();
                        }
                        else {
                            // Only the flag resets in this branch; destinationField keeps whatever
                            // error it already showed.
                            host.sourcePincodeValid = false;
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
                // A malformed reply only prints a stack trace; no toast, dialog or flag change
                // follows.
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
            // SourceExitStatus and SourceRetryStatus give OK and Cancel the same exit and resend
            // behavior as the failure dialogs.
            dialog.setPositiveListener(new SourceExitStatus(SourcePincodeCallback.this));
            dialog.setNegativeListener(new SourceRetryStatus(SourcePincodeCallback.this, dialog));
            dialog.show();
        }
    }
}
