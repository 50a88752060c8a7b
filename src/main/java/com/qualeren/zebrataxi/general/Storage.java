/*
 * Keeps the app's settings and session values in memory and mirrors them to a private
 * SharedPreferences file. init builds the single instance, which reads every key once in its
 * constructor, and getInstance returns null until init has run. Most setters change a field and
 * then call savePreferences, which rewrites every key from memory with a blocking commit. The
 * drawer, tour and first-start setters change memory only, so those values reach the file with the
 * next save. The main order lives only in memory and is lost with the process.
 */
package com.qualeren.zebrataxi.general;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualeren.zebrataxi.models.City;
import com.qualeren.zebrataxi.models.Order;
import com.qualeren.zebrataxi.utils.TimeUtil;

/**
 * Singleton class for saving/loading preferences
 * and temporary objects.
 * These temporary objects will be lost if App
 * killed by OS, everything else will be stored in
 * Shared Preferences.
 */
public class Storage {

	/**
	 * Name of the preferences file; changing it would leave every stored value unread.
	 */
	private static final String APP_PREFS = "preferences";
	private static final String APP_PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
	private static final String APP_PREF_PUSH_TOKEN = "push_token";
	private static final String APP_PREF_PUSH_TOKEN_NEED_TO_REG = "push_token_need_to_reg";
	private static final String APP_PREF_CITY_NAME = "city_name";
	private static final String APP_PREF_CITY_ID = "city_id";
	private static final String APP_PREF_CITY_LAT = "city_lat";
	private static final String APP_PREF_CITY_LON = "city_lon";
	private static final String APP_PREF_USER_PHONE = "user_phone";
	private static final String APP_PREF_TOUR_LEARNED = "tour_learned";
	private static final String APP_PREF_USER_AUTHORIZED = "user_authorized";
	private static final String APP_PREF_STARTUP_DIALOGS_SHOWN = "startup_dialogs_shown";
	private static final String APP_PREF_GPS_ALLOWED = "gps_allowed";
	private static final String APP_PREF_PUSH_ALLOWED = "push_allowed";
	private static final String APP_PREF_TOKEN = "token";
	private static final String APP_PREF_COMET_TOKEN = "comet_token";
	private static final String APP_PREF_COMET_CURSOR = "comet_cursor";
	private static final String APP_PREF_FIRST_APP_START = "first_app_start";
	
	/**
	 * App passes the application context, so holding it for the process lifetime keeps no Activity
	 * alive.
	 */
	private Context context;
	private SharedPreferences prefs;
	
	//OBJECTS
	private Order mainOrder;
	
	//PERSISTENT
	private boolean userLearnedDrawer;
	private boolean firstAppStart;
	private boolean userLearnedTour;
	private boolean pushTokenNeedToReg;
	private String pushToken;
	private String cityName;
	private int cityId;
	private double cityLat;
	private double cityLon;
	private boolean userAuthorized;
	private String userPhone;
	private boolean startupDialogsShown;
	private boolean gpsAllowed;
	private boolean pushAllowed;
	private String token;
	private String cometToken;
	private String cometCursor;
	
	/**
	 * Set only by init; calling init again replaces the instance, rereads preferences and drops
	 * the in-memory main order.
	 */
	private static Storage instance;
	
	
//*****************************************************************************************
//* Initialization methods
//*****************************************************************************************
	public static Storage getInstance() {
		return instance;
	}
	
	
	public static void init(Context context) {
		instance = new Storage(context);
	}
	
	
	private Storage(Context context) {
		this.context = context;
		loadPreferences();
	}

    //*****************************************************************************************
//* Getters/Setters/Methods
//*****************************************************************************************

