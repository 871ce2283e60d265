/*
 * Drives SimpleFragmentCallback with a recording fragment and hand-built Retrofit errors. A
 * success reaches onSuccess with the tag and the same Bundle, and a 400 or 500 failure with a
 * readable body reaches onError with the parsed payload. Any other failure reaches onError with
 * null, and nothing is delivered to a fragment that is not added.
 */
package com.rallezo.core.network.callback;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.rallezo.core.network.CheckingLoginResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Job 19: which Retrofit answers reach the fragment through SimpleFragmentCallback, as
 * PostAuthorizationFragment's requests use it.
 */
@RunWith(RobolectricTestRunner.class)
public class CallbacksTest {

    /**
     * Loopback address used only to fill in the fabricated responses and network errors.
     */
    private static final String URL = "http://127.0.0.1/servers";

    @Test
    public void failuresReachTheAddedFragmentByStatus() {
        RecordingFragment fragment = new RecordingFragment();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // commitNow attaches the fragment at once, so it already counts as added when the first
        // answer is delivered.
        activity.getFragmentManager().beginTransaction().add(fragment, "requests").commitNow();
        Bundle bundle = new Bundle();
        // Tag 13 and this bundle must come back unchanged in each delivery.
        SimpleFragmentCallback<String> callback = new SimpleFragmentCallback<String>(fragment, 13, bundle);

        callback.success("answer", null);
        assertEquals(Arrays.asList("success 13 answer"), fragment.calls);
        assertSame(bundle, fragment.bundle);
        fragment.calls.clear();

        // 400: the body's errors list; 500: the first user of the body.
        callback.failure(httpError(400, "{\"errors\":[\"email taken\",\"bad nick\"]}"));
        // The 500 body is a JSON array, and only its first element is read as
        // CheckingLoginResponse, so the user with id 6 is ignored.
        callback.failure(httpError(500, "[{\"id\":5,\"email\":\"jane@example.com\"},{\"id\":6}]"));
        assertEquals(2, fragment.calls.size());
        assertEquals(Arrays.asList("email taken", "bad nick"), fragment.errors.get(0));
        assertEquals("jane@example.com", ((CheckingLoginResponse) fragment.errors.get(1)).getEmail());

        // 401, any other status, an unreadable body and no answer at all come as an error without payload.
        fragment.calls.clear();
        fragment.errors.clear();
        callback.failure(httpError(401, "{}"));
        callback.failure(httpError(503, "busy"));
        callback.failure(httpError(500, "not json"));
        callback.failure(RetrofitError.networkError(URL, new IOException("refused")));
        // Each of the four failures yields exactly one onError call, whatever its cause.
        assertEquals(4, fragment.calls.size());
        assertEquals(Arrays.asList(null, null, null, null), fragment.errors);
    }

    @Test
    public void aFragmentNoLongerAddedGetsNothing() {
        RecordingFragment fragment = new RecordingFragment();
        // This fragment is never attached to an activity, so every delivery below must be dropped.
        SimpleFragmentCallback<String> callback = new SimpleFragmentCallback<String>(fragment, 2, null);
        callback.success("answer", null);
        callback.failure(httpError(400, "{\"errors\":[\"x\"]}"));
        callback.failure(RetrofitError.networkError(URL, new IOException("refused")));
        assertTrue(fragment.calls.isEmpty());
    }

    /**
     * Builds an HTTP failure with the given status, no headers and a JSON-typed body. No converter
     * or success type is passed, so the error carries only the raw body.
     */
    private static RetrofitError httpError(int status, String body) {
        Response response = new Response(URL, status, "status " + status, Collections.<Header>emptyList(),
                new TypedByteArray("application/json", body.getBytes()));
        return RetrofitError.httpError(URL, response, null, null);
    }

    /**
     * Records calls in arrival order, the error payloads in a parallel list and the bundle of the
     * latest success.
     */
    public static class RecordingFragment extends Fragment implements RequestCallback {
        final ArrayList<String> calls = new ArrayList<String>();
        final ArrayList<Object> errors = new ArrayList<Object>();
        Bundle bundle;

        @Override
        public void onSuccess(int operationTag, Object successObject, Bundle additional) {
            calls.add("success " + operationTag + " " + successObject);
            bundle = additional;
        }

        @Override
        public void onError(int operationTag, Bundle additional, Object object) {
            calls.add("error " + operationTag);
            errors.add(object);
        }
    }
}
