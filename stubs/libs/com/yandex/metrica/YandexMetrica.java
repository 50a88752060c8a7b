// Stand-in for Yandex Metrica (analytics, com.yandex.metrica.YandexMetrica); the served
// mobmetricalib versions lack initialize(). It sends nothing: it logs the start and the errors.
package com.yandex.metrica;

import android.content.Context;
import android.util.Log;

public class YandexMetrica {
	private static final String TAG = "YandexMetrica";
	public static void initialize(Context context, String key) {
		Log.i(TAG, "initialize");
	}

	public static void reportError(String message, Throwable error) {
		Log.w(TAG, "reportError: " + message, error);
	}
}
