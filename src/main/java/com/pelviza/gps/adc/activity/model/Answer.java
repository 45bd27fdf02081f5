/*
 * Holds one survey answer as a plain bean with no JSON binding: the agent, the question and the
 * visit it belongs to by id, the answer text and an isSend flag, each with a plain getter and
 * setter and no other logic.
 */
package com.pelviza.gps.adc.activity.model;

/**
 * A survey answer given during a visit. Kept in the answer table only.
 */
public class Answer {

    private long id;

    private long agentId;

    private long questionId;

    private String answer;

    /**
     * An int, not a boolean; no range is checked, so setIsSend stores any value it is given.
     */
    private int isSend;

    private long visitId;

    public Answer() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAgentId() {
        return agentId;
    }

    public void setAgentId(long agentId) {
        this.agentId = agentId;
    }

    public long getQuestionId() {
        return questionId;
    }

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getIsSend() {
        return isSend;
    }

    public void setIsSend(int isSend) {
        this.isSend = isSend;
    }

    public long getVisitId() {
        return visitId;
    }

    public void setVisitId(long visitId) {
        this.visitId = visitId;
    }
}
