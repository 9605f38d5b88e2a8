/*
 * Handles the submit button of a row's remark dialog. It requires a non-blank remark, then posts a
 * status update for the row at position to the recharge-status endpoint and hands the reply to a
 * new CancelCallback. submitRequest is package-visible so the retry paths of CancelCallback and
 * its dialog listeners can send the same update again. Each send re-reads the row and the remark
 * field.
 */
package in.EvriVio.FreightIndia.ManageWallet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import retrofit2.Call;

class CancelClickListener implements View.OnClickListener {
    final WalletRechargeRequestSubmited.RechargeRequestAdapter adapter;
    final MaterialEditText remarkField;
    /**
     * Adapter position captured when the row was bound. submitRequest looks the row up by this
     * index in the adapter's items at send time.
     */
    final int position;
    final Dialog dialog;

    CancelClickListener(WalletRechargeRequestSubmited.RechargeRequestAdapter rechargeRequestAdapter, MaterialEditText materialEditText, int i, Dialog cancelDialog) {
        adapter = rechargeRequestAdapter;
        remarkField = materialEditText;
        position = i;
        dialog = cancelDialog;
    }

    @Override
    public void onClick(View view) {
        validateAndSubmit();
    }

    private void validateAndSubmit() {
        boolean cancel = false;
        View focusView = null;
        // Trimming makes a remark of only spaces count as empty. In that case the error is shown
        // on the field and focus moves there instead of sending.
        if (TextUtils.isEmpty(remarkField.getText().toString().trim())) {
            remarkField.setError("Please provide Remark.");
            focusView = remarkField;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            submitRequest();
        }
    }

    final void submitRequest() {
        // The fragment's shared progress dialog is created on first use and reused afterwards.
        // setCancelable(false) keeps it up until a callback dismisses it.
        if (this.adapter.fragment.progressDialog == null) {
            this.adapter.fragment.progressDialog = new ProgressDialog(this.adapter.fragment.hostActivity);
        }
        this.adapter.fragment.progressDialog.setCancelable(false);
        this.adapter.fragment.progressDialog.setMessage("Please Wait");
        this.adapter.fragment.progressDialog.show();
        String lastLoginId = AppUtil.prefs.getLoginId();
        String authKey = AppUtil.prefs.getLastLoginTime();
        String walletRechargeId = this.adapter.items.get(this.position).id;
        String totalAmount = this.adapter.items.get(this.position).rechargeAmount;
        // Fixed value sent as newStatus for every submission from this listener.
        String status = "4";
        String remark = remarkField.getText().toString().trim();

        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        JsonObject request = apiRequestBuilder.buildRechargeStatusRequest(
                lastLoginId,                         // lastLoginId
                authKey,                             // authKey
                walletRechargeId,                    // walletRechargeRequestId
                totalAmount,                         // totalAmount
                status,                              // newStatus
                remark                               // remark
        );

        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        Call<JsonObject> call = apiService.post(ConfigForAPIURL.rechargeStatusUpdate, request);

        // enqueue returns at once, and the reply arrives later in CancelCallback.
        call.enqueue(new CancelCallback(this));
    }
}
