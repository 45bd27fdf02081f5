/*
 * Jackson model of a survey submission: a survey id plus a list of question-group answer objects,
 * written under the keys id and questionGroup.
 */
package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SendSurveyObject {

	@JsonProperty("id")
	private long id;

	@JsonProperty("questionGroup")
	private ArrayList<SendQuestionGroupObject> questionGroup;

	/**
	 * The no-argument constructor lets Jackson create the object before filling its fields.
	 */
	public SendSurveyObject() {
	}

	/**
	 * Keeps a reference to the caller's list, so later changes to that list show up here.
	 */
	public SendSurveyObject(long id, ArrayList<SendQuestionGroupObject> questionGroup) {
		this.id = id;
		this.questionGroup = questionGroup;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public ArrayList<SendQuestionGroupObject> getQuestionGroup() {
		return questionGroup;
	}

	public void setQuestionGroup(ArrayList<SendQuestionGroupObject> questionGroup) {
		this.questionGroup = questionGroup;
	}

}
