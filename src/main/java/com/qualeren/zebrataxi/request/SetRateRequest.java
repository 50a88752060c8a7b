/*
 * Sends a rating and a comment for an order, with the session token, as a form-encoded POST to the
 * rate URL and parses the generic Response. The constructor only stores the values; the parameter
 * map is built in loadDataFromNetwork, so getRequestParams returns an empty map until then.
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

public class SetRateRequest extends SpringAndroidSpiceRequest<Response> implements ApiRequestDataExtractor {

    private String url = UrlBuilder.getRateUrl();
    private MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
    private int rating;
    private String comment;
    private int orderId;

    /**
     * The arguments come in the order rating, orderId, comment, while the fields are declared
     * rating, comment, orderId.
     */
    public SetRateRequest(int rating, int orderId, String comment) {
        super(Response.class);
        this.rating = rating;
        this.comment = comment;
        this.orderId = orderId;
    }

    @Override
    public Response loadDataFromNetwork() throws Exception {
        // set() replaces previous values, keeping one value per key across reruns.
        parameters.set("token", Storage.getInstance().getToken());
        parameters.set("order_id", String.valueOf(orderId));
        // Form values are text, so the ints become strings; rating 5 and order 12 give rating=5
        // and order_id=12.
        parameters.set("rating", String.valueOf(rating));
        parameters.set("comment", comment);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(parameters, headers);
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());
        return getRestTemplate().postForObject(url, request, Response.class);
    }

    public String createCacheKey() {
        return "com.qualeren.zebrataxi.rate_order";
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
