package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Element type of SendQuestionGroupObject's question list. Nothing builds one yet.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SendQuestion {

    public SendQuestion() {
    }
}
