package com.pelviza.gps.adc.activity.model;

/**
 * A named group of survey questions. Kept in the question_group table only.
 */
public class QuestionGroup {

    private long id;

    private String name;

    public QuestionGroup() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
