/*
 * RoboSpice request that removes one saved favorite by id. When it runs, it reads the token from
 * Storage and puts the token and favorite_id into a form map. It then posts the map form-encoded
 * and reads the reply as a generic Response. getRequestParams returns the same map, which holds
 * values only after a load.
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

public class DeleteFavoriteRequest extends SpringAndroidSpiceRequest<Response> implements ApiRequestDataExtractor {

    private String url = UrlBuilder.getDeleteFavoriteUrl();
    private MultiValueMap<String,String> parameters = new LinkedMultiValueMap<String, String>();

    private int favId;

    /**
     * The id is kept as an int and sent as decimal text, so 3 goes out as favorite_id=3.
     */
    public DeleteFavoriteRequest (int favId) {
        super(Response.class);
        this.favId = favId;
    }

    @Override
    public Response loadDataFromNetwork() throws Exception {
        // The token is taken when the request runs, not when it is built.
        parameters.set("token", Storage.getInstance().getToken());
        parameters.set("favorite_id", String.valueOf(favId));

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<MultiValueMap<String,String>> request = new HttpEntity<MultiValueMap<String, String>>(parameters,headers);
        // Needed so the MultiValueMap body is written as x-www-form-urlencoded.
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());
        return getRestTemplate().postForObject(url, request, Response.class);
    }

    /**
     * The key does not contain favId, so deletes of different favorites share one key.
     */
    public String createCacheKey() {
        return "com.qualeren.zebrataxi.delete_favorite";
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
