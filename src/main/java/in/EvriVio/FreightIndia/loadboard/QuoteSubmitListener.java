/*
 * Validates a transporter's quote typed into a load row, asks for confirmation in a dialog that
 * cannot be cancelled, and prepares the send. validateQuoteAndConfirm checks the unit spinner and
 * the freight field, putting focus on the last field that fails. When every check passes, it shows
 * the confirmation, whose OK and Cancel handlers receive this listener and the dialog. submitQuote
 * posts the amount, unit index and load post id to saveLoadPostQuotationByTransporter and passes
 * the reply to RetryQuotationSaveCallback.
 */
package in.EvriVio.FreightIndia.loadboard;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import retrofit2.Call;

class QuoteSubmitListener implements View.OnClickListener {
    final LoadBoard.LoadAdapter adapter;
    final LoadBoard.LoadAdapter.LoadViewHolder holder;
    final int position;
    // The row whose freight field and unit spinner hold the quote, as the save callback names it.
    final LoadBoard.LoadAdapter.LoadViewHolder quoteDialog;

    QuoteSubmitListener(LoadBoard.LoadAdapter adapter, LoadBoard.LoadAdapter.LoadViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        // quoteDialog and holder refer to the same view holder object.
        this.quoteDialog = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        QuoteSubmitListener.this.validateQuoteAndConfirm();
    }

