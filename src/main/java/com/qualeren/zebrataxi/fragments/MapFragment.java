/*
 * Shows a Yandex map centred on the device location, or on the stored city when no location is
 * known, and resolves the address under a fixed on-screen marker. Each map movement reported
 * through PointReturner restarts a 300 ms timer on the handler. When the timer fires, findAddress
 * turns the marker's screen position into a GeoPoint and asks Apiutil for the address. The first
 * result becomes the main order's departure point; an empty result shows the "district not
 * supported" label instead. A broadcast receiver and driver tracing start in onResume and stop in
 * onPause; each broadcast redraws the drivers. The activity is kept from onAttach and used in
 * place of getActivity throughout.
 */
package com.qualeren.zebrataxi.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qualeren.zebrataxi.R;
import com.qualeren.zebrataxi.ScreenTypes;
import com.qualeren.zebrataxi.activities.MainActivity;
import com.qualeren.zebrataxi.activities.SearchAddressActivity;
import com.qualeren.zebrataxi.constsets.Actions;
import com.qualeren.zebrataxi.constsets.IntentsExtrasNames;
import com.qualeren.zebrataxi.constsets.RequestCodes;
import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.interfaces.PointReturner;
import com.qualeren.zebrataxi.models.ArrivalPoint;
import com.qualeren.zebrataxi.models.DrawerItem;
import com.qualeren.zebrataxi.models.Driver;
import com.qualeren.zebrataxi.response.GetAddressResponse;
import com.qualeren.zebrataxi.ui.ExActivity;
import com.qualeren.zebrataxi.ui.ExButton;
import com.qualeren.zebrataxi.ui.ExFragment;
import com.qualeren.zebrataxi.ui.ExTextView;
import com.qualeren.zebrataxi.utils.Apiutil;
import com.qualeren.zebrataxi.utils.AppException;
import com.qualeren.zebrataxi.utils.DialogUtil;
import com.qualeren.zebrataxi.utils.MapUtil;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

public class MapFragment extends ExFragment {
	private MapUtil map;
	private ImageView mapmarker;
	private ExTextView address;
	private View view;
	private ExButton callTaxi;
	private Handler handler;
	private IntentFilter intentFilter;
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Set in onAttach and read only through getStoredActivity.
	 */
	private Activity activity;
	
	@Override
	public void onResume() {
		super.onResume();
		// A new receiver is created on every resume, and onPause unregisters that same instance,
		// so registration and removal stay paired.
		initReceivers();
		getApp().startTraceDrivers();
	}

	@Override
	public void onPause() {
		super.onPause();
		getStoredActivity().unregisterReceiver(broadcastReceiver);
		getApp().stopTraceDrivers();
		// A lookup still waiting for the map to settle would answer for a map no longer shown.
		handler.removeCallbacks(findAddress);
	}
	
