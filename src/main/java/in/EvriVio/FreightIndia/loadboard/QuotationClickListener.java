/*
 * Handles a tap on a load row's quotation control for a fixed list index. If the item has no
 * Freight value yet, it shows an information dialog. Otherwise it shows the shared loading dialog
 * and posts the load post id, with the stored login id and last login time, to the checkUserIsL1
 * endpoint. QuotationResponseCallback handles the reply and calls submitQuotationRequest() again
 * on retry, so every attempt reuses this listener's adapter and position.
 */
package in.EvriVio.FreightIndia.loadboard;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

class QuotationClickListener implements View.OnClickListener {
    final LoadBoard.LoadAdapter adapter;
    /**
     * Index into adapter.items, read again at click and send time rather than stored as an item,
     * so it refers to whatever item sits at that index at that moment.
     */
    final int position;
    // The AltBooking* listeners' name for the adapter.
    final LoadBoard.LoadAdapter loadAdapter;

    QuotationClickListener(LoadBoard.LoadAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
        this.loadAdapter = adapter;
    }

    final void sendQuotationRequest() {
        submitQuotationRequest();
    }

    @Override
    public void onClick(View v)
    {
        // A Freight of null, empty, or the literal text "null" counts as no quote yet; the dialog
        // then shows only an OK button and nothing is sent.
        if(adapter.items.get(position).Freight == null || adapter.items.get(position).Freight.isEmpty() ||
                adapter.items.get(position).Freight.equals("null")) {
            final Dialog dialog = new Dialog(adapter.loadBoard.activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_quotation_info);

            TextView header = (TextView) dialog.findViewById(R.id.header);
            header.setText(adapter.loadBoard.getString(R.string.information));

            TextView info = (TextView) dialog.findViewById(R.id.dialog_info);
            info.setText(adapter.loadBoard.getString(R.string.you_have_quote_yet));

            Button ok = (Button) dialog.findViewById(R.id.dialog_ok);
            ok.setText(adapter.loadBoard.getString(R.string.ok));
            ok.setOnClickListener(waah -> {
                dialog.cancel();
            });

            Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
            cancel.setVisibility(View.GONE);

            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        else {
            submitQuotationRequest();
        }
    }

    final void submitQuotationRequest()
    {
        // The loading dialog is stored on the load board, created once and then reused; both
        // response callbacks call isShowing() on it, so it must exist before the request is
        // enqueued.
        if (adapter.loadBoard.loadingDialog == null) {
            adapter.loadBoard.loadingDialog = new ProgressDialog(adapter.loadBoard.activity);
        }
        adapter.loadBoard.loadingDialog.setCancelable(false);
        adapter.loadBoard.loadingDialog.setMessage(adapter.loadBoard.getString(R.string.please_wait_colon));
        // Showing is skipped while the activity is finishing, but the request is still sent.
        if (!adapter.loadBoard.requireActivity().isFinishing()) {
            adapter.loadBoard.loadingDialog.show();
        }
        String user_id = AppUtil.prefs.getLoginId();
        String auth = AppUtil.prefs.getLastLoginTime();
        int post_id = adapter.items.get(position).m_LoadPostId;

        JsonObject body = new ApiRequestBuilder()
                .buildLoadPostRequest(user_id, auth, post_id);

        ApiService apis = ApiClient
                .getClient()
                .create(ApiService.class);
        // Retrofit runs the call asynchronously, and each attempt gets its own
        // QuotationResponseCallback.
        apis.postRequest(ConfigForAPIURL.checkUserIsL1, body)
                .enqueue(new QuotationResponseCallback(this));
    }
}
