/*
 * Sends the request that removes one broker: a click, or a retry from an error dialog, calls
 * removeItem, which builds the body from the saved login details and the broker at the stored
 * position and hands the call to RemoveItemCallback.
 */
package app.broker;


import android.app.Dialog;
import android.view.View;

import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import retrofit2.Call;

class RemoveItemClickListener implements View.OnClickListener {
    final BrokerFragment.BrokerAdapter adapter;
    final int position;
    final Dialog dialog;

    RemoveItemClickListener(BrokerFragment.BrokerAdapter adapter, int position, Dialog dialog) {
        this.adapter = adapter;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        removeItem();
    }

    final void removeItem() {
        String emailId = AppUtil.prefs.getLoginId();
        String apiKey = AppUtil.prefs.getLastLoginTime();
        // position is fixed at construction, so it must still index adapter.brokers whenever
        // removeItem runs, including on retries.
        int brokerId = adapter.brokers.get(position).countValue022;

        JsonObject postObj = new ApiRequestBuilder().buildBrokerRequest(emailId, apiKey, brokerId);

        Call<JsonObject> call = ApiClient.getInstance()
                .createService(ApiService.class)
                .post(ConfigForAPIURL.removeBrokerDetails, postObj);
        call.enqueue(new RemoveItemCallback(this));
    }
}
