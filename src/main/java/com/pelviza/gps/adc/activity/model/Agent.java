/*
 * Holds one customer record as read by Jackson from JSON and as kept in the local agent table. It
 * also carries two values the payload lacks: an accent-free name for search and a measured
 * distance. clone gives an independent copy. equals and hashCode judge identity by the stored
 * values, so agents can be compared after a reload.
 */
package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A customer, read from the login payload's clients list and stored in the agent table. Agents
 * created on the device get negative ids until the server assigns one.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Agent {

    /**
     * JSON keys are matched by these names; any key not listed is skipped because of
     * ignoreUnknown.
     */
    @JsonProperty("id")
    private long id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("latitude")
    private double latitude;

    @JsonProperty("longitude")
    private double longitude;

    @JsonProperty("image")
    private String image;

    @JsonProperty("description")
    private String description;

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
     * The accent-free name the database search compares against. Not part of the payload.
     */
    private String nameAscii;

    /**
     * Distance in metres from the latest location, filled by the agent list. Negative means not
     * measured yet. Not stored.
     */
    private float distance = -1;

    /**
     * The no-argument constructor lets Jackson create the object before filling its fields, and
     * clone starts from it too.
     */
    public Agent() {
    }

    /**
     * A copy of every field, or null for null.
     */
    public static Agent clone(Agent agent) {
        if (agent == null) {
            return null;
        }
        // Fields are assigned directly, without the setters. The copy shares the same Strings,
        // which are immutable, so later setter calls on the copy leave the original unchanged.
        Agent copy = new Agent();
        copy.id = agent.id;
        copy.name = agent.name;
        copy.latitude = agent.latitude;
        copy.longitude = agent.longitude;
        copy.image = agent.image;
        copy.description = agent.description;
        copy.address = agent.address;
        copy.ward = agent.ward;
        copy.district = agent.district;
        copy.city = agent.city;
        copy.clientCode = agent.clientCode;
        copy.contactName = agent.contactName;
        copy.contactPhone = agent.contactPhone;
        copy.nameAscii = agent.nameAscii;
        copy.distance = agent.distance;
        return copy;
    }

    /**
     * Two agents are equal when every stored value is equal. The distance is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Agent)) {
            return false;
        }
        Agent agent = (Agent) o;
        // Unlike ==, Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0.
        // nameAscii is not compared either, so two agents that differ only in it are equal.
        return id == agent.id
                && Double.compare(latitude, agent.latitude) == 0
                && Double.compare(longitude, agent.longitude) == 0
                && Objects.equals(name, agent.name)
                && Objects.equals(image, agent.image)
                && Objects.equals(description, agent.description)
                && Objects.equals(address, agent.address)
                && Objects.equals(ward, agent.ward)
                && Objects.equals(district, agent.district)
                && Objects.equals(city, agent.city)
                && Objects.equals(clientCode, agent.clientCode)
                && Objects.equals(contactName, agent.contactName)
                && Objects.equals(contactPhone, agent.contactPhone);
    }

    @Override
    public int hashCode() {
        // Hashes only fields that equals also compares, so equal agents always get equal hashes.
        // The boxed doubles hash the way Double.compare judges them. Agents that differ only in,
        // for example, city share a hash but still compare unequal.
        return Objects.hash(id, name, latitude, longitude, address);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getWard() {
        return ward;
    }

    public void setWard(String ward) {
        this.ward = ward;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getClientCode() {
        return clientCode;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getNameAscii() {
        return nameAscii;
    }

    public void setNameAscii(String nameAscii) {
        this.nameAscii = nameAscii;
    }

    public float getDistance() {
        return distance;
    }

    /**
     * Set by the agent list after measuring. A negative value, including the default -1, means the
     * distance has not been measured.
     */
    public void setDistance(float distance) {
        this.distance = distance;
    }
}
