/*
 * Binds the JSON "response" object to a single Driver and skips unknown members; the "error" code
 * is inherited from Response.
 */
package com.qualeren.zebrataxi.response;

import com.qualeren.zebrataxi.models.Driver;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetDriverResponse extends Response {

	private Driver driver;

	@JsonProperty("response")
	public Driver getDriver() {
		return driver;
	}

	@JsonProperty("response")
	public void setDriver(Driver driver) {
		this.driver = driver;
	}

}
