/*
 * Keeps the signed-in user's profile as user data on an AccountManager account of type
 * Constants.COM_MELTENOR and reads it back into a plain User bean. The three saveUserData
 * overloads map different server responses onto the same string keys. Only the RegAuthResponse
 * overload adds the account; the other two set keys on the account passed in. getUser and the
 * static setLevel always use the first account of that type. Level is written only by setLevel and
 * is parsed back to an int.
 */
package com.meltenor.vpn.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.rallezo.core.CommonBundleBuilder;
import com.rallezo.core.network.CheckingLoginResponse;
import com.orhanobut.hawk.Hawk;
import com.meltenor.vpn.Constants;
import com.meltenor.vpn.utils.Utils;
import com.valtavo.api.models.responses.RegAuthResponse;
import com.valtavo.api.models.responses.RegistrationResponse;

public class User {

    /**
     * Keys under which each field sits in the account's user data. The savers, getUser and
     * setLevel must share these strings, or a value written under one key reads back as null.
     */
    public static final String ID_TAG = "id_tag";
    public static final String AVATAR_TAG = "avatar_tag";
    public static final String NAME_TAG = "nametag";
    public static final String NICKNAME_TAG = "nickname_tag";
    public static final String USERNAME_TAG = "username_tag";
    public static final String EMAIL_TAG = "email_tag";
    public static final String PASSWORD = "password";
    public static final String LEVEL = "level";


    private String ID;
    private String avatar;
    private String name;
    private String nickname;
    private String username;
    private String email;
    private String password;
    private int level;


    /**
     * Writes seven profile fields from a login check. Level is not one of them, so a stored level
     * survives this call.
     */
    public static void saveUserData(CheckingLoginResponse response, AccountManager am, Account account) {
        am.setUserData(account, ID_TAG, String.valueOf(response.getID()));
        am.setUserData(account, AVATAR_TAG, response.getAvatar());
        am.setUserData(account, NAME_TAG, response.getName());
        am.setUserData(account, NICKNAME_TAG, response.getNickname());
        am.setUserData(account, USERNAME_TAG, response.getUsername());
        am.setUserData(account, PASSWORD, response.getPassword());
        am.setUserData(account, EMAIL_TAG, response.getEmail());
    }

    /**
     * Puts five fields into a bundle and adds the account with that bundle and the password in one
     * call. Avatar and name are not set, so getUser later reads them as null. The username is
     * taken from the e-mail through Utils.getUserName.
     */
    public static void saveUserData(RegAuthResponse response, AccountManager am, Account account) {

        Bundle bundle = new CommonBundleBuilder()
                .putString(ID_TAG, String.valueOf(response.getID()))
                .putString(NICKNAME_TAG, response.getUserNicename())
                .putString(USERNAME_TAG, Utils.getUserName(response.getUserEmail()))
                .putString(PASSWORD, response.getUserPass())
                .putString(EMAIL_TAG, response.getUserEmail()).build();

        am.addAccountExplicitly(account, response.getUserPass(), bundle);
    }

    /**
     * Each field goes through getCustomer(), so a null customer fails on the first line before any
     * key is written.
     */
    public static void saveUserData(RegistrationResponse response, AccountManager am, Account account) {
        am.setUserData(account, User.ID_TAG, String.valueOf(response.getCustomer().getId()));
        am.setUserData(account, User.USERNAME_TAG, response.getCustomer().getUsername());
        am.setUserData(account, EMAIL_TAG, response.getCustomer().getEmail());
        am.setUserData(account, PASSWORD, response.getCustomer().getPassword());
    }

    /**
     * Returns the first account of the app's type, or null when none exists. The list is fetched
     * once for the length check and again for the element.
     */
    public static Account getCurrentAccount(Context context) {
        return  AccountManager.get(context).getAccountsByType(Constants.COM_MELTENOR).length>0?
            AccountManager.get(context).getAccountsByType(Constants.COM_MELTENOR)[0]:null;
    }

    /**
     * Returns null unless the Hawk privacy flag is true (it defaults to false) and at least one
     * account exists.
     */
    public static User getUser(AccountManager am) {
        User user = null;

        if (Hawk.get(Constants.PRIVACY_POLICY_ACCEPTED, false)) {

            final Account[] accounts = am.getAccountsByType(Constants.COM_MELTENOR);

            if (accounts.length > 0) {
                user = new User();
                user.setID(am.getUserData(accounts[0], User.ID_TAG));
                user.setAvatar(am.getUserData(accounts[0], User.AVATAR_TAG));
                user.setName(am.getUserData(accounts[0], User.NAME_TAG));
                user.setNickname(am.getUserData(accounts[0], User.NICKNAME_TAG));
                user.setUsername(am.getUserData(accounts[0], User.USERNAME_TAG));
                user.setPassword(am.getUserData(accounts[0], User.PASSWORD));
                user.setEmail(am.getUserData(accounts[0], User.EMAIL_TAG));
                // With no stored level, getUserData gives null and new Integer(null) throws
                // NumberFormatException, so the level falls back to 0; a stored "3" gives 3.
                try {
                    user.setLevel(new Integer(am.getUserData(accounts[0], User.LEVEL)));
                } catch (NumberFormatException e) {
                    user.setLevel(0);
                }
            }
        }
        return user;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Does nothing when there is no account, and does not change a User already built, so callers
     * must call getUser again to see the new level.
     */
    public static void setLevel(int level, AccountManager am) {
        final Account[] accounts = am.getAccountsByType(Constants.COM_MELTENOR);
        if (accounts.length > 0) {
            am.setUserData(accounts[0], LEVEL, String.valueOf(level));
        }
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
