/*
 * Jackson binds the reply's JSON "response" array to a list of City objects, and the error code
 * comes from the Response base.
 */
package com.qualeren.zebrataxi.response;

import com.qualeren.zebrataxi.models.City;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class CitiesResponse extends Response {
	private List<City> cities;

	@JsonProperty("response")
	public List<City> getCities() {
		return cities;
	}

	@JsonProperty("response")
	public void setCities(List<City> cities) {
		this.cities = cities;
	}
}
