/*
 * Request body for one visit, with a position, start and end times as longs, an agent object, and
 * lists of orders and notes. The setters store the list references they are given, so later
 * changes to a caller's list show up in this object.
 */
package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestVisitObject {

    /**
     * Latitude and longitude default to 0.0 when never set, which is a valid coordinate rather
     * than a marker for a missing position.
     */
    @JsonProperty("latitude")
    private double latitude;

    @JsonProperty("longitude")
    private double longitude;

    /**
     * startVisit and endVisit are plain longs, and nothing here checks that the end comes after
     * the start.
     */
    @JsonProperty("startVisit")
    private long startVisit;

    @JsonProperty("endVisit")
    private long endVisit;

    @JsonProperty("agent")
    private RequestAgentObject agent;

    /**
     * Null until setOrders is called, and getOrders then returns null, not an empty list; the same
     * holds for notes.
     */
    @JsonProperty("orders")
    private ArrayList<RequestOrderObject> orders;

    @JsonProperty("notes")
    private ArrayList<RequestNoteObject> notes;

    public RequestVisitObject() {
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getStartVisit() {
        return startVisit;
    }

    public void setStartVisit(long startVisit) {
        this.startVisit = startVisit;
    }

    public long getEndVisit() {
        return endVisit;
    }

    public void setEndVisit(long endVisit) {
        this.endVisit = endVisit;
    }

    public RequestAgentObject getAgent() {
        return agent;
    }

    public void setAgent(RequestAgentObject agent) {
        this.agent = agent;
    }

    public ArrayList<RequestOrderObject> getOrders() {
        return orders;
    }

    public void setOrders(ArrayList<RequestOrderObject> orders) {
        this.orders = orders;
    }

    public ArrayList<RequestNoteObject> getNotes() {
        return notes;
    }

    public void setNotes(ArrayList<RequestNoteObject> notes) {
        this.notes = notes;
    }
}
