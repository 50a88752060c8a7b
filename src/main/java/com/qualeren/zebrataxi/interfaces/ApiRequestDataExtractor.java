package com.qualeren.zebrataxi.interfaces;

import org.springframework.util.MultiValueMap;

/**
 * Exposes a request's target URL and form parameters. Requests that carry everything in the query
 * string return null parameters.
 */
public interface ApiRequestDataExtractor {

    /**
     * @return the request url
     */
    public String getRequestUrl();

    /**
     * @return the request parameters
     */
    public MultiValueMap<String, String> getRequestParams();
}
