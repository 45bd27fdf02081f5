/*
 * Holds the per-feature permission values that arrive as the privileges object of the login reply,
 * one int per upper-case JSON key. Jackson builds it through the no-arg constructor, so any key
 * the JSON leaves out keeps its field default. Keys this class does not know are skipped because
 * of the class annotation. The getters and setters only read and write the fields, with no range
 * check on the values.
 */
package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Privilege {

    /**
     * The JSON key OVERVIEW is fixed by the annotation, so renaming the field overView leaves the
     * wire name unchanged.
     */
    @JsonProperty("OVERVIEW")
    private int overView = 0;

    @JsonProperty("ORDER")
    private int order = 0;

    @JsonProperty("AGENT")
    private int agent = 0;

    @JsonProperty("NOTE")
    private int note = 0;

    @JsonProperty("LOCATION")
    private int location = 0;

    @JsonProperty("NOTIFICATION")
    private int notification = 0;

    @JsonProperty("DELIVERY")
    private int delivery = 0;

    /**
     * Every other entry starts at 0, but RESOLUTION starts at 1. A privileges object that omits
     * it, or a Privilege built in code, reports 1 here.
     */
    @JsonProperty("RESOLUTION")
    private int resolution = 1;

    @JsonProperty("SURVEY")
    private int survey = 0;

    @JsonProperty("DEBT_MANAGEMENT")
    private int debtManagement = 0;

    /**
     * Jackson needs this no-arg constructor, and the field initializers run as part of it, which
     * is where the 0 and 1 defaults come from.
     */
    public Privilege() {
    }

    public int getOverView() {
        return overView;
    }

    public void setOverView(int overView) {
        this.overView = overView;
    }

    public int getSurvey() {
        return survey;
    }

    public void setSurvey(int survey) {
        this.survey = survey;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getNote() {
        return note;
    }

    public void setNote(int note) {
        this.note = note;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public int getNotification() {
        return notification;
    }

    public void setNotification(int notification) {
        this.notification = notification;
    }

    public int getDebtManagement() {
        return debtManagement;
    }

    public void setDebtManagement(int debtManagement) {
        this.debtManagement = debtManagement;
    }

    public int getAgent() {
        return agent;
    }

    public void setAgent(int agent) {
        this.agent = agent;
    }

    public int getDelivery() {
        return delivery;
    }

    public void setDelivery(int delivery) {
        this.delivery = delivery;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }
}
