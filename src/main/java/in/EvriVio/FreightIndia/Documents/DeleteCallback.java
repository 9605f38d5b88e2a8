/*
 * Handles the server's reply to a delete request sent by ManageKYCDocuments.deleteDocument. Both
 * callbacks first hide the activity's shared progress dialog. deleteDocument always creates that
 * dialog before it enqueues this callback, so the dialog is non-null here. A 200 reply is
 * decrypted; if it is valid and authorised, the screen is rebuilt so the lists reload, and an
 * unauthorised user is logged out and the task is closed. Any other status or transport failure
 * shows a dialog: OK closes the task, and the cancel-labelled button sends the same delete again
 * for documentId.
 */
package in.EvriVio.FreightIndia.Documents;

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

import org.json.JSONObject;

class DeleteCallback implements Callback<JsonObject> {
    /**
     * The activity whose progress dialog, string resources and deleteDocument this callback uses,
     * including for retries.
     */
    final ManageKYCDocuments activity;
    /**
     * The server id of the document being deleted, passed unchanged to deleteDocument when the
     * user retries.
     */
    final int documentId;

    DeleteCallback(ManageKYCDocuments activity, int documentId) {
        this.activity = activity;
        this.documentId = documentId;
    }
    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // The dialog is only dismissed while the activity is not finishing, so a reply that
        // arrives after the screen is closing leaves the dying window alone.
        if (!activity.isFinishing()) {
            if (activity.progressDialog.isShowing())
                activity.progressDialog.dismiss();
        }

        // Retrofit gives a null body for non-2xx replies; this value is only used inside the 200
        // branch below.
        JsonObject resultJson = response.body();
        int responseCode = response.code();

        if (responseCode == 200) {
            try {
                // Decryption and the getBoolean and getString lookups throw on a bad payload or a
                // missing key. Any such exception reaches the catch below, which only prints the
                // stack trace, so the user sees nothing.
                JSONObject responseObject = new ApiRequestBuilder().decryptResponse(resultJson);
                final boolean isValid = responseObject.getBoolean("IsValid");
                if (isValid) {
                    final boolean isAuthorizedUser = responseObject.getBoolean("IsAuthorisedUser");
                    if (isAuthorizedUser) {
                        Toast.makeText(activity, responseObject.getString("Message"), Toast.LENGTH_LONG).show();
                        // recreate builds a fresh activity whose onCreate runs loadDocuments
                        // again, so the deleted entry drops out of the submitted list.
                        activity.recreate();
                    } else {
                        // Order here is logout, then the toast with the server message, then
                        // finishAffinity. finishAffinity closes this activity and the activities
                        // beneath it in the task that share its affinity.
                        AppUtil.logoutUser(activity);
                        Toast.makeText(activity, responseObject.getString("Message"), Toast.LENGTH_LONG).show();
                        activity.finishAffinity();
                    }
                } else {
                    // IsValid false only shows the server's Message, and the lists stay as they
                    // are.
                    Toast.makeText(activity, responseObject.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else {
            // For a non-200 status the title is the HTTP reason phrase and the code, e.g. "Not
            // Found - 404".
            final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
            alertDialog.setTitle(response.message() + " - " + response.code());
            alertDialog.setMessage(activity.getString(R.string.error_msg));
            alertDialog.setPositiveButton(activity.getString(R.string.ok));
            alertDialog.setNegativeButton(activity.getString(R.string.cancel));
            alertDialog.setCancelable(true);
            alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder dialog) {
                    // OK leaves the screen entirely rather than just closing the dialog.
                    activity.finishAffinity();
                }
            });
            alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder dialog) {
                    // A retry reissues the whole delete: deleteDocument shows the progress dialog
                    // again and enqueues a new DeleteCallback for the same id.
                    activity.deleteDocument(documentId);
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable error) {
        // Failure gets the same guarded dismissal as onResponse, because the progress dialog was
        // shown before the call was enqueued.
        if (!activity.isFinishing()) {
            if (activity.progressDialog.isShowing())
                activity.progressDialog.dismiss();
        }

        // SocketTimeoutException is an IOException and must be checked first. NoConnectionError is also checked
        // before the IOException branch.
        if (error instanceof SocketTimeoutException) {
            final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
            alertDialog.setTitle("Connection Timeout");
            alertDialog.setMessage(activity.getString(R.string.error_msg));
            alertDialog.setPositiveButton(activity.getString(R.string.ok));
            alertDialog.setNegativeButton(activity.getString(R.string.cancel));
            alertDialog.setCancelable(true);
            alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder dialog) {
                    activity.finishAffinity();
                }
            });
            alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder dialog) {
                    activity.deleteDocument(documentId);
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        } else if (error instanceof NoConnectionError) {
            final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
            alertDialog.setTitle("Check your internet connection");
            alertDialog.setMessage(activity.getString(R.string.internet_error_msg));
            alertDialog.setPositiveButton(activity.getString(R.string.ok));
            alertDialog.setNegativeButton(activity.getString(R.string.cancel));
            alertDialog.setCancelable(true);
            alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder dialog) {
                    activity.finishAffinity();
                }
            });
            alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder dialog) {
                    activity.deleteDocument(documentId);
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        } else if (error instanceof IOException) {
            final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
            alertDialog.setTitle("Check your internet connection");
            alertDialog.setMessage(activity.getString(R.string.internet_error_msg));
            alertDialog.setPositiveButton(activity.getString(R.string.ok));
            alertDialog.setNegativeButton(activity.getString(R.string.cancel));
            alertDialog.setCancelable(true);
            alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder dialog) {
                    activity.finishAffinity();
                }
            });
            alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder dialog) {
                    activity.deleteDocument(documentId);
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        } else {
            // A call stopped through Call.cancel also arrives in onFailure; here it is only logged
            // and no dialog appears.
            if (call.isCanceled()) {
                System.out.println("Call was cancelled forcefully");
            } else {
                //Generic error handling
                System.out.println("Network Error :: " + error.getLocalizedMessage());
                final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                // Concatenation turns a null localized message into the text "null" in the title.
                alertDialog.setTitle("Network Error : " + error.getLocalizedMessage());
                alertDialog.setMessage(activity.getString(R.string.error_msg));
                alertDialog.setPositiveButton(activity.getString(R.string.ok));
                alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                alertDialog.setCancelable(true);
                alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder dialog) {
                        activity.finishAffinity();
                    }
                });
                alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder dialog) {
                        // This retry path works the same way as the other branches: the delete is
                        // resent and this dialog is closed.
                        activity.deleteDocument(documentId);
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        }
    }
}
