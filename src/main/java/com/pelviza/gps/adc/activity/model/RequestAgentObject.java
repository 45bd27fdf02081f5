/*
 * Carries the visited customer's details to the server as JSON. It has setters but no getters, so
 * Jackson writes each private field through its @JsonProperty annotation, under the key shown
 * beside it. Strings that are never set stay null.
 */
package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The visited customer as sent with a visit. A negative id marks a customer created on the device.
 */
public class RequestAgentObject {

    /**
     * A primitive long, so an id that is never set goes out as 0. The class comment gives the
     * meaning of its sign.
     */
    @JsonProperty("id")
    private long id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("address")
    private String address;

    @JsonProperty("ward")
    private String ward;

    @JsonProperty("district")
    private String district;

    @JsonProperty("city")
    private String city;

    @JsonProperty("clientCode")
    private String clientCode;

    @JsonProperty("contactName")
    private String contactName;

    @JsonProperty("contactPhone")
    private String contactPhone;

    /**
     * Latitude and longitude are primitive doubles with no null, so a position that is never set
     * is sent as 0.0.
     */
    @JsonProperty("latitude")
    private double latitude;

    @JsonProperty("longitude")
    private double longitude;

    public RequestAgentObject() {
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setWard(String ward) {
        this.ward = ward;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
