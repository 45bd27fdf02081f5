/*
 * Reads a logout reply that holds only an optional error object, which getError returns or null.
 */
package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseLogoutObject {

    @JsonProperty("error")
    private Error error;

    public ResponseLogoutObject() {
    }

    public Error getError() {
        return error;
    }
}
