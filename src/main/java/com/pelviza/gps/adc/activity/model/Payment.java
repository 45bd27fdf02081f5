/*
 * Holds one payment as a plain bean with no JSON binding: amount, type, date, note, payer,
 * signature, a send flag, and the visit and debt it belongs to by id, each with a getter and
 * setter and no other logic.
 */
package com.pelviza.gps.adc.activity.model;

/**
 * A payment made against a debt during a visit. Kept in the payment table only.
 */
public class Payment {

    private long id;

    /**
     * An int, so amounts above 2147483647 cannot be held, while Debt keeps its amount in a long.
     */
    private int amount;

    private String type;

    /**
     * Text, not a number; the class sets no format for it.
     */
    private String date;

    private String note;

    private String payer;

    private String signature;

    private int isSend;

    private long visitId;

    /**
     * The debt is referred to only by this id; no Debt object is held or checked here.
     */
    private long debtId;

    public Payment() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPayer() {
        return payer;
    }

    public void setPayer(String payer) {
        this.payer = payer;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getIsSend() {
        return isSend;
    }

    public void setIsSend(int isSend) {
        this.isSend = isSend;
    }

    public long getVisitId() {
        return visitId;
    }

    public void setVisitId(long visitId) {
        this.visitId = visitId;
    }

    public long getDebtId() {
        return debtId;
    }

    public void setDebtId(long debtId) {
        this.debtId = debtId;
    }
}
