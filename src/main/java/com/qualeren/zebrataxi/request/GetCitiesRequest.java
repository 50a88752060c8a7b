/*
 * RoboSpice GET request for the list of cities, parsed into CitiesResponse. It sends no token and
 * no parameters, and uses the URL taken from UrlBuilder when the object is built.
 */
package com.qualeren.zebrataxi.request;

import com.qualeren.zebrataxi.interfaces.ApiRequestDataExtractor;
import com.qualeren.zebrataxi.response.CitiesResponse;
import com.qualeren.zebrataxi.utils.UrlBuilder;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.util.MultiValueMap;

public class GetCitiesRequest extends SpringAndroidSpiceRequest<CitiesResponse> implements ApiRequestDataExtractor {

    private String url = UrlBuilder.getCitiesUrl();

    public GetCitiesRequest () {
        super(CitiesResponse.class);
    }

    @Override
    public CitiesResponse loadDataFromNetwork() throws Exception {
        // Uses the field directly; getRequestUrl returns the same string.
        return getRestTemplate().getForObject(url, CitiesResponse.class);
    }

    public String createCacheKey() {
        return "com.qualeren.zebrataxi.cities";
    }

    @Override
    public String getRequestUrl() {
        return url;
    }

    @Override
    public MultiValueMap<String, String> getRequestParams() {
        return null;
    }
}
