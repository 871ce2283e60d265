/*
 * Builds Retrofit adapters for AppServerSpecs against four endpoints: the registration and app
 * paths set at runtime through the static setters, a geolocation host and the server list. Every
 * factory rewrites the timeouts of the one shared OkHttpClient, so the last factory called decides
 * the timeouts for all adapters using that client. The setters must run before getNewRegistration
 * or getAppServer, since Retrofit's builder rejects a blank endpoint.
 */
package com.valtavo.api;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public final class Communicator {

    public static String hostUrl = "";
    /**
     * Endpoint for getAppServer; registrationUrl below is the endpoint for getNewRegistration.
     */
    public static String pathUrl = "";
    public static String registrationUrl ="";


    /**
     * Shared by the adapters that call setClient(CLIENT); the factories change its timeouts in
     * place.
     */
    public static OkHttpClient HTTP_CLIENT = new OkHttpClient();
    public static  OkClient CLIENT = new OkClient(HTTP_CLIENT);
    public static Gson CONVERTER = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create();

    public static void setHost(String host) {
        hostUrl = host;
    }

    public static void setPathUrl(String path) {
        pathUrl = path;
    }

    public static void setRegistrationUrl(String reg){
        registrationUrl = reg;
    }
    public static AppServerSpecs getNewRegistration() {
        // Sixty-second timeouts set here also apply to adapters built earlier on the same client.
        HTTP_CLIENT.setConnectTimeout(60, TimeUnit.SECONDS);
        HTTP_CLIENT.setReadTimeout(60, TimeUnit.SECONDS);
        return new RestAdapter.Builder()
                .setEndpoint(registrationUrl)
                .setClient(CLIENT)
                .setConverter(new GsonConverter(CONVERTER))
                .setLogLevel(BuildConfig.DEBUG ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE).build().create(AppServerSpecs.class);
    }
    public static AppServerSpecs getAppServer() {
        HTTP_CLIENT.setConnectTimeout(60, TimeUnit.SECONDS);
        HTTP_CLIENT.setReadTimeout(60, TimeUnit.SECONDS);
        return new RestAdapter.Builder()
                .setEndpoint(pathUrl)
                .setClient(CLIENT)
                .setConverter(new GsonConverter(CONVERTER))
                .setLogLevel(BuildConfig.DEBUG ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE).build().create(AppServerSpecs.class);
    }

    /**
     * Sets 30-second timeouts on the shared client but does not pass CLIENT to this adapter, so
     * Retrofit picks its own client while the shorter timeouts stay on the shared one until
     * another factory resets them.
     */
    public static AppServerSpecs getLocationServer() {
        HTTP_CLIENT.setConnectTimeout(30, TimeUnit.SECONDS);
        HTTP_CLIENT.setReadTimeout(30, TimeUnit.SECONDS);
        return new RestAdapter.Builder()
                .setErrorHandler(new ErrorHandler() {
                    @Override
                    public Throwable handleError(RetrofitError cause) {
                        Log.e("Cmmunicator","getLocationServer(), cause: " +
                                cause.getCause());
                        // Returns the underlying cause, such as an IOException, instead of the
                        // RetrofitError wrapper, falling back to the wrapper when there is no
                        // cause.
                        return cause.getCause() != null ? cause.getCause() : cause;
                    }
                })
                .setEndpoint(System.getProperty("backend.geolocation.url", BuildConfig.HOST_GEOLOCATION + BuildConfig.PATH_GEOLOCATION))
                .setConverter(new GsonConverter(CONVERTER))
                .setLogLevel(RestAdapter.LogLevel.FULL).build().create(AppServerSpecs.class);
    }
    public static AppServerSpecs getServers() {
        HTTP_CLIENT.setConnectTimeout(60, TimeUnit.SECONDS);
        HTTP_CLIENT.setReadTimeout(60, TimeUnit.SECONDS);
        return new RestAdapter.Builder()
                .setEndpoint(System.getProperty("backend.servers.url", BuildConfig.PATH_GET_SERVERS))
                .setClient(CLIENT)
                .setConverter(new GsonConverter(CONVERTER))
                .setLogLevel(BuildConfig.DEBUG ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE).build().create(AppServerSpecs.class);
    }

    public static Gson getConverter() {
        return CONVERTER;
    }
}
