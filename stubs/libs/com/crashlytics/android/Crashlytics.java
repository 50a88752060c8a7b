// Stand-in for Crashlytics (crash reporting, com.crashlytics.sdk.android:crashlytics), which no
// registry here serves. It sends nothing anywhere: logged exceptions go to the Android log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
	private static final String TAG = "Crashlytics";

	public static void logException(Throwable throwable) {
		Log.w(TAG, "logException", throwable);
	}
}
