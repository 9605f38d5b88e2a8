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
 * through Gson. Its services return retrofit2.Call, whose answers arrive on the main thread.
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
                .addCallAdapterFactory(new NoConnectionCallAdapterFactory())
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

    /** Makes service methods declared to return Call<T> return a NoConnectionCall. */
    private static final class NoConnectionCallAdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            if (getRawType(returnType) != Call.class || !(returnType instanceof ParameterizedType)) {
                return null;
            }
            final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
            final Executor executor = retrofit.callbackExecutor();
            return new CallAdapter<Object, Call<Object>>() {
                @Override
                public Type responseType() {
                    return responseType;
                }

                @Override
                public Call<Object> adapt(Call<Object> call) {
                    return new NoConnectionCall<>(call, executor);
                }
            };
        }
    }

    /** Retrofit's own call, its callbacks run on the executor (the main thread) and a refused
     * connection or unknown host handed on as NoConnectionError. */
    private static final class NoConnectionCall<T> implements Call<T> {
        private final Call<T> call;
        private final Executor executor;

        NoConnectionCall(Call<T> call, Executor executor) {
            this.call = call;
            this.executor = executor;
        }

        @Override
        public void enqueue(final Callback<T> callback) {
            call.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> c, final Response<T> response) {
                    deliver(() -> callback.onResponse(NoConnectionCall.this, response));
                }

                @Override
                public void onFailure(Call<T> c, Throwable t) {
                    final Throwable failure = t instanceof ConnectException || t instanceof UnknownHostException
                            ? new NoConnectionError(t) : t;
                    deliver(() -> callback.onFailure(NoConnectionCall.this, failure));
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
        public Call<T> clone() {
            return new NoConnectionCall<>(call.clone(), executor);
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
