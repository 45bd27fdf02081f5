/*
 * One product line of an order. All four values are fixed in the constructor, and Jackson writes
 * them under productID, sku, quantity and price.
 */
package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One order line as sent with a visit.
 */
public class RequestOrderDetailObject {

    @JsonProperty("productID")
    private long pid;

    @JsonProperty("sku")
    private String sku;

    @JsonProperty("quantity")
    private int quantity;

    /**
     * The field is named orderUnitPrice but is sent under the key price. It is a long, so it holds
     * only whole amounts.
     */
    @JsonProperty("price")
    private long orderUnitPrice;

    public RequestOrderDetailObject(long pid, String sku, int quantity, long orderUnitPrice) {
        this.pid = pid;
        this.sku = sku;
        this.quantity = quantity;
        this.orderUnitPrice = orderUnitPrice;
    }
}
