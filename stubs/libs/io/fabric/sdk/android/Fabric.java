// Stand-in for Fabric (io.fabric.sdk.android), the starter of the Crashlytics kit; no registry
// here serves it. with() only logs the kits it was given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
	private static final String TAG = "Fabric";

	public static Fabric with(Context context, Kit... kits) {
		for (Kit kit : kits) {
			Log.i(TAG, "Kit started: " + kit.getClass().getName());
		}
		return new Fabric();
	}
}
