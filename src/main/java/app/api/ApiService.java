package app.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The API's requests for Retrofit (api.ApiClient creates it). Every endpoint takes a POST of a
 * JSON body, mostly {"RequestData": ...} from ApiRequestBuilder, to the full address from
 * ConfigForAPIURL; the methods differ only in the name their callers use. The payment methods
 * post the gateway's form fields.
 */
public interface ApiService {

    @POST
    Call<JsonObject> post(@Url String url, @Body JsonObject body);

    /** The same post, its reply read as plain text (the expected-freight upload). */
    @POST
    Call<String> postPlain(@Url String url, @Body JsonObject body);

    @POST
    Call<JsonObject> request(@Url String url, @Body JsonObject body);

    @POST
    Call<JsonObject> postRequest(@Url String url, @Body JsonObject body);

    @POST
    Call<JsonObject> call(@Url String url, @Body JsonObject body);

    @POST
    Call<JsonObject> postData(@Url String url, @Body JsonObject body);

    @POST
    Call<JsonObject> postJson(@Url String url, @Body JsonObject body);

    @POST
    Call<JsonObject> postDocument(@Url String url, @Body JsonObject body);

    @POST
    Call<JsonObject> uploadDocument(@Url String url, @Body JsonObject body);

    @POST
    Call<JsonObject> getWeights(@Url String url, @Body JsonObject body);

    @GET
    Call<JsonObject> getRequest(@Url String url);

    @FormUrlEncoded
    @POST("payment/initiateLink")
    Call<JsonObject> postPaymentInit(@Field("txnid") String txnid, @Field("key") String key,
            @Field("amount") float amount, @Field("productinfo") String productinfo,
            @Field("firstname") String firstname, @Field("email") String email,
            @Field("phone") String phone, @Field("surl") String surl, @Field("furl") String furl,
            @Field("hash") String hash);

    @FormUrlEncoded
    @POST("payment/initiateLink")
    Call<JsonObject> createPayment(@Field("txnid") String txnid, @Field("key") String key,
            @Field("amount") float amount, @Field("productinfo") String productinfo,
            @Field("firstname") String firstname, @Field("email") String email,
            @Field("phone") String phone, @Field("surl") String surl, @Field("furl") String furl,
            @Field("hash") String hash);

    @FormUrlEncoded
    @POST("transaction/v1/retrieve")
    Call<JsonObject> checkPayment(@Field("txnid") String txnid, @Field("key") String key,
            @Field("amount") float amount, @Field("email") String email,
            @Field("phone") String phone, @Field("hash") String hash);
}
