// Stand-in for Fabric (io.fabric.sdk.android), the starter of the Crashlytics kit; no registry
// here serves it. with() only logs the kits it was given and remembers that it ran.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
	private static final String TAG = "Fabric";
	private static Fabric singleton;

	public static Fabric with(Context context, Kit... kits) {
		singleton = new Fabric();
		for (Kit kit : kits) {
			Log.i(TAG, "Kit started: " + kit.getClass().getName());
		}
		return singleton;
	}

	public static boolean isInitialized() {
		return singleton != null;
	}
}
