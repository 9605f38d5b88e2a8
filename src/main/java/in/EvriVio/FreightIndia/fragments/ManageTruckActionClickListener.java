/*
 * Click handler that deletes the truck at a given adapter position. onClick builds a request from
 * the session login data plus that truck's vehicle number and id, then posts it to the deleteTruck
 * endpoint. The reply goes to a ManageTruckResponseCallback holding this listener, which uses it
 * to retry via submitRequest, cancel the stored dialog and refresh the list.
 */
package in.EvriVio.FreightIndia.fragments;

import android.app.Dialog;
import android.view.View;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;

class ManageTruckActionClickListener implements View.OnClickListener {

    final ManageTruck.TruckAdapter adapter;
    final int position;
    final Dialog dialog;

    final void submitRequest() {
        String serverLoginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();

        // The truck is looked up when the request is sent, so a retry reads whatever item occupies
        // position at that moment.
        String truckNo = adapter.trucks.get(position).vehicleNumber;
        String truckId = adapter.trucks.get(position).truckId;

        ApiRequestBuilder builder = new ApiRequestBuilder();
        JsonObject requestObject = builder.buildTruckContactMappingRequest(serverLoginId, lastLoginTime, truckNo, truckId);

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        apiService.post(ConfigForAPIURL.deleteTruck, requestObject).enqueue(new ManageTruckResponseCallback(this));
    }

    ManageTruckActionClickListener(ManageTruck.TruckAdapter adapter, int position, Dialog dialog) {
        this.adapter = adapter;
        this.position = position;
        this.dialog = dialog;
    }


    @Override
    public void onClick(View view) {
        submitRequest();
    }
}
