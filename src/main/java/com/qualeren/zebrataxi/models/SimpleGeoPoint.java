package com.qualeren.zebrataxi.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A bare position, as the server reports a driver's location.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SimpleGeoPoint {

    private double lat;
    private double lon;

    @JsonProperty("lat")
    public double getLat() {
        return lat;
    }

    @JsonProperty("lat")
    public void setLat(double lat) {
        this.lat = lat;
    }

    @JsonProperty("lon")
    public double getLon() {
        return lon;
    }

    @JsonProperty("lon")
    public void setLon(double lon) {
        this.lon = lon;
    }
}
