/*
 * Request codes that tell apart the results returned to the calling screen; each value is
 * distinct, so one result is never taken for another.
 */
package com.qualeren.zebrataxi.constsets;

public class RequestCodes {
    public static final int FROM_POINT = 0;
    public static final int TO_POINT = 1;
    public static final int EDIT_POINT = 2;
    public static final int CHOOSE_TARIFFS = 10;
    public static final int CHOOSE_CITY = 11;
    public static final int ADDRESS_SEARCH = 21;
    public static final int GET_FAVORITE = 30;
}
