/*
 * Binds a delivery object read as JSON through Jackson. Most fields take their JSON key from
 * @JsonProperty, several under another name, and sendStatus has no annotation, so Jackson can
 * reach it only through its public getter and setter. The image list goes to a single text column
 * through getImagesToString and comes back through parseImages; both catch IOException, print it
 * and fall back to an empty list or null instead of throwing.
 */
package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * A delivery, read from the login payload and from delivery pushes. status: 0 open, 1 delivered,
 * -1 cancelled. sendStatus: 1 queued, 2 sending, 3 sent. The images are stored in one column as
 * the JSON written by getImagesToString.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Package {

    @JsonProperty("id")
    private long id;

    /**
     * The JSON key packageID fills name, not id; id comes from the separate key id.
     */
    @JsonProperty("packageID")
    private String name;

    /**
     * The receiver keys fill recipient, address and phone, whose field names differ from the keys.
     */
    @JsonProperty("receiverName")
    private String recipient;

    @JsonProperty("receiverAddress")
    private String address;

    @JsonProperty("receiverPhone")
    private String phone;

    @JsonProperty("deliveryTime")
    private long deliveryTime;

    @JsonProperty("deliveryNote")
    private String deliveryNote;

    @JsonProperty("signature")
    private String signature;

    @JsonProperty("note")
    private String note;

    @JsonProperty("status")
    private int status;

    private int sendStatus;

    @JsonProperty("userID")
    private long userId;

    /**
     * A missing coordinate stays 0.0, so a point at 0,0 cannot be told apart from one that never
     * arrived.
     */
    @JsonProperty("latitude")
    private double latitude;

    @JsonProperty("longitude")
    private double longitude;

    @JsonProperty("endTime")
    private long endTime;

    /**
     * Starts empty, so getImagesToString writes [] rather than null when no images key arrived; an
     * explicit null in the JSON would replace it with null.
     */
    @JsonProperty("images")
    private ArrayList<String> images = new ArrayList<String>();

    /**
     * Extra "label": "text" pairs shown under the package details.
     */
    @JsonProperty("customData")
    private Map<String, Object> customData;

    public Package() {
    }

    /**
     * Reads the image list written by getImagesToString. Null or empty text gives an empty list.
     */
    public static ArrayList<String> parseImages(String images) {
        if (images == null || images.isEmpty()) {
            return new ArrayList<String>();
        }
        try {
            // The anonymous TypeReference keeps the element type String at runtime, which
            // ArrayList.class alone could not give.
            return new ObjectMapper().readValue(images, new TypeReference<ArrayList<String>>() {});
        } catch (IOException e) {
            // Malformed JSON yields an empty list instead of an exception, so a damaged column
            // reads as no images.
            e.printStackTrace();
            return new ArrayList<String>();
        }
    }

    /**
     * The image list as a JSON array, the form parseImages reads back.
     */
    public String getImagesToString() {
        try {
            return new ObjectMapper().writeValueAsString(images);
        } catch (IOException e) {
            e.printStackTrace();
            // Unlike parseImages this gives null, and parseImages later reads a stored null back
            // as an empty list.
            return null;
        }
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

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(long deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getDeliveryNote() {
        return deliveryNote;
    }

    public void setDeliveryNote(String deliveryNote) {
        this.deliveryNote = deliveryNote;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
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

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    /**
     * Replaces the list itself; getImages hands out this same list, so changes made through it
     * show up in getImagesToString.
     */
    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    /**
     * The getter name differs from the field; it returns null when no customData key arrived,
     * since the field has no default.
     */
    public Map<String, Object> getCustomDataItems() {
        return customData;
    }

    public void setCustomData(Map<String, Object> customData) {
        this.customData = customData;
    }
}
