/*
 * Sends the device's push token to the server as a form-encoded POST with the session token, the
 * push token and the fixed device value android. Both tokens are read from Storage when
 * loadDataFromNetwork runs. getRequestParams returns the same map the request sent, and that map
 * is empty before the first run.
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

public class UpdatePushTokenRequest extends SpringAndroidSpiceRequest<Response> implements ApiRequestDataExtractor {

    private String url = UrlBuilder.getUpdatePushTokenUrl();
    /**
     * Reused across runs; set() keeps one value per key.
     */
    private MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();

    public UpdatePushTokenRequest() {
        super(Response.class);
    }

    @Override
    public String getRequestUrl() {
        return this.url;
    }

    @Override
    public MultiValueMap<String, String> getRequestParams() {
        return this.parameters;
    }

    public String createCacheKey() {
        return "com.qualeren.zebrataxi.update_push_token";
    }

    @Override
    public Response loadDataFromNetwork() throws Exception {
        parameters.set("token", Storage.getInstance().getToken());
        parameters.set("push_token", Storage.getInstance().getPushToken());
        // RegRequest sends the same device value at registration.
        parameters.set("device", "android");
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(parameters, headers);
        // The FormHttpMessageConverter turns the MultiValueMap into the urlencoded body named in
        // the header.
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());
        return getRestTemplate().postForObject(url, request, Response.class);
    }
}
