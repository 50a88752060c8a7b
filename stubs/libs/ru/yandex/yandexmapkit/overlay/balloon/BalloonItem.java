// Stand-in for Yandex MapKit's BalloonItem (ru.yandex.yandexmapkit.overlay.balloon), which no
// registry here serves: a balloon at a point, shown above its overlay item while visible. Its
// content is a plain View that subclasses set; the stand-in map draws that view.
package ru.yandex.yandexmapkit.overlay.balloon;

import android.content.Context;
import android.view.View;

import ru.yandex.yandexmapkit.utils.GeoPoint;

public class BalloonItem {
	private final Context context;
	private final GeoPoint geoPoint;
	private boolean visible = true;
	private View view;

	public BalloonItem(Context context, GeoPoint geoPoint) {
		this.context = context;
		this.geoPoint = geoPoint;
	}

	public Context getContext() {
		return context;
	}

	public GeoPoint getGeoPoint() {
		return geoPoint;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setView(View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}
}
