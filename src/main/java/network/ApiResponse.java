package network;

import retrofit2.Response;

/**
 * One HTTP answer of the API: its code, status message and parsed body (null for codes other
 * than 2xx).
 */
public class ApiResponse<T> {

    private final Response<T> response;

    public ApiResponse(Response<T> response) {
        this.response = response;
    }

    public T body() {
        return response.body();
    }

    public int code() {
        return response.code();
    }

    public String message() {
        return response.message();
    }

    public T getBody() {
        return body();
    }

    public int getCode() {
        return code();
    }

    public String getMessage() {
        return message();
    }

    public String getReason() {
        return message();
    }

    public String statusMessage() {
        return message();
    }
}
