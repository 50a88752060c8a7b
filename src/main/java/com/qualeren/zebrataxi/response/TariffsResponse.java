/*
 * Binds the JSON "response" member to a list of Tariff objects and skips unknown members. The list
 * is null if the member is missing.
 */
package com.qualeren.zebrataxi.response;

import com.qualeren.zebrataxi.models.Tariff;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TariffsResponse extends Response {

	private List<Tariff> tariffs;

	@JsonProperty("response")
	public List<Tariff> getTariffs() {
		return tariffs;
	}

	@JsonProperty("response")
	public void setTariffs(List<Tariff> tariffs) {
		this.tariffs = tariffs;
	}

}
