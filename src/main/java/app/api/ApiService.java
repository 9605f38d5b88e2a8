package app.api;

import com.google.gson.JsonObject;

import network.ApiCall;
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
    ApiCall<JsonObject> post(@Url String url, @Body JsonObject body);

    /** The same post, its reply read as plain text (the expected-freight upload). */
    @POST
    ApiCall<String> postPlain(@Url String url, @Body JsonObject body);

    @POST
    ApiCall<JsonObject> request(@Url String url, @Body JsonObject body);

    @POST
    ApiCall<JsonObject> postRequest(@Url String url, @Body JsonObject body);

    @POST
    ApiCall<JsonObject> call(@Url String url, @Body JsonObject body);

    @POST
    ApiCall<JsonObject> postData(@Url String url, @Body JsonObject body);

    @POST
    ApiCall<JsonObject> postJson(@Url String url, @Body JsonObject body);

    @POST
    ApiCall<JsonObject> postDocument(@Url String url, @Body JsonObject body);

    @POST
    ApiCall<JsonObject> uploadDocument(@Url String url, @Body JsonObject body);

    @POST
    ApiCall<JsonObject> getWeights(@Url String url, @Body JsonObject body);

    @GET
    ApiCall<JsonObject> getRequest(@Url String url);

    @FormUrlEncoded
    @POST("payment/initiateLink")
    ApiCall<JsonObject> postPaymentInit(@Field("txnid") String txnid, @Field("key") String key,
            @Field("amount") float amount, @Field("productinfo") String productinfo,
            @Field("firstname") String firstname, @Field("email") String email,
            @Field("phone") String phone, @Field("surl") String surl, @Field("furl") String furl,
            @Field("hash") String hash);

    @FormUrlEncoded
    @POST("payment/initiateLink")
    ApiCall<JsonObject> createPayment(@Field("txnid") String txnid, @Field("key") String key,
            @Field("amount") float amount, @Field("productinfo") String productinfo,
            @Field("firstname") String firstname, @Field("email") String email,
            @Field("phone") String phone, @Field("surl") String surl, @Field("furl") String furl,
            @Field("hash") String hash);

    @FormUrlEncoded
    @POST("transaction/v1/retrieve")
    ApiCall<JsonObject> checkPayment(@Field("txnid") String txnid, @Field("key") String key,
            @Field("amount") float amount, @Field("email") String email,
            @Field("phone") String phone, @Field("hash") String hash);
}
