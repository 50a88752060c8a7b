// Stand-in for Yandex Metrica (analytics, com.yandex.metrica.YandexMetrica); the served
// mobmetricalib versions lack initialize(). It sends nothing: it remembers the key and logs errors.
package com.yandex.metrica;

import android.content.Context;
import android.util.Log;

public class YandexMetrica {
	private static final String TAG = "YandexMetrica";
	private static String apiKey;

	public static void initialize(Context context, String key) {
		apiKey = key;
		Log.i(TAG, "initialize");
	}

	public static void reportError(String message, Throwable error) {
		Log.w(TAG, "reportError: " + message, error);
	}

	public static boolean isInitialized() {
		return apiKey != null;
	}
}
