/*
 * Gson model of the user record the backend returns. Gson fills the fields by reflection, and they
 * are read only through the getters, since there are no setters. @Expose matters only to a Gson
 * built to skip fields without it.
 */
package com.rallezo.core.network;

import com.google.gson.annotations.Expose;

/**
 * The user the backend answers for /users/me (and in a 500 error body); User.saveUserData
 * stores it in AccountManager.
 */
public class CheckingLoginResponse {

    /**
     * A long, and left at 0 when the JSON has no id.
     */
    @Expose
    private long id;
    @Expose
    private String avatar;
    @Expose
    private String name;
    @Expose
    private String nickname;
    @Expose
    private String username;
    @Expose
    private String password;
    @Expose
    private String email;

    public long getID() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getEmail() {
        return email;
    }
}
