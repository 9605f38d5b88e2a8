/*
 * Handles the server's reply when a dispatch weight is submitted from the weight dialog, and turns
 * each outcome into a toast, a logout, closing the screen, or a retry prompt. Both callbacks first
 * hide the dialog's progress spinner and then branch. A 200 reply is decrypted, and its IsValid,
 * IsAuthorisedUser and IsUpdate flags decide the result. Any other status, or a transport failure,
 * shows a dialog whose retry button calls submitWeight on the same weight dialog, which enqueues a
 * fresh callback of this type. The activity is reached through the dialog's outer listener and
 * adapter rather than held directly.
 */
package in.EvriVio.FreightIndia.Activity;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import dialog.AlertDialogBuilder;

import app.api.ApiRequestBuilder;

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
 * Retrofit callback bound to one weight dialog; submitWeight creates a new instance for every
 * send, so a retry never reuses an old one.
 */
class DispatchResponseCallback implements Callback<JsonObject> {
    /**
     * The dialog whose submission this answers; retries reuse its progress dialog, context and
     * weight field.
     */
    final DispatchWeightClickListener.DispatchWeightDialog weightDialog;

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // The spinner is left alone when the activity is finishing; the rest of the method still
        // runs either way.
        if (!weightDialog.listener.adapter.activity.isFinishing()) {
            if (weightDialog.progressDialog.isShowing()) {
                weightDialog.progressDialog.dismiss();
            }
        }
        // Retrofit gives a body only for successful statuses, and it is read only in the 200
        // branch below.
        JsonObject res = response.body();
        // Only exactly 200 counts as success; any other status, including other 2xx codes such as
        // 201, goes to the error dialog with its status line.
        if (response.code() == 200) {
            try {
                ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
                // The body arrives encrypted and is turned into a plain JSONObject before any flag
                // is read; a missing flag or Message key throws JSONException.
                JSONObject jsonObjectResponse = apiRequestBuilder.decryptResponse(res);
                if (jsonObjectResponse.getBoolean("IsValid")) {
                    if (jsonObjectResponse.getBoolean("IsAuthorisedUser")) {
                        // When IsUpdate is true the dialog is dismissed and the trip-list activity
                        // is finished; when false only the server message is shown and the dialog
                        // stays open for another attempt.
                        if (jsonObjectResponse.getBoolean("IsUpdate")) {
                            Toast.makeText(weightDialog.context, jsonObjectResponse.getString("Message"), Toast.LENGTH_SHORT).show();
                            weightDialog.dismiss();
                            weightDialog.listener.adapter.activity.finish();
                        } else {
                            Toast.makeText(weightDialog.context, jsonObjectResponse.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // An unauthorised session is logged out, the message is shown, and
                        // finishAffinity closes this activity and those below it in the task.
                        AppUtil.logoutUser(weightDialog.listener.adapter.activity);
                        Toast.makeText(weightDialog.listener.adapter.activity, jsonObjectResponse.getString("Message"), Toast.LENGTH_SHORT).show();
                        weightDialog.listener.adapter.activity.finishAffinity();
                    }

                } else {
                    // When IsValid is false, the server message is shown for the longer toast time
                    // and the dialog stays open.
                    Toast.makeText(weightDialog.listener.adapter.activity, jsonObjectResponse.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A malformed reply is only logged: the spinner is already gone, no message is
                // shown, and the dialog stays as it was.
                e.printStackTrace();
            }
        } else {
            final Dialog dialog = new Dialog(weightDialog.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_demo);
            TextView textView = (TextView) dialog.findViewById(R.id.dialog_info);
            TextView header = (TextView) dialog.findViewById(R.id.header);
            // The header joins the HTTP reason and code, e.g. "Not Found - 404".
            header.setText(response.message() + " - " + response.code());
            textView.setText(weightDialog.listener.adapter.activity.getString(R.string.error_msg));
            Button cancelButton = (Button) dialog.findViewById(R.id.dialog_cancel);
            Button okButton = (Button) dialog.findViewById(R.id.dialog_ok);
            // OK resends through submitWeight, which re-reads the current field text without
            // running validateWeight again; Cancel closes the task.
            okButton.setOnClickListener(v -> onRetryClick(dialog, v));
            cancelButton.setOnClickListener(v -> onExitClick(v));
            dialog.setCanceledOnTouchOutside(false);
            // Neither back nor an outside touch closes this dialog, so the user must choose retry
            // or exit.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void onExitClick(View v) {
        weightDialog.listener.adapter.activity.finishAffinity();
    }

    /**
     * submitWeight runs before dismiss, so the new progress dialog is already up when this error
     * dialog closes.
     */
    private void onRetryClick(Dialog dialog, View v) {
        weightDialog.submitWeight();
        dialog.dismiss();
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        if (!weightDialog.listener.adapter.activity.isFinishing()) {
            if (weightDialog.progressDialog.isShowing()) {
                weightDialog.progressDialog.dismiss();
            }
        }
        // SocketTimeoutException is a subclass of IOException, so it must be tested before the
        // IOException branch to get its own "Connection Timeout" title.
        if (t instanceof SocketTimeoutException) {
            final AlertDialogBuilder alert = new AlertDialogBuilder(weightDialog.listener.adapter.activity, 1);
            alert.setTitleText("Connection Timeout");
            alert.setMessageText(weightDialog.listener.adapter.activity.getString(R.string.error_msg));
            alert.setPositiveLabel(weightDialog.listener.adapter.activity.getString(R.string.ok));
            alert.setNegativeLabel(weightDialog.listener.adapter.activity.getString(R.string.cancel));
            alert.showCancelButton(true);
            // As in the non-200 dialog, the positive (OK) button resends the weight and the
            // negative (Cancel) button closes the task.
            alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder dialog) {
                    weightDialog.listener.adapter.activity.finishAffinity();
                }
            });
            alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder dialog) {
                    weightDialog.submitWeight();
                    alert.closeDialog();
                }
            });
            alert.show();
        } else if (t instanceof NoConnectionError) {
            final AlertDialogBuilder alert = new AlertDialogBuilder(weightDialog.listener.adapter.activity, 1);
            alert.setTitleText("Check your internet connection");
            alert.setMessageText(weightDialog.listener.adapter.activity.getString(R.string.error_msg));
            alert.setPositiveLabel(weightDialog.listener.adapter.activity.getString(R.string.ok));
            alert.setNegativeLabel(weightDialog.listener.adapter.activity.getString(R.string.cancel));
            alert.showCancelButton(true);
            alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder dialog) {
                    weightDialog.listener.adapter.activity.finishAffinity();
                }
            });
            alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder dialog) {
                    weightDialog.submitWeight();
                    alert.closeDialog();
                }
            });
            alert.show();
        } else if (t instanceof IOException) {
            final AlertDialogBuilder alert = new AlertDialogBuilder(weightDialog.listener.adapter.activity, 1);
            alert.setTitleText("Check your internet connection");
            alert.setMessageText(weightDialog.listener.adapter.activity.getString(R.string.error_msg));
            alert.setPositiveLabel(weightDialog.listener.adapter.activity.getString(R.string.ok));
            alert.setNegativeLabel(weightDialog.listener.adapter.activity.getString(R.string.cancel));
            alert.showCancelButton(true);
            alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder dialog) {
                    weightDialog.listener.adapter.activity.finishAffinity();
                }
            });
            alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder dialog) {
                    weightDialog.submitWeight();
                    alert.closeDialog();
                }
            });
            alert.show();
        } else if (call.isCanceled()) {
            System.out.println("Call was cancelled forcefully");
        } else {
            //Generic error handling
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            final AlertDialogBuilder alert = new AlertDialogBuilder(weightDialog.listener.adapter.activity, 1);
            // The title carries the throwable's message, which reads "null" when the failure has
            // none.
            alert.setTitleText("Network Error : " + t.getLocalizedMessage());
            alert.setMessageText(weightDialog.listener.adapter.activity.getString(R.string.error_msg));
            alert.setPositiveLabel(weightDialog.listener.adapter.activity.getString(R.string.ok));
            alert.setNegativeLabel(weightDialog.listener.adapter.activity.getString(R.string.cancel));
            alert.showCancelButton(true);
            alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder dialog) {
                    weightDialog.listener.adapter.activity.finishAffinity();
                }
            });
            alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder dialog) {
                    weightDialog.submitWeight();
                    alert.closeDialog();
                }
            });
            alert.show();
        }
    }

    /**
     * Takes the dialog that issued the request; called from submitWeight on every send.
     */
    DispatchResponseCallback(DispatchWeightClickListener.DispatchWeightDialog weightDialog) {
        this.weightDialog = weightDialog;
    }
}
