/*
 * Serves as the base of the reply classes: the JSON "error" member binds to an int code that stays
 * 0 when absent, and unknown members are ignored rather than failing.
 */
package com.qualeren.zebrataxi.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Response {
	private int code;

	@JsonProperty("error")
	public int getCode() {
		return code;
	}

	@JsonProperty("error")
	public void setCode(int code) {
		this.code = code;
	}

}
