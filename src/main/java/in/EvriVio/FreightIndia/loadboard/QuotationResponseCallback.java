/*
 * Handles the reply to the checkUserIsL1 request that QuotationClickListener sends, and both entry
 * points first dismiss the load board's loading dialog. A 200 reply is decrypted into a JSONObject
 * and read as a chain of flags. IsValid is checked first, then IsAuthorisedUser, then
 * IsQuotationL1, which picks one of two information dialogs. A false IsValid gives a toast and a
 * false IsAuthorisedUser logs the user out. Non-200 replies and transport failures show an alert.
 * Its cancel button calls finishAffinity(), and its confirm button closes the alert and calls
 * submitQuotationRequest() on the same click listener.
 */
package in.EvriVio.FreightIndia.loadboard;

import app.api.ApiRequestBuilder;
import dialog.AlertDialogBuilder;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

class QuotationResponseCallback implements Callback<JsonObject> {
    /**
     * Source of the adapter, position and load board for every dialog, and the target of each
     * retry.
     */
    final QuotationClickListener clickListener;
    // The name the AltBooking* retry and exit listeners use for the same listener.
    final QuotationClickListener quotationClickListener;

    QuotationResponseCallback(QuotationClickListener clickListener) {
        this.clickListener = clickListener;
        this.quotationClickListener = clickListener;
    }

