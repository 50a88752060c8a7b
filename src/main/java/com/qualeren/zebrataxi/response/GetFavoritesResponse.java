/*
 * Binds the JSON "response" member to a list of ArrivalPoint entries and skips unknown members.
 * The field stays null when the member is missing.
 */
package com.qualeren.zebrataxi.response;

import com.qualeren.zebrataxi.models.ArrivalPoint;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetFavoritesResponse extends Response {

	private List<ArrivalPoint> favorites;

	@JsonProperty("response")
	public List<ArrivalPoint> getFavorites() {
		return favorites;
	}

	@JsonProperty("response")
	public void setFavorites(List<ArrivalPoint> favorites) {
		this.favorites = favorites;
	}

}
