// Stand-in for Yandex MapKit's OverlayItem (ru.yandex.yandexmapkit.overlay), which no registry
// here serves: a marker (a drawable at a point) with an optional balloon.
package ru.yandex.yandexmapkit.overlay;

import android.graphics.drawable.Drawable;

import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class OverlayItem {
	private GeoPoint geoPoint;
	private final Drawable drawable;
	private BalloonItem balloonItem;

	public OverlayItem(GeoPoint geoPoint, Drawable drawable) {
		this.geoPoint = geoPoint;
		this.drawable = drawable;
	}

	public GeoPoint getGeoPoint() {
		return geoPoint;
	}

	public void setGeoPoint(GeoPoint geoPoint) {
		this.geoPoint = geoPoint;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setBalloonItem(BalloonItem balloonItem) {
		this.balloonItem = balloonItem;
	}

	public BalloonItem getBalloonItem() {
		return balloonItem;
	}
}
