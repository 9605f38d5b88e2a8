package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import apiserver.ApiServer;
import apiserver.Store;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.ConfigForAPIURL;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A request built and encrypted by the app, answered by the API stand-in, decrypted by the app. */
@RunWith(RobolectricTestRunner.class)
public class WireRoundTripTest {

    @Before
    public void setUp() throws Exception {
        System.loadLibrary("native-lib");
        ApiServer.startOnce();
        Store.reset();
    }

    private static JSONObject post(String url, JsonObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        String reply = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new ApiRequestBuilder().decryptResponse(new Gson().fromJson(reply, JsonObject.class));
    }

    @Test
    public void loginRoundTripsThroughTheStandIn() throws Exception {
        ApiRequestBuilder builder = new ApiRequestBuilder();
        assertFalse(builder.buildLoginRequest("9876543210", "Trans@123", "", "").toString().contains("9876543210"));

        JSONObject reply = post(ConfigForAPIURL.authorisedUser, builder.buildLoginRequest("9876543210", "Trans@123", "", ""));
        JSONObject user = new JSONObject(reply.getString("AuthorizedUser"));
        assertTrue(user.getBoolean("IsAuthorised"));
        assertEquals(2, user.getInt("MemberRoleId"));
        assertEquals("Trans@123", Store.lastRequest("authorisedUser").getString("Password"));
    }
}
