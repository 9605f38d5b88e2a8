/*
 * Handles the server reply to a quote sent by QuoteSubmitListener.submitQuote, first hiding the
 * shared progress dialog that submitQuote showed. Transport failures open an AlertDialogBuilder
 * dialog whose positive button exits the app and whose negative button retries; a non-200 status
 * opens a custom Dialog where OK retries and Cancel exits. A 200 reply is decrypted, and its
 * IsValid, IsAuthorisedUser and IsSaved flags choose between saving the quote on the list item,
 * showing the server message, or logging the user out. Each retry calls submitQuote again, which
 * enqueues a fresh instance of this callback.
 */
package in.EvriVio.FreightIndia.Activity;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.api.ApiRequestBuilder;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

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

import android.widget.Toast;

class QuoteSubmitCallback implements Callback<JsonObject> {
   final QuoteSubmitListener quoteListener;
   // The exit and retry listeners' name for the same listener.
   final QuoteSubmitListener listener;

   /**
    * Reissues the request through the owning listener before closing the error dialog; the view
    * argument is unused and only lets this serve as the OK button's handler.
    */
   private void retryAndDismiss(Dialog dialog, View view) {
      quoteListener.submitQuote();
      dialog.dismiss();
   }

   @Override
   public void onFailure(Call<JsonObject> call, Throwable t) {
      // The progress dialog lives on the activity and submitQuote creates it before enqueueing, so
      // it is non-null here; it is left alone once the activity is finishing.
      if(!quoteListener.adapter.activity.isFinishing() && quoteListener.adapter.activity.progressDialog.isShowing()) {
         quoteListener.adapter.activity.progressDialog.dismiss();
      }
      AlertDialogBuilder alert;
      // SocketTimeoutException is a subclass of IOException, so this test must stay ahead of the
      // IOException branch or timeouts would get the generic connection message.
      if(t instanceof SocketTimeoutException) {
         alert = new AlertDialogBuilder(this.quoteListener.adapter.activity, 1);
         alert.setTitle("Connection Timeout");
         alert.setMessage(this.quoteListener.adapter.activity.getString(R.string.error_msg));
         alert.setPositiveText(this.quoteListener.adapter.activity.getString(R.string.ok));
         alert.setNegativeText(this.quoteListener.adapter.activity.getString(R.string.cancel));
         alert.showCancelButton(true);
         alert.setPositiveListener(new ExitAppOnTimeoutListener2(this));
         alert.setNegativeListener(new RetryAndDismissOnTimeoutListener2(this, alert));
         alert.show();
      } else if(t instanceof NoConnectionError) {
         alert = new AlertDialogBuilder(this.quoteListener.adapter.activity, 1);
         alert.setTitle("Check your internet connection");
         alert.setMessage(this.quoteListener.adapter.activity.getString(R.string.error_msg));
         alert.setPositiveText(this.quoteListener.adapter.activity.getString(R.string.ok));
         alert.setNegativeText(this.quoteListener.adapter.activity.getString(R.string.cancel));
         alert.showCancelButton(true);
         alert.setPositiveListener(new ExitAppOnConnectionListener2(this));
         alert.setNegativeListener(new RetryAndDismissOnConnectionListener2(this, alert));
         alert.show();
      } else if(t instanceof IOException) {
         alert = new AlertDialogBuilder(this.quoteListener.adapter.activity, 1);
         alert.setTitle("Check your internet connection");
         alert.setMessage(this.quoteListener.adapter.activity.getString(R.string.error_msg));
         alert.setPositiveText(this.quoteListener.adapter.activity.getString(R.string.ok));
         alert.setNegativeText(this.quoteListener.adapter.activity.getString(R.string.cancel));
         alert.showCancelButton(true);
         alert.setPositiveListener(new ExitAppOnIoListener2(this));
         alert.setNegativeListener(new RetryAndDismissOnIoListener2(this, alert));
         alert.show();
      } else if(call.isCanceled()) {
         System.out.println("Call was cancelled forcefully");
      } else {
         System.out.println("Network Error :: " + t.getLocalizedMessage());
         alert = new AlertDialogBuilder(this.quoteListener.adapter.activity, 1);
         alert.setTitle("Network Error : " + t.getLocalizedMessage());
         alert.setMessage(this.quoteListener.adapter.activity.getString(R.string.error_msg));
         alert.setPositiveText(this.quoteListener.adapter.activity.getString(R.string.ok));
         alert.setNegativeText(this.quoteListener.adapter.activity.getString(R.string.cancel));
         alert.showCancelButton(true);
         alert.setPositiveListener(new ExitAppOnNetworkListener2(this));
         alert.setNegativeListener(new RetryAndDismissOnNetworkListener2(this, alert));
         alert.show();
      }
   }

