/*
 * Collects an order's header and its lines into the JSON body sent with a visit. Jackson writes
 * each field through its annotation. The products field nests each RequestOrderDetailObject as an
 * element of an array.
 */
package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * An order as sent with a visit. time and paymentDeadline are milliseconds; signature is base64.
 */
public class RequestOrderObject {

    @JsonProperty("time")
    private long time;

    @JsonProperty("note")
    private String note;

    /**
     * The time and paymentDeadline fields stay 0 if their setters are never called.
     */
    @JsonProperty("paymentDeadline")
    private long paymentDeadline;

    @JsonProperty("signature")
    private String signature;

    @JsonProperty("products")
    private ArrayList<RequestOrderDetailObject> products;

    public RequestOrderObject() {
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPaymentDeadline(long paymentDeadline) {
        this.paymentDeadline = paymentDeadline;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * The list is stored as passed, not copied, so changes the caller makes to it before
     * serialisation are sent. If this is never called, products stays null.
     */
    public void setProducts(ArrayList<RequestOrderDetailObject> products) {
        this.products = products;
    }
}
