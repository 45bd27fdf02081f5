package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * POJO class to hold question group answers
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SendQuestionGroupObject {

	/**
	 * Question group ID.
	 */
	@JsonProperty("id")
	private long id;

	/**
	 * List of answers of the questions in question group.
	 */
	@JsonProperty("question")
	private ArrayList<SendQuestion> question;

	/**
	 * This default constructor is required for Jackson parser
	 */
	public SendQuestionGroupObject() {
	}

	/**
	 * Keeps the caller's list as is rather than copying it, so later changes to that list show
	 * here and in the JSON built from it.
	 */
	public SendQuestionGroupObject(long id, ArrayList<SendQuestion> question) {
		this.id = id;
		this.question = question;
	}

	/**
	 * Gets question group ID.
	 * @return Question group ID.
	 */
	public long getId() {
		return id;
	}

	/**
	 * Sets question group ID.
	 * @param id Question group ID.
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Gets list of answers of the questions in question group.
	 * @return List of answers of the questions in question group.
	 */
	public ArrayList<SendQuestion> getQuestion() {
		// Null for an object made with the default constructor until setQuestion is called or JSON
		// supplies "question".
		return question;
	}

	/**
	 * Sets list of answers of the questions in question group.
	 * @param question List of answers of the questions in question group.
	 */
	public void setQuestion(ArrayList<SendQuestion> question) {
		this.question = question;
	}

}
