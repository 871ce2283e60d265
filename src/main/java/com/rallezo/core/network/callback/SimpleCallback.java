/*
 * Turns Retrofit callbacks into two abstract hooks: a success passes only the parsed body to
 * onSimpleSuccess, and a failure reaches onSimpleError as an HTTP status with a parsed payload, or
 * as code 0 with null. A 400 body is parsed as ErrorResponse and its errors are passed on. A 500
 * body is parsed as a JSON array of CheckingLoginResponse, and its first element is passed on. A
 * missing response, any other status, or any exception while reading or parsing falls back to code
 * 0. The Context is kept for subclasses and for the error notifications.
 */
package com.rallezo.core.network.callback;

import android.content.Context;

import com.rallezo.core.R;
import com.rallezo.core.network.CheckingLoginResponse;
import com.rallezo.tool.core.Notification;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class SimpleCallback<T> implements Callback<T> {
    private Context context;

    public Context getContext() {
        return context;
    }

    public SimpleCallback(Context context) {
        this.context = context;
    }

    /**
     * Application error codes. checkErrorCode gives a message for the first four; 23 and 24 get
     * none.
     */
    public interface ErrorCodes {
        int EMAIL_ALREADY_USED = 11;
        int NICK_ALREADY_USED = 12;
        int INVALID_LOGIN = 21;
        int INVALID_PASSWORD = 22;
        int INVALID_REFRESH_TOKEN = 23;
        int INVALID_SOCIAL_TOKEN = 24;
    }

    @Override
    public final void success(T responseHolder, Response response) {
        onSimpleSuccess(responseHolder);
    }

    @Override
    public final void failure(RetrofitError error) {
        try {
            // With no response (for example a network failure) there is no status to inspect, so
            // the failure becomes code 0.
            if (error.getResponse() != null) {

                error.printStackTrace();
                switch (error.getResponse().getStatus()) {
                    case 400: {

                        ErrorResponse model = new ErrorResponse();
                        // The body stream is read line by line and joined with the platform
                        // separator, so Gson gets the full JSON text.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(error.getResponse().getBody().in()));
                        StringBuilder out = new StringBuilder();
                        String newLine = System.getProperty("line.separator");
                        String line;
                        while ((line = reader.readLine()) != null) {
                            out.append(line);
                            out.append(newLine);
                        }
                        out.toString();
                        // An empty body makes Gson return null, so getErrors throws; the catch
                        // below turns that into code 0.
                        model = new Gson().fromJson(out.toString(), ErrorResponse.class);
                        onSimpleError(error.getResponse().getStatus(), model.getErrors());
                        break;
                    }
                    // A 401 is reported as code 0 with no payload, like any other failure.
                    case 401: {
                        onSimpleError(0, null);
                        break;
                    }
                    case 500: {

                        // The anonymous TypeToken subclass keeps the generic type, so Gson builds
                        // a list of CheckingLoginResponse rather than untyped maps.
                        Type myType = new TypeToken<ArrayList<CheckingLoginResponse>>() {
                        }.getType();
                        ArrayList<CheckingLoginResponse> model = new ArrayList<>();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(error.getResponse().getBody().in()));
                        StringBuilder out = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            out.append(line);
                        }
                        model = new Gson().fromJson(out.toString(), myType);
                        // Only the first element is passed on. An empty array makes get(0) throw,
                        // which ends as code 0; a null result from an empty body triggers no
                        // callback at all.
                        if (model != null && error != null)
                            onSimpleError(error.getResponse().getStatus(), model.get(0));
                        break;
                    }
                    default:
                        onSimpleError(0, null);
                        break;
                }
            } else {
                onSimpleError(0, null);
            }
        } catch (Exception e) {
            // Any I/O or parsing failure collapses to code 0 with a null payload.
            onSimpleError(0, null);
        }
    }

    /**
     * Shows a localized message through the Notification singleton. Invalid login and invalid
     * password share one message, and any other code shows nothing.
     */
    private void checkErrorCode(int code) {
        switch (code) {
            case ErrorCodes.EMAIL_ALREADY_USED:
                Notification.getInstance().show(getContext(), R.string.error_email_used);
                break;
            case ErrorCodes.NICK_ALREADY_USED:
                Notification.getInstance().show(getContext(), R.string.error_nick_used);
                break;
            case ErrorCodes.INVALID_LOGIN:
                Notification.getInstance().show(getContext(), R.string.error_invalid_login);
                break;
            case ErrorCodes.INVALID_PASSWORD:
                Notification.getInstance().show(getContext(), R.string.error_invalid_login);
                break;
        }
    }

    public abstract void onSimpleSuccess(T model);

    /**
     * The code is 400 or 500 with a parsed payload, or 0 with null.
     */
    public abstract void onSimpleError(int code, Object error);

}
