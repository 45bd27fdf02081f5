/*
 * Binds a debt object read as JSON through Jackson, skipping unknown keys, and exposes each field
 * through a plain getter and setter.
 */
package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An amount a customer owes. unixTime is the debt's date, debt its amount.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Debt {

    @JsonProperty("id")
    private long id;

    /**
     * The JSON key is agentID with a capital ID, so the field name alone would not match it.
     */
    @JsonProperty("agentID")
    private long agentId;

    @JsonProperty("unixTime")
    private long unixTime;

    /**
     * A long, so the amount is a whole number; the class puts no sign or range on it.
     */
    @JsonProperty("debt")
    private long debt;

    @JsonProperty("note")
    private String note;

    /**
     * Jackson builds the object through this no-argument constructor.
     */
    public Debt() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAgentId() {
        return agentId;
    }

    public void setAgentId(long agentId) {
        this.agentId = agentId;
    }

    public long getUnixTime() {
        return unixTime;
    }

    public void setUnixTime(long unixTime) {
        this.unixTime = unixTime;
    }

    public long getDebt() {
        return debt;
    }

    public void setDebt(long debt) {
        this.debt = debt;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
