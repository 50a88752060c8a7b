package com.qualeren.zebrataxi.utils;

public class UrlBuilder {
	 // The system properties point the app at another server; the given addresses stay the default.
	 private static final String API_HOST = System.getProperty("zebrataxi.api", "https://203.0.113.10:85/api/1/");
	 private static final String COMET_URL = System.getProperty("zebrataxi.comet", "https://203.0.113.10:8088/?identifier=");
	 
	 private static String updatePushTokenUrl;
	 
	 public static String getCitiesUrl() {
		 return new String(API_HOST + "cities");
	 }
	 
	 public static String getTariffsUrl() {
		 return new String(API_HOST + "tariffs");
	 }
	 
	 public static String getOrderUrl() {
		 return new String(API_HOST + "order");
	 }
	 
	 public static String getCancelOrderUrl() {
		 return new String(API_HOST + "order/cancel");
	 }
	 
	 public static String getCurrentOrdersUrl() {
		 return new String(API_HOST + "order/all");
	 }
	 
	 public static String getDriverUrl() {
		 return new String(API_HOST + "driver_info");
	 }
	 
	 public static String getAddressUrl() {
		 return new String(API_HOST + "address");
	 }
	 
	 public static String getRegUrl() {
		 return new String(API_HOST + "reg");
	 }
	 
	 public static String getAuthUrl() {
		 return new String(API_HOST + "auth");
	 }
	 
	 public static String getAuthUpdateUrl() {
		 return new String(API_HOST + "update");
	 }
	 
	 public static String getFavoritesUrl() {
		 return new String(API_HOST + "favorite/all");
	 }
	 
	 public static String getFavoriteUrl() {
		 return new String(API_HOST + "favorite");
	 }
	 
	 public static String getDeleteFavoriteUrl() {
		 return new String(API_HOST + "favorite/delete");
	 }
	 
	 public static String getCalculateCostUrl() {
		 return new String(API_HOST + "calculate_cost");
	 }
	 
	 public static String getRateUrl() {
		 return new String(API_HOST + "rate");
	 }
	 
	 public static String getAllDriversUrl() {
		 return new String(API_HOST + "driver/all");
	 }
	 
	 public static String getDriverLocationUrl() {
		 return new String(API_HOST + "driver/location");
	 }
	 
	 public static String getCometUrl() {
		 return new String(COMET_URL);
	 }
	 
	 public static String getUpdatePushTokenUrl() {
		 return new String(API_HOST + "update/push");
	 }
}
