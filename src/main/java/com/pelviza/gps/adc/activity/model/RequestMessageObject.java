/*
 * Wraps one text as the JSON object with the single key message, fixed at construction.
 */
package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RequestMessageObject {

    @JsonProperty("message")
    private String message;

    public RequestMessageObject(String message) {
        this.message = message;
    }
}
