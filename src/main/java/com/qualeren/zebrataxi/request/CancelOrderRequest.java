/*
 * RoboSpice request that cancels one order by id. At load time it puts the token current in
 * Storage and the order id into a form map, and posts the map form-encoded to the cancel URL. The
 * reply is read as a generic Response. getRequestParams shows that map, which stays empty until
 * loadDataFromNetwork has run.
 */
package com.qualeren.zebrataxi.request;

import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.interfaces.ApiRequestDataExtractor;
import com.qualeren.zebrataxi.response.Response;
import com.qualeren.zebrataxi.utils.UrlBuilder;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class CancelOrderRequest extends SpringAndroidSpiceRequest<Response> implements ApiRequestDataExtractor {

    private String url = UrlBuilder.getCancelOrderUrl();
    private MultiValueMap<String,String> parameters = new LinkedMultiValueMap<String, String>();

    private int orderId;

    /**
     * The id is held as an int and turned into text only when the request runs; for example, 17 is
     * sent as "17".
     */
    public CancelOrderRequest (int orderId) {
        super(Response.class);
        this.orderId = orderId;
    }

    @Override
    public Response loadDataFromNetwork() throws Exception {
        // The token is read at run time, so a token changed after construction is still used.
        parameters.set("token", Storage.getInstance().getToken());
        parameters.set("order_id", String.valueOf(orderId));
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<MultiValueMap<String,String>> request = new HttpEntity<MultiValueMap<String, String>>(parameters,headers);
        // Lets the RestTemplate write the MultiValueMap body as form data.
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());
        return getRestTemplate().postForObject(url, request, Response.class);
    }

    /**
     * The key does not include orderId, so cancels of different orders share one cache key.
     */
    public String createCacheKey() {
        return "com.qualeren.zebrataxi.cancelOrder";
    }

    @Override
    public String getRequestUrl() {
        return url;
    }

    @Override
    public MultiValueMap<String, String> getRequestParams() {
        return parameters;
    }
}
