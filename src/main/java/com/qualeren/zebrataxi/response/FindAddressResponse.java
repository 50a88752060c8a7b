/*
 * Holds the ArrivalPoint list that Jackson reads from and writes to the JSON "response" member;
 * the "error" code lives in the Response base.
 */
package com.qualeren.zebrataxi.response;

import com.qualeren.zebrataxi.models.ArrivalPoint;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class FindAddressResponse extends Response {

	private List<ArrivalPoint> point;

	@JsonProperty("response")
	public List<ArrivalPoint> getPoint() {
		return point;
	}

	@JsonProperty("response")
	public void setPoint(List<ArrivalPoint> point) {
		this.point = point;
	}
}
