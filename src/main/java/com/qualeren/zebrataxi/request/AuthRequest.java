/*
 * RoboSpice request that logs a user in by posting a phone number and a code. When RoboSpice runs
 * loadDataFromNetwork, the method reads the city id from Storage, fills the form map, and posts it
 * form-encoded to the auth URL. The reply is parsed into AuthResponse. The URL and the filled map
 * are exposed through ApiRequestDataExtractor; the map stays empty until a load has run.
 */
package com.qualeren.zebrataxi.request;

import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.interfaces.ApiRequestDataExtractor;
import com.qualeren.zebrataxi.response.AuthResponse;
import com.qualeren.zebrataxi.utils.UrlBuilder;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class AuthRequest extends SpringAndroidSpiceRequest<AuthResponse> implements ApiRequestDataExtractor {

    private String url = UrlBuilder.getAuthUrl();
    /**
     * set, not add, is used on this map, so a rerun replaces each value instead of adding a second
     * one.
     */
    private MultiValueMap<String,String> parameters = new LinkedMultiValueMap<String, String>();

    private String phone;
    private String code;

    /**
     * Leaves phone and code null, which are then sent as null values.
     */
    public AuthRequest () {
        super(AuthResponse.class);
    }

    public AuthRequest(String phone, String code) {
        super(AuthResponse.class);
        this.phone = phone;
        this.code = code;
    }

    @Override
    public AuthResponse loadDataFromNetwork() throws Exception {
        parameters.set("city_id", String.valueOf(Storage.getInstance().getCityId()));
        parameters.set("phone", phone);
        parameters.set("code", code);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<MultiValueMap<String,String>> request = new HttpEntity<MultiValueMap<String, String>>(parameters,headers);
        // Adds a form converter so that the MultiValueMap body can be written as
        // x-www-form-urlencoded.
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());
        return getRestTemplate().postForObject(url, request, AuthResponse.class);
    }

    /**
     * Fixed key, so every login request shares one cache entry no matter which phone it carries.
     */
    public String createCacheKey() {
        return "com.qualeren.zebrataxi.auth";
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
