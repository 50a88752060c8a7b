/*
 * Server address parts kept separate; PORT includes its leading colon so it can be appended
 * directly.
 */
package com.qualeren.zebrataxi;

public class Constants {
    public static final String HOST = "https://203.0.113.10";
    public static final String PORT = ":85";
}
