package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A note taken in a visit or as a quick note. type: 1 quick note, 2 product quality, 3 note,
 * 4 delivery time. Its media are stored in one column as the JSON written by getMediasToString.
 */
public class Note {

    private long id;

    private String desc;

    private int isSend;

    private int type;

    private long agentId;

    private long userId;

    private long visitId;

    private String address;

    private long date;

    private ArrayList<Media> medias = new ArrayList<Media>();

    public Note() {
    }

    /**
     * Reads the media list written by getMediasToString. Null or empty text gives an empty list.
     */
    public static ArrayList<Media> parseMedia(String medias) {
        if (medias == null || medias.isEmpty()) {
            return new ArrayList<Media>();
        }
        try {
            return new ObjectMapper().readValue(medias, new TypeReference<ArrayList<Media>>() {});
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<Media>();
        }
    }

    /**
     * The media list as a JSON array, the form parseMedia reads back.
     */
    public String getMediasToString() {
        try {
            return new ObjectMapper().writeValueAsString(medias);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getIsSend() {
        return isSend;
    }

    public void setIsSend(int isSend) {
        this.isSend = isSend;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public long getVisitId() {
        return visitId;
    }

    public void setVisitId(long visitId) {
        this.visitId = visitId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public ArrayList<Media> getMedias() {
        return medias;
    }

    public void setMedia(ArrayList<Media> medias) {
        this.medias = medias;
    }
}
