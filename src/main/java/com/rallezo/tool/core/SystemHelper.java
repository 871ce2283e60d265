/*
 * Keeps one process-wide holder, created lazily through the nested holder class, for a Context
 * that stays null until setContext is called; it also offers a clock and a SHA-512 hex digest.
 */
package com.rallezo.tool.core;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Holds the application context for code that has none at hand, and small system helpers.
 */
public final class SystemHelper {

    private static final String SHA_512 = "SHA-512";

    private Context context;

    private SystemHelper() {
    }

    private static class SystemHelperHolder {
        private static final SystemHelper INSTANCE = new SystemHelper();
    }

    public static SystemHelper getInstance() {
        return SystemHelperHolder.INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * SHA-512 of data as 128 lower-case hex digits.
     */
    public String getSha512(byte[] data) throws NoSuchAlgorithmException {
        final byte[] digest = MessageDigest.getInstance(SHA_512).digest(data);
        final StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // High nibble first, then low; the & 0xF drops the sign bits that >> copies from a
            // negative byte, so 0xA5 gives 'a' then '5'.
            hex.append(Character.forDigit((b >> 4) & 0xF, 16));
            hex.append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }
}
