/*
 * Builds the server endpoint URLs by appending fixed paths to API_HOST, which ends in a slash. For
 * example, getCancelOrderUrl yields API_HOST followed by "order/cancel". Callers get plain strings
 * and add any parameters themselves.
 */
package com.qualeren.zebrataxi.utils;

public class UrlBuilder {
	 // The system properties point the app at another server; the given addresses stay the default.
	 private static final String API_HOST = System.getProperty("zebrataxi.api", "https://203.0.113.10:85/api/1/");
	 private static final String COMET_URL = System.getProperty("zebrataxi.comet", "https://203.0.113.10:8088/?identifier=");
	 
	 private static String updatePushTokenUrl;
	 
	 public static String getCitiesUrl() {
		 return API_HOST + "cities";
	 }
	 
	 public static String getTariffsUrl() {
		 return API_HOST + "tariffs";
	 }
	 
	 public static String getOrderUrl() {
		 return API_HOST + "order";
	 }
	 
	 public static String getCancelOrderUrl() {
		 return API_HOST + "order/cancel";
	 }
	 
	 public static String getCurrentOrdersUrl() {
		 return API_HOST + "order/all";
	 }
	 
	 public static String getDriverUrl() {
		 return API_HOST + "driver_info";
	 }
	 
	 public static String getAddressUrl() {
		 return API_HOST + "address";
	 }
	 
	 public static String getRegUrl() {
		 return API_HOST + "reg";
	 }
	 
	 public static String getAuthUrl() {
		 return API_HOST + "auth";
	 }
	 
	 public static String getAuthUpdateUrl() {
		 return API_HOST + "update";
	 }
	 
	 public static String getFavoritesUrl() {
		 return API_HOST + "favorite/all";
	 }
	 
	 public static String getFavoriteUrl() {
		 return API_HOST + "favorite";
	 }
	 
	 public static String getDeleteFavoriteUrl() {
		 return API_HOST + "favorite/delete";
	 }
	 
	 public static String getCalculateCostUrl() {
		 return API_HOST + "calculate_cost";
	 }
	 
	 public static String getRateUrl() {
		 return API_HOST + "rate";
	 }
	 
	 public static String getAllDriversUrl() {
		 return API_HOST + "driver/all";
	 }
	 
	 public static String getDriverLocationUrl() {
		 return API_HOST + "driver/location";
	 }
	 
	 /**
	  * The comet URL ends in an empty "identifier=" query parameter, so the caller must append the
	  * identifier value.
	  */
	 public static String getCometUrl() {
		 return COMET_URL;
	 }
	 
	 /**
	  * The path is fixed; the static updatePushTokenUrl field plays no part in the result.
	  */
	 public static String getUpdatePushTokenUrl() {
		 return API_HOST + "update/push";
	 }
}
