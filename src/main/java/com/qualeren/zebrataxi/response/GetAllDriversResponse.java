/*
 * Binds the JSON "response" member to a Driver list and ignores unknown members. The list starts
 * empty, so a reply without "response" yields an empty list rather than null.
 */
package com.qualeren.zebrataxi.response;

import com.qualeren.zebrataxi.models.Driver;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetAllDriversResponse extends Response {

	private List<Driver> drivers = new ArrayList<Driver>();

	@JsonProperty("response")
	public List<Driver> getDrivers() {
		return drivers;
	}

	@JsonProperty("response")
	public void setDrivers(List<Driver> drivers) {
		this.drivers = drivers;
	}
}