	public Order getMainOrder() {
		return mainOrder;
	}
	/**
	 * Memory only: never written to preferences.
	 */
	public void setMainOrder(Order mainOrder) {
		this.mainOrder = mainOrder;
	}
	
	
	/**
	 * Defaults apply to keys never saved: false for most flags, true for first start and
	 * push-token registration, -1 for the city id and empty strings for text.
	 */
	private void loadPreferences() {
		prefs = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
		
		userLearnedDrawer = prefs.getBoolean(APP_PREF_USER_LEARNED_DRAWER, false);
		userLearnedTour = prefs.getBoolean(APP_PREF_TOUR_LEARNED, false);
		userAuthorized = prefs.getBoolean(APP_PREF_USER_AUTHORIZED, false);
		
		gpsAllowed = prefs.getBoolean(APP_PREF_GPS_ALLOWED, false);
		pushAllowed = prefs.getBoolean(APP_PREF_PUSH_ALLOWED, false);
		startupDialogsShown = prefs.getBoolean(APP_PREF_STARTUP_DIALOGS_SHOWN, false);
		firstAppStart = prefs.getBoolean(APP_PREF_FIRST_APP_START, true);
		
		pushTokenNeedToReg = prefs.getBoolean(APP_PREF_PUSH_TOKEN_NEED_TO_REG, true);
		cityId = prefs.getInt(APP_PREF_CITY_ID, -1);
		// SharedPreferences has no double type, so coordinates are stored as strings and parsed
		// back; a missing key gives "0", hence 0.0.
		cityLat = Double.parseDouble(prefs.getString(APP_PREF_CITY_LAT, "0"));
		cityLon = Double.parseDouble(prefs.getString(APP_PREF_CITY_LON, "0"));
		cityName = prefs.getString(APP_PREF_CITY_NAME, "");
		userPhone = prefs.getString(APP_PREF_USER_PHONE, "");
		
		token = prefs.getString(APP_PREF_TOKEN, "");
		pushToken = prefs.getString(APP_PREF_PUSH_TOKEN, "");
		cometToken = prefs.getString(APP_PREF_COMET_TOKEN, "");
		// A missing cursor defaults to the current Unix timestamp as a string, so a fresh install
		// starts from its first load rather than from zero.
		cometCursor = prefs.getString(APP_PREF_COMET_CURSOR, String.valueOf(TimeUtil.unixTimestamp()));
	}
	
	/**
	 * Rewrites all keys each time, so a value changed by a non-saving setter is persisted by the
	 * next call of any saving setter.
	 */
	public void savePreferences() {
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putBoolean(APP_PREF_USER_LEARNED_DRAWER, userLearnedDrawer);
		editor.putBoolean(APP_PREF_TOUR_LEARNED, userLearnedTour);
		editor.putBoolean(APP_PREF_USER_AUTHORIZED, userAuthorized);
		
		editor.putBoolean(APP_PREF_GPS_ALLOWED, gpsAllowed);
		editor.putBoolean(APP_PREF_PUSH_ALLOWED, pushAllowed);
		editor.putBoolean(APP_PREF_STARTUP_DIALOGS_SHOWN, startupDialogsShown);
		editor.putBoolean(APP_PREF_FIRST_APP_START, firstAppStart);
		
		editor.putBoolean(APP_PREF_PUSH_TOKEN_NEED_TO_REG, pushTokenNeedToReg);
		editor.putInt(APP_PREF_CITY_ID, cityId);
		// String.valueOf keeps the full double, so loadPreferences parses back the same value, for
		// example "12.5" reads back as 12.5.
		editor.putString(APP_PREF_CITY_LON, String.valueOf(cityLon));
		editor.putString(APP_PREF_CITY_LAT, String.valueOf(cityLat));
		editor.putString(APP_PREF_CITY_NAME, cityName);
		editor.putString(APP_PREF_USER_PHONE, userPhone);
		editor.putString(APP_PREF_TOKEN, token);
		editor.putString(APP_PREF_PUSH_TOKEN, pushToken);
		editor.putString(APP_PREF_COMET_TOKEN, cometToken);
		editor.putString(APP_PREF_COMET_CURSOR, cometCursor);
		editor.commit();
	}
	
	
	public boolean isUserLearnedDrawer() {
		return userLearnedDrawer;
	}
	/**
	 * Takes a boxed Boolean, so a null argument throws NullPointerException on unboxing; the
	 * change stays in memory until the next save.
	 */
	public void setUserLearnedDrawer(Boolean userLearnedDrawer) {
		this.userLearnedDrawer = userLearnedDrawer;
	}


