/*
 * Builds Base64 login tokens and MD5 hex strings. makeTokenAuth hashes the password through
 * SystemHelper, joins the result as "userId:hash" and Base64-encodes it. makeToken escapes
 * non-ASCII characters with encodeToAscii before encoding "login:password". Every method catches
 * its checked exceptions, prints them and falls back to an empty string instead of throwing.
 */
package com.rallezo.tool.core;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Crypto {

    private interface Config {
        String MD5 = "MD5";
    }

    public static String makeTokenAuth(String userId, String password) {
        // Stays empty if hashing fails, so the token then encodes just "userId:".
        String encriptedPass = "";
        try {
            encriptedPass = SystemHelper.getInstance().
                    getSha512(password.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String token = userId + ":" + encriptedPass;
        String base64 = "";
        try {
            base64 = Base64.encodeToString(token.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Base64.DEFAULT wraps long output and ends it with a newline, so stripping every newline
        // yields a one-line token.
        return base64.replace("\n", "");
    }

    public static String makeToken(String login, String password) {
        String temp = encodeToAscii(login + ":" + password);
        String base64 = "";
        try {
            base64 = Base64.encodeToString(temp.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return base64.replace("\n", "");
    }

    public static String encodeToAscii(String utfStr) {
        CharsetEncoder asciiEncoder = Charset.forName("US-ASCII").newEncoder();
        StringBuilder output = new StringBuilder();
        for (char ch : utfStr.toCharArray()) {
            if (asciiEncoder.canEncode(ch)) {
                output.append(ch);
            } else {
                output.append("\\u").append(Integer.toHexString(ch | 0x10000).substring(1));
            }
        }
        return output.toString();
    }

    public static final String md5(String encryptedString) {
        String result = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance(Config.MD5);
            try {
                md5.update(encryptedString.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            byte messageDigest[] = md5.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking gives the unsigned value: byte -1 gives "ff" and byte 5 gives "5",
                // padded below to "05", so the 16-byte digest always yields 32 characters.
                String hex = Integer.toHexString(0xFF & aMessageDigest);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                hexString.append(hex);
            }
            result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }
}
