/*
 * Gson-mapped wrapper that holds the server list in the exposed field items. The list stays null
 * until it is set or parsed.
 */
package com.meltenor.vpn.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class ListServersModel {

    @Expose
    private ArrayList<ServerModel> items;

    public ArrayList<ServerModel> getItems() {
        return items;
    }

    public void setItems(ArrayList<ServerModel> items) {
        this.items = items;
    }
}
