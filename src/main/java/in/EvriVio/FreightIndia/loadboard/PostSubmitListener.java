/*
 * Sends the accept request for the row chosen in the condition dialog, both on Submit and whenever
 * a retry listener calls submitPost. Each send reuses the board's loading dialog and attaches a
 * new PostResponseCallback that holds this listener, which is how the callback reaches the dialog,
 * adapter and row.
 */
package in.EvriVio.FreightIndia.loadboard;

import android.app.ProgressDialog;
import android.view.View;

import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import retrofit2.Call;

class PostSubmitListener implements View.OnClickListener {

    /**
     * Dismissed by PostResponseCallback only after a reply with all three flags true.
     */
    final ForgotPasswordListener.PostConditionDialog conditionDialog;
    // Listener that opened the dialog; gives access to the adapter, row and holder
    final ForgotPasswordListener forgotListener;

    PostSubmitListener(ForgotPasswordListener.PostConditionDialog conditionDialog, ForgotPasswordListener forgotListener) {
        this.conditionDialog = conditionDialog;
        this.forgotListener = forgotListener;
    }

    @Override
    public void onClick(View v) {
        submitPost();
    }

    /**
     * Creates the board's loading dialog on first use and reuses it afterwards. The user cannot
     * cancel it, and it is not shown while the activity is finishing, although the request is
     * still sent in that case.
     */
    final void submitPost() {
        if (forgotListener.adapter.board.loadingDialog == null) {
            forgotListener.adapter.board.loadingDialog = new ProgressDialog(forgotListener.adapter.board.activity);
        }
        forgotListener.adapter.board.loadingDialog.setCancelable(false);
        forgotListener.adapter.board.loadingDialog.setMessage(forgotListener.adapter.board.getString(R.string.please_wait_colon));
        if (!forgotListener.adapter.board.requireActivity().isFinishing()) {
            forgotListener.adapter.board.loadingDialog.show();
        }
        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        // The item is looked up by position on every call, retries included, so it uses whatever
        // item holds that index at that moment.
        JsonObject encryptedRequest = requestBuilder.buildAddedByRequest(AppUtil.prefs.getLoginId(),
                AppUtil.prefs.getLastLoginTime(),
                forgotListener.adapter.items.get(forgotListener.position).m_LoadPostId,
                AppUtil.prefs.getLoginId()
        );
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> apiCall = apiService.post(ConfigForAPIURL.acceptQuotation, encryptedRequest);
        apiCall.enqueue(new PostResponseCallback(PostSubmitListener.this));
    }
}
