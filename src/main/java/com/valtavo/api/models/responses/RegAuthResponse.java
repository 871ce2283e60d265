/*
 * Gson model of the registration answer, read only through getters; the JSON keys differ from the
 * field names, so user_nicename fills userNicename, user_email fills userEmail and user_pass fills
 * userPass.
 */
package com.valtavo.api.models.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The registration answer. error is -1 on success; any other value is a failure.
 */
public class RegAuthResponse {

    @SerializedName("error")
    @Expose
    private int error;

    /**
     * Gson matches keys by exact case, so this field is filled only from an upper-case ID key; a
     * lower-case id in the JSON would leave it at 0.
     */
    @SerializedName("ID")
    @Expose
    private long ID;

    @SerializedName("user_nicename")
    @Expose
    private String userNicename;

    @SerializedName("user_email")
    @Expose
    private String userEmail;

    @SerializedName("user_pass")
    @Expose
    private String userPass;

    public int getError() {
        return error;
    }

    public long getID() {
        return ID;
    }

    public String getUserNicename() {
        return userNicename;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserPass() {
        return userPass;
    }

    /**
     * Debug text only; the password is left out.
     */
    @Override
    public String toString() {
        return "[ error = " + error + " ID = " + ID + " user_nicename = " + userNicename
                + " user_email = " + userEmail + " ]";
    }
}
