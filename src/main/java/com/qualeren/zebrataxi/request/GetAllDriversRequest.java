/*
 * RoboSpice GET request for the drivers in the current city. At run time the URL gets the city id
 * and the token from Storage as query parameters, and the reply is parsed into
 * GetAllDriversResponse. It takes no arguments, so every instance asks for the same data.
 */
package com.qualeren.zebrataxi.request;

import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.interfaces.ApiRequestDataExtractor;
import com.qualeren.zebrataxi.response.GetAllDriversResponse;
import com.qualeren.zebrataxi.utils.UrlBuilder;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.util.MultiValueMap;

public class GetAllDriversRequest extends SpringAndroidSpiceRequest<GetAllDriversResponse> implements ApiRequestDataExtractor {

    private String url = UrlBuilder.getAllDriversUrl();

    public GetAllDriversRequest () {
        super(GetAllDriversResponse.class);
    }

    @Override
    public GetAllDriversResponse loadDataFromNetwork() throws Exception {
        return getRestTemplate().getForObject(getRequestUrl(), GetAllDriversResponse.class);
    }

    public String createCacheKey() {
        // A single fixed key fits, since every instance asks for the same thing.
        return "com.qualeren.zebrataxi.all_drivers";
    }

    @Override
    public String getRequestUrl() {
        // Read at call time, so a change of city or token in Storage applies to the next run; for
        // example, base?city_id=2&token=T.
        String fullUrl = url;
        fullUrl+="?city_id="+Storage.getInstance().getCityId();
        fullUrl+="&token="+Storage.getInstance().getToken();
        return fullUrl;
    }

    @Override
    public MultiValueMap<String, String> getRequestParams() {
        return null;
    }
}
