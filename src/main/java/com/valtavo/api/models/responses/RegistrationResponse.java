/*
 * Wraps the customer object that Gson reads from a registration reply under the key customer; ID
 * is fixed at 0.
 */
package com.valtavo.api.models.responses;

import com.google.gson.annotations.Expose;

public class RegistrationResponse {

    public final static int ID = 0;

    @Expose
    private CustomerResponse customer;

    public CustomerResponse getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerResponse customer) {
        this.customer = customer;
    }
}
