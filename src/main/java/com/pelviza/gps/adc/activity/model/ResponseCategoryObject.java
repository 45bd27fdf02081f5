/*
 * Reply envelope holding a postedData string, a boolean result flag, an int error code and a
 * resultSet list of Category. The fields are public and also have getters and setters.
 */
package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseCategoryObject {

    @JsonProperty("postedData")
    public String postedData;

    @JsonProperty("result")
    public boolean result;

    @JsonProperty("error")
    public int error;

    /**
     * Null when the key is absent; a present but empty JSON array gives an empty list instead.
     */
    @JsonProperty("resultSet")
    public ArrayList<Category> resultSet;

    public ResponseCategoryObject() {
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

    public ArrayList<Category> getResultSet() {
        return resultSet;
    }

    public void setResultSet(ArrayList<Category> resultSet) {
        this.resultSet = resultSet;
    }
}
