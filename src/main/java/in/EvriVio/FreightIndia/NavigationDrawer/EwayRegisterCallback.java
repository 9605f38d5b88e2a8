/*
 * Handles the asynchronous result of the E-Way Bill company registration request that
 * EwayRegisterClickListener enqueues. Both callbacks first dismiss the progress dialog held by the
 * navigation drawer. They then show a toast for the decrypted server reply, or open a two-button
 * alert dialog for transport and HTTP errors. Each alert gets its own pair of cancel and confirm
 * listeners, built from this callback; the confirm listener also receives the alert itself. The
 * registration form dialog, reached through the click listener, is dismissed only after a
 * successful result.
 */
package in.EvriVio.FreightIndia.NavigationDrawer;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import util.StringUtils;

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

/**
 * Keeps the user name, password and GST number that were submitted, alongside the click listener
 * that started the request.
 */
class EwayRegisterCallback implements Callback<JsonObject> {
    final String username;
    final String password;
    final String gstNumber;

    EwayRegisterCallback(EwayRegisterClickListener clickListener, String userName, String password, String gstNo) {
        this.clickListener = clickListener;
        this.username = userName;
        this.password = password;
        this.gstNumber = gstNo;
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable throwable) {
        // The dismiss is skipped while the activity is finishing, and the check expects
        // registerEwayCompany to have created progressDialog before the call was enqueued.
        if (!this.clickListener.navigationDrawer.isFinishing() && this.clickListener.navigationDrawer.progressDialog.isShowing()) {
            this.clickListener.navigationDrawer.progressDialog.dismiss();
        }
        // SocketTimeoutException is a subtype of IOException, so it must be tested before the
        // IOException branch or a timeout would get the generic connection title.
        if (throwable instanceof SocketTimeoutException) {
            final AlertDialogBuilder dialog = new AlertDialogBuilder(this.clickListener.navigationDrawer, 1);
            dialog.setTitleText("Connection Timeout");
            dialog.setContentText(this.clickListener.navigationDrawer.getString(R.string.error_msg));
            dialog.setConfirmText(this.clickListener.navigationDrawer.getString(R.string.ok));
            dialog.setCancelText(this.clickListener.navigationDrawer.getString(R.string.cancel));
            dialog.showCancelButton(true);
            // The confirm handler is given this callback and the dialog itself; the cancel handler
            // only the callback.
            dialog.setCancelClickListener(new ExitOnTimeoutDialogListener(this));
            dialog.setConfirmClickListener(new RetryOnTimeoutDialogListener(this, dialog));
            dialog.show();
        } else if (throwable instanceof NoConnectionError) {
            final AlertDialogBuilder dialog = new AlertDialogBuilder(this.clickListener.navigationDrawer, 1);
            dialog.setTitleText("Check your internet connection");
            dialog.setContentText(this.clickListener.navigationDrawer.getString(R.string.internet_error_msg));
            dialog.setConfirmText(this.clickListener.navigationDrawer.getString(R.string.ok));
            dialog.setCancelText(this.clickListener.navigationDrawer.getString(R.string.cancel));
            dialog.showCancelButton(true);
            dialog.setCancelClickListener(new ExitOnNetworkDialogListener(this));
            dialog.setConfirmClickListener(new RetryOnNetworkDialogListener(this, dialog));
            dialog.show();
        } else if (throwable instanceof IOException) {
            final AlertDialogBuilder dialog = new AlertDialogBuilder(this.clickListener.navigationDrawer, 1);
            dialog.setTitleText("Check your internet connection");
            dialog.setContentText(this.clickListener.navigationDrawer.getString(R.string.internet_error_msg));
            dialog.setConfirmText(this.clickListener.navigationDrawer.getString(R.string.ok));
            dialog.setCancelText(this.clickListener.navigationDrawer.getString(R.string.cancel));
            dialog.showCancelButton(true);
            dialog.setCancelClickListener(new ExitOnIoDialogListener(this));
            dialog.setConfirmClickListener(new RetryOnIoDialogListener(this, dialog));
            dialog.show();
        } else {
            // A call stopped through Call.cancel also reaches onFailure; it is only logged, and no
            // dialog is shown.
            if (call.isCanceled()) {
                System.out.println("Call was cancelled forcefully");
            } else {
                System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                final AlertDialogBuilder dialog = new AlertDialogBuilder(this.clickListener.navigationDrawer, 1);
                dialog.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                dialog.setContentText(this.clickListener.navigationDrawer.getString(R.string.error_msg));
                dialog.setConfirmText(this.clickListener.navigationDrawer.getString(R.string.ok));
                dialog.setCancelText(this.clickListener.navigationDrawer.getString(R.string.cancel));
                dialog.showCancelButton(true);
                dialog.setCancelClickListener(new ExitOnErrorDialogListener(this));
                dialog.setConfirmClickListener(new RetryDialogListener(this, dialog));
                dialog.show();
            }
        }
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        if (!this.clickListener.navigationDrawer.isFinishing() && this.clickListener.navigationDrawer.progressDialog.isShowing()) {
            this.clickListener.navigationDrawer.progressDialog.dismiss();
        }
        // Only read in the 200 branch, because Retrofit leaves body() null for unsuccessful status
        // codes.
        JsonObject mResponse = response.body();
        // Any other status, including other 2xx codes such as 201, goes to the error dialog below.
        if (response.code() == 200) {
            try {
                // A missing IsValid, IsAuthorisedUser, Result or Message key throws JSONException,
                // which is only printed, so the user sees no message and the form stays open.
                JSONObject jsonString = new ApiRequestBuilder().decryptResponse(mResponse);
                if (jsonString.getBoolean("IsValid")) {
                    if (jsonString.getBoolean("IsAuthorisedUser")) {
                        // An absent, empty or literal "null" Result counts as a failed
                        // registration, and the server's Message is shown as an error toast
                        // instead.
                        if (StringUtils.isNull(jsonString.getString("Result")) || jsonString.getString("Result").isEmpty() || jsonString.getString("Result").equals("null")) {
                            ToastFactory.makeErrorToast(this.clickListener.navigationDrawer, jsonString.getString("Message"), 1).show();
                        } else {
                            ToastFactory.makeSuccessToast(this.clickListener.navigationDrawer, "EWay Bill company registered successfully.", 1).show();
                            // Closing the form only on success leaves the entered values in place
                            // when the server rejects them.
                            this.clickListener.dialog.dismiss();
                        }
                    } else {
                        // An unauthorised session is logged out through AppUtil.logoutUser, then
                        // finishAffinity closes the drawer and the activities beneath it in the
                        // task.
                        AppUtil.logoutUser(this.clickListener.navigationDrawer);
                        ToastFactory.makeErrorToast(this.clickListener.navigationDrawer, jsonString.getString("Message"), 1).show();
                        this.clickListener.navigationDrawer.finishAffinity();
                    }
                } else {
                    ToastFactory.makeErrorToast(this.clickListener.navigationDrawer, jsonString.getString("Message"), 1).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            final AlertDialogBuilder dialog = new AlertDialogBuilder(this.clickListener.navigationDrawer, 1);
            // The title joins the status text and code, so a 404 with message Not Found reads "Not
            // Found - 404".
            dialog.setTitleText(response.message() + " - " + response.code());
            dialog.setContentText(this.clickListener.navigationDrawer.getString(R.string.error_msg));
            dialog.setConfirmText(this.clickListener.navigationDrawer.getString(R.string.ok));
            dialog.setCancelText(this.clickListener.navigationDrawer.getString(R.string.cancel));
            dialog.showCancelButton(true);
            dialog.setCancelClickListener(new ExitDialogListener(this));
            dialog.setConfirmClickListener(new RetryOnErrorDialogListener(this, dialog));
            dialog.show();
        }
    }
    /**
     * Gives access to the drawer activity, its progress dialog and the form dialog to close on
     * success; set in the constructor.
     */
    final EwayRegisterClickListener clickListener;
}
