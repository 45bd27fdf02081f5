/*
 * One row of a report, as read from each element of the data array of ResponseReportObject. It
 * holds a date string and five long totals, which stay 0 when their keys are missing.
 */
package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportData {

    /**
     * Kept as the raw string, with no date parsing, so its format is whatever the server sends.
     */
    @JsonProperty("date")
    private String date;

    @JsonProperty("totalVisit")
    private long totalVisit;

    @JsonProperty("totalWorkTime")
    private long totalWorkTime;

    @JsonProperty("totalOrder")
    private long totalOrder;

    @JsonProperty("orderAmount")
    private long orderAmount;

    /**
     * The JSON spells this key totalSKU, and the annotation maps it onto the camel-case field
     * totalSku, so the getter name differs from the wire name.
     */
    @JsonProperty("totalSKU")
    private long totalSku;

    public ReportData() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getTotalVisit() {
        return totalVisit;
    }

    public void setTotalVisit(long totalVisit) {
        this.totalVisit = totalVisit;
    }

    public long getTotalWorkTime() {
        return totalWorkTime;
    }

    public void setTotalWorkTime(long totalWorkTime) {
        this.totalWorkTime = totalWorkTime;
    }

    public long getTotalOrder() {
        return totalOrder;
    }

    public void setTotalOrder(long totalOrder) {
        this.totalOrder = totalOrder;
    }

    public long getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(long orderAmount) {
        this.orderAmount = orderAmount;
    }

    public long getTotalSku() {
        return totalSku;
    }

    public void setTotalSku(long totalSku) {
        this.totalSku = totalSku;
    }
}
