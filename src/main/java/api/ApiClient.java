package api;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.NoConnectionError;

import in.EvriVio.FreightIndia.ConfigForAPIURL;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.concurrent.Executor;

import network.ApiCall;
import network.ApiCallback;
import network.ApiResponse;
import okhttp3.Request;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The one Retrofit client of the API, on the base address ConfigForAPIURL.liveUrlKey with JSON
 * through Gson. Its services return network.ApiCall, whose answers arrive on the main thread.
 * When the host cannot be reached at all (connection refused, unknown host) the failure is
 * handed on as volley's NoConnectionError, the type the callers test for their "Check your
 * internet connection" dialog.
 */
public class ApiClient {

    private static ApiClient instance;

    private final Retrofit retrofit;

    private ApiClient() {
        retrofit = new Retrofit.Builder()
                .baseUrl(ConfigForAPIURL.liveUrlKey)
                .callbackExecutor(runnable -> new Handler(Looper.getMainLooper()).post(runnable))
                .addCallAdapterFactory(new ApiCallAdapterFactory())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public static ApiClient getClient() {
        return getInstance();
    }

    public static ApiClient instance() {
        return getInstance();
    }

    public static ApiClient get() {
        return getInstance();
    }

    public static ApiClient getProvider() {
        return getInstance();
    }

    public static Retrofit getRetrofit() {
        return getInstance().retrofit;
    }

    public <S> S create(Class<S> service) {
        return retrofit.create(service);
    }

    public <S> S createService(Class<S> service) {
        return create(service);
    }

    public <S> S service(Class<S> service) {
        return create(service);
    }

    public <S> S getService(Class<S> service) {
        return create(service);
    }

    /** Makes service methods declared to return ApiCall<T> return an ApiCallBridge. */
    private static final class ApiCallAdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            if (getRawType(returnType) != ApiCall.class || !(returnType instanceof ParameterizedType)) {
                return null;
            }
            final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
            final Executor executor = retrofit.callbackExecutor();
            return new CallAdapter<Object, ApiCall<Object>>() {
                @Override
                public Type responseType() {
                    return responseType;
                }

                @Override
                public ApiCall<Object> adapt(Call<Object> call) {
                    return new ApiCallBridge<>(call, executor);
                }
            };
        }
    }

    /** An ApiCall over Retrofit's own call; callbacks run on the executor (the main thread). */
    private static final class ApiCallBridge<T> implements ApiCall<T> {
        private final Call<T> call;
        private final Executor executor;

        ApiCallBridge(Call<T> call, Executor executor) {
            this.call = call;
            this.executor = executor;
        }

        @Override
        public void enqueue(final ApiCallback<T> callback) {
            enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> c, Response<T> response) {
                    callback.onResponse(ApiCallBridge.this, new ApiResponse<>(response));
                }

                @Override
                public void onFailure(Call<T> c, Throwable t) {
                    callback.onFailure(ApiCallBridge.this, t);
                }
            });
        }

        @Override
        public void enqueue(final Callback<T> callback) {
            call.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> c, final Response<T> response) {
                    deliver(() -> callback.onResponse(ApiCallBridge.this, response));
                }

                @Override
                public void onFailure(Call<T> c, Throwable t) {
                    final Throwable failure = t instanceof ConnectException || t instanceof UnknownHostException
                            ? new NoConnectionError(t) : t;
                    deliver(() -> callback.onFailure(ApiCallBridge.this, failure));
                }
            });
        }

        private void deliver(Runnable runnable) {
            executor.execute(runnable);
        }

        @Override
        public Response<T> execute() throws IOException {
            return call.execute();
        }

        @Override
        public boolean isExecuted() {
            return call.isExecuted();
        }

        @Override
        public void cancel() {
            call.cancel();
        }

        @Override
        public boolean isCanceled() {
            return call.isCanceled();
        }

        @Override
        public ApiCall<T> clone() {
            return new ApiCallBridge<>(call.clone(), executor);
        }

        @Override
        public Request request() {
            return call.request();
        }

        @Override
        public Timeout timeout() {
            return call.timeout();
        }
    }
}
