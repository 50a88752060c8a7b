/*
 * RoboSpice GET request for the signed-in user's current orders, parsed into
 * GetCurrentOrdersResponse. The only parameter is the token, read from Storage each time the URL
 * is built.
 */
package com.qualeren.zebrataxi.request;

import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.interfaces.ApiRequestDataExtractor;
import com.qualeren.zebrataxi.response.GetCurrentOrdersResponse;
import com.qualeren.zebrataxi.utils.UrlBuilder;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.util.MultiValueMap;

public class GetCurrentOrdersRequest extends SpringAndroidSpiceRequest<GetCurrentOrdersResponse> implements ApiRequestDataExtractor{

    private String url = UrlBuilder.getCurrentOrdersUrl();

    public GetCurrentOrdersRequest () {
        super(GetCurrentOrdersResponse.class);
    }

    @Override
    public GetCurrentOrdersResponse loadDataFromNetwork() throws Exception {
        // Calls getRequestUrl at run time, so the token current at that moment is used.
        return getRestTemplate().getForObject(getRequestUrl(), GetCurrentOrdersResponse.class);
    }

    public String createCacheKey() {
        return "com.qualeren.zebrataxi.currentorders";
    }

    @Override
    public String getRequestUrl() {
        // For example, token T gives base?token=T, with the token appended as it stands.
        return url+"?token="+Storage.getInstance().getToken();
    }

    @Override
    public MultiValueMap<String, String> getRequestParams() {
        return null;
    }
}
