/*
 * Fetches driver data for an order with a GET whose query carries the session token and the order
 * id, and the RestTemplate maps the reply into GetDriverResponse. getRequestUrl builds the full
 * URL and loadDataFromNetwork uses it, so the token is read from Storage when the request runs,
 * not when it is constructed.
 */
package com.qualeren.zebrataxi.request;

import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.interfaces.ApiRequestDataExtractor;
import com.qualeren.zebrataxi.response.GetDriverResponse;
import com.qualeren.zebrataxi.utils.UrlBuilder;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.util.MultiValueMap;

public class GetDriverRequest extends SpringAndroidSpiceRequest<GetDriverResponse> implements ApiRequestDataExtractor {

    private String url = UrlBuilder.getDriverUrl();
    private int orderId;

    /**
     * With this constructor orderId stays 0, so the query sends order_id=0.
     */
    public GetDriverRequest() {
        super(GetDriverResponse.class);
    }

    public GetDriverRequest(int orderId) {
        super(GetDriverResponse.class);
        this.orderId = orderId;
    }

    @Override
    public GetDriverResponse loadDataFromNetwork() throws Exception {
        return getRestTemplate().getForObject(getRequestUrl(), GetDriverResponse.class);
    }

    public String createCacheKey() {
        return "com.qualeren.zebrataxi.driver";
    }

    /**
     * Appends the token and then the order id to the base URL; for orderId 42 the result is base +
     * "?token=<token>&order_id=42".
     */
    @Override
    public String getRequestUrl() {
        String url = this.url;
        url += "?token=" + Storage.getInstance().getToken();
        url += "&order_id=" + String.valueOf(this.orderId);
        return url;
    }

    /**
     * This GET request has no form body, so there are no parameters to return.
     */
    @Override
    public MultiValueMap<String, String> getRequestParams() {
        return null;
    }
}
