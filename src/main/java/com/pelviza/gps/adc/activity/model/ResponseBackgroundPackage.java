package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Response of Api.getPackages. Nothing reads it yet, so every key is skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseBackgroundPackage {

    public ResponseBackgroundPackage() {
    }
}
