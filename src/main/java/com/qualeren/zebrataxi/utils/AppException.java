/*
 * Wraps an error as a checked exception that carries an ErrorTypes value, and optionally a cause
 * and extra text, and turns them into a message from the app's string resources. The no-argument
 * getLocalizedMessage builds the fullest text, while the Resources and Context overloads return
 * only the type's string.
 */
package com.qualeren.zebrataxi.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.qualeren.zebrataxi.constsets.ErrorTypes;
import com.qualeren.zebrataxi.general.App;

public class AppException extends Exception {
	private static final String LOG_TAG = "AppException";
	
	private String additionalInfo;
	/**
	 * Defaults to EX_NO_INTERNET, so an exception built from a Throwable reports that type.
	 */
	private ErrorTypes type = ErrorTypes.EX_NO_INTERNET;
	
	public AppException(ErrorTypes type) {
		this.type = type;
	}
	
	/**
	 * Leaves the type at its default and logs the cause's message. String.valueOf turns a null
	 * message into "null".
	 */
	public AppException(Throwable th) {
		initCause(th);
		Log.e(LOG_TAG, String.valueOf(th.getLocalizedMessage()));
	}
	
	public void setAdditionalInfo(String info) {
		this.additionalInfo = info;
	}
	
	@Override
	public String getLocalizedMessage() {
		Throwable cause = getCause();
		String message = "";
		if (cause != null) {
			// The type's string and the cause's message are joined with no separator, so "X" and
			// "timeout" give "Xtimeout".
			message = App.requestResources().getString(type.getResId()) + cause.getLocalizedMessage();
		} else message += App.requestResources().getString(type.getResId());
		
		if (additionalInfo != null) {
			message += additionalInfo;
		}
		
		return message;		
	}
	
	/**
	 * Returns only the type's string and ignores the cause and additionalInfo. It falls back to
	 * the full message only when the exception was built with a null type.
	 */
	public String getLocalizedMessage(Resources res) {
		String msg = null;
		if (type != null) {
			msg = res.getString(type.getResId());
		}else msg = getLocalizedMessage();
		return msg;
	}
	
	public String getLocalizedMessage(Context context) {
		return getLocalizedMessage(context.getResources());
	}
}
