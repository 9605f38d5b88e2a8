package network;

import retrofit2.Call;

/**
 * A request to the API, as the service methods of app.api.ApiService return it. It is a Retrofit
 * Call, and its answer can also be handed to an ApiCallback.
 */
public interface ApiCall<T> extends Call<T> {

    void enqueue(ApiCallback<T> callback);
}
