/*
 * Fetches the details of one order with a GET, and loadDataFromNetwork adds order_id and the
 * session token to the base order URL. getRequestUrl returns only the base URL, without these
 * query parameters. The token is read from Storage at load time.
 */
package com.qualeren.zebrataxi.request;

import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.interfaces.ApiRequestDataExtractor;
import com.qualeren.zebrataxi.response.GetOrderResponse;
import com.qualeren.zebrataxi.utils.UrlBuilder;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.util.MultiValueMap;

public class GetOrderRequest extends SpringAndroidSpiceRequest<GetOrderResponse> implements ApiRequestDataExtractor {

    private String url = UrlBuilder.getOrderUrl();
    private int orderId;

    /**
     * orderId stays 0 with this constructor, so the query sends order_id=0.
     */
    public GetOrderRequest() {
        super(GetOrderResponse.class);
    }

    public GetOrderRequest(int orderId) {
        super(GetOrderResponse.class);
        this.orderId = orderId;
    }

    @Override
    public GetOrderResponse loadDataFromNetwork() throws Exception {
        // The local copy keeps the url field unchanged, so repeated loads do not keep appending;
        // orderId 7 gives base + "?order_id=7&token=<token>".
        String url = this.url;
        url += "?order_id=" + String.valueOf(orderId);
        url += "&token=" + Storage.getInstance().getToken();
        return getRestTemplate().getForObject(url, GetOrderResponse.class);
    }

    public String createCacheKey() {
        return "com.qualeren.zebrataxi.order";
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
