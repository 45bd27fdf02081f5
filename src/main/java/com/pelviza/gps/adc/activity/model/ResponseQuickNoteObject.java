/*
 * Reads the reply to sending notes. Its data is a list of NoteId entries, each giving a server id
 * and a local id, plus an optional error. getServerId(i) and getLocalId(i) read the same i-th
 * entry, so a caller can pair local and server ids by position.
 */
package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseQuickNoteObject {

    @JsonProperty("data")
    private ArrayList<NoteId> datas;

    @JsonProperty("error")
    private Error error;

    public ArrayList<NoteId> getDatas() {
        return datas;
    }

    public Error getError() {
        return error;
    }

    /**
     * Returns -1 for a null or empty list or an index past the end. For example, with two entries,
     * index 2 gives -1, while index 1 gives the second entry's server id.
     */
    public long getServerId(int index) {
        if (getDatas() == null || getDatas().isEmpty() || index >= getDatas().size())
            return -1;
        else
            return getDatas().get(index).getServerId();
    }

    public long getLocalId(int index){
        // Same bounds rule as getServerId, returning -1 outside the list.
        if (getDatas() == null || getDatas().isEmpty() || index >= getDatas().size())
            return -1;
        else
            return getDatas().get(index).getLocalId();
    }

    /**
     * Returns 200 when no error object came back.
     */
    public int getErrorCode(){
        return getError() == null ? 200 : getError().getCode();
    }

}