	public boolean isFirstAppStart() {
		return firstAppStart;
	}
	/**
	 * The change stays in memory until the next savePreferences.
	 */
	public void setFirstAppStart(boolean firstAppStart) {
		this.firstAppStart = firstAppStart;
	}


	public boolean isUserLearnedTour() {
		return userLearnedTour;
	}
	/**
	 * Boxed like setUserLearnedDrawer, with the same null rule, and not saved here.
	 */
	public void setUserLearnedTour(Boolean userLearnedTour) {
		this.userLearnedTour = userLearnedTour;
	}


	public String getPushToken() {
		return pushToken;
	}
	/**
	 * Saves all preferences at once, as the setters below do.
	 */
	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
		savePreferences();
	}


	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
		savePreferences();
	}

	public int getCityId() {
		return cityId;
	}
	public void setCityId(int cityId) {
		this.cityId = cityId;
		savePreferences();
	}
	public double getCityLat() {
		return cityLat;
	}
	public void setCityLat(double cityLat) {
		this.cityLat = cityLat;
		savePreferences();
	}
	public double getCityLon() {
		return cityLon;
	}
	public void setCityLon(double cityLon) {
		this.cityLon = cityLon;
		savePreferences();
	}
	/**
	 * Each of the four setters saves and one more save follows, so a city change commits the file
	 * five times; a null city throws NullPointerException.
	 */
	public void setCity(City city) {
		setCityId(city.getId());
		setCityName(city.getName());
		setCityLat(city.getLat());
		setCityLon(city.getLon());
		savePreferences();
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
		savePreferences();
	}
	public String getUserPhone() {
		return userPhone;
	}
	public boolean isUserAuthorized() {
		return userAuthorized;
	}
	
	public void setUserAuthorized(boolean userAuthorized) {
		this.userAuthorized = userAuthorized;
		savePreferences();
	}
	
	
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
		savePreferences();
	}


	public boolean isPushAllowed() {
		return pushAllowed;
	}
	public void setPushAllowed(boolean pushAllowed) {
		this.pushAllowed = pushAllowed;
		savePreferences();
	}


	public boolean isGpsAllowed() {
		return gpsAllowed;
	}
	public void setGpsAllowed(boolean gpsAllowed) {
		this.gpsAllowed = gpsAllowed;
		savePreferences();
	}


	public boolean isStartupDialogsShown() {
		return startupDialogsShown;
	}
	public void setStartupDialogsShown(boolean startupDialogsShown) {
		this.startupDialogsShown = startupDialogsShown;
		savePreferences();
	}


	public String getCometToken() {
		return cometToken;
	}
	public void setCometToken(String cometToken) {
		this.cometToken = cometToken;
		savePreferences();
	}


	public String getCometCursor() {
		return cometCursor;
	}
	/**
	 * loadPreferences applies its timestamp default only when no cursor was ever saved, so any
	 * value set here wins from then on.
	 */
	public void setCometCursor(String cometCursor) {
		this.cometCursor = cometCursor;
		savePreferences();
	}


	public boolean isPushTokenNeedToReg() {
		return pushTokenNeedToReg;
	}
	/**
	 * Starts as true when never saved, per loadPreferences.
	 */
	public void setPushTokenNeedToReg(boolean pushTokenNeedToReg) {
		this.pushTokenNeedToReg = pushTokenNeedToReg;
		savePreferences();
	}
}
