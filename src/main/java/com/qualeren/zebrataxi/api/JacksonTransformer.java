package com.qualeren.zebrataxi.api;

import android.util.Log;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.Transformer;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Lets AQuery map a JSON reply onto the app's response classes with Jackson, the same way the
 * RoboSpice requests do.
 */
public class JacksonTransformer implements Transformer {

    private static final String LOG_TAG = "JacksonTransformer";

    /**
     * Returns null when the body cannot be mapped; AQuery then reports the call with its transform
     * error code instead of 200.
     */
    @Override
    public <T> T transform(String url, Class<T> type, String encoding, byte[] data, AjaxStatus status) {
        if (data == null) {
            return null;
        }
        try {
            ObjectMapper mapper = new ObjectMapper();
            String json = encoding != null ? new String(data, encoding) : new String(data, "UTF-8");
            return mapper.readValue(json, type);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Cannot map " + url + " to " + type.getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }
}
