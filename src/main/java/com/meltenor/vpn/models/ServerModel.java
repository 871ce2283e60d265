/*
 * Plain data holder for one VPN server that Gson maps field by field, with getters, setters and a
 * readable toString.
 */
package com.meltenor.vpn.models;

import com.google.gson.annotations.Expose;

/**
 * Class that represents information about server VPN
 */

public class ServerModel {

    @Expose
    private String ip;
    /**
     * region and category are longs and stay 0 when the JSON leaves them out.
     */
    @Expose
    private long region;
    @Expose
    private String country;
    @Expose
    private String dns;
    @Expose
    private String city;
    @Expose
    private long category;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public long getRegion() {
        return region;
    }

    public void setRegion(long region) {
        this.region = region;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDns() {
        return dns;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public long getCategory() {
        return category;
    }

    public void setCategory(long category) {
        this.category = category;
    }

    /**
     * Prints region, country, ip, dns and city, but not category.
     */
    @Override
    public String toString() {
        return "[ region = " + this.region + " country = " + this.country + " ip = " + this.ip + " dns = " + this.dns
                + " city = " + this.city + " ]";
    }
}
