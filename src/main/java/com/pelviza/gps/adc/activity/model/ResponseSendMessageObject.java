/*
 * Jackson model of the reply to sending a message: a nested data object with the message id, and
 * an optional error. Shortcut getters return defaults when either part is absent.
 */
package com.pelviza.gps.adc.activity.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseSendMessageObject {

	@JsonIgnoreProperties(ignoreUnknown = true)
	static class Data {
		@JsonProperty("messageId")
		private long messageId;

		public long getMessageId() {
			return messageId;
		}

		public void setMessageId(long messageId) {
			this.messageId = messageId;
		}
	}

	@JsonProperty("data")
	private Data data;

	@JsonProperty("error")
	private Error error;

	public Data getData() {
		return data;
	}

	/**
	 * Returns 0 when the reply had no data object, so callers cannot tell that case apart from a
	 * real id of 0.
	 */
	public long getMessageId() {
		return getData() == null ? 0 : getData().getMessageId();
	}

	public void setData(Data data) {
		this.data = data;
	}

	public Error getError() {
		return error;
	}

	/**
	 * A missing error maps to 200; otherwise the error's own code is returned.
	 */
	public int getErrorCode() {
		return getError() == null ? 200 : getError().getCode();
	}

	public void setError(Error error) {
		this.error = error;
	}
}
