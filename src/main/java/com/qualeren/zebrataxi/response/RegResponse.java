/*
 * Reads the JSON "response" member as a plain message string, alongside the inherited "error"
 * code.
 */
package com.qualeren.zebrataxi.response;

import org.codehaus.jackson.annotate.JsonProperty;

public class RegResponse extends Response {
	private String message;

	@JsonProperty("response")
	public String getMessage() {
		return message;
	}

	@JsonProperty("response")
	public void setMessage(String message) {
		this.message = message;
	}
}
