/*
 * Retrofit interface for the backend calls; Communicator builds separate implementations of it
 * against different endpoints, so most paths are "/" relative to whichever endpoint was chosen.
 * Methods taking a Callback run asynchronously and deliver the parsed body or error to it, while
 * getLocation returns directly and blocks its thread. Authorization header values are built by
 * Network.
 */
package com.valtavo.api;

import com.rallezo.core.network.CheckingLoginResponse;
import com.valtavo.api.models.responses.LocationModel;
import com.valtavo.api.models.responses.RegAuthResponse;
import com.valtavo.api.models.responses.RegistrationResponse;
import com.valtavo.api.models.responses.ServerResponse;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.mime.TypedString;

public interface AppServerSpecs {

    public static final String CUSTOMERS_PATH = "/customers";

    /**
     * Sends the Authorization value to users/me and parses the reply into a CheckingLoginResponse.
     */
    @GET("/users/me")
    public void checkingLogin(@retrofit.http.Header(Header.AUTHORIZATION_HEADER) String authorization,
    		Callback<CheckingLoginResponse> callback);

    /**
     * The body is sent as the TypedString's raw text instead of being converted by Gson.
     */
    @POST(CUSTOMERS_PATH)
    public void registration(@retrofit.http.Header(Header.AUTHORIZATION_HEADER) String authorization,
                                     @Body TypedString registrationData,
                                     Callback<RegistrationResponse> callback);

    /**
     * Form-encoded POST to the endpoint root; each argument becomes a field under the annotated
     * name.
     */
    @POST("/")
    @FormUrlEncoded
    public void newRegistration(@retrofit.http.Header(Header.AUTHORIZATION_HEADER) String authorization,
                                @Field("user_device") String userDevice,
                                @Field("user_email") String email,
                                @Field("user_language") String userLanguage,
                                @Field("user_password") String userPassword,
                                @Field("user_platform") String userPlatform,
                                Callback<RegAuthResponse> callback);
    /**
     * Requests the server list with the user's credentials and client details, parsed into a
     * ServerResponse.
     */
    @POST("/")
    @FormUrlEncoded
    public void getServersWithParameters(@Field("vpnusername") String userName,
                                         @Field("vpnkeyword") String keyword,
                                         @Field("vpnlang") String vpnlang,
                                         @Field("vpnos") String vpnos,
                                         @Field("di") String di,
                                         Callback<ServerResponse> callback);
    /**
     * Same server list request carrying only the language field.
     */
    @POST("/")
    @FormUrlEncoded
    public void getServersWithoutParameters(@Field("vpnlang") String vpnlang,
                                         Callback<ServerResponse> callback);
    /**
     * Synchronous: with no Callback the call runs on the calling thread, so on Android it must not
     * run on the main thread.
     */
    @GET("/")
    public LocationModel getLocation();

    @FormUrlEncoded
    @POST("/")
    public void newAuth(@retrofit.http.Header(Header.AUTHORIZATION_HEADER) String authorization,
                        @Field("user_device") String userDevice,
                        @Field("user_email") String email,
                        @Field("user_language") String userLanguage,
                        @Field("user_password") String userPassword,
                        @Field("user_platform") String userPlatform,
                        Callback<RegAuthResponse> callback);
    /**
     * Callback<Response> receives the raw HTTP response with no body conversion.
     */
    @FormUrlEncoded
    @POST("/")
    public void postPayment(
            @Field("vpnusername") String userName,
            @Field("vpnkeyword") String keyword,
            @Field("vpnos") String vpnos,
            @Field("paystatus") String status,
            Callback<Response> response);

    interface Header {
        String AUTHORIZATION_HEADER = "Authorization";
        /**
         * The trailing space lets the encoded token be appended directly.
         */
        String BASIC = "Basic ";
        String CONTENT_TYPE = "Content-Type";
    }
}
