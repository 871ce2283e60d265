/*
 * Reads a store product JSON once, in the constructor, into six strings exposed by getters. Text
 * that is not a JSON object throws JSONException, and any missing key leaves its field as the
 * empty string.
 */
package ua.rallezo.in_app_billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One store product, read from the store's product JSON.
 */
public class SkuDetails {

    private String sku;
    private String type;
    private String price;
    private String currency;
    private String title;
    private String description;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        // productId becomes the SKU, which Inventory uses as the key of its product map.
        sku = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        currency = o.optString("price_currency_code");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
