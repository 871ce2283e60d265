/*
 * Gson model of one VPN server entry, with name, ip, city and country as strings and region as an
 * int that stays 0 when its key is absent; values are read only through getters.
 */
package com.valtavo.api.models.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One VPN server of the backend's "vpn_pool".
 */
public class Server {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("ip")
    @Expose
    private String ip;

    @SerializedName("city")
    @Expose
    private String city;

    @SerializedName("country")
    @Expose
    private String country;

    @SerializedName("region")
    @Expose
    private int region;

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public int getRegion() {
        return region;
    }
}
