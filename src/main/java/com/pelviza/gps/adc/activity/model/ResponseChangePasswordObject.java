/*
 * Reads the change-password reply, which carries either a data object with status and token or an
 * error object, as in the class comment. The outer getters flatten the nested Data and turn a
 * missing data into false or null. getErrorCode reports 200 when no error object came back, so a
 * caller can treat 200 as success.
 */
package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 { "data": { "status": boolean, "token": string} }
 { "error": {"code": number, "message": string} }
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseChangePasswordObject {

    @JsonProperty("data")
    private Data data;

    @JsonProperty("error")
    private Error error;

    @JsonIgnoreProperties(ignoreUnknown = true)
    static class Data {
        @JsonProperty("status")
        private boolean status;
        @JsonProperty("token")
        private String token;

        public boolean isStatus() {
            return status;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }

    public Data getData() {
        return data;
    }

    /**
     * Returns false both when data is absent and when status is false, so the two cases cannot be
     * told apart here.
     */
    public boolean getStatus(){
        return getData() == null ? false : getData().isStatus();
    }

    public String getToken(){
        return getData() == null ? null : getData().getToken();
    }

    public void setData(Data data) {
        this.data = data;
    }

    public Error getError() {
        return error;
    }

    /**
     * For example, a reply with only data gives 200, while an error with code 401 gives 401.
     */
    public int getErrorCode(){
        return getError() == null ? 200 : getError().getCode();
    }

    public void setError(Error error) {
        this.error = error;
    }
}