    /**
     * Runs for any HTTP reply, whether success or error status; network failures go to onFailure
     * instead.
     */
    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response)
    {
        // Dismissed before any branch so the loading spinner is not left up over a result dialog
        // or error alert; loadingDialog is expected to be non-null because
        // submitQuotationRequest() creates it before enqueueing.
        if (clickListener.adapter.loadBoard.loadingDialog.isShowing()) {
            clickListener.adapter.loadBoard.loadingDialog.dismiss();
        }

        // Retrofit leaves body() null for non-2xx codes, so rd is only passed on in the 200
        // branch.
        JsonObject rd = response.body();
        // Only 200 counts as success; any other code, including other 2xx codes, goes to the retry
        // alert.
        if (response.code() == 200) {
            try {
                // The decoded JSONObject is read with getBoolean and getString, which throw
                // JSONException when a flag or Message is missing or has the wrong type.
                JSONObject jo = new ApiRequestBuilder()
                        .decryptResponse(rd);
                // A false IsValid shows the server's Message as a long toast and leaves the user
                // on the screen.
                if (jo.getBoolean("IsValid")) {
                    if (jo.getBoolean("IsAuthorisedUser")) {
                        // The false and true cases build the same dialog layout and differ only in
                        // the your_quotation_is_not_l1 or your_quotation_is_l1 text; OK cancels
                        // the dialog and the cancel button is hidden.
                        if (!jo.getBoolean("IsQuotationL1")) {
                            final Dialog dialog = new Dialog(clickListener.adapter.loadBoard.activity);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_quotation_info);

                            TextView header = (TextView) dialog.findViewById(R.id.header);
                            header.setText(clickListener.adapter.loadBoard.getString(R.string.information));

                            TextView info = (TextView) dialog.findViewById(R.id.dialog_info);
                            info.setText(clickListener.adapter.loadBoard.getString(R.string.your_quotation_is_not_l1));

                            Button ok = (Button) dialog.findViewById(R.id.dialog_ok);
                            ok.setText(clickListener.adapter.loadBoard.getString(R.string.ok));
                            ok.setOnClickListener(view -> cancelDialog(dialog, view));

                            Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                            cancel.setVisibility(View.GONE);

                            // Outside touches are ignored, so the user closes the dialog with OK
                            // or back.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }
                        else {
                            final Dialog dialog = new Dialog(clickListener.adapter.loadBoard.activity);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_quotation_info);

                            TextView header = (TextView) dialog.findViewById(R.id.header);
                            header.setText(clickListener.adapter.loadBoard.getString(R.string.information));

                            TextView info = (TextView) dialog.findViewById(R.id.dialog_info);
                            info.setText(clickListener.adapter.loadBoard.getString(R.string.your_quotation_is_l1));

                            Button ok = (Button) dialog.findViewById(R.id.dialog_ok);
                            ok.setText(clickListener.adapter.loadBoard.getString(R.string.ok));
                            ok.setOnClickListener(view -> cancelDialogOnTap(dialog, view));

                            Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                            cancel.setVisibility(View.GONE);

                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }
                    } else {
                        // logoutUser runs first, then the Message toast is shown, then
                        // finishAffinity() closes this activity and those below it in the task.
                        AppUtil.logoutUser(clickListener.adapter.loadBoard.activity);
                        Toast.makeText(clickListener.adapter.loadBoard.activity, jo.getString("Message"), Toast.LENGTH_SHORT).show();
                        clickListener.adapter.loadBoard.activity.finishAffinity();
                    }
                } else {
                    Toast.makeText(clickListener.adapter.loadBoard.activity, jo.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The title shows the HTTP reason phrase and code, for example "Not Found - 404".
            final AlertDialogBuilder alertDialog = new AlertDialogBuilder(clickListener.adapter.loadBoard.activity, 1);
            alertDialog.setTitleText(response.message() + " - " + response.code());
            alertDialog.setContentText(clickListener.adapter.loadBoard.getString(R.string.error_msg));
            alertDialog.setConfirmText(clickListener.adapter.loadBoard.getString(R.string.ok));
            alertDialog.setCancelText(clickListener.adapter.loadBoard.getString(R.string.cancel));
            alertDialog.showCancelButton(true);

            alertDialog.setCancelClickListener(waah -> {
                //Exit
                clickListener.adapter.loadBoard.activity.finishAffinity();
            });
            // Retry closes this alert before resubmitting; submitQuotationRequest() shows the
            // loading dialog again and enqueues a new call with a fresh QuotationResponseCallback.
            alertDialog.setConfirmClickListener(waah -> {
                //Retry
                alertDialog.closeDialog();
                clickListener.submitQuotationRequest();
            });
            alertDialog.show();
        }
    }

    /**
     * Called when no HTTP reply arrived; the throwable's type picks the alert title, and every
     * alert offers the same exit and retry actions.
     */
    @Override
    public void onFailure(Call<JsonObject> call, Throwable t)
    {
        if (clickListener.adapter.loadBoard.loadingDialog.isShowing()) {
            clickListener.adapter.loadBoard.loadingDialog.dismiss();
        }

        // SocketTimeoutException is a subclass of IOException, so this test must come before the
        // IOException branch, or timeouts would get the generic connection title.
        if (t instanceof SocketTimeoutException) {
            final AlertDialogBuilder alertDialog = new AlertDialogBuilder(clickListener.adapter.loadBoard.activity, 1);
            alertDialog.setTitleText("Connection Timeout");
            alertDialog.setContentText(clickListener.adapter.loadBoard.getString(R.string.error_msg));
            alertDialog.setConfirmText(clickListener.adapter.loadBoard.getString(R.string.ok));
            alertDialog.setCancelText(clickListener.adapter.loadBoard.getString(R.string.cancel));
            alertDialog.showCancelButton(true);

            alertDialog.setCancelClickListener(waah -> {
                //Exit
                clickListener.adapter.loadBoard.activity.finishAffinity();
            });
            alertDialog.setConfirmClickListener(waah -> {
                //Retry
                alertDialog.closeDialog();
                clickListener.submitQuotationRequest();
            });
            alertDialog.show();
        } else if (t instanceof NoConnectionError) {
            final AlertDialogBuilder alertDialog = new AlertDialogBuilder(clickListener.adapter.loadBoard.activity, 1);
            alertDialog.setTitleText("Check your internet connection");
            alertDialog.setContentText(clickListener.adapter.loadBoard.getString(R.string.error_msg));
            alertDialog.setConfirmText(clickListener.adapter.loadBoard.getString(R.string.ok));
            alertDialog.setCancelText(clickListener.adapter.loadBoard.getString(R.string.cancel));
            alertDialog.showCancelButton(true);

            alertDialog.setCancelClickListener(waah -> {
                //Exit
                clickListener.adapter.loadBoard.activity.finishAffinity();
            });

            alertDialog.setConfirmClickListener(waah -> {
                //Retry
                alertDialog.closeDialog();
                clickListener.submitQuotationRequest();
            });
            alertDialog.show();
        } else if (t instanceof IOException) {
            final AlertDialogBuilder alertDialog = new AlertDialogBuilder(clickListener.adapter.loadBoard.activity, 1);
            alertDialog.setTitleText("Check your internet connection");
            alertDialog.setContentText(clickListener.adapter.loadBoard.getString(R.string.error_msg));
            alertDialog.setConfirmText(clickListener.adapter.loadBoard.getString(R.string.ok));
            alertDialog.setCancelText(clickListener.adapter.loadBoard.getString(R.string.cancel));
            alertDialog.showCancelButton(true);

            alertDialog.setCancelClickListener(waah -> {
                //Exit
                clickListener.adapter.loadBoard.activity.finishAffinity();
            });

            alertDialog.setConfirmClickListener(waah -> {
                //Retry
                alertDialog.closeDialog();
                clickListener.submitQuotationRequest();
            });
            alertDialog.show();
        } else if (call.isCanceled()) {
            System.out.println("Call was cancelled forcefully");
        } else {
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            final AlertDialogBuilder alertDialog = new AlertDialogBuilder(clickListener.adapter.loadBoard.activity, 1);
            alertDialog.setTitleText("Network Error : " + t.getLocalizedMessage());
            alertDialog.setContentText(clickListener.adapter.loadBoard.getString(R.string.error_msg));
            alertDialog.setConfirmText(clickListener.adapter.loadBoard.getString(R.string.ok));
            alertDialog.setCancelText(clickListener.adapter.loadBoard.getString(R.string.cancel));
            alertDialog.showCancelButton(true);

            alertDialog.setCancelClickListener(waah -> {
                //Exit
                clickListener.adapter.loadBoard.activity.finishAffinity();
            });

            alertDialog.setConfirmClickListener(waah -> {
                //Retry
                alertDialog.closeDialog();
                clickListener.submitQuotationRequest();
            });
            alertDialog.show();
        }

    }

    /**
     * Cancels the not-L1 information dialog from its OK button.
     */
    private static void cancelDialog(Dialog dialog, View v) {
        dialog.cancel();
    }

    /**
     * Cancels the L1 information dialog from its OK button.
     */
    private static void cancelDialogOnTap(Dialog dialog, View v) {
        dialog.cancel();
    }
}
