package com.valtavo.api;

import com.valtavo.api.models.requests.RequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.mime.TypedByteArray;

import static org.junit.Assert.assertEquals;

/**
 * Job 19: the API client's auth headers and form bodies.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiHelpersTest {

    @Test
    public void authHeadersAreBasicWithTheCredentialsOnOneLine() throws Exception {
        // Registration sends this header: a header value must not end with a newline.
        assertEquals("Basic " + base64("user@example.com:Pa55word"),
                Network.encodeCredentialsForBasicAuthorization("user@example.com", "Pa55word"));
        assertEquals("Basic " + base64("jane@example.com:pw"), Network.getAuthHeader("jane@example.com", "pw"));
    }

    @Test
    public void formBodiesCarryTheParametersAsJsonInTheOrderAdded() throws Exception {
        RequestParams params = new RequestParams()
                .addParameter(RequestParams.ParamNames.EMAIL, "user@example.com")
                .addParameter(RequestParams.ParamNames.DEVICE_ID, 7);
        TypedByteArray withDev = params.buildJSON();
        assertEquals("application/x-www-form-urlencoded", withDev.mimeType());
        assertEquals("dev={\"email\":\"user@example.com\",\"device_id\":7}", new String(withDev.getBytes(), "UTF-8"));
        assertEquals("{\"email\":\"user@example.com\",\"device_id\":7}", new String(params.buildJSONWithoutDEV().getBytes(), "UTF-8"));
    }

    private static String base64(String text) throws Exception {
        return java.util.Base64.getEncoder().encodeToString(text.getBytes("UTF-8"));
    }
}
