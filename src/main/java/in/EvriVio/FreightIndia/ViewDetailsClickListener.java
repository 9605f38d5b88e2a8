/*
 * Sends the load-post detail request, both when the view button is clicked and when an error
 * dialog's retry runs. requestTruckDetails creates the activity's progress dialog the first time
 * and shows it unless the activity is finishing. It then builds the request from the stored login
 * id, the last login time and the LoadPostId_asd extra, and enqueues it with a
 * TruckDetailsResponseCallback, which dismisses the dialog and handles the reply.
 */
package in.EvriVio.FreightIndia;

import android.app.ProgressDialog;
import android.view.View;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import com.google.gson.JsonObject;

class ViewDetailsClickListener implements View.OnClickListener {

    final AssignTruckDetails activity;

    ViewDetailsClickListener(AssignTruckDetails activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        requestTruckDetails();
    }

    final void requestTruckDetails() {
        // The dialog is only created when missing, so retries reuse the existing one. The
        // cancelable flag and message are set again on every call.
        if (activity.progressDialog == null) {
            activity.progressDialog = new ProgressDialog(activity);
        }

        activity.progressDialog.setCancelable(false);
        activity.progressDialog.setMessage(activity.getString(R.string.please_wait_colon));
        if (!activity.isFinishing()) {
            activity.progressDialog.show();
        }

        String LoginId = AppUtil.prefs.getLoginId();
        String loginType = AppUtil.prefs.getLastLoginTime();
        int LoadPostId = activity.getIntent().getIntExtra("LoadPostId_asd", 0);

        JsonObject jsonObject = new ApiRequestBuilder().buildLoadPostIdRequest(LoginId, loginType, LoadPostId);

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        apiService.post(
                ConfigForAPIURL.superTransporterByLoadPostId,
                jsonObject
        ).enqueue(new TruckDetailsResponseCallback(ViewDetailsClickListener.this));
    }

}
