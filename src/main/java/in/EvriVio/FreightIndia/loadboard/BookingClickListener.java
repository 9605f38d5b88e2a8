/*
 * Click handler for one load-board row. It builds a request from the stored login preferences and
 * the load post id of the item at a fixed position. It then enqueues the request on the
 * transporterViewLoadDetails endpoint with a BookingResponseCallback that reads this listener
 * back.
 */
package in.EvriVio.FreightIndia.loadboard;

import android.view.View;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;

import retrofit2.Call;

class BookingClickListener implements View.OnClickListener {
    final LoadBoard.LoadAdapter loadAdapter;
    final int position;

    BookingClickListener(LoadBoard.LoadAdapter adapter, int position) {
        loadAdapter = adapter;
        this.position = position;
    }

    /**
     * The Retry*ErrorListener classes also call this, so each retry rebuilds the request from
     * current preferences and whatever item now sits at position.
     */
    final void sendBookingRequest() {
        String loginID = AppUtil.prefs.getLoginId();
        String userType = AppUtil.prefs.getLastLoginTime();
        int loadPostID = loadAdapter.items.get(position).m_LoadPostId;
        JsonObject request = new ApiRequestBuilder().buildLoadPostCountRequest(loginID, userType, loadPostID);

        Call<JsonObject> loadDetailsCall = ApiClient.getInstance().create(ApiService.class).call(ConfigForAPIURL.transporterViewLoadDetails, request);
        loadDetailsCall.enqueue(new BookingResponseCallback(this));
    }

    @Override
    public void onClick(View view) {
        this.sendBookingRequest();
    }
}
