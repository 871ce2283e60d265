/*
 * Carries one in-app purchase's ten fields, copied from a billing Purchase or rebuilt from a
 * Parcel. Parcel stores values without names, so the Parcel constructor and writeToParcel must
 * list the same fields in the same order with the same types. CREATOR is the hook Android uses to
 * call the Parcel constructor. The rest are plain getters and setters.
 */
package com.meltenor.vpn.models;

import android.os.Parcel;
import android.os.Parcelable;

import ua.rallezo.in_app_billing.Purchase;

/**
 * A purchase as stored in the purchase table and sent to SendPurchaseService as an intent extra.
 */
public class PurchaseModel implements Parcelable {

    /**
     * Each field mirrors one Purchase getter, one to one.
     */
    private String itemType;
    private String orderId;
    private String packageName;
    private String sku;
    private long purchaseTime;
    private int purchaseState;
    private String developerPayload;
    private String token;
    private String originalJson;
    private String signature;

    /**
     * Leaves every string null and both numbers 0.
     */
    public PurchaseModel() {
    }

    /**
     * Copies each value from the billing object; a null purchase throws a NullPointerException on
     * the first getter.
     */
    public PurchaseModel(Purchase purchase) {
        itemType = purchase.getItemType();
        orderId = purchase.getOrderId();
        packageName = purchase.getPackageName();
        sku = purchase.getSku();
        purchaseTime = purchase.getPurchaseTime();
        purchaseState = purchase.getPurchaseState();
        developerPayload = purchase.getDeveloperPayload();
        token = purchase.getToken();
        originalJson = purchase.getOriginalJson();
        signature = purchase.getSignature();
    }

    /**
     * Reads in exactly the order writeToParcel writes. Swapping purchaseTime (long) and
     * purchaseState (int) on one side would misread every field after them.
     */
    protected PurchaseModel(Parcel in) {
        itemType = in.readString();
        orderId = in.readString();
        packageName = in.readString();
        sku = in.readString();
        purchaseTime = in.readLong();
        purchaseState = in.readInt();
        developerPayload = in.readString();
        token = in.readString();
        originalJson = in.readString();
        signature = in.readString();
    }

    /**
     * writeString accepts null and readString gives null back, so null fields survive the round
     * trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemType);
        dest.writeString(orderId);
        dest.writeString(packageName);
        dest.writeString(sku);
        dest.writeLong(purchaseTime);
        dest.writeInt(purchaseState);
        dest.writeString(developerPayload);
        dest.writeString(token);
        dest.writeString(originalJson);
        dest.writeString(signature);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Parcelable requires a public static field with this exact name; createFromParcel delegates
     * to the protected constructor.
     */
    public static final Creator<PurchaseModel> CREATOR = new Creator<PurchaseModel>() {
        @Override
        public PurchaseModel createFromParcel(Parcel in) {
            return new PurchaseModel(in);
        }

        @Override
        public PurchaseModel[] newArray(int size) {
            // Returns an array of size nulls for the framework to fill.
            return new PurchaseModel[size];
        }
    };

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
