/*
 * Thin wrappers that write messages at error level to the Android log under fixed tags.
 * logAccountManager writes one "index name" line for each account of the app's account type.
 */
package com.meltenor.vpn.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.util.Log;

import com.meltenor.vpn.Constants;

public class Logger {
    public static void log(String text){
        Log.e( "tag",text);
    }

    public static void logLocation(String text){
        Log.e( "location",text);
    }
    public static void logAccountManager(AccountManager accountManager) {
        Account[] accounts = accountManager.getAccountsByType(Constants.COM_MELTENOR);
        for (int i = 0; i < accounts.length; i++) {
            Log.e("accounts",i+" "+accounts[i].name);
        }
    }
}
