/*
 * RoboSpice GET request that searches addresses by free text. The URL is built at run time from
 * the address base URL, the current token and a keyword placeholder. RestTemplate fills that
 * placeholder from the keyword field, and the reply is parsed into FindAddressResponse.
 */
package com.qualeren.zebrataxi.request;

import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.interfaces.ApiRequestDataExtractor;
import com.qualeren.zebrataxi.response.FindAddressResponse;
import com.qualeren.zebrataxi.utils.UrlBuilder;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.util.MultiValueMap;

public class FindAddressRequest extends SpringAndroidSpiceRequest<FindAddressResponse> implements ApiRequestDataExtractor {

    private String url = UrlBuilder.getAddressUrl();
    private String keyword;

    /**
     * Leaves keyword null, which is then passed as the URI variable value.
     */
    public FindAddressRequest () {
        super(FindAddressResponse.class);
    }

    public FindAddressRequest(String keyword) {
        super(FindAddressResponse.class);
        this.keyword = keyword;
    }

    @Override
    public FindAddressResponse loadDataFromNetwork() throws Exception {
        // keyword is the single URI variable and fills the {keyword} slot that getRequestUrl adds.
        return getRestTemplate().getForObject(getRequestUrl(), FindAddressResponse.class, keyword);
    }

    /**
     * The key is fixed and holds no keyword, unlike GetAddressRequest's key.
     */
    public String createCacheKey() {
        return "com.qualeren.zebrataxi.findedaddress";
    }

    @Override
    public String getRequestUrl() {
        // Built on each call with the token current at that moment. For example, it gives
        // base?token=T&keyword={keyword}; getForObject puts the keyword in, encoded.
        String fullUrl = url;
        fullUrl+="?token="+Storage.getInstance().getToken();
        fullUrl+="&keyword={keyword}";
        return fullUrl;
    }

    @Override
    public MultiValueMap<String, String> getRequestParams() {
        // No form map; everything travels in the URL.
        return null;
    }
}
