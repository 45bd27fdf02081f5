package com.pelviza.gps.adc.activity.model;

/**
 * A visit to a customer. status: 1 open, 2 ended and ready to send, 3 failed, 4 sent, 5 sending,
 * 7 video upload pending, 9 waiting for a location. Visits not yet sent have negative ids; quick
 * notes use agent id -2147483648.
 */
public class Visit {

    private long id;

    private long agentId;

    private long userId;

    private long startTime;

    private long endTime;

    private int status;

    private double latitude;

    private double longitude;

    public Visit() {
    }

    public Visit(long agentId, long userId, long id) {
        this.agentId = agentId;
        this.userId = userId;
        this.id = id;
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

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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
}
