/*
 * Reads the reply to a location upload, which holds data.trackIDs as a long array or an error
 * object. getIds returns null when data is missing, and getErrorCode returns 200 when error is
 * absent.
 */
package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseLocationObject {

    @JsonProperty("data")
    private Data data;

    @JsonProperty("error")
    private Error error;

    @JsonIgnoreProperties(ignoreUnknown = true)
    static class Data {
        /**
         * The JSON key is spelled trackIDs, and the annotation maps it onto the field trackIds.
         */
        @JsonProperty("trackIDs")
        private long[] trackIds;

        public long[] getTrackIds() {
            return trackIds;
        }
    }

    public Data getData() {
        return data;
    }

    public Error getError() {
        return error;
    }

    public long[] getIds(){
        return getData() == null ? null : getData().getTrackIds();
    }

    public int getErrorCode(){
        return getError() == null ? 200 : getError().getCode();
    }
}
