/*
 * Retrieves the tariff list for the city stored in Storage with a GET and returns TariffsResponse.
 * The city_id query is added only inside loadDataFromNetwork; getRequestUrl reports the bare base
 * URL.
 */
package com.qualeren.zebrataxi.request;

import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.interfaces.ApiRequestDataExtractor;
import com.qualeren.zebrataxi.response.TariffsResponse;
import com.qualeren.zebrataxi.utils.UrlBuilder;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.util.MultiValueMap;

public class GetTariffsRequest extends SpringAndroidSpiceRequest<TariffsResponse> implements ApiRequestDataExtractor {

    private String url = UrlBuilder.getTariffsUrl();

    public GetTariffsRequest() {
        super(TariffsResponse.class);
    }

    @Override
    public TariffsResponse loadDataFromNetwork() throws Exception {
        // The local copy leaves the url field unchanged between runs; city 3 yields base +
        // "?city_id=3".
        String url = this.url;
        url += "?city_id=" + Storage.getInstance().getCityId();
        return getRestTemplate().getForObject(url, TariffsResponse.class);
    }

    public String createCacheKey() {
        return "com.qualeren.zebrataxi.tariffs";
    }

    @Override
    public String getRequestUrl() {
        return url;
    }

    /**
     * A GET with no body, so there are no form parameters.
     */
    @Override
    public MultiValueMap<String, String> getRequestParams() {
        return null;
    }
}
