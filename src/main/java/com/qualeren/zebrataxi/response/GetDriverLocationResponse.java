/*
 * Binds the JSON "response" object to a single SimpleGeoPoint and ignores unknown members, while
 * the error code comes from the Response base.
 */
package com.qualeren.zebrataxi.response;

import com.qualeren.zebrataxi.models.SimpleGeoPoint;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetDriverLocationResponse extends Response {

	private SimpleGeoPoint point;

	@JsonProperty("response")
	public SimpleGeoPoint getPoint() {
		return point;
	}

	@JsonProperty("response")
	public void setPoint(SimpleGeoPoint point) {
		this.point = point;
	}

}
