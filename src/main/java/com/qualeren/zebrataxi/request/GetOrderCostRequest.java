/*
 * Asks the server for the cost of Storage's main order under a given tariff, and sends the route
 * points as JSON in the query. loadDataFromNetwork serializes the main order's points with Jackson
 * and passes that string as the value of the {json} placeholder that getRequestUrl leaves in the
 * URL. Both methods read the main order from Storage, so it must be set before the request runs.
 */
package com.qualeren.zebrataxi.request;

import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.interfaces.ApiRequestDataExtractor;
import com.qualeren.zebrataxi.response.GetOrderCostResponse;
import com.qualeren.zebrataxi.utils.UrlBuilder;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.text.SimpleDateFormat;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.util.MultiValueMap;

public class GetOrderCostRequest extends SpringAndroidSpiceRequest<GetOrderCostResponse> implements ApiRequestDataExtractor {

    private String url = UrlBuilder.getCalculateCostUrl();
    private int tariffId;
    /**
     * Milliseconds since the epoch; read only when the main order is a preorder.
     */
    private long preorderTimestamp;

    public GetOrderCostRequest(int tariffId, long preorderTimestamp) {
        super(GetOrderCostResponse.class);
        this.tariffId = tariffId;
        this.preorderTimestamp = preorderTimestamp;
    }

    @Override
    public GetOrderCostResponse loadDataFromNetwork() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        String json = mapper.writeValueAsString(Storage.getInstance().getMainOrder().getPointsForNet());
        // The third argument fills the {json} URI variable during template expansion, so the raw
        // JSON never appears in the string that getRequestUrl builds.
        return getRestTemplate().getForObject(getRequestUrl(), GetOrderCostResponse.class, json);
    }

    public String createCacheKey() {
        return "com.qualeren.zebrataxi.ordercost";
    }

    @Override
    public String getRequestUrl() {
        String url = this.url;
        url += "?city_id=" + Storage.getInstance().getCityId();
        url += "&tariff_id=" + String.valueOf(tariffId);
        if (Storage.getInstance().getMainOrder().isPreorder()) {
            // format(Object) accepts the long as a millisecond count and renders it in the
            // device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            url += "&preorder_time=" + format.format(preorderTimestamp);
        }
        // This is the only URI variable, so it takes the single extra argument passed to
        // getForObject.
        url += "&points={json}";
        return url;
    }

    @Override
    public MultiValueMap<String, String> getRequestParams() {
        return null;
    }
}
