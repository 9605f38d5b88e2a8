/*
 * Handles the submit-quote button for one item of the load post list: a click validates the unit
 * spinner and freight text, then asks for confirmation in a custom dialog. submitQuote shows the
 * activity's shared progress dialog, builds a freight rate request from saved login data, the
 * entered amount, the unit code and the item's load post id, and enqueues it with a
 * QuoteSubmitCallback that reads this listener's adapter, holder and position. The holder and
 * position are fixed at construction, so each listener serves the item it was created for.
 */
package in.EvriVio.FreightIndia.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import retrofit2.Call;

import app.session.PrefsManager;

class QuoteSubmitListener implements View.OnClickListener {
   final AddLoadPostNotification.LoadPostAdapter adapter;
   final AddLoadPostNotification.LoadPostAdapter.LoadPostViewHolder holder;
   final int position;
   final PrefsManager prefs;

   /**
    * Collects every failure before acting, so the unit and freight fields can both show errors at
    * once; clearing the text error first drops any message from an earlier attempt.
    */
   private void validateAndConfirm() {
      this.holder.materialEditText.setError(null);
      boolean cancel = false;
      View focusView = null;
      // Position 0 is the unselected placeholder; the error goes on the spinner's displayed
      // TextView because the spinner itself has no setError.
      if(this.holder.unitSpinner.getSelectedItemPosition() == 0) {
         ((TextView)this.holder.unitSpinner.getSelectedView()).setError(this.adapter.activity.getString(R.string.please_select_unit));
         focusView = this.holder.unitSpinner;
         cancel = true;
      }

      // The quote must be a multiple of ten and lower than the previous quote
      if(TextUtils.isEmpty(this.holder.materialEditText.getText().toString())) {
         this.holder.materialEditText.setError(this.adapter.activity.getString(R.string.freight_required));
         focusView = this.holder.materialEditText;
         cancel = true;
      } else {
         try {
            // E.g. 505 leaves remainder 5 and is rejected, while 450 passes on to the comparison
            // with the item's stored freight.
            if(Integer.parseInt(this.holder.materialEditText.getText().toString()) % 10 != 0) {
               this.holder.materialEditText.setError(this.adapter.activity.getString(R.string.value_must_be_mul_of_ten));
               focusView = this.holder.materialEditText;
               cancel = true;
            } else if(Integer.parseInt(this.holder.materialEditText.getText().toString()) > Integer.parseInt(this.adapter.items.get(this.position).freight) || Integer.parseInt(this.holder.materialEditText.getText().toString()) == Integer.parseInt(this.adapter.items.get(this.position).freight)) {
               this.holder.materialEditText.setError("New quotation must be lower than old quotation.");
               focusView = this.holder.materialEditText;
               cancel = true;
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }

      if(cancel) {
         // focusView is the last field that failed, so when both fail the freight text gets focus.
         focusView.requestFocus();
      } else {
         Dialog dialog = new Dialog(this.adapter.activity);
         dialog.requestWindowFeature(1);
         dialog.setContentView(R.layout.submit_quot_dialog);
         ((TextView)dialog.findViewById(R.id.header)).setText(this.adapter.activity.getString(R.string.confirm_quote));
         TextView message = (TextView)dialog.findViewById(R.id.dialog_info);
         // The spinner text after its first three characters picks the FTL or PMT explanation; any
         // other unit leaves the message text as the layout set it.
         if(this.holder.unitSpinner.getSelectedItem().toString().substring(3).equals("FTL")) {
            message.setText(this.adapter.activity.getString(R.string.are_you_sure_you_want_to_submit) + " " + this.holder.materialEditText.getText().toString() + " " + this.holder.unitSpinner.getSelectedItem() + " " + this.adapter.activity.getString(R.string.quote_confirm) + "\n\nYou are choosing FTL that is Full Truck Load. Click \"Ok\" if you agree.\n\nआप पूर्ण ट्रक लोड (FTL) सेवा का चयन कर रहे हैं। यदि आप इससे सहमत हैं, तो \"Ok\" दबाएं।");
         } else if(this.holder.unitSpinner.getSelectedItem().toString().substring(3).equals("PMT")) {
            message.setText(this.adapter.activity.getString(R.string.are_you_sure_you_want_to_submit) + " " + this.holder.materialEditText.getText().toString() + " " + this.holder.unitSpinner.getSelectedItem() + " " + this.adapter.activity.getString(R.string.quote_confirm) + "\n\nYou are choosing PMT that is Per Metric Ton. Click \"Ok\" if you agree.\n\nआप प्रति मैट्रिक टन (PMT) सेवा का चयन कर रहे हैं। यदि आप इससे सहमत हैं, तो \"Ok\" दबाएं।");
         }

         Button okButton = (Button)dialog.findViewById(R.id.dialog_ok);
         okButton.setText(this.adapter.activity.getString(R.string.ok));
         okButton.setOnClickListener(new DismissDialogClickListener(this, dialog));
         Button cancelButton = (Button)dialog.findViewById(R.id.dialog_cancel);
         cancelButton.setText(this.adapter.activity.getString(R.string.cancel));
         cancelButton.setOnClickListener(new DismissDialogAction(this, dialog));
         dialog.setCanceledOnTouchOutside(false);
         dialog.setCancelable(false);
         dialog.show();
      }

   }

   /**
    * Reads the current field values each time it runs, including retries from QuoteSubmitCallback,
    * without validating them again.
    */
   final void submitQuote() {
      // Created lazily on the activity so QuoteSubmitCallback can dismiss the same instance when
      // the reply arrives.
      if(this.adapter.activity.progressDialog == null) {
         this.adapter.activity.progressDialog = new ProgressDialog(this.adapter.activity);
      }

      this.adapter.activity.progressDialog.setCancelable(false);
      this.adapter.activity.progressDialog.setMessage(this.adapter.activity.getString(R.string.please_wait_colon));
      // Showing the dialog is skipped for a finishing activity, but the request is still sent.
      if(!this.adapter.activity.isFinishing()) {
         this.adapter.activity.progressDialog.show();
      }

      // The unit code is the spinner position minus one (position 2 sends 1), and the login id
      // fills four of the arguments.
      JsonObject jsonObject = (new ApiRequestBuilder()).buildFreightRateAddRequest(this.prefs.getLoginId(), this.prefs.getLastLoginTime(), this.prefs.getLoginId(), this.holder.materialEditText.getText().toString(), this.holder.unitSpinner.getSelectedItemPosition() - 1, this.prefs.getLoginId(), this.prefs.getLoginId(), String.valueOf(this.adapter.items.get(this.position).loadPostId));
      ApiService apiService = ApiClient.getClient().create(ApiService.class);
      Call<JsonObject> quotationCall = apiService.post(ConfigForAPIURL.saveLoadPostQuotationByTransporter, jsonObject);
      // The call runs asynchronously; the callback dismisses the progress dialog and handles the
      // result.
      quotationCall.enqueue(new QuoteSubmitCallback(this));
   }

   QuoteSubmitListener(AddLoadPostNotification.LoadPostAdapter adapter, AddLoadPostNotification.LoadPostAdapter.LoadPostViewHolder holder, int position, PrefsManager prefs) {
      this.adapter = adapter;
      this.holder = holder;
      this.position = position;
      this.prefs = prefs;
   }

   @Override
   public void onClick(View view) {
      this.validateAndConfirm();
   }
}
