/*
 * Loads the user's saved favorites with a GET to the favorites URL that carries only the session
 * token, and the reply is mapped into GetFavoritesResponse. getRequestUrl builds the full URL and
 * loadDataFromNetwork uses it, so the token is read at run time.
 */
package com.qualeren.zebrataxi.request;

import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.interfaces.ApiRequestDataExtractor;
import com.qualeren.zebrataxi.response.GetFavoritesResponse;
import com.qualeren.zebrataxi.utils.UrlBuilder;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.util.MultiValueMap;

public class GetFavoritesRequest extends SpringAndroidSpiceRequest<GetFavoritesResponse> implements ApiRequestDataExtractor {

    private String url = UrlBuilder.getFavoritesUrl();

    public GetFavoritesRequest() {
        super(GetFavoritesResponse.class);
    }

    @Override
    public GetFavoritesResponse loadDataFromNetwork() throws Exception {
        return getRestTemplate().getForObject(getRequestUrl(), GetFavoritesResponse.class);
    }

    public String createCacheKey() {
        return "com.qualeren.zebrataxi.driver";
    }

    /**
     * Produces base + "?token=<token>"; no other query parameters are added.
     */
    @Override
    public String getRequestUrl() {
        String url = this.url;
        url += "?token=" + Storage.getInstance().getToken();
        return url;
    }

    /**
     * Returns null because this request sends no body parameters.
     */
    @Override
    public MultiValueMap<String, String> getRequestParams() {
        return null;
    }
}
