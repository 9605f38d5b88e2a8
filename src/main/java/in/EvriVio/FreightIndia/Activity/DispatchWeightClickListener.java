/*
 * Opens, for one trip row, a full-width dialog where the dispatched weight is entered, checked and
 * sent to the server. The row's click listener builds the dialog, and its onCreate fills the field
 * with the trip's dispatched quantity. Submit runs validateWeight, and only input that passes goes
 * on to submitWeight. submitWeight posts the weight and hands the reply to
 * DispatchResponseCallback, which reaches back through the dialog's listener field to the adapter
 * and its activity.
 */
package in.EvriVio.FreightIndia.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

/**
 * Click listener for one row's dispatch-weight button; the adapter creates a new one on every bind
 * with that row's index.
 */
class DispatchWeightClickListener implements View.OnClickListener {
    final ViewAllTripDetail.TripAdapter adapter;
    /**
     * Index into adapter.trips, read again on each use, so it refers to whatever trip sits at that
     * index when the dialog runs.
     */
    final int position;

    @Override
    public void onClick(View view) {
        // custom dialog
        final Dialog dialog = new DispatchWeightDialog(adapter.context);
        dialog.setTitle("Forgot Password");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // show() runs the dialog's onCreate, so the layout exists before the window size changes
        // below; the dialog closes only through its Cancel button or a successful update.
        dialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The current attributes are copied first, so only width and height change.
        window.setAttributes(lp);
    }

    DispatchWeightClickListener(ViewAllTripDetail.TripAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * Inner dialog tied to the outer listener, so it shares that listener's adapter and row index.
     */
    class DispatchWeightDialog extends Dialog {

        MaterialEditText weightInput;
        Button submitButton, cancelButton;
        /**
         * Created on the first submit and reused for every retry.
         */
        ProgressDialog progressDialog = null;
        final Context context;
        // outer click listener, used by DispatchResponseCallback
        final DispatchWeightClickListener listener = DispatchWeightClickListener.this;

        public DispatchWeightDialog(Context context) {
            super(context);
            this.context = context;
        }

        private void onCancelClick(View v) {
            this.dismiss();
        }

        private void onSubmitClick(View v) {
            validateWeight();
        }

        private void validateWeight() {
            boolean cancel = false;
            View focusView = null;
            weightInput.setError(null);

            if (weightInput.getVisibility() == View.VISIBLE) {
                // Empty text, text of only spaces, or the literal text "null" is rejected.
                if (weightInput.getText().toString().trim() == null || weightInput.getText().toString().trim().isEmpty() || weightInput.getText().toString().trim().equals("null")) {
                    //This will check is not empty
                    weightInput.setError(adapter.context.getString(R.string.please_provide_weight_as_per_invoice));
                    focusView = weightInput;
                    cancel = true;
                } else if (!weightInput.getText().toString().matches("\\d{1,9}")) {
                    //The weight is sent as typed and read as a whole number
                    weightInput.setError(adapter.context.getString(R.string.please_provide_weight_as_per_invoice));
                    focusView = weightInput;
                    cancel = true;
                } else if (Integer.parseInt(weightInput.getText().toString()) > Integer.parseInt(adapter.trips.get(position).totalQuantity) - Integer.parseInt(adapter.trips.get(position).balanceQuantity)) {
                    //User has provided weight greater than balance quantity
                    weightInput.setError(adapter.context.getString(R.string.weight_could_not_be_greater_than_balance_quantity));
                    focusView = weightInput;
                    cancel = true;
                }
            }
            // The checks run only while the field is visible; if none set cancel, the weight is
            // sent at once.
            if (cancel) {
                // There was an error; don't submit and focus the
                // form field with an error.
                focusView.requestFocus();
            } else {
                submitWeight();
            }
        }

        /**
         * Shows the spinner, then builds the request from the saved login id and last login time,
         * the typed weight, and the row's trip, load post and PO ids, and posts it to the
         * update-weight endpoint. The callback's retry buttons also call this, skipping
         * validation.
         */
        final void submitWeight() {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(adapter.activity.getString(R.string.please_wait_colon));
            progressDialog.show();

            String strLogin = AppUtil.prefs.getLoginId();
            String strLastLoginTime = AppUtil.prefs.getLastLoginTime();
            String strWeight = weightInput.getText().toString();

            ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
            JsonObject params = apiRequestBuilder.buildTripPurchaseRequest(strLogin, strLastLoginTime, strWeight, adapter.trips.get(position).tripId, adapter.trips.get(position).loadPostId, adapter.trips.get(position).m_PO_ID);

            ApiService api = ApiClient.getInstance().create(ApiService.class);
            // enqueue runs the request off the main thread; the callback gets this dialog so it
            // can close the spinner and the dialog.
            api.post(ConfigForAPIURL.updateWeightValue, params).enqueue(new DispatchResponseCallback(DispatchWeightDialog.this));
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.dispatch_weight_popup);
            weightInput = (MaterialEditText) findViewById(R.id.weightAsPerInvoice);
            // Prefilled with the trip's current dispatched quantity, so submitting it unchanged
            // resends that value.
            weightInput.setText(adapter.trips.get(position).dispatchedQuantity);
            submitButton = (Button) findViewById(R.id.buttonSubmit);
            submitButton.setOnClickListener(v -> onSubmitClick(v));
            cancelButton = (Button) findViewById(R.id.btnCancel);
            cancelButton.setOnClickListener(v -> onCancelClick(v));
        }
    }
}
