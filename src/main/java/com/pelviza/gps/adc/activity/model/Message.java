/*
 * Holds one message as a plain bean with no JSON binding: sender, type, short and full text, date,
 * send status and read flag, each with a getter and setter and no other logic.
 */
package com.pelviza.gps.adc.activity.model;

/**
 * A chat message ("off") or notice ("on"). from is "me" for the user's own messages. sendStatus:
 * 0 failed, 1 sending, 2 sent.
 */
public class Message {

    private long id;

    private String from;

    private String type;

    /**
     * shortMessage and fullMessage are set separately; nothing here derives one from the other.
     */
    private String shortMessage;

    private String fullMessage;

    private long date;

    /**
     * Stored as given; the class does not check it against the three codes.
     */
    private int sendStatus;

    /**
     * Starts false on a new object, as a boolean field does in Java.
     */
    private boolean read;

    public Message() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getShortMessage() {
        return shortMessage;
    }

    public void setShortMessage(String shortMessage) {
        this.shortMessage = shortMessage;
    }

    public String getFullMessage() {
        return fullMessage;
    }

    public void setFullMessage(String fullMessage) {
        this.fullMessage = fullMessage;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