    private void validateQuoteAndConfirm() {

        // Clear previous errors
        holder.materialEdit.setError(null);

        // Track which field has error
        View focusView = null;
        // Every failing check sets cancel and focusView together, so focusView is non-null
        // whenever cancel is true.
        boolean cancel = false;

        // Unit selection validation
        if (holder.unitSpinner.getSelectedItemPosition() == 0) {
            // Position 0 counts as no unit chosen. The error is shown on the selected item view,
            // which must be a TextView for this cast to succeed.
            TextView errorText = (TextView) holder.unitSpinner.getSelectedView();
            errorText.setError(adapter.board.getString(R.string.please_select_unit));
            focusView = holder.unitSpinner;
            cancel = true;
        }
        // Freight is checked after the unit, so when both fail the freight field gets focus. The
        // freight checks run in order: empty, then below ten or non-numeric, then not a multiple
        // of ten, then not lower than the load's current Freight.
        if (TextUtils.isEmpty(holder.materialEdit.getText().toString())) {
            holder.materialEdit.setError(adapter.board.getString(R.string.freight_required));
            focusView = holder.materialEdit;
            cancel = true;
        } else if (!TextUtils.isEmpty(holder.materialEdit.getText().toString().trim()) && isBelowTen(holder.materialEdit.getText().toString().trim())) {
            holder.materialEdit.setError(adapter.board.getString(R.string.freight_amount_must_have_greater_than_100));
            focusView = holder.materialEdit;
            cancel = true;
        } else {
            try {
                // With an old Freight of 150: "125" fails because 125 % 10 is 5, "150" fails
                // because it is not below 150, and "120" passes. A parse failure in this block is
                // only logged and adds no error.
                if (Integer.parseInt(holder.materialEdit.getText().toString()) % 10 != 0) {
                    holder.materialEdit.setError(adapter.board.getString(R.string.value_must_be_mul_of_ten));
                    focusView = holder.materialEdit;
                    cancel = true;
                } else if (Integer.parseInt(holder.materialEdit.getText().toString()) >= Integer.parseInt(adapter.items.get(position).Freight)) {
                    holder.materialEdit.setError("New quotation must be lower than old quotation.");
                    focusView = holder.materialEdit;
                    cancel = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // If any validation failed
        if (cancel) {
            focusView.requestFocus();
        } else {
            // Show confirmation dialog
            final Dialog dialog = new Dialog(adapter.board.activity);
            // The confirmation dialog has no title bar; its header and message come from views in
            // the submit_quot_dialog layout.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.submit_quot_dialog);
            TextView header = dialog.findViewById(R.id.header);
            header.setText(adapter.board.getString(R.string.confirm_quote));
            TextView tv = dialog.findViewById(R.id.dialog_info);
            // Compares the selected unit text after dropping its first three characters, so text
            // shorter than three characters would throw. If the rest is neither FTL nor PMT,
            // dialog_info keeps the layout's own text.
            if(holder.unitSpinner.getSelectedItem().toString().substring(3).equals("FTL")){
                tv.setText(adapter.board.getString(R.string.are_you_sure_you_want_to_submit)+ " " + holder.materialEdit.getText().toString()+ " " + holder.unitSpinner.getSelectedItem() + " " + adapter.board.getString(R.string.quote_confirm) +"\n\n"+"You are choosing FTL that is Full Truck Load. Click \"Ok\" if you agree." +"\n\n"+
                        "आप पूर्ण ट्रक लोड (FTL) सेवा का चयन कर रहे हैं। यदि आप इससे सहमत हैं, तो \"Ok\" दबाएं।");
            } else if(holder.unitSpinner.getSelectedItem().toString().substring(3).equals("PMT")) {
                tv.setText(adapter.board.getString(R.string.are_you_sure_you_want_to_submit)+ " " + holder.materialEdit.getText().toString()+ " " + holder.unitSpinner.getSelectedItem() + " " + adapter.board.getString(R.string.quote_confirm) +"\n\n"+"You are choosing PMT that is Per Metric Ton. Click \"Ok\" if you agree." +"\n\n"+
                        "आप प्रति मैट्रिक टन (PMT) सेवा का चयन कर रहे हैं। यदि आप इससे सहमत हैं, तो \"Ok\" दबाएं।");
            }
            Button dialogButton = dialog.findViewById(R.id.dialog_ok);
            dialogButton.setText(adapter.board.getString(R.string.ok));
            dialogButton.setOnClickListener(new DismissDialogOnClick(QuoteSubmitListener.this, dialog));
            Button dialogCancelButton = dialog.findViewById(R.id.dialog_cancel);
            dialogCancelButton.setText(adapter.board.getString(R.string.cancel));
            dialogCancelButton.setOnClickListener(new DismissDialogClickListener(QuoteSubmitListener.this, dialog));
            // Touching outside and the back key are both blocked, so only the OK and Cancel
            // buttons close the confirmation.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Returns true for values below 10 and for any text parseInt rejects: "9" gives true, "10"
     * gives false, "abc" gives true, and "99999999999" gives true because it overflows int.
     */
    private static boolean isBelowTen(String value) {
        try {
            return Integer.parseInt(value) < 10;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * Uses the same loading dialog as the accept path: it is created once, cannot be cancelled,
     * and is not shown while the activity is finishing.
     */
    final void submitQuote() {
        if (adapter.board.loadingDialog == null) {
            adapter.board.loadingDialog = new ProgressDialog(adapter.board.activity);
        }
        adapter.board.loadingDialog.setCancelable(false);
        adapter.board.loadingDialog.setMessage(adapter.board.getString(R.string.please_wait_colon));
        if (!adapter.board.requireActivity().isFinishing()) {
            adapter.board.loadingDialog.show();
        }
        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        // The unit is sent as the spinner position minus one, so the first real unit at position 1
        // becomes 0. The amount is sent as the field's untrimmed text.
        JsonObject encryptedRequest = requestBuilder.buildFreightRateAddRequest(AppUtil.prefs.getLoginId(),
                AppUtil.prefs.getLastLoginTime(),
                AppUtil.prefs.getLoginId(),
                holder.materialEdit.getText().toString(),
                (holder.unitSpinner.getSelectedItemPosition() - 1),
                AppUtil.prefs.getLoginId(),
                AppUtil.prefs.getLoginId(),
                String.valueOf(adapter.items.get(position).m_LoadPostId)
        );
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> apiCall = apiService.post(ConfigForAPIURL.saveLoadPostQuotationByTransporter, encryptedRequest);
        apiCall.enqueue(new RetryQuotationSaveCallback(QuoteSubmitListener.this));
    }
}
