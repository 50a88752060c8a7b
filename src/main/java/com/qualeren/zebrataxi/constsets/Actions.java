/*
 * Holds the action strings that the app's broadcasts and intent filters match on, one per request
 * result or app event, mostly in SUCCESS and ERROR pairs.
 */
package com.qualeren.zebrataxi.constsets;

public class Actions {

    /**
     * Puts the app's own actions under its package name, so they cannot clash with action strings
     * used by other apps.
     */
    private static final String prefix = "com.qualeren.zebrataxi.broadcast.actions.";

    public static final String SET_ORDER_SUCCESS = prefix + "SET_ORDER_SUCCESS";
    public static final String SET_ORDER_ERROR = prefix + "SET_ORDER_ERROR";

    public static final String ORDER_WAS_CANCELED = prefix + "ORDER_WAS_CANCELED";

    /**
     * The RECIEVE spelling is part of the action strings themselves, so senders and receivers must
     * both go through these constants.
     */
    public static final String TARIFFS_LIST_RECIEVE_SUCCESS = prefix + "TARIFFS_LIST_RECIEVE_SUCCESS";
    public static final String TARIFFS_LIST_RECIEVE_ERROR = prefix + "TARIFFS_LIST_RECIEVE_ERROR";

    public static final String CITIES_LIST_RECIEVE_SUCCESS = prefix + "CITIES_LIST_RECIEVE_SUCCESS";
    public static final String CITIES_LIST_RECIEVE_ERROR = prefix + "CITIES_LIST_RECIEVE_ERROR";

    public static final String CURRENT_ORDERS_LIST_RECIEVE_SUCCESS = prefix + "CURRENT_ORDERS_LIST_RECIEVE_SUCCESS";
    public static final String CURRENT_ORDERS_LIST_RECIEVE_ERROR = prefix + "CURRENT_ORDERS_LIST_RECIEVE_ERROR";

    public static final String CANCEL_ORDER_SUCCESS = prefix + "CANCEL_ORDER_SUCCESS";
    public static final String CANCEL_ORDER_ERROR = prefix + "CANCEL_ORDER_ERROR";

    public static final String FAVORITES_LIST_RECIEVE_SUCCESS = prefix + "FAVORITES_LIST_RECIEVE_SUCCESS";
    public static final String FAVORITES_LIST_RECIEVE_ERROR = prefix + "FAVORITES_LIST_RECIEVE_ERROR";

    public static final String EDIT_FAVORITE = prefix + "EDIT_FAVORITE";
    public static final String ADD_ADDRESS_TO_FAVORITES= prefix + "ADD_ADDRESS_TO_FAVORITES";
    public static final String CHOOSE_FROM_POINT_ADDRESS = prefix + "CHOOSE_FROM_POINT_ADDRESS";
    public static final String CHOOSE_TO_POINT_ADDRESS = prefix + "CHOOSE_TO_POINT_ADDRESS";
    public static final String GET_FAVORITE = prefix + "GET_FAVORITE";


    public static final String USER_LOCATION_CHANGED = prefix + "USER_LOCATION_CHANGED";

    public static final String ALL_DRIVERS_RECIEVE_SUCCESS = prefix + "ALL_DRIVERS_RECIEVE_SUCCESS";

    /**
     * The constant's name and its string differ: the action string ends in ORDER_STATUS_CHANGED
     * without the ON_ prefix, so matching code must use the constant.
     */
    public static final String ON_ORDER_STATUS_CHANGED = prefix + "ORDER_STATUS_CHANGED";

    public static final String ORDERS_DATA_UPDATED = prefix + "ORDERS_DATA_UPDATED";

    public static final String ALL_APP_REQUESTS_FINISHED = prefix + "ALL_APP_REQUESTS_FINISHED";


    /**
     * This one has no prefix. It is the platform's incoming SMS broadcast action and must keep
     * exactly this string to match system broadcasts.
     */
    public static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

}
