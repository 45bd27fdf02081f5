/*
 * Describes one question: a long id, a type string meant to match one of the QUESTION_TYPE_*
 * constants, a display name and a raw config string read from the JSON key conf. groupId carries
 * no annotation and starts at -1.
 */
package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Question {

    /**
     * Candidate values for type, but the class never compares type against them, so any string is
     * accepted.
     */
    public static final String QUESTION_TYPE_MULTICHOICE = "multichoice";
    public static final String QUESTION_TYPE_RADIO = "radio";
    public static final String QUESTION_TYPE_MULTITEXT = "multitext";
    public static final String QUESTION_TYPE_TEXT = "text";
    public static final String QUESTION_TYPE_NUMBER = "number";

    /**
     * Stays -1 when the object is built through the no-arg or four-argument constructor; only the
     * five-argument constructor or setGroupId replaces it.
     */
    private long groupId = -1;

    @JsonProperty("id")
    private long id;

    @JsonProperty("type")
    private String type;

    @JsonProperty("name")
    private String name;

    /**
     * Kept as an unparsed string under the key conf; its contents are not read here.
     */
    @JsonProperty("conf")
    private String config;

    public Question() {
    }

    /**
     * The int id is widened into the long field, and groupId keeps its -1 default.
     */
    public Question(int id, String type, String name, String config) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.config = config;
    }

    public Question(int id, String type, String name, String config, int groupId) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.config = config;
        this.groupId = groupId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }
}
