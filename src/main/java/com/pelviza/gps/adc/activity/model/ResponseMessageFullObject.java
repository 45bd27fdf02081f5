/*
 * Reads a reply with the shape shown in the class comment: either data.message or an error object.
 * getMessage turns a missing data into null. getErrorCode returns 200 when error is null and
 * otherwise returns the error's own code.
 */
package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * {"data":{"message":""},"error":null}
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseMessageFullObject {

    @JsonProperty("data")
    private Data data;

    @JsonProperty("error")
    private Error error;

    static class Data {
        @JsonProperty("message")
        private String message;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    public Data getData() {
        return data;
    }

    /**
     * Returns null both when data is missing and when data holds no message, so a null result does
     * not by itself mean an error.
     */
    public String getMessage(){
        return getData() == null ? null : getData().getMessage();
    }

    public void setData(Data data) {
        this.data = data;
    }

    public Error getError() {
        return error;
    }

    public int getErrorCode(){
        return getError() == null ? 200 : getError().getCode();
    }

    public void setError(Error error) {
        this.error = error;
    }
}
