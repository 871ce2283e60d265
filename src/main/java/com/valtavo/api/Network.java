/*
 * Builds Basic Authorization header values: two wrap Crypto.makeToken, one for the built-in
 * consumer key pair and one for a user's email and password, and the third Base64-encodes
 * "login:password" itself.
 */
package com.valtavo.api;

import android.util.Base64;

import com.rallezo.tool.core.Crypto;

import java.io.UnsupportedEncodingException;

public class Network {

    public static String getAuthHeader() {
        StringBuilder builder = new StringBuilder()
                .append(AppServerSpecs.Header.BASIC)
                .append(Crypto.makeToken(BuildConfig.CONSUMER_KEY, BuildConfig.CONSUMER_SECRET));
        return builder.toString();
    }

    public static String getAuthHeader(String email, String password) {
        StringBuilder builder = new StringBuilder()
                .append(AppServerSpecs.Header.BASIC)
                .append(Crypto.makeToken(email, password));
        return builder.toString();
    }
    
    public static String encodeCredentialsForBasicAuthorization(String userLogin, String userPassword) {
        String token = null;

        StringBuilder cred = new StringBuilder();
        cred.append(userLogin).append(":").append(userPassword);


        try {
            // For "a" and "b" this yields "Basic YTpi"; NO_WRAP keeps the value on one line as a
            // header needs. UTF-8 is required on every Java platform, so the catch and the null
            // return are not reached.
            token = AppServerSpecs.Header.BASIC + Base64.encodeToString(cred.toString().getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return token;
    }
}
