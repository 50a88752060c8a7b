/*
 * Keys for extras passed between screens in intents. The side that puts a value and the side that
 * reads it must use the same constant, or the reader finds nothing under its key.
 */
package com.qualeren.zebrataxi.constsets;

public class IntentsExtrasNames {
    public static final String WHAT_TO_CHOOSE_ACTION = "intent_extra_what_to_choose_action";
    public static final String CHANGE_PHONE_ACTION = "intent_extra_change_phone_action";
    public static final String SEND_ORDER_ACTION = "intent_extra_send_order_action";
    public static final String GET_DATA_ERROR_MSG = "intent_extra_get_data_error_msg";
    public static final String ORDER_POSITION = "intent_extra_order_position";
    public static final String ORDER_ID = "intent_extra_order_id";
    public static final String FAVORITE_POSITION = "intent_extra_favorite_position";
    public static final String TARIFF_POSITION = "intent_extra_tariff_position";
    public static final String CITY_POSITION = "intent_extra_city_position";
    /**
     * The constant's name is general but its string mentions a to point. Always use the constant
     * rather than retyping the string.
     */
    public static final String POINT_ID = "intent_extra_to_point_id";
    public static final String FAVORITE_ID = "intent_extra_favorite_id";
    /**
     * These last two keys lack the intent_extra_ prefix the others share.
     */
    public static final String POINT_CHOOSER_TYPE = "point_chooser_type";
    public static final String ADDRESS_FIND_KEYWORD = "address_find_keyword";
}
