package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * POJO class to hold server date time
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseServerDateTimeObject {

	/**
	 * Time zone
	 */
	@JsonProperty("timezone")
	private String timeZone;

	/**
	 * Unix time
	 */
	@JsonProperty("time")
	private long unixtime;

	/**
	 * Human readable time
	 */
	@JsonProperty("humantime")
	private String humanTime;

	/**
	 * Gets time zone
	 * @return Time zone
	 */
	public String getTimeZone() {
		// Null when the server response has no "timezone" key, since unknown or absent keys are
		// not an error here.
		return timeZone;
	}

	/**
	 * Sets time zone
	 * @param timeZone Time zone
	 */
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	/**
	 * Gets Unix time
	 * @return Unix time
	 */
	public long getUnixtime() {
		// Filled from the "time" key; stays 0 when that key is absent, which callers cannot tell
		// from a real zero.
		return unixtime;
	}

	/**
	 * Sets Unix time
	 * @param unixtime Unix time
	 */
	public void setUnixtime(long unixtime) {
		this.unixtime = unixtime;
	}

	/**
	 * Gets human readable time
	 * @return Human readable time
	 */
	public String getHumanTime() {
		return humanTime;
	}

	/**
	 * Sets human readable time
	 * @param humanTime Human readable time
	 */
	public void setHumanTime(String humanTime) {
		this.humanTime = humanTime;
	}
}
