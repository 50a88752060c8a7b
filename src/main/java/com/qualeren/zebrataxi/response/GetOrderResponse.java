/*
 * Binds the JSON "response" object to one Order, and the "error" code comes from the Response
 * base.
 */
package com.qualeren.zebrataxi.response;

import com.qualeren.zebrataxi.models.Order;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetOrderResponse extends Response {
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
