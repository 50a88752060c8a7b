/*
 * Shows the stored city and phone number and lets the user change either one. Tapping the city
 * section opens ChooserListActivity for a result; the result holds an index into the app's city
 * list, and that city is saved to Storage. Tapping the phone section starts RegisterActivity in
 * change-phone mode without waiting for a result. onResume reads both values again from Storage,
 * so changes made in either screen are shown on return.
 */
package com.qualeren.zebrataxi.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qualeren.zebrataxi.R;
import com.qualeren.zebrataxi.activities.ChooserListActivity;
import com.qualeren.zebrataxi.activities.RegisterActivity;
import com.qualeren.zebrataxi.constsets.IntentsExtrasNames;
import com.qualeren.zebrataxi.constsets.RequestCodes;
import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.models.City;
import com.qualeren.zebrataxi.ui.ExFragment;
import com.qualeren.zebrataxi.ui.ExTextView;

public class SettingsFragment  extends ExFragment {
	private View view;
	private ExTextView city;
	private ExTextView phone;
	private LinearLayout citySection;
	private LinearLayout phoneSection;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view =  inflater.inflate(R.layout.fragment_settings, container, false);
		city = (ExTextView)view.findViewById(R.id.fs_city);
		phone = (ExTextView)view.findViewById(R.id.fs_phone);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				switch(v.getId()) {
				case R.id.fs_city_section:
					intent.setClass(getActivity(), ChooserListActivity.class);
					// CHOOSE_CITY is passed both as the chooser action and as the request code checked in
					// onActivityResult.
					intent.putExtra(IntentsExtrasNames.WHAT_TO_CHOOSE_ACTION, RequestCodes.CHOOSE_CITY);
					startActivityForResult(intent, RequestCodes.CHOOSE_CITY);
					break;
				case R.id.fs_phone_section:
					intent.setClass(getActivity(), RegisterActivity.class);
					// The extras open RegisterActivity for a phone change with no order sending.
					// No result is requested; the new number reaches this screen through the
					// Storage read in onResume.
					intent.putExtra(IntentsExtrasNames.SEND_ORDER_ACTION, false);
					intent.putExtra(IntentsExtrasNames.CHANGE_PHONE_ACTION, true);
					startActivity(intent);
					break;
				}
			}
		};
		citySection = (LinearLayout)view.findViewById(R.id.fs_city_section);
		citySection.setOnClickListener(listener);
		phoneSection = (LinearLayout)view.findViewById(R.id.fs_phone_section);
		phoneSection.setOnClickListener(listener);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Android calls onActivityResult before onResume when returning, so a city just chosen is
		// already in Storage when this line reads it.
		city.setText(Storage.getInstance().getCityName());
		phone.setText(Storage.getInstance().getUserPhone());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data Intent or a result other than OK leaves the stored city unchanged.
		if (requestCode == RequestCodes.CHOOSE_CITY && resultCode == Activity.RESULT_OK && data != null) {
			// If the extra is missing, the default 0 selects the first city in the list.
			int cityPosition = data.getIntExtra(IntentsExtrasNames.CITY_POSITION, 0);
			City city = getApp().getCitiesList().get(cityPosition);
			Storage.getInstance().setCity(city);
		}
	}
}
