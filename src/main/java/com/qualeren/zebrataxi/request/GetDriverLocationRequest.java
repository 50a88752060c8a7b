/*
 * RoboSpice GET request for where the driver of one order is now. The order id is fixed at
 * construction. The token is read from Storage when the URL is built, and both are sent as query
 * parameters. The reply is parsed into GetDriverLocationResponse.
 */
package com.qualeren.zebrataxi.request;

import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.interfaces.ApiRequestDataExtractor;
import com.qualeren.zebrataxi.response.GetDriverLocationResponse;
import com.qualeren.zebrataxi.utils.UrlBuilder;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.util.MultiValueMap;

public class GetDriverLocationRequest extends SpringAndroidSpiceRequest<GetDriverLocationResponse> implements ApiRequestDataExtractor {

    private String url = UrlBuilder.getDriverLocationUrl();
    private int orderId;

    public GetDriverLocationRequest (int orderId) {
        super(GetDriverLocationResponse.class);
        this.orderId = orderId;
    }

    @Override
    public GetDriverLocationResponse loadDataFromNetwork() throws Exception {
        return getRestTemplate().getForObject(getRequestUrl(), GetDriverLocationResponse.class);
    }

    /**
     * The key holds orderId, so lookups for different orders are not joined.
     */
    public String createCacheKey() {
        // The id is appended with no separator; for example, order 42 gives ...driver_location42.
        return "com.qualeren.zebrataxi.driver_location" + orderId;
    }

    @Override
    public String getRequestUrl() {
        // For example, token T and order 42 give base?token=T&order_id=42.
        String fullUrl = url;
        fullUrl+="?token="+Storage.getInstance().getToken();
        fullUrl+="&order_id="+String.valueOf(orderId);
        return fullUrl;
    }

    @Override
    public MultiValueMap<String, String> getRequestParams() {
        return null;
    }
}
