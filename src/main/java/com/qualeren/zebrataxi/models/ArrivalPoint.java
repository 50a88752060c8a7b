package com.qualeren.zebrataxi.models;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * An address as the server knows it: a point of a route, a search result or a favorite. A point
 * whose region is "-1" is a placeholder that the user has not chosen yet.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ArrivalPoint {

    private int id;
    private int cityId;
    private int favoriteId;
    private String street;
    private String house;
    private String name;
    private String region;
    /**
     * Local only: a disabled point is a header row in the address list.
     */
    private boolean enabled = true;

    public ArrivalPoint() {
    }

    /**
     * Copies the address of another point into this one, so the object already held by the main
     * order changes in place.
     */
    public void update(ArrivalPoint point) {
        this.id = point.getId();
        this.cityId = point.getCityId();
        this.favoriteId = point.getFavoriteId();
        this.street = point.getStreet();
        this.house = point.getHouse();
        this.name = point.getName();
        this.region = point.getRegion();
    }

    @JsonProperty("id")
    public int getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(int id) {
        this.id = id;
    }

    @JsonProperty("city_id")
    public int getCityId() {
        return cityId;
    }

    @JsonProperty("city_id")
    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    @JsonProperty("favorite_id")
    public int getFavoriteId() {
        return favoriteId;
    }

    @JsonProperty("favorite_id")
    public void setFavoriteId(int favoriteId) {
        this.favoriteId = favoriteId;
    }

    @JsonProperty("street")
    public String getStreet() {
        return street;
    }

    @JsonProperty("street")
    public void setStreet(String street) {
        this.street = street;
    }

    @JsonProperty("house")
    public String getHouse() {
        return house;
    }

    @JsonProperty("house")
    public void setHouse(String house) {
        this.house = house;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("region")
    public String getRegion() {
        return region;
    }

    @JsonProperty("region")
    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Street and house, e.g. "Ленина, 5". Without a house only the street is shown.
     */
    @JsonIgnore
    public String getAddress() {
        if (house == null || house.equals("")) {
            return street;
        }
        return street + ", " + house;
    }

    /**
     * The second line under the address: the point's name, or "" when it has none.
     */
    @JsonIgnore
    public String getInfo() {
        return name == null ? "" : name;
    }

    @JsonIgnore
    public boolean isEnabled() {
        return enabled;
    }

    @JsonIgnore
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
