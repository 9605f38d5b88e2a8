/*
 * Sends the transporter load-details request for one row of the LoadPostAdapter when its view is
 * clicked. The reply goes to a new LoadPostCallback, which can call sendPostRequest again to
 * retry.
 */
package in.EvriVio.FreightIndia.Activity;

import android.view.View;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import app.session.PrefsManager;

import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.ConfigForAPIURL;

class SendPostRequestClickListener implements View.OnClickListener {
        final AddLoadPostNotification.LoadPostAdapter adapter;
        final PrefsManager prefs;
        final int position;

        SendPostRequestClickListener(final AddLoadPostNotification.LoadPostAdapter adapter, final PrefsManager prefs, final int position) {
                this.adapter = adapter;
                this.prefs = prefs;
                this.position = position;
        }

        /**
         * The row's loadPostId is parsed as an int, so a non-numeric id throws
         * NumberFormatException before anything is sent. enqueue returns at once, and the callback
         * receives the result later.
         */
        final void sendPostRequest() {
                final JsonObject body = new ApiRequestBuilder().buildLoadPostCountRequest(
                        prefs.getLoginId(), prefs.getLastLoginTime(), Integer.parseInt(adapter.items.get(position).loadPostId));
                ApiClient.getInstance().create(ApiService.class)
                        .post(ConfigForAPIURL.transporterViewLoadDetails, body)
                        .enqueue(new LoadPostCallback(this));
        }

        @Override
        public void onClick(final View view) {
                sendPostRequest();
        }
}
