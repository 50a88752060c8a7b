/*
 * Maps numeric error codes to error kinds, each paired with a string resource for the message
 * shown to the user. Codes fall in ranges: 1 and 2 for no internet and bad responses, 11 to 14 for
 * codes, tokens and clients, 100 to 141 for orders, favorites, cities, addresses, tariffs and
 * drivers, 200 to 209 for empty fields, then 300 and 400. getErrorForCode turns a raw code into a
 * value, and getResId gives the message to display.
 */
package com.qualeren.zebrataxi.constsets;

import com.qualeren.zebrataxi.R;

public enum ErrorTypes {

    EX_NO_INTERNET(1, R.string.no_internet_error),
    EX_BAD_SERVER_RESPONSE(2, R.string.bad_response_error),
    API_INVALID_CODE(11, R.string.wrong_confirmation_code_error),
    API_INVALID_AUTH_TOKEN(12, R.string.token_not_valid_error),
    API_TOKEN_EXPIRED(13, R.string.token_expires_error),
    API_CLIENT_NOT_FOUND(14, R.string.client_not_found_error),
    API_ORDERS_NOT_FOUND(100, R.string.orders_not_found_error),
    API_ORDER_NOT_FOUND(101, R.string.order_not_found_error),
    API_CANNOT_CANCEL_ORDER(102, R.string.cannot_cancel_error),
    API_FAVORITES_NOT_FOUND(110, R.string.favorites_not_found_error),
    API_FAVORITE_NOT_FOUND(111, R.string.favorite_not_found_error),
    API_ALREADY_IN_FAVORITES_LIST(112, R.string.already_in_favorites_list_error),
    API_CITIES_NOT_FOUND(120, R.string.cities_not_found_error),
    API_CITY_NOT_FOUND(121, R.string.city_not_found_error),
    API_ADDRESS_NOT_FOUND(130, R.string.address_not_found_error),
    API_TARIFF_NOT_FOUND(131, R.string.tariff_not_found_error),
    API_DRIVERS_NOT_FOUND(140, R.string.drivers_not_found_error),
    API_DRIVER_NOT_FOUND(141, R.string.driver_not_found_error),
    API_EMPTY_PHONE(200, R.string.empty_phone_error),
    API_EMPTY_CODE(201, R.string.empty_code_error),
    API_EMPTY_TOKEN(202, R.string.empty_token_error),
    API_EMPTY_CITY(203, R.string.empty_city_error),
    API_EMPTY_TARIFF(204, R.string.empty_tariff_error),
    API_EMPTY_ORDER(205, R.string.empty_order_error),
    API_EMPTY_POINTS(206, R.string.empty_points_error),
    API_EMPTY_ADDRESS(207, R.string.empty_address_error),
    API_EMPTY_FAVORITE(208, R.string.empty_favorite_error),
    API_EMPTY_RATE(209, R.string.empty_rate_error),
    API_INVALID_PHONE(300, R.string.invalid_phone_error),
    API_BAD_REQUEST(400, R.string.bad_request_error);

    private int code;
    private int resId;

    private ErrorTypes(int code, int resId) {
        this.code = code;
        this.resId = resId;
    }

    /**
     * Scans all values in declaration order. Codes are unique, so at most one matches; for
     * example, 101 gives API_ORDER_NOT_FOUND. Any unlisted code, such as 500, falls back to
     * EX_BAD_SERVER_RESPONSE, so this method never returns null.
     */
    public static ErrorTypes getErrorForCode(int code) {
        for(ErrorTypes type : ErrorTypes.values()) {
            if(type.code == code) {
                return type;
            }
        }
        return EX_BAD_SERVER_RESPONSE;
    }

    public int getCode() {
        return code;
    }

    public int getResId() {
        return resId;
    }
}
