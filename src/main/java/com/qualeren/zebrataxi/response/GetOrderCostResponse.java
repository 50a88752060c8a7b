/*
 * Binds the JSON "response" member as plain text, so the cost stays a String and any numeric use
 * needs parsing by the caller.
 */
package com.qualeren.zebrataxi.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetOrderCostResponse extends Response {

	private String cost;

	@JsonProperty("response")
	public String getCost() {
		return cost;
	}

	@JsonProperty("response")
	public void setCost(String cost) {
		this.cost = cost;
	}

}
