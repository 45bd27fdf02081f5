/*
 * Holds one order as a plain bean with no JSON binding: the agent, user and visit it belongs to,
 * its dates, signature and server id, and its paid and total amounts, with getters and setters and
 * no other logic.
 */
package com.pelviza.gps.adc.activity.model;

/**
 * An order taken in a visit. orderDate and deadline hold milliseconds as text; signature is a
 * base64 image or a file path.
 */
public class Order {

    private long id;

    private String note;

    private String orderDate;

    private int isSend;

    private long agentId;

    private long userId;

    /**
     * No setter exists for name, so after either constructor getName returns null unless this
     * class sets the field.
     */
    private String name;

    private String signature;

    private long visitId;

    private String deadline;

    /**
     * Kept apart from the local id; it is 0 until setServerId is called.
     */
    private long serverId;

    private long paidAmount;

    /**
     * A whole number; nothing in this class computes it from paidAmount or from order lines.
     */
    private long total;

    public Order() {
    }

    /**
     * Fills only the three ids; id, serverId, the amounts and isSend stay 0 and every string field
     * stays null until set.
     */
    public Order(long agentId, long userId, long visitId) {
        this.agentId = agentId;
        this.userId = userId;
        this.visitId = visitId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getOrderDate() {
        return orderDate;
    }

    /**
     * Stored as text; Long.parseLong turns it back into milliseconds and throws
     * NumberFormatException on text that is not a whole number.
     */
    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public int getIsSend() {
        return isSend;
    }

    public void setIsSend(int isSend) {
        this.isSend = isSend;
    }

    public long getAgentId() {
        return agentId;
    }

    public void setAgentId(long agentId) {
        this.agentId = agentId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public long getVisitId() {
        return visitId;
    }

    public void setVisitId(long visitId) {
        this.visitId = visitId;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public long getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(long paidAmount) {
        this.paidAmount = paidAmount;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
