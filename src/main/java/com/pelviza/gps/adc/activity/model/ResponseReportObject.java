/*
 * Reads a report reply made of a data array of ReportData rows and an optional error. getErrorCode
 * returns 200 when error is absent, and datas stays null if the data key is missing.
 */
package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseReportObject {

    @JsonProperty("data")
    public ArrayList<ReportData> datas;

    @JsonProperty("error")
    public Error error;

    public ResponseReportObject() {
    }

    public ArrayList<ReportData> getDatas() {
        return datas;
    }

    public Error getError() {
        return error;
    }

    public int getErrorCode(){
        return getError() == null ? 200 : getError().getCode();
    }
}
