/*
 * Holds three URL strings that Gson reads from the url_view, url_apiwp and url_apiwc keys. The
 * Java field names differ from those keys, so only the @SerializedName values must match the
 * payload.
 */
package com.valtavo.api.models.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Links {
    @SerializedName("url_view")
    @Expose
    private String HOST;

    @SerializedName("url_apiwp")
    @Expose
    private String PATH_CHECKING_LOGIN;

    @SerializedName("url_apiwc")
    @Expose
    private String PATH;

    public String getHOST() {
        return HOST;
    }

    public void setHOST(String HOST) {
        this.HOST = HOST;
    }

    public String getPATH_CHECKING_LOGIN() {
        return PATH_CHECKING_LOGIN;
    }

    public void setPATH_CHECKING_LOGIN(String PATH_CHECKING_LOGIN) {
        this.PATH_CHECKING_LOGIN = PATH_CHECKING_LOGIN;
    }

    public String getPATH() {
        return PATH;
    }

    public void setPATH(String PATH) {
        this.PATH = PATH;
    }
}
