/*
 * Checks the Basic authorization headers Network builds and the form bodies RequestParams builds.
 * It also checks that an HTTP error from the geolocation service reaches the caller of
 * Communicator as a RetrofitError carrying that response.
 */
package com.valtavo.api;

import com.meltenor.vpn.Host;
import com.valtavo.api.models.requests.RequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;

import retrofit.RetrofitError;
import retrofit.mime.TypedByteArray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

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
                .addParameter(RequestParams.ParamNames.PASSWORD, "a+b%c d")
                .addParameter(RequestParams.ParamNames.DEVICE_ID, 7);
        // Parameters keep the order they were added, the number stays unquoted, and the password's
        // plus, percent and space are not escaped inside the JSON.
        String json = "{\"email\":\"user@example.com\",\"password\":\"a+b%c d\",\"device_id\":7}";
        TypedByteArray withDev = params.buildJSON();
        assertEquals("application/x-www-form-urlencoded", withDev.mimeType());
        // As a server's form decoding reads them.
        String body = new String(withDev.getBytes(), "UTF-8");
        assertEquals("dev", body.substring(0, body.indexOf('=')));
        // Decoding the value must give back the exact JSON. A raw plus would decode to a space and
        // a raw percent before "c " would make URLDecoder throw, so both had to be
        // percent-encoded.
        assertEquals(json, URLDecoder.decode(body.substring(body.indexOf('=') + 1), "UTF-8"));
        // Without the dev key, the whole body is the encoded JSON.
        assertEquals(json, URLDecoder.decode(new String(params.buildJSONWithoutDEV().getBytes(), "UTF-8"), "UTF-8"));
    }

    /** The geolocation service answering an HTTP error: the call fails with that answer. */
    @Test
    public void locationHttpErrorComesAsItsRetrofitError() throws Exception {
        Host.startBackend();
        try {
            // Points the geolocation URL at a path the test expects the backend to answer with
            // 404; this works only if the property is read when the call is made.
            System.setProperty("backend.geolocation.url", System.getProperty("backend.geolocation.url").replace("/json", "/missing"));
            Communicator.getLocationServer().getLocation();
            fail();
        } catch (RetrofitError error) {
            assertEquals(404, error.getResponse().getStatus());
        } finally {
            Host.tearDown();
        }
    }

    private static String base64(String text) throws Exception {
        return java.util.Base64.getEncoder().encodeToString(text.getBytes("UTF-8"));
    }
}
