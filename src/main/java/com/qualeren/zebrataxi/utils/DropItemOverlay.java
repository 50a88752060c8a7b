/*
 * Lets the user place one map item by tapping. Each single tap moves the item to the tapped
 * geographic point, passes that point to the optional PointReturner, then repaints the map and
 * animates the view to the new position.
 */
package com.qualeren.zebrataxi.utils;

import com.qualeren.zebrataxi.interfaces.PointReturner;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

public class DropItemOverlay extends Overlay {
	private OverlayItem item;
	private PointReturner returner;
	private boolean showBalloon;

	public void setReturner(PointReturner returner) {
		this.returner = returner;
	}

	public DropItemOverlay(MapController mapController,OverlayItem item,boolean showBalloon) {
		super(mapController);
		
		this.item = item;
		this.showBalloon = showBalloon;
	}
	
	/**
	 * Every overlay compares as equal, so this one imposes no ordering among overlays.
	 */
	@Override
	public int compareTo(Object another) {
		return 0;
	}
	
	@Override
	public boolean onSingleTapUp(float x, float y) {
		// Converts the tap's screen coordinates to a geographic point through the map controller
		// before anything else reads the item's position.
		item.setGeoPoint(getMapController().getGeoPoint(new ScreenPoint(x, y)));
		if (returner != null) {
			returner.returnPoint(item.getGeoPoint());
		}
		getMapController().notifyRepaint();
		getMapController().setPositionAnimationTo(item.getGeoPoint());
		return super.onSingleTapUp(x, y);
	}

	
}
