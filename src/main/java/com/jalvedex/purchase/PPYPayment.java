/*
 * Describes one purchase priced in papayas. The name, description, price, JSON payload and
 * delegate are set at construction, and only the delegate can be replaced later. The icon, given
 * as a drawable, resource id or URL, and the transaction id and receipt are filled in later
 * through setters. The class only stores values and does no checks.
 */
package com.jalvedex.purchase;

import android.graphics.drawable.Drawable;

import org.json.JSONObject;

public class PPYPayment {

    private CharSequence name;
    private CharSequence description;
    private Drawable iconDrawable;
    private String iconURL;
    /**
     * Zero until setIconID is called.
     */
    private int iconID;
    private int papayas;
    /**
     * Held by reference, so the getter returns the same JSONObject and any change to it is seen by
     * every holder.
     */
    private JSONObject payload;
    private PPYPaymentDelegate delegate;
    /**
     * transactionID and receipt stay null until their setters run.
     */
    private String transactionID;
    private String receipt;

    public PPYPayment(CharSequence name, CharSequence description,
            int papayas, JSONObject payload,
            PPYPaymentDelegate delegate) {
        this.name = name;
        this.description = description;
        this.papayas = papayas;
        this.payload = payload;
        this.delegate = delegate;
    }

    public PPYPaymentDelegate getDelegate() {
        return delegate;
    }

    public CharSequence getDescription() {
        return description;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public int getIconID() {
        return iconID;
    }

    public String getIconURL() {
        return iconURL;
    }

    public CharSequence getName() {
        return name;
    }

    public int getPapayas() {
        return papayas;
    }

    public JSONObject getPayload() {
        return payload;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setDelegate(PPYPaymentDelegate delegate) {
        this.delegate = delegate;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
    }

    public void setIconID(int iconID) {
        this.iconID = iconID;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }
}
