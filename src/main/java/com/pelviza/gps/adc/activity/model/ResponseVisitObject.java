package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * POJO class
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseVisitObject {

	/**
	 * POJO class
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public class Data {

		/**
		 * Visit ID
		 */
		@JsonProperty("visitID")
		private long visitId;
		/**
		 * Agent ID
		 */
		@JsonProperty("agentID")
		private long agentId;

		/**
		 * Gets visit ID
		 * @return Visit ID
		 */
		public long getVisitId() {
			// Data has no setters; Jackson fills visitId and agentId straight into the annotated
			// private fields.
			return visitId;
		}

		/**
		 * Gets agent ID
		 * @return Agent ID
		 */
		public long getAgentId() {
			return agentId;
		}
	}

	/**
	 * Visit details info
	 */
	@JsonProperty("data")
	private Data data;

	/**
	 * Null when the response has no "error" key; getErrorCode relies on that to report success.
	 */
	@JsonProperty("error")
	private Error error;

	/**
	 * Gets Data
	 * @return Data
	 */
	public Data getData() {
		return data;
	}

	/**
	 * Sets Data
	 * @param data Data
	 */
	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * Gets visit ID.
	 * This is a shortcut for Data.getVisitId().
	 * @return Visit ID, or 0 if data is not set.
	 */
	public long getVisitId() {
		return getData() == null ? 0 : getData().getVisitId();
	}

	/**
	 * Gets agent ID.
	 * This is a shortcut for Data.getAgentId().
	 * @return Agent ID, or 0 if data is not set.
	 */
	public long getAgentId() {
		return getData() == null ? 0 : getData().getAgentId();
	}

	public Error getError() {
		return error;
	}

	public int getErrorCode() {
		// A missing error object maps to 200, so a response with neither data nor error reads as
		// success.
		return getError() == null ? 200 : getError().getCode();
	}

	public void setError(Error error) {
		this.error = error;
	}
}
