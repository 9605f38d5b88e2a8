/*
 * Handles the confirm button of the delete dialog. It sends a delete request for the transporter
 * at the clicked list position and hands the asynchronous reply to a new DeleteCallback. It keeps
 * the DeleteClickListener (adapter and position) and the dialog, so the callback and the retry
 * listeners can reach both.
 */
package app.broker;

import android.app.Dialog;
import android.view.View;

import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;

import retrofit2.Call;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;


class ConfirmDeleteListener implements View.OnClickListener {
    final DeleteClickListener clickListener;
    final Dialog dialog;

    /**
     * The retry listeners call this again, and each call re-reads the item at the stored position
     * and creates a fresh callback.
     */
    final void deleteTransporter() {
        String tunnelId = AppUtil.prefs.getLoginId();
        String lastLoginDate = AppUtil.prefs.getLastLoginTime();
        int id = clickListener.adapter.transporters.get(clickListener.position).countValue022;

        JsonObject mainObject = new ApiRequestBuilder().buildDataRequest(tunnelId, lastLoginDate, id);

        Call<JsonObject> call = ApiClient.getInstance()
                .create(ApiService.class)
                .request(ConfigForAPIURL.assignTransporterDeleteByTransporterId, mainObject);

        call.enqueue(new DeleteCallback(this));
    }

    ConfirmDeleteListener(DeleteClickListener clickListener, Dialog dialog) {
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        deleteTransporter();
    }
}
