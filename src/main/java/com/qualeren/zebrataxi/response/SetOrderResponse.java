/*
 * Binds the JSON "response" object to the Order returned by the server and skips unknown members;
 * the error code is inherited from Response.
 */
package com.qualeren.zebrataxi.response;

import com.qualeren.zebrataxi.models.Order;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SetOrderResponse extends Response {

	private Order order;

	@JsonProperty("response")
	public Order getOrder() {
		return order;
	}

	@JsonProperty("response")
	public void setOrder(Order order) {
		this.order = order;
	}

}
