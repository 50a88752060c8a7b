/*
 * RoboSpice GET request that looks up the address at a latitude and longitude. It uses the same
 * base URL as the text search. At run time it adds the city id from Storage and the two
 * coordinates as query parameters, then parses the reply into GetAddressResponse. The setters let
 * a caller change the point before the request runs.
 */
package com.qualeren.zebrataxi.request;

import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.interfaces.ApiRequestDataExtractor;
import com.qualeren.zebrataxi.response.GetAddressResponse;
import com.qualeren.zebrataxi.utils.UrlBuilder;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.util.MultiValueMap;

public class GetAddressRequest extends SpringAndroidSpiceRequest<GetAddressResponse> implements ApiRequestDataExtractor {

    private String url = UrlBuilder.getAddressUrl();
    private double lat;
    private double lon;
    /**
     * keyword goes into the cache key only; getRequestUrl never sends it.
     */
    private String keyword;

    public GetAddressRequest () {
        super(GetAddressResponse.class);
    }

    public GetAddressRequest(double lat, double lon, String keyword) {
        super(GetAddressResponse.class);
        this.lat = lat;
        this.lon = lon;
        this.keyword = keyword;
    }

    /**
     * Must be called before the request runs, because the URL and cache key are built from the
     * fields at that time.
     */
    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public GetAddressResponse loadDataFromNetwork() throws Exception {
        return getRestTemplate().getForObject(getRequestUrl(), GetAddressResponse.class);
    }

    public String createCacheKey() {
        // RoboSpice joins a request to a pending one of the same key: the key tells points apart.
        return "com.qualeren.zebrataxi.address" + lat + ":" + lon + ":" + keyword;
    }

    @Override
    public String getRequestUrl() {
        // For example, city 2 at 55.75, 37.62 gives base?city_id=2&lat=55.75&lon=37.62; very small
        // values print as Java exponent text such as 1.0E-4.
        String fullUrl = url;
        fullUrl+="?city_id="+String.valueOf(Storage.getInstance().getCityId());
        fullUrl+="&lat="+String.valueOf(lat);
        fullUrl+="&lon="+String.valueOf(lon);
        return fullUrl;
    }

    @Override
    public MultiValueMap<String, String> getRequestParams() {
        return null;
    }
}
