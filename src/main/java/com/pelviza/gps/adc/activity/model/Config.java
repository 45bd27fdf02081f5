package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One element of a config array read by Util.getConfig. No entry is used yet, so every key is
 * skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Config {

    public Config() {
    }
}
