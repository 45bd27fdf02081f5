/*
 * Asks for a report on one user over a date range, with all three values fixed at construction.
 * The dates are plain strings, so the caller must format them.
 */
package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A report query. The dates are "dd-MM-yyyy".
 */
public class RequestReportObject {

    @JsonProperty("startDate")
    private String startDate;

    @JsonProperty("endDate")
    private String endDate;

    @JsonProperty("userID")
    private long userId;

    public RequestReportObject(String startDate, String endDate, long userId) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.userId = userId;
    }
}
