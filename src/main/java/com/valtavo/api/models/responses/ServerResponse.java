/*
 * Carries a configuration reply that Gson fills from JSON: the server list under vpn_pool, several
 * url_ strings, user-facing text, purchase SKUs, and integer settings keyed ad0 to ad4 and dbg.
 * Field names often differ from the JSON keys, so the @SerializedName value is what must match the
 * payload. Missing keys leave int fields at 0 and object fields at null. Most fields have a getter
 * and a setter, but dbg and reconnectDelay have only getters.
 */
package com.valtavo.api.models.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ServerResponse {

    /**
     * ID and PARAM_ID are fixed constants with no JSON key; Gson skips static fields by default,
     * so they are never read or written.
     */
    public final static int ID = 3;

    public final static int PARAM_ID = 2;

    /**
     * Stays null, not empty, when vpn_pool is absent, so check for null before iterating; the same
     * holds for skuArray.
     */
    @SerializedName("vpn_pool")
    @Expose
    private ArrayList<Server> data;

    /**
     * Read from ad1 and exposed through getIntervalClickCount and setIntervalClickCount, whose
     * spelling differs from this field's name.
     */
    @SerializedName("ad1")
    @Expose
    private int intervakClickCount;

    @SerializedName("ad0")
    @Expose
    private int afterClickCount;

    @SerializedName("dbg")
    @Expose
    private int dbg;

    @SerializedName("ad2")
    @Expose
    private int adDelay;

    @SerializedName("info_message")
    @Expose
    private String message;

    @SerializedName("url_redir")
    @Expose
    private String redirect;

    @Expose
    private  String ip;

    /**
     * url_view, url_apiwp and url_apiwc are the same keys that Links reads, so one payload
     * carrying them can fill either class.
     */
    @SerializedName("url_view")
    @Expose
    private  String host;

    @SerializedName("url_apiwp")
    @Expose
    private  String pathCheckingLogin;

    @SerializedName("url_apiwc")
    @Expose
    private  String path;

    @SerializedName("url_task")
    @Expose
    private  String urlTask;

    @SerializedName("status_message")
    @Expose
    private  String statusMessage;

    @SerializedName("btn_pay")
    @Expose
    private String buttonBuyText;

    @Expose
    private int level;

    @SerializedName("url_apibc")
    @Expose
    private String paymentUrl;

    @SerializedName("sku")
    @Expose
    private ArrayList<String> skuArray;

    @SerializedName("ad3")
    @Expose
    private int showStealthMode;

    /**
     * Has no setter, so the value can only arrive from the JSON through Gson's reflection.
     */
    @SerializedName("ad4")
    @Expose
    private int reconnectDelay;


    @SerializedName("url_apiac")
    @Expose
    private String registrationUrl;

    public int getDbg() {
        return dbg;
    }

    public int getAdDelay() {
        return adDelay;
    }

    public void setAdDelay(int adDelay) {
        this.adDelay = adDelay;
    }

    public String getRegistrationUrl() {
        return registrationUrl;
    }

    public void setRegistrationUrl(String registrationUrl) {
        this.registrationUrl = registrationUrl;
    }

    public int getAfterClickCount() {
        return afterClickCount;
    }

    public void setAfterClickCount(int afterClickCount) {
        this.afterClickCount = afterClickCount;
    }

    public int getIntervalClickCount() {
        return intervakClickCount;
    }

    public void setIntervalClickCount(int intervalClickCount) {
        this.intervakClickCount = intervalClickCount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRedirect() {
        return redirect;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPathCheckingLogin() {
        return pathCheckingLogin;
    }

    public void setPathCheckingLogin(String pathCheckingLogin) {
        this.pathCheckingLogin = pathCheckingLogin;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public ArrayList<Server> getData() {
        return data;
    }

    public void setData(ArrayList<Server> data) {
        this.data = data;
    }

    public String getUrlTask() {
        return urlTask;
    }

    public void setUrlTask(String urlTask) {
        this.urlTask = urlTask;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getButtonBuyText() {
        return buttonBuyText;
    }

    public void setButtonBuyText(String buttonBuyText) {
        this.buttonBuyText = buttonBuyText;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public void setPaymentUrl(String paymentUrl) {
        this.paymentUrl = paymentUrl;
    }

    public ArrayList<String> getSkuArray() {
        return skuArray;
    }

    public void setSkuArray(ArrayList<String> skuArray) {
        this.skuArray = skuArray;
    }

    public int getShowStealthMode() {
        return showStealthMode;
    }

    public void setShowStealthMode(int showStealthMode) {
        this.showStealthMode = showStealthMode;
    }

    public int getReconnectDelay() {
        return reconnectDelay;
    }
}
