package network;

/**
 * Receives the answer of an ApiCall on the main thread: onResponse for any HTTP answer, whatever
 * its code, onFailure when no answer arrived.
 */
public interface ApiCallback<T> {

    void onResponse(ApiCall<T> call, ApiResponse<T> response);

    void onFailure(ApiCall<T> call, Throwable t);
}
