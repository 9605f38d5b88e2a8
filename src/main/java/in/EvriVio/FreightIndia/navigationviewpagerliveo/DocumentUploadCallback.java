/*
 * Handles the reply to one document upload started by AddTruckDocuments.uploadDocument. It keeps
 * the upload's image data, date, type and extension so that every error dialog can resend the
 * identical request. It reaches the activity's progress dialog and static date fields directly. A
 * valid, authorised reply resets all seven dates, sets RESULT_OK and closes the screen, while an
 * unauthorised one logs the user out and closes the task. Failure dialogs use the separate Finish
 * and Retry listener classes as their buttons, each holding this callback.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.AppUtil;

import app.api.ApiRequestBuilder;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import dialog.AlertDialogBuilder;

class DocumentUploadCallback implements Callback<JsonObject> {
    /**
     * fileName holds the Base64 image text rather than a name. All five values come from
     * uploadDocument and are reused unchanged by every retry.
     */
    final AddTruckDocuments activity;
    final String fileName;
    final String expiryDate;
    final int documentType;
    final String extension;

    DocumentUploadCallback(AddTruckDocuments addTruckDocuments, String fileName, String expiryDate,
                           int documentType, String extension) {
        this.activity = addTruckDocuments;
        this.fileName = fileName;
        this.expiryDate = expiryDate;
        this.documentType = documentType;
        this.extension = extension;
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // The spinner is dismissed first, whatever the outcome. The submit handler created it
        // before the first upload, and retries also happen after that point.
        if (!this.activity.isFinishing() && this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
        // Retrofit gives a null body for a non-2xx reply, so res is used only inside the 200
        // branch.
        JsonObject res = response.body();
        // A 200 reply is decrypted and must report both IsValid and IsAuthorisedUser before it
        // counts as success.
        if (response.code() == 200) {
            try {
                ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
                JSONObject object = requestBuilder.decryptResponse(res);
                if (object.getBoolean("IsValid")) {
                    if (object.getBoolean("IsAuthorisedUser")) {
                        Toast.makeText(this.activity, object.getString("Message"), Toast.LENGTH_SHORT).show();
                        // On success all seven dates and their fields are cleared, not only those
                        // of the uploaded type.
                        AddTruckDocuments.rcDate = null;
                        AddTruckDocuments.rcDateField.setText(AddTruckDocuments.rcDate);

                        AddTruckDocuments.licenseDate = null;
                        AddTruckDocuments.licenseDateField.setText(AddTruckDocuments.licenseDate);

                        AddTruckDocuments.permitDate = null;
                        AddTruckDocuments.permitDateField.setText(AddTruckDocuments.permitDate);

                        AddTruckDocuments.insuranceDate = null;
                        AddTruckDocuments.insuranceDateField.setText(AddTruckDocuments.insuranceDate);

                        AddTruckDocuments.pollutionDate = null;
                        AddTruckDocuments.pollutionDateField.setText(AddTruckDocuments.pollutionDate);

                        AddTruckDocuments.rtoDate = null;
                        AddTruckDocuments.rtoDateField.setText(AddTruckDocuments.rtoDate);

                        AddTruckDocuments.localDate = null;
                        AddTruckDocuments.localDateField.setText(AddTruckDocuments.localDate);
                        Intent intent = new Intent();
                        // -1 is Activity.RESULT_OK, so the caller learns that a document was added
                        // before this screen closes.
                        this.activity.setResult(-1, intent);
                        this.activity.finish();
                    } else {
                        // An unauthorised user is logged out and the whole task is closed.
                        AppUtil.logoutUser(this.activity);
                        Toast.makeText(this.activity, object.getString("Message"), Toast.LENGTH_SHORT).show();
                        this.activity.finishAffinity();
                    }
                } else {
                    // When IsValid is false, only the server message is shown; the screen stays
                    // open with its data, so the user can submit again.
                    Toast.makeText(this.activity, object.getString("Message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // A decryption or parse error is only printed; no dialog is shown and the screen
                // stays as it was.
                e.printStackTrace();
            }
        } else {
            // Non-200 replies get a modal dialog with the HTTP message and code in its header. OK
            // resends through retryUpload and Cancel closes the task. Touching outside the dialog
            // or pressing back does not dismiss it.
            final Dialog dialog = new Dialog(this.activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_demo);
            TextView message = (TextView) dialog.findViewById(R.id.dialog_info);
            TextView headerTV = (TextView) dialog.findViewById(R.id.header);
            headerTV.setText(response.message() + " - " + response.code());
            message.setText(this.activity.getString(R.string.error_msg));
            Button ok = (Button) dialog.findViewById(R.id.dialog_ok);
            ok.setOnClickListener(view -> retryUpload(fileName, expiryDate, documentType, extension, dialog, view));
            Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
            cancel.setOnClickListener(this::onFinishClick);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable error) {
        if (!this.activity.isFinishing() && this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
        // SocketTimeoutException is a subclass of IOException, so it must be tested before the
        // IOException branch to get its own title.
        if (error instanceof SocketTimeoutException) {
            AlertDialogBuilder dialog = new AlertDialogBuilder(this.activity, 1);
            dialog.setTitle("Connection Timeout");
            dialog.setMessage(this.activity.getString(R.string.error_msg));
            dialog.setPositiveText(this.activity.getString(R.string.ok));
            dialog.setNegativeText(this.activity.getString(R.string.cancel));
            dialog.setCancelable(true);
            // In each failure branch the positive button closes the task and the negative button
            // resends. Every branch gets its own pair of listener classes holding this callback.
            dialog.setPositiveListener(new FinishOnTimeoutListener(this));
            dialog.setNegativeListener(new RetryOnTimeoutListener(this, dialog));
            dialog.show();
        } else if (error instanceof NoConnectionError) {
            // A Volley NoConnectionError gets the same title as the IOException branch below.
            AlertDialogBuilder dialog = new AlertDialogBuilder(this.activity, 1);
            dialog.setTitle("Check your internet connection");
            dialog.setMessage(this.activity.getString(R.string.error_msg));
            dialog.setPositiveText(this.activity.getString(R.string.ok));
            dialog.setNegativeText(this.activity.getString(R.string.cancel));
            dialog.setCancelable(true);
            dialog.setPositiveListener(new FinishOnNetworkListener(this));
            dialog.setNegativeListener(new RetryOnNetworkListener(this, dialog));
            dialog.show();
        } else if (error instanceof IOException) {
            AlertDialogBuilder dialog = new AlertDialogBuilder(this.activity, 1);
            dialog.setTitle("Check your internet connection");
            dialog.setMessage(this.activity.getString(R.string.error_msg));
            dialog.setPositiveText(this.activity.getString(R.string.ok));
            dialog.setNegativeText(this.activity.getString(R.string.cancel));
            dialog.setCancelable(true);
            dialog.setPositiveListener(new FinishOnIoListener(this));
            dialog.setNegativeListener(new RetryOnIoListener(this, dialog));
            dialog.show();
        } else if (call.isCanceled()) {
            // A call cancelled on purpose is only logged; no dialog is shown.
            System.out.println("Call was cancelled forcefully");
        } else {
            // Any other throwable has its localized message printed and also placed in the dialog
            // title.
            System.out.println("Network Error :: " + error.getLocalizedMessage());
            AlertDialogBuilder dialog = new AlertDialogBuilder(this.activity, 1);
            dialog.setTitle("Network Error : " + error.getLocalizedMessage());
            dialog.setMessage(this.activity.getString(R.string.error_msg));
            dialog.setPositiveText(this.activity.getString(R.string.ok));
            dialog.setNegativeText(this.activity.getString(R.string.cancel));
            dialog.setCancelable(true);
            dialog.setPositiveListener(new FinishOnErrorListener(this));
            dialog.setNegativeListener(new RetryOnErrorListener(this, dialog));
            dialog.show();
        }
    }

    /**
     * Cancel of the non-200 dialog closes this activity and the activities below it that share its
     * affinity.
     */
    private void onFinishClick(View view) {
        this.activity.finishAffinity();
    }

    /**
     * Resends with the values this callback holds, then dismisses the dialog. uploadDocument
     * attaches a new callback to the new request.
     */
    private void retryUpload(String fileName, String expiryDate, int documentType, String extension, Dialog dialog, View button) {
        this.activity.uploadDocument(fileName, expiryDate, documentType, extension);
        dialog.dismiss();
    }
}
