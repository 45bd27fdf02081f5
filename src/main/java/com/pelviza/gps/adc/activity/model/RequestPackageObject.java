/*
 * Reports how one package's delivery ended. All eight values are fixed in the constructor, and
 * Jackson writes them through their annotations.
 */
package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The outcome of a delivery as sent to the server. status: 1 delivered, -1 cancelled.
 */
public class RequestPackageObject {

    @JsonProperty("id")
    private long id;

    @JsonProperty("deliveryNote")
    private String deliveryNote;

    @JsonProperty("signature")
    private String signature;

    @JsonProperty("status")
    private int status;

    /**
     * The field name and the key differ: the string name is sent as packageID, while id is the
     * separate numeric key.
     */
    @JsonProperty("packageID")
    private String name;

    @JsonProperty("latitude")
    private double latitude;

    @JsonProperty("longitude")
    private double longitude;

    @JsonProperty("endTime")
    private long endTime;

    /**
     * The arguments follow field order: id, note, signature, status, then name (sent as
     * packageID), then position and end time.
     */
    public RequestPackageObject(long id, String deliveryNote, String signature, int status, String name,
                                double latitude, double longitude, long endTime) {
        this.id = id;
        this.deliveryNote = deliveryNote;
        this.signature = signature;
        this.status = status;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.endTime = endTime;
    }
}
