/*
 * Reads a reply that holds only data.status as a boolean, as in the class comment. Other top-level
 * keys, including any error, are skipped by the class annotation.
 */
package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 { "data": { "status": boolean } }
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponsePackageObject {

    @JsonProperty("data")
    private Data data;

    @JsonIgnoreProperties(ignoreUnknown = true)
    static class Data {
        @JsonProperty("status")
        private boolean status;

        public boolean isStatus() {
            return status;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }
    }

    public Data getData() {
        return data;
    }

    /**
     * Returns false when data is missing, so an empty reply looks the same as one with status
     * false.
     */
    public boolean isStatus() {
        return getData() == null ? false : getData().isStatus();
    }

    public void setData(Data data) {
        this.data = data;
    }

}
