package com.qualeren.zebrataxi.utils;

import android.util.Log;

import org.json.JSONArray;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET of a JSON array, for the comet long poll. Call it off the main thread.
 */
public class JsonParser {

    private static final String LOG_TAG = "JsonParser";
    private static final int CONNECT_TIMEOUT = 15000;
    /**
     * The comet server holds the request open until there is news, so the read wait is long.
     */
    private static final int READ_TIMEOUT = 60000;

    /**
     * Returns null on any failure (network, HTTP error status, bad JSON); OrderCheckerService
     * treats that like any other failed round.
     */
    public static JSONArray getJsonFromUrl(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("GET");

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            char[] buff = new char[1024];
            int read;
            while ((read = reader.read(buff)) != -1) {
                body.append(buff, 0, read);
            }
            reader.close();

            return new JSONArray(body.toString());
        } catch (Exception e) {
            Log.e(LOG_TAG, "Cannot get JSON from " + url + ": " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
