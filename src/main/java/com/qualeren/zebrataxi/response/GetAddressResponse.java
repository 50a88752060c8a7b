/*
 * Has the same shape as FindAddressResponse: the JSON "response" member binds to a list of
 * ArrivalPoint, and Response supplies the "error" code.
 */
package com.qualeren.zebrataxi.response;

import com.qualeren.zebrataxi.models.ArrivalPoint;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetAddressResponse extends Response {
	private List<ArrivalPoint> points;

	@JsonProperty("response")
	public List<ArrivalPoint> getPoints() {
		return points;
	}

	@JsonProperty("response")
	public void setPoints(List<ArrivalPoint> points) {
		this.points = points;
	}
}
