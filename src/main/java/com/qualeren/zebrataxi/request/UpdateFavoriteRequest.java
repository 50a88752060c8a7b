/*
 * Posts the session token, an arrival point's favorite id and its id as a form to the same
 * favorites URL that SetFavoriteRequest uses, and returns the generic Response. In the shown code
 * the extra favorite_id field is what sets this call apart from SetFavoriteRequest's. Values are
 * read from the point and from Storage when loadDataFromNetwork runs, and getRequestParams stays
 * empty until then.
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

public class UpdateFavoriteRequest extends SpringAndroidSpiceRequest<Response> implements ApiRequestDataExtractor {

    private String url = UrlBuilder.getFavoriteUrl();
    private MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
    private ArrivalPoint point;

    public UpdateFavoriteRequest(ArrivalPoint point) {
        super(Response.class);
        this.point = point;
    }

    @Override
    public Response loadDataFromNetwork() throws Exception {
        parameters.set("token", Storage.getInstance().getToken());
        // Both ids come from the one ArrivalPoint passed to the constructor.
        parameters.set("favorite_id", String.valueOf(point.getFavoriteId()));
        parameters.set("id", String.valueOf(point.getId()));
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(parameters, headers);
        // The form converter writes the map as the urlencoded body declared above.
        getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());
        return getRestTemplate().postForObject(url, request, Response.class);
    }

    public String createCacheKey() {
        return "com.qualeren.zebrataxi.update_favorite";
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