   @Override
   public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
      if(!this.quoteListener.adapter.activity.isFinishing() && this.quoteListener.adapter.activity.progressDialog.isShowing()) {
         this.quoteListener.adapter.activity.progressDialog.dismiss();
      }

      // The body is read before the status check but is passed to decryptResponse only on a 200
      // status.
      JsonObject resultString = response.body();
      if(response.code() == 200) {
         try {
            JSONObject e = (new ApiRequestBuilder()).decryptResponse(resultString);
            // An invalid request or an unsaved quote only shows the server Message, while an
            // unauthorised user is logged out and the task is finished.
            if(e.getBoolean("IsValid")) {
               if(e.getBoolean("IsAuthorisedUser")) {
                  if(e.getBoolean("IsSaved")) {
                     // Spinner position 0 is the unselected placeholder, so positions 1 and 2 map
                     // to unit codes 0 and 1, the same position minus one that submitQuote sends.
                     if(this.quoteListener.holder.unitSpinner.getSelectedItemPosition() == 1) {
                        e.put("Unit", 0);
                     } else if(this.quoteListener.holder.unitSpinner.getSelectedItemPosition() == 2) {
                        e.put("Unit", 1);
                     }

                     // Store the accepted quote on the item so later quotes are compared against it
                     this.quoteListener.adapter.items.get(this.quoteListener.position).freight = this.quoteListener.holder.materialEditText.getText().toString();
                     // The item keeps the spinner's display text, not the numeric code sent to the
                     // server.
                     this.quoteListener.adapter.items.get(this.quoteListener.position).quotationUnit = this.quoteListener.holder.unitSpinner.getSelectedItem().toString();
                     // positionIndex is the adapter's selectedPosition minus one, e.g. a
                     // selectedPosition of 3 stores 2.
                     this.quoteListener.adapter.items.get(this.quoteListener.position).positionIndex = this.quoteListener.adapter.selectedPosition - 1;
                     Toast.makeText(this.quoteListener.adapter.activity, e.getString("Message"), Toast.LENGTH_LONG).show();
                     this.quoteListener.adapter.activity.onRefresh();
                  } else {
                     Toast.makeText(this.quoteListener.adapter.activity, e.getString("Message"), Toast.LENGTH_LONG).show();
                  }
               } else {
                  // Logs the user out through AppUtil, shows the message briefly, then finishes
                  // the activity together with same-affinity activities below it.
                  AppUtil.logoutUser(this.quoteListener.adapter.activity);
                  Toast.makeText(this.quoteListener.adapter.activity, e.getString("Message"), Toast.LENGTH_SHORT).show();
                  this.quoteListener.adapter.activity.finishAffinity();
               }
            } else {
               Toast.makeText(this.quoteListener.adapter.activity, e.getString("Message"), Toast.LENGTH_LONG).show();
            }
         } catch (JSONException jsonException) {
            jsonException.printStackTrace();
         }
      } else {
         // Non-200 statuses use a custom dialog whose header shows the reason phrase and code,
         // e.g. "Internal Server Error - 500".
         Dialog dialog = new Dialog(this.quoteListener.adapter.activity);
         dialog.requestWindowFeature(1);
         dialog.setContentView(R.layout.dialog_demo);
         TextView infoText = (TextView)dialog.findViewById(R.id.dialog_info);
         ((TextView)dialog.findViewById(R.id.header)).setText(response.message() + " - " + response.code());
         infoText.setText(this.quoteListener.adapter.activity.getString(R.string.error_msg));
         Button btnOk = (Button)dialog.findViewById(R.id.dialog_ok);
         // OK retries the submission and dismisses this dialog, while Cancel below finishes the
         // whole task instead of just closing the dialog.
         btnOk.setOnClickListener((view) -> {
            this.retryAndDismiss(dialog, view);
         });
         Button btnCancel = (Button)dialog.findViewById(R.id.dialog_cancel);
         btnCancel.setOnClickListener((view) -> {
            this.exitApp(view);
         });
         // Neither outside taps nor the back button close the dialog, so one of its two buttons
         // must be chosen.
         dialog.setCanceledOnTouchOutside(false);
         dialog.setCancelable(false);
         dialog.show();
      }

   }

   QuoteSubmitCallback(QuoteSubmitListener quoteListener) {
      this.quoteListener = quoteListener;
      this.listener = quoteListener;
   }

   /**
    * Cancel handler for the non-200 dialog; the view is ignored.
    */
   private void exitApp(View view) {
      quoteListener.adapter.activity.finishAffinity();
   }
}
