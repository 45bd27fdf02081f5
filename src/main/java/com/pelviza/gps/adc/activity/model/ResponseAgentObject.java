/*
 * Reply envelope holding a postedData string, a boolean result flag, an int error and a resultSet
 * list of Agent. Here error is a plain int, whereas the data/error replies in this package hold an
 * error object.
 */
package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseAgentObject {

    @JsonProperty("postedData")
    public String postedData;

    @JsonProperty("result")
    public boolean result;

    @JsonProperty("error")
    public int error;

    /**
     * Null when the reply has no resultSet key, so callers must check it before iterating.
     */
    @JsonProperty("resultSet")
    public ArrayList<Agent> resultSet;

    public ResponseAgentObject() {
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getPostedData() {
        return postedData;
    }

    public void setPostedData(String postedData) {
        this.postedData = postedData;
    }

    public ArrayList<Agent> getResultSet() {
        return resultSet;
    }

    public void setResultSet(ArrayList<Agent> agents) {
        this.resultSet = agents;
    }
}
