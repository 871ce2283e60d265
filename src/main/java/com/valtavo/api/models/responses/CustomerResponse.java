/*
 * Gson model of a customer; each field takes the JSON key in its SerializedName, and Expose lets
 * it through a Gson built to skip unannotated fields. The class has no setters, only getters.
 */
package com.valtavo.api.models.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The customer inside RegistrationResponse.
 */
public class CustomerResponse {

    @SerializedName("id")
    @Expose
    private long id;

    @SerializedName("username")
    @Expose
    private String username;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("password")
    @Expose
    private String password;

    public long getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}
