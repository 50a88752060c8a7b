/*
 * Converts between the current time as whole Unix seconds in an int and java.util.Date.
 */
package com.qualeren.zebrataxi.utils;

import java.util.Date;

public class TimeUtil {
	public static int unixTimestamp() {
		return (int)(System.currentTimeMillis() / 1000L);
	}
	
	public static Date fromUnixTimestamp(int timestamp) {
		// Multiplying by 1000L makes the product a long, so timestamps past about 2.1 million
		// seconds do not overflow int.
		return new Date(timestamp * 1000L);
	}
}
