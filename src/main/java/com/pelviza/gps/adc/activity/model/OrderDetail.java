package com.pelviza.gps.adc.activity.model;

import java.util.ArrayList;

/**
 * One line of an order: a product (pid), its quantity and the unit price agreed for this order.
 * orderId stays 0 until the order is saved.
 */
public class OrderDetail {

    private long id;

    private long orderId;

    private long pid;

    private String sku;

    private int quantity;

    private int isSend;

    private long orderUnitPrice;

    /**
     * Filled from the product for display and sorting. Not stored.
     */
    private String productName = "";

    public OrderDetail() {
    }

    /**
     * A copy of every field.
     */
    public static OrderDetail clone(OrderDetail detail) {
        OrderDetail copy = new OrderDetail();
        copy.id = detail.id;
        copy.orderId = detail.orderId;
        copy.pid = detail.pid;
        copy.sku = detail.sku;
        copy.quantity = detail.quantity;
        copy.isSend = detail.isSend;
        copy.orderUnitPrice = detail.orderUnitPrice;
        copy.productName = detail.productName;
        return copy;
    }

    /**
     * The first line of the list for this product, or null.
     */
    public static OrderDetail findOrderDetail(long pid, ArrayList<OrderDetail> details) {
        if (details != null) {
            for (OrderDetail detail : details) {
                if (detail != null && detail.pid == pid) {
                    return detail;
                }
            }
        }
        return null;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getIsSend() {
        return isSend;
    }

    public void setIsSend(int isSend) {
        this.isSend = isSend;
    }

    public long getOrderUnitPrice() {
        return orderUnitPrice;
    }

    public void setOrderUnitPrice(long orderUnitPrice) {
        this.orderUnitPrice = orderUnitPrice;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
