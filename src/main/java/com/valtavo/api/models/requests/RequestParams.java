/*
 * Collects named request values in insertion order and turns them into form-encoded Retrofit
 * bodies. Callers chain addParameter calls, usually with keys from ParamNames, and then call
 * buildJSON or buildJSONWithoutDEV. Both serialize the whole map to JSON with Gson and URL-encode
 * it. They differ only in whether the result is sent as the dev form field.
 */
package com.valtavo.api.models.requests;

import android.net.Uri;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import retrofit.mime.TypedByteArray;

public class RequestParams {

    /**
     * Computed once when the class is initialized, in whole seconds since the epoch, so every
     * reader in the process sees that same value rather than the time of each request.
     */
    public static final long REQUEST_TIME = System.currentTimeMillis() / 1000;

    public interface ParamNames{

        String FILE = "file";

        String GCM_ID = "reg_id";

        String EMAIL = "email";

        String PASSWORD = "password";

        String CITY_NAME = "city_name";

        String COUNTRY_NAME = "country_name";

        String COUNTRY = "country";

        String CITY = "city";
        String BIRTHDAY = "birthday";

        String GENDER = "gender";

        String CONTENT_TYPE = "content_type";

        String CONTENT = "content";

        String TEXT = "text";

        String AVATAR = "avatar";

        String DATE = "date";

        String DESCRIPTION = "description";

        String NICK_NAME = "nick_name";

        String PROMOCODE = "promocode";

        String ENERGY = "energy";

        String OLD_PASSWORD = "old_password";

        String DESTINATION_GENDER = "destination_gender";

        String DESTINATION_CITY = "destination_city";

        String DESTINATION_COUNTRY = "destination_country";

        String DESTINATION_MIN_AGE ="destination_min_age";

        String DESTINATION_MAX_AGE ="destination_max_age";

        String FB_PROFILE ="fb_profile";

        String IN_PROFILE ="in_profile";

        String GP_PROFILE ="gp_profile";

        String TYPE="type";

        String QUERY="query";

        String VIEWS="views";

        String DEVICE_ID = "device_id";

        String ACCESS_TOKEN = "access_token";

        String REFRESH_TOKEN = "refresh_token";

        String USER_ID = "user_id";

        String TOKEN = "token";
    }


    /**
     * LinkedHashMap keeps the JSON keys in the order they were added; adding an existing name
     * replaces its value but keeps its original position.
     */
    private Map<String, Object> params = new LinkedHashMap<String, Object>();

    public Map<String, Object> getParams() {
        return params;
    }

    public RequestParams addParameter(String name, Object object){
        params.put(name, object);
        return this;
    }

    /**
     * For a single email entry a this yields dev=%7B%22email%22%3A%22a%22%7D: Gson renders the map
     * as JSON, Uri.encode escapes the braces, quotes and colon, and getBytes uses the platform
     * default charset.
     */
    public TypedByteArray buildJSON() {
        Gson gson = new Gson();
        String paramPart = gson.toJson(params);
        String body = "dev=" + Uri.encode(paramPart);
        return new TypedByteArray("application/x-www-form-urlencoded", body.getBytes());
    }

    /**
     * Same encoding without the dev= prefix, so the body is the escaped JSON alone, with no field
     * name in front of it.
     */
    public TypedByteArray buildJSONWithoutDEV() {
        Gson gson = new Gson();
        String paramPart = gson.toJson(params);
        String body = "" + Uri.encode(paramPart);
        return new TypedByteArray("application/x-www-form-urlencoded", body.getBytes());
    }
}
