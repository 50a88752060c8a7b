/*
 * Holds the app's custom messaging permission name as a nested string constant.
 */
package com.qualeren.zebrataxi;

public final class Manifest {

    public static final class permission {

        public static final java.lang.String C2D_MESSAGE = "com.qualeren.taximaxdrive.permission.C2D_MESSAGE";
    }
}
