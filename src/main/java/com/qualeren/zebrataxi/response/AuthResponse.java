/*
 * Jackson maps the reply's JSON "response" member to an Authorization here, while the "error"
 * member is handled by the Response base.
 */
package com.qualeren.zebrataxi.response;

import com.qualeren.zebrataxi.models.Authorization;

import org.codehaus.jackson.annotate.JsonProperty;

public class AuthResponse extends Response {
	private Authorization auth;

	@JsonProperty("response")
	public Authorization getAuth() {
		return auth;
	}

	@JsonProperty("response")
	public void setAuth(Authorization auth) {
		this.auth = auth;
	}
}
