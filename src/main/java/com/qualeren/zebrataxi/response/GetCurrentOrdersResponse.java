/*
 * Binds the JSON "response" member to a list of Order and ignores unknown members. The list stays
 * null when the member is absent, which OrderCheckerService.checkOrders checks for.
 */
package com.qualeren.zebrataxi.response;

import com.qualeren.zebrataxi.models.Order;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetCurrentOrdersResponse extends Response {

	private List<Order> currentOrders;

	@JsonProperty("response")
	public List<Order> getCurrentOrders() {
		return currentOrders;
	}

	@JsonProperty("response")
	public void setCurrentOrders(List<Order> currentOrders) {
		this.currentOrders = currentOrders;
	}
}
