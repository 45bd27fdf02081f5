package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One entry of the quick note response: the id the server gave a note and the local id it was
 * sent with.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NoteId {

    @JsonProperty("noteID")
    private long serverId;

    @JsonProperty("localID")
    private long localId;

    public NoteId() {
    }

    public long getServerId() {
        return serverId;
    }

    public long getLocalId() {
        return localId;
    }
}
