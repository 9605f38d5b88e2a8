package smoke;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.api.ApiRequestBuilder;
import in.EvriVio.FreightIndia.ConfigForAPIURL;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void nativeValues() throws Exception {
        System.loadLibrary("native-lib");
        assertEquals("http://127.0.0.1:8089/authorisedUser", ConfigForAPIURL.authorisedUser);
        com.google.gson.JsonObject o = new ApiRequestBuilder().buildUserNameRequest("9999999999");
        System.out.println(o + " -> " + new ApiRequestBuilder().decryptResponse(o));
    }
}
