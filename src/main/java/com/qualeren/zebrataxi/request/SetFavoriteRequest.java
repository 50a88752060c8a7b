/*
 * Posts the session token and an arrival point's id as a form to the favorites URL and returns the
 * generic Response. The parameter map is filled inside loadDataFromNetwork, so getRequestParams is
 * empty before the request runs. The point is held by reference, so its id is read at load time,
 * not at construction.
 */
package com.qualeren.zebrataxi.request;

import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.interfaces.ApiRequestDataExtractor;
import com.qualeren.zebrataxi.models.ArrivalPoint;
import com.qualeren.zebrataxi.response.Response;
import com.qualeren.zebrataxi.utils.UrlBuilder;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class SetFavoriteRequest extends SpringAndroidSpiceRequest<Response> implements ApiRequestDataExtractor {

    private String url = UrlBuilder.getFavoriteUrl();
    /**
     * set() in loadDataFromNetwork overwrites each key, so repeated runs keep a single value per
     * field.
     */
    private MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
    private ArrivalPoint point;

    public SetFavoriteRequest(ArrivalPoint point) {
        super(Response.class);
        this.point = point;
    }

    @Override
    public Response loadDataFromNetwork() throws Exception {
        parameters.set("token", Storage.getInstance().getToken());
        parameters.set("id", String.valueOf(point.getId()));
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(parameters, headers);
        // The FormHttpMessageConverter writes the MultiValueMap as the urlencoded body that the
        // header declares.
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());
        return getRestTemplate().postForObject(url, request, Response.class);
    }

    /**
     * This key differs from UpdateFavoriteRequest's key, although both post to the same URL.
     */
    public String createCacheKey() {
        return "com.qualeren.zebrataxi.set_favorite";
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
