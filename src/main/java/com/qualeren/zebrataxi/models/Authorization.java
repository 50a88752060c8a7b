/*
 * Jackson binding for an authorization reply that reads and writes three string values under the
 * JSON keys comet, token and comet_cursor. Each getter and setter pair shares its key, so the same
 * names apply in both directions, and Java field names never reach the JSON.
 */
package com.qualeren.zebrataxi.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Keys other than the three mapped ones are skipped instead of failing the parse, so extra server
 * fields do not break reading this object.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Authorization {

    private String cometToken;
    private String userToken;
    private String cometCursor;

    @JsonProperty("comet")
    public String getCometToken() {
        return cometToken;
    }

    @JsonProperty("comet")
    public void setCometToken(String cometToken) {
        this.cometToken = cometToken;
    }

    @JsonProperty("token")
    public String getUserToken() {
        return userToken;
    }

    @JsonProperty("token")
    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    @JsonProperty("comet_cursor")
    public String getCometCursor() {
        return cometCursor;
    }

    @JsonProperty("comet_cursor")
    public void setCometCursor(String cometCursor) {
        this.cometCursor = cometCursor;
    }
}
