/*
 * Wraps a Yandex MapView found in the given view. It configures controls and zoom once in the
 * constructor, then manages markers on two overlays. mainOverlay holds single items added and
 * removed one by one, while itemsOverlay holds a batch that addItems replaces as a whole. A map
 * listener reports null to the optional PointReturner for one kind of map event.
 */
package com.qualeren.zebrataxi.utils;

import android.content.res.Resources;
import android.view.View;

import com.qualeren.zebrataxi.R;
import com.qualeren.zebrataxi.interfaces.PointReturner;

import java.util.List;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.OverlayManager;
import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.OnMapListener;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class MapUtil {
	/**
	 * DRIVER_MARKER and RED_MARKER name the same drawable.
	 */
	public static final int DRIVER_MARKER = R.drawable.ic_mapmarker_red;
	public static final int DESTINATION = R.drawable.destination_point;
	public static final int GREEN_MARKER = R.drawable.ic_mapmarker_green;
	public static final int RED_MARKER = R.drawable.ic_mapmarker_red;
	public static final int YELLOW_MARKER = R.drawable.ic_mapmarker_yellow;
	
	private View view;
	private Resources res;
	private MapView mMapView;
	private MapController mMapController;
	private OverlayManager mOverlayManager;
	private Overlay mainOverlay;
	private Overlay itemsOverlay;
	private PointReturner pointReturner;
	private OnMapListener listener;
	
	public MapUtil(View view) {
		this.view = view;
		this.res = view.getResources();
		// Requires the view to contain a MapView with id map; all the other members depend on the
		// controller obtained here.
		setup();
	}
	
	private void setup() {
		mMapView = (MapView)view.findViewById(R.id.map);
		mMapView.showJamsButton(false);
		mMapView.showFindMeButton(true);
		mMapView.showZoomButtons(true);
		mMapView.showScaleView(true);		
		
		mMapController = mMapView.getMapController();
		mOverlayManager = mMapController.getOverlayManager();
		
		mMapController.addMapListener(new OnMapListener() {
			
			@Override
			public void onMapActionEvent(MapEvent mapEvent) {
				// Only events whose message code is 3 trigger the callback, and they always pass
				// null rather than a point.
				if (mapEvent.getMsg() == 3) {
					if (pointReturner != null) {
						pointReturner.returnPoint(null);
					}
				}
			}
		});
		
		mMapController.setZoomCurrent(15.0f);
		
		// This overlay is created once and holds the items from addMapItem, so removeItem works
		// only on those.
		mainOverlay = new Overlay(mMapController);
		mOverlayManager.addOverlay(mainOverlay);
	}
	
	public MapController getMapController() {
		return mMapController;
	}
	
	public void setOnMapListener(OnMapListener listener) {
		this.listener = listener;
	}

	/**
	 * Clears and removes the previous batch before adding the new one, so two calls never leave
	 * both sets on the map.
	 */
	public void addItems(List<OverlayItem> items) {
		if (itemsOverlay != null) {
			itemsOverlay.clearOverlayItems();
			mOverlayManager.removeOverlay(itemsOverlay);
			itemsOverlay = null;
		}
		itemsOverlay = new Overlay(mMapController);
		for (OverlayItem item : items) {
			itemsOverlay.addOverlayItem(item);
		}
		mOverlayManager.addOverlay(itemsOverlay);
		mMapController.notifyRepaint();
	}
	
	public OverlayItem addMapItem(int itemType) {
	    // itemType is a drawable resource id such as GREEN_MARKER. The item starts at a default
	    // GeoPoint until the caller moves it.
	    OverlayItem defaultOverlayItem = new OverlayItem(new GeoPoint(), res.getDrawable(itemType));
	    mainOverlay.addOverlayItem(defaultOverlayItem);
	    return defaultOverlayItem;
	}
	
	public void addBalloonToItem(String address,boolean showBalloon,OverlayItem item) {
		// The balloon takes the item's current point, so set the item's position before calling
		// this.
		ExBalloonItem balloonItem = new ExBalloonItem(view.getContext(), item.getGeoPoint());
		balloonItem.setText(address);
		item.setBalloonItem(balloonItem);
		item.getBalloonItem().setVisible(showBalloon);
	}
	
	public void removeItem(OverlayItem item) {
	    mainOverlay.removeOverlayItem(item);
	}
	
	public void setPointReturner(PointReturner pointReturner) {
		this.pointReturner = pointReturner;
	}

	public void redraw() {
		if (mMapController != null) {
			mMapController.notifyRepaint();
		}
	}
}
