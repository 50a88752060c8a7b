/*
 * Registers the phone with the server or, when isChangeCity is true, sends a city update with the
 * session token. Both paths POST form-encoded fields and return RegResponse. loadDataFromNetwork
 * picks the URL and fills the parameter map, so getRequestUrl and getRequestParams only show the
 * call after it has run. The token, city id and push token are read from Storage at that moment.
 */
package com.qualeren.zebrataxi.request;

import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.interfaces.ApiRequestDataExtractor;
import com.qualeren.zebrataxi.response.RegResponse;
import com.qualeren.zebrataxi.utils.UrlBuilder;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class RegRequest extends SpringAndroidSpiceRequest<RegResponse> implements ApiRequestDataExtractor {

    /**
     * Null until loadDataFromNetwork chooses the endpoint.
     */
    private String url;
    /**
     * Kept as a field so getRequestParams can expose what was sent.
     */
    private MultiValueMap<String, String> parameters = new LinkedMultiValueMap<String, String>();
    private String phone;
    private boolean isChangeCity;

    /**
     * phone is used only in the registration branch; the city-change branch ignores it.
     */
    public RegRequest(String phone, boolean isChangeCity) {
        super(RegResponse.class);
        this.phone = phone;
        this.isChangeCity = isChangeCity;
    }

    @Override
    public RegResponse loadDataFromNetwork() throws Exception {
        // Only the constructor sets isChangeCity, so each instance always takes the same branch.
        // set() replaces earlier values, so a rerun does not duplicate keys.
        if (isChangeCity) {
            this.url = UrlBuilder.getAuthUpdateUrl();
            this.parameters.set("token", Storage.getInstance().getToken());
            this.parameters.set("city_id", String.valueOf(Storage.getInstance().getCityId()));
        } else {
            this.url = UrlBuilder.getRegUrl();
            this.parameters.set("phone", phone);
            this.parameters.set("city_id", String.valueOf(Storage.getInstance().getCityId()));
            this.parameters.set("push_token", Storage.getInstance().getPushToken());
            this.parameters.set("device", "android");
        }

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<MultiValueMap<String, String>>(parameters, headers);
        // The form converter writes the MultiValueMap as the urlencoded body that the header above
        // declares.
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());
        return getRestTemplate().postForObject(url, request, RegResponse.class);
    }

    public String createCacheKey() {
        return "com.qualeren.zebrataxi.reg";
    }

    @Override
    public String getRequestUrl() {
        return this.url;
    }

    @Override
    public MultiValueMap<String, String> getRequestParams() {
        return this.parameters;
    }
}
