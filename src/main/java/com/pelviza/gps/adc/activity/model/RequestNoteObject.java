/*
 * Carries one note to the server as JSON. Jackson writes each field through its annotation because
 * the class has no getters. The keys localID and agentID end in capital ID, unlike the field
 * names.
 */
package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A note as sent with a visit or as a quick note. localID names the note's media parts
 * (image_<localID>, video_<localID>).
 */
public class RequestNoteObject {

    /**
     * This number must match the suffix of the note's image_ and video_ part names, as the class
     * comment describes.
     */
    @JsonProperty("localID")
    private long localId;

    @JsonProperty("agentID")
    private long agentId;

    @JsonProperty("description")
    private String description;

    @JsonProperty("time")
    private long time;

    /**
     * Coordinates are primitive doubles, so a note whose position was never set sends 0.0.
     */
    @JsonProperty("latitude")
    private double latitude;

    @JsonProperty("longitude")
    private double longitude;

    public RequestNoteObject() {
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public void setAgentId(long agentId) {
        this.agentId = agentId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
