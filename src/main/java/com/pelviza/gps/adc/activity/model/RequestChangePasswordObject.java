/*
 * Holds an old and a new password, both fixed in the constructor. Jackson writes them under the
 * keys oldPassword and newPassword.
 */
package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RequestChangePasswordObject {

    @JsonProperty("oldPassword")
    private String oldPassword;

    @JsonProperty("newPassword")
    private String newPassword;

    public RequestChangePasswordObject(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