	private void initReceivers() {
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// map is created in onCreateView, so a broadcast arriving before the view exists
				// is ignored.
				if (map != null) {
					drawAllDrivers();
				}
			}
		};
		intentFilter = new IntentFilter();
		intentFilter.addAction(Actions.ALL_DRIVERS_RECIEVE_SUCCESS);
		getStoredActivity().registerReceiver(broadcastReceiver, intentFilter);
	}
	
	/**
	 * Builds one overlay item per driver in the app's current list, each using the driver icon,
	 * and hands them all to the map in a single addItems call.
	 */
	private void drawAllDrivers() {
		List<OverlayItem> items = new ArrayList<OverlayItem>();
		for (Driver driver : getApp().getAllDriversList()) {
			OverlayItem item = new OverlayItem(new GeoPoint(driver.getLat(), driver.getLon()), 
					getResources().getDrawable(R.drawable.ic_driver_on_map));
			items.add(item);
		}
		map.addItems(items);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created with no looper argument, so it binds to the thread running onCreateView, and
		// findAddress later runs on that same thread.
		handler = new Handler();
		view = inflater.inflate(R.layout.fragment_map, container, false);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()) {
				case R.id.fm_address_text:
					searchAddress();
					break;
				case R.id.fm_call_taxi:
					((MainActivity)getStoredActivity()).getNavigationDrawer().selectItemByPosition(ScreenTypes.list().indexOf(DrawerItem.CALL_TAXI));
					break;
				}
			}
		};
		
		mapmarker = (ImageView) view.findViewById(R.id.fm_mapmarker);
		address = (ExTextView) view.findViewById(R.id.fm_address_text);
		address.setOnClickListener(listener);
		callTaxi = (ExButton) view.findViewById(R.id.fm_call_taxi);
		callTaxi.setOnClickListener(listener);
		// On first start this shows the startup dialogs before the map is built.
		checkDialogs();
		map = new MapUtil(view);
		// With no known location, the map falls back to the city coordinates kept in Storage.
		if (MainActivity.getInstance().getLocation() == null) {
			map.getMapController().setPositionAnimationTo(new GeoPoint(Storage.getInstance().getCityLat(),  
					Storage.getInstance().getCityLon()));
		} else {
			map.getMapController().setPositionAnimationTo(new GeoPoint(MainActivity.getInstance().getLocation().getLatitude(),
					MainActivity.getInstance().getLocation().getLongitude()));
		}
	    map.setPointReturner(new PointReturner() {
			@Override
			public void returnPoint(GeoPoint point) {
				// Debounce: look up the address only once the map stops moving
				handler.removeCallbacks(findAddress);
				handler.postDelayed(findAddress, 300);
			}
		});
	    return view;
	}
	
	//=============Address search callback===========
	private Runnable findAddress = new Runnable(){
	    @Override
	    public void run() {
	    	Rect rect = new Rect();
	    	mapmarker.getLocalVisibleRect(rect);
	    	int[] location = new int[]{ 0, 0 };
	    	mapmarker.getLocationOnScreen(location);
	    	// x is the marker's horizontal centre, and y lies half a marker height above its top
	    	// edge. For example, a 40x60 marker at screen position (500, 800) gives the point
	    	// (520, 770).
	    	int width = location[0] +(mapmarker.getWidth()/2);
	    	int height = location[1] -(mapmarker.getHeight()/2);
			GeoPoint point = map.getMapController().getGeoPoint(new ScreenPoint(width,height));
			performAddressSearchRequest(point);
			
	    }
	};
	
	/**
	 * The progress indicator turned on here is turned off again in both the error and success
	 * callbacks.
	 */
	private void performAddressSearchRequest(GeoPoint point) {
		((ExActivity)getStoredActivity()).setSupportProgressBarIndeterminateVisibility(true);
		Apiutil.getInstance().getAddress(this, new Apiutil.InContextExecutor<GetAddressResponse>() {
			@Override
			public void onRequestError(AppException exception) {
				DialogUtil.buildOkDialog(getStoredActivity(), exception.getLocalizedMessage(getResources()), getString(R.string.label_error));
				((ExActivity)getStoredActivity()).setSupportProgressBarIndeterminateVisibility(false);
			}
			@Override
			public void onRequestSuccess(GetAddressResponse response) {
				((ExActivity)getStoredActivity()).setSupportProgressBarIndeterminateVisibility(false);
				// Only the first returned point is used.
				if (response.getPoints().size() > 0) {
					showAddressInfo(response.getPoints().get(0));
				} else {
					showAddressSearchDialog();
				}
			}
		}, point.getLat(), point.getLon(), "");
	}
	
	/**
	 * The departure point is written to the shared main order in Storage, so any screen reading
	 * that order sees the address the map resolved.
	 */
	private void showAddressInfo(ArrivalPoint point) {
		callTaxi.setVisibility(View.VISIBLE);
		address.setText(point.getAddress());
		Storage.getInstance().getMainOrder().setDeparturePoint(point);
	}
	
	private void searchAddress() {
		String keyword = "";
		// The current address text is used as the search keyword unless it is the "not supported"
		// placeholder, so the placeholder itself is never searched. A null view gives an empty
		// keyword.
		if (address != null && !getString(R.string.label_district_not_support).equals(String.valueOf(address.getText()))) {
			keyword = String.valueOf(address.getText());
		}
		openAddressSearchActivity(keyword);
	}
	
	private void openAddressSearchActivity(String keyword) {
		Intent intent = new Intent(getStoredActivity(), SearchAddressActivity.class);
		intent.setAction(Actions.CHOOSE_FROM_POINT_ADDRESS);
		intent.putExtra(IntentsExtrasNames.ADDRESS_FIND_KEYWORD, keyword);
		// The request code is matched in onActivityResult.
		startActivityForResult(intent, RequestCodes.ADDRESS_SEARCH);
	}
	
	/**
	 * Hides the call-taxi button and puts the placeholder text in the address field; no dialog is
	 * built here.
	 */
	private void showAddressSearchDialog() {
		callTaxi.setVisibility(View.GONE);
		address.setText(getString(R.string.label_district_not_support));
	}
	
	/**
	 * Runs only while the startup-dialogs flag is unset, and sets that flag at the end so the
	 * block does not repeat. The push answer is stored from the yes/no callbacks. GPS permission
	 * is set to true regardless of either answer.
	 */
	private void checkDialogs() {
		if (!Storage.getInstance().isStartupDialogsShown()) {
			DialogUtil.buildYesNoDialog(getStoredActivity(), "Это необходимо для Вашего информирования", getString(R.string.label_push_notification), new DialogUtil.YesNoDialogCallback() {
				@Override
				public void yesAction() {
					Storage.getInstance().setPushAllowed(true);
				}
				@Override
				public void noAction() {
					Storage.getInstance().setPushAllowed(false);
				}
			});
			DialogUtil.buildOkDialog(getStoredActivity(), "Для работы приложения нам необходимо знать Ваше местоположение", getString(R.string.label_geolocation));
					Storage.getInstance().setGpsAllowed(true);
			Storage.getInstance().setStartupDialogsShown(true);
			Storage.getInstance().setFirstAppStart(false);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK switches to the call-taxi screen and RESULT_CANCELED shows an error dialog.
		// Any other result code for this request does nothing.
		if (resultCode == Activity.RESULT_OK && requestCode == RequestCodes.ADDRESS_SEARCH) {
			((MainActivity)getStoredActivity()).getNavigationDrawer().selectItemByPosition(ScreenTypes.list().indexOf(DrawerItem.CALL_TAXI));
		}
		if (resultCode == Activity.RESULT_CANCELED && requestCode == RequestCodes.ADDRESS_SEARCH) {
			DialogUtil.buildOkDialog(getStoredActivity(), getString(R.string.label_district_not_support), getString(R.string.label_error));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		activity = act;
	}
	
	 //Returns the activity this fragment was attached to.
	 private Activity getStoredActivity() {
		return activity;
	 }
}
