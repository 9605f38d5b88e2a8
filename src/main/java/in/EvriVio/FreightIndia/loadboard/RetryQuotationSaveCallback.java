/*
 * Handles the reply to a quote save started through a QuoteSubmitListener, and reads that
 * listener's adapter, position and quoteDialog. Both entry points first dismiss the load board's
 * loading dialog. A 200 reply is decrypted and checked through IsValid, IsAuthorisedOwner,
 * IsAuthorisedUser and IsSaved. A saved quote is copied from the quote dialog into the list item
 * and the board is refreshed, while the other flag outcomes show the server's Message. Non-200
 * replies and transport failures show an alert wired to a pair of Exit and Retry listener classes,
 * which either call finishAffinity() or call submitQuote() again.
 */
package in.EvriVio.FreightIndia.loadboard;

import app.api.ApiRequestBuilder;
import dialog.AlertDialogBuilder;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

class RetryQuotationSaveCallback implements Callback<JsonObject> {
    /**
     * Shared with every Exit and Retry listener built here, which reach the activity and
     * submitQuote() through it.
     */
    final QuoteSubmitListener listener;

    RetryQuotationSaveCallback(QuoteSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response)
    {
        // Precondition: loadingDialog already exists when this callback runs, since it is
        // dereferenced unconditionally.
        if (listener.adapter.loadBoard.loadingDialog.isShowing()) {
            listener.adapter.loadBoard.loadingDialog.dismiss();
        }

        JsonObject rd = response.body();
        if (response.code() == 200) {
            try {
                JSONObject jo = new ApiRequestBuilder()
                        .decryptResponse(rd);
                if (jo.getBoolean("IsValid")) {
                    // Unlike QuotationResponseCallback, a false IsAuthorisedOwner is what logs out
                    // and closes the task, while a false IsAuthorisedUser only shows the Message
                    // toast.
                    if (jo.getBoolean("IsAuthorisedOwner")) {
                        if (jo.getBoolean("IsAuthorisedUser")) {
                            if (jo.getBoolean("IsSaved")) {
                                // Spinner position 1 puts Unit 0 and position 2 puts Unit 1 into
                                // the decoded response; position 0 or any higher position leaves
                                // it as is.
                                if (listener.quoteDialog.unitSpinner.getSelectedItemPosition() == 1) {
                                    jo.put("Unit", 0);
                                } else if (listener.quoteDialog.unitSpinner.getSelectedItemPosition() == 2) {
                                    jo.put("Unit", 1);
                                }
                                // Freight takes the raw amount text, so a later tap finds it
                                // non-empty and QuotationClickListener.onClick goes straight to
                                // submitQuotationRequest().
                                listener.adapter.items.get(listener.position).Freight = listener.quoteDialog.amountInput.getText().toString();
                                listener.adapter.items.get(listener.position).quotationUnit = listener.quoteDialog.unitSpinner.getSelectedItem().toString();
                                // unitID is the spinner position minus one; for example, position
                                // 2 gives 1 and position 0 gives -1.
                                listener.adapter.items.get(listener.position).unitID = listener.quoteDialog.unitSpinner.getSelectedItemPosition() - 1;
                                Toast.makeText(listener.adapter.loadBoard.activity, jo.getString("Message"), Toast.LENGTH_LONG).show();
                                listener.adapter.loadBoard.onRefresh();
                            } else {
                                Toast.makeText(listener.adapter.loadBoard.activity, jo.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(listener.adapter.loadBoard.activity, jo.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        AppUtil.logoutUser(listener.adapter.loadBoard.activity);
                        Toast.makeText(listener.adapter.loadBoard.activity, jo.getString("Message"), Toast.LENGTH_SHORT).show();
                        listener.adapter.loadBoard.activity.finishAffinity();
                    }
                } else {
                    Toast.makeText(listener.adapter.loadBoard.activity, jo.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The title is the HTTP reason phrase and code, for example "Internal Server Error -
            // 500".
            final AlertDialogBuilder alertDialog = new AlertDialogBuilder(listener.adapter.loadBoard.activity, 1);
            alertDialog.setTitleText(response.message() + " - " + response.code());
            alertDialog.setContentText(listener.adapter.loadBoard.getString(R.string.error_msg));
            alertDialog.setConfirmText(listener.adapter.loadBoard.getString(R.string.ok));
            alertDialog.setCancelText(listener.adapter.loadBoard.getString(R.string.cancel));
            alertDialog.showCancelButton(true);

            // The non-200 alert exits through ExitOnServerErrorConfirm and retries through
            // RetryOnTimeoutConfirm; each Retry listener calls submitQuote() before closing the
            // alert.
            alertDialog.setCancelClickListener(new ExitOnServerErrorConfirm(this));
            alertDialog.setConfirmClickListener(new RetryOnTimeoutConfirm(this, alertDialog));
            alertDialog.show();
        }
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t)
    {
        if (listener.adapter.loadBoard.loadingDialog.isShowing()) {
            listener.adapter.loadBoard.loadingDialog.dismiss();
        }

        // The timeout is tested before IOException because SocketTimeoutException is an
        // IOException subclass and would otherwise get the connection title.
        if (t instanceof SocketTimeoutException) {
            final AlertDialogBuilder alertDialog = new AlertDialogBuilder(listener.adapter.loadBoard.activity, 1);
            alertDialog.setTitleText("Connection Timeout");
            alertDialog.setContentText(listener.adapter.loadBoard.getString(R.string.error_msg));
            alertDialog.setConfirmText(listener.adapter.loadBoard.getString(R.string.ok));
            alertDialog.setCancelText(listener.adapter.loadBoard.getString(R.string.cancel));
            alertDialog.showCancelButton(true);

            alertDialog.setCancelClickListener(new ExitOnTimeoutConfirm(this));
            alertDialog.setConfirmClickListener(new RetryOnConnectionConfirm(this, alertDialog));
            alertDialog.show();
        } else if (t instanceof NoConnectionError) {
            final AlertDialogBuilder alertDialog = new AlertDialogBuilder(listener.adapter.loadBoard.activity, 1);
            alertDialog.setTitleText("Check your internet connection");
            alertDialog.setContentText(listener.adapter.loadBoard.getString(R.string.error_msg));
            alertDialog.setConfirmText(listener.adapter.loadBoard.getString(R.string.ok));
            alertDialog.setCancelText(listener.adapter.loadBoard.getString(R.string.cancel));
            alertDialog.showCancelButton(true);

            alertDialog.setCancelClickListener(new ExitOnConnectionConfirm(this));

            alertDialog.setConfirmClickListener(new RetryOnIoConfirm(this, alertDialog));
            alertDialog.show();
        } else if (t instanceof IOException) {
            final AlertDialogBuilder alertDialog = new AlertDialogBuilder(listener.adapter.loadBoard.activity, 1);
            alertDialog.setTitleText("Check your internet connection");
            alertDialog.setContentText(listener.adapter.loadBoard.getString(R.string.error_msg));
            alertDialog.setConfirmText(listener.adapter.loadBoard.getString(R.string.ok));
            alertDialog.setCancelText(listener.adapter.loadBoard.getString(R.string.cancel));
            alertDialog.showCancelButton(true);

            alertDialog.setCancelClickListener(new ExitOnIoConfirm(this));

            alertDialog.setConfirmClickListener(new RetryOnUnknownConfirm(this, alertDialog));
            alertDialog.show();
        } else if (call.isCanceled()) {
            System.out.println("Call was cancelled forcefully");
        } else {
            // A throwable that matches no branch puts its localized message, or the text null, in
            // the title.
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            final AlertDialogBuilder alertDialog = new AlertDialogBuilder(listener.adapter.loadBoard.activity, 1);
            alertDialog.setTitleText("Network Error : " + t.getLocalizedMessage());
            alertDialog.setContentText(listener.adapter.loadBoard.getString(R.string.error_msg));
            alertDialog.setConfirmText(listener.adapter.loadBoard.getString(R.string.ok));
            alertDialog.setCancelText(listener.adapter.loadBoard.getString(R.string.cancel));
            alertDialog.showCancelButton(true);

            alertDialog.setCancelClickListener(new ExitOnUnknownConfirm(this));

            alertDialog.setConfirmClickListener(new RetryOnNetworkErrorConfirm(this, alertDialog));
            alertDialog.show();
        }

    }
}
