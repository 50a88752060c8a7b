package com.qualeren.zebrataxi.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A tariff of the chosen city. Only its id travels with an order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Tariff {

    private int id;
    private String name;

    public Tariff() {
    }

    public Tariff(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @JsonProperty("id")
    public int getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(int id) {
        this.id = id;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }
}
