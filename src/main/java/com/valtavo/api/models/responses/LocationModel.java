/*
 * Gson model of a geolocation answer that can also be built directly; the getters give country,
 * city and query, while status can be read only through toString.
 */
package com.valtavo.api.models.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The geolocation service's answer: status, country, city and the caller's IP (query).
 */
public class LocationModel {

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("country")
    @Expose
    private String country;

    @SerializedName("city")
    @Expose
    private String city;

    @SerializedName("query")
    @Expose
    private String query;

    public LocationModel(String status, String country, String city, String query) {
        this.status = status;
        this.country = country;
        this.city = city;
        this.query = query;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getQuery() {
        return query;
    }

    @Override
    public String toString() {
        // Debug text with every field, including status, which has no getter; a field missing from
        // the JSON prints as null.
        return "[ status = " + status + " country = " + country + " city = " + city + " query = " + query + " ]";
    }
}
