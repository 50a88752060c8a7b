// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common); the served
// play-services-base can only report Play services as missing on this host. Result codes only.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
	public static final int SERVICE_DISABLED = 3;
}
