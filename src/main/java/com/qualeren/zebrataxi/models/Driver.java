package com.qualeren.zebrataxi.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The driver of an order, or one of the city's drivers drawn on the map. An order without a
 * driver yet holds an empty Driver.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Driver {

    private String name;
    private String phone;
    private String car;
    private String carNumber;
    private double lat;
    private double lon;

    public Driver() {
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("phone")
    public String getPhone() {
        return phone;
    }

    @JsonProperty("phone")
    public void setPhone(String phone) {
        this.phone = phone;
    }

    @JsonProperty("car")
    public String getCar() {
        return car;
    }

    @JsonProperty("car")
    public void setCar(String car) {
        this.car = car;
    }

    @JsonProperty("car_number")
    public String getCarNumber() {
        return carNumber;
    }

    @JsonProperty("car_number")
    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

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
