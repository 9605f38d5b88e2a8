/*
 * Sends the accept request for the row picked in the condition popup and hands the reply to
 * AcceptConditionCallback. onClick and the callback's retry both go through submitLoadPost, which
 * shows the activity's progress dialog that the callback later dismisses.
 */
package in.EvriVio.FreightIndia.Activity;

import android.app.ProgressDialog;
import android.view.View;

import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import retrofit2.Call;

class SubmitClickListener
implements View.OnClickListener {
    final ForgotPasswordClickListener.ConditionPopupDialog popup;
    final ForgotPasswordClickListener forgot;

    @Override
    public void onClick(View view) {
        this.submitLoadPost();
    }

    final void submitLoadPost() {
        // The progress dialog lives on the activity and is shared with AcceptConditionCallback, so
        // it is created only if missing and reused on later sends.
        if (this.forgot.adapter.notification.progressDialog == null) {
            this.forgot.adapter.notification.progressDialog = new ProgressDialog(this.forgot.adapter.notification);
        }
        this.forgot.adapter.notification.progressDialog.setCancelable(false);
        this.forgot.adapter.notification.progressDialog.setMessage(this.forgot.adapter.notification.getString(R.string.please_wait_colon));
        if (!this.forgot.adapter.notification.isFinishing()) {
            this.forgot.adapter.notification.progressDialog.show();
        }
        String token = this.forgot.prefs.getLoginId();
        String time = this.forgot.prefs.getLastLoginTime();
        // The device id argument is filled with the login id as well.
        String deviceId = this.forgot.prefs.getLoginId();
        // The row's loadPostId must be a numeric string; otherwise parseInt throws before the
        // request is sent, while the progress dialog is already showing.
        int ep = Integer.parseInt(this.forgot.adapter.items.get(this.forgot.position).loadPostId);
        JsonObject userObj = new ApiRequestBuilder().buildAddedByRequest(token, time, ep, deviceId);
        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.acceptQuotation, userObj);
        call.enqueue(new AcceptConditionCallback(this));
    }

    SubmitClickListener(ForgotPasswordClickListener.ConditionPopupDialog conditionPopupDialog, ForgotPasswordClickListener forgotPasswordClickListener) {
        this.popup = conditionPopupDialog;
        this.forgot = forgotPasswordClickListener;
    }
}
