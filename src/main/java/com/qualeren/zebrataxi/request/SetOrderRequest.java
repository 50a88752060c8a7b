/*
 * Submits Storage's main order to the server. Jackson serializes the whole order object to JSON,
 * and that JSON goes with the session token as fields of a form-encoded POST to the order URL. The
 * order is read when loadDataFromNetwork runs, so changes made to it after construction are sent.
 * The reply is parsed into SetOrderResponse.
 */
package com.qualeren.zebrataxi.request;

import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.interfaces.ApiRequestDataExtractor;
import com.qualeren.zebrataxi.response.SetOrderResponse;
import com.qualeren.zebrataxi.utils.UrlBuilder;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class SetOrderRequest extends SpringAndroidSpiceRequest<SetOrderResponse> implements ApiRequestDataExtractor {

    /**
     * Same base URL as GetOrderRequest; this class sends a POST and that one a GET.
     */
    private String url = UrlBuilder.getOrderUrl();
    private MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();

    public SetOrderRequest() {
        super(SetOrderResponse.class);
    }

    @Override
    public SetOrderResponse loadDataFromNetwork() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // Every property that Jackson can see on the order ends up in this string; a serialization
        // error propagates as the thrown exception.
        String json = mapper.writeValueAsString(Storage.getInstance().getMainOrder());
        parameters.set("token", Storage.getInstance().getToken());
        // The JSON travels as a single form field value, and the form converter URL-encodes it.
        parameters.set("order", json);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(parameters, headers);
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());
        return getRestTemplate().postForObject(url, request, SetOrderResponse.class);
    }

    public String createCacheKey() {
        return "com.qualeren.zebrataxi.set_order";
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
