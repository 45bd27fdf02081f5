/*
 * Reply envelope holding a postedData string, a boolean result flag, an int error code and a
 * resultSet list of Product. The fields are public, and the accessors only read and assign them.
 */
package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseProductObject {

    @JsonProperty("postedData")
    public String postedData;

    @JsonProperty("result")
    public boolean result;

    @JsonProperty("error")
    public int error;

    /**
     * Null when the key is absent, so callers must check it before reading the product list.
     */
    @JsonProperty("resultSet")
    public ArrayList<Product> resultSet;

    public ResponseProductObject() {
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

    public ArrayList<Product> getResultSet() {
        return resultSet;
    }

    public void setResultSet(ArrayList<Product> products) {
        this.resultSet = products;
    }
}
