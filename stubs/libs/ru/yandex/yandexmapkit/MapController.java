// Stand-in for Yandex MapKit's MapController (ru.yandex.yandexmapkit), which no registry here
// serves. It keeps the map centre and zoom, the overlays and the listeners. Screen points and
// coordinates are converted with Web Mercator math (256-pixel tiles) around the centre of the map
// view. Moving the centre sends the listeners the "map stopped" event (MapEvent msg 3) on the main
// looper, as the real map does when its animation ends.
package ru.yandex.yandexmapkit;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.OnMapListener;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

public class MapController {
	private static final double MAX_LAT = 85.05112878;

	private final MapView mapView;
	private final OverlayManager overlayManager = new OverlayManager();
	private final List<OnMapListener> listeners = new ArrayList<OnMapListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private GeoPoint center = new GeoPoint();
	private float zoom = 10.0f;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public OverlayManager getOverlayManager() {
		return overlayManager;
	}

	public void addMapListener(OnMapListener listener) {
		listeners.add(listener);
	}

	public void setZoomCurrent(float zoom) {
		this.zoom = zoom;
		notifyRepaint();
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public void setPositionAnimationTo(GeoPoint point) {
		center = new GeoPoint(point.getLat(), point.getLon());
		notifyRepaint();
		notifyMoveEnd();
	}

	public void notifyRepaint() {
		mapView.postInvalidate();
	}

	public GeoPoint getGeoPoint(ScreenPoint point) {
		double size = worldSize();
		double x = worldX(center.getLon(), size) + point.getX() - mapView.getWidth() / 2.0;
		double y = worldY(center.getLat(), size) + point.getY() - mapView.getHeight() / 2.0;
		double lon = x / size * 360.0 - 180.0;
		double n = Math.PI - 2.0 * Math.PI * y / size;
		double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
		return new GeoPoint(lat, lon);
	}

	public ScreenPoint getScreenPoint(GeoPoint point) {
		double size = worldSize();
		double x = worldX(point.getLon(), size) - worldX(center.getLon(), size) + mapView.getWidth() / 2.0;
		double y = worldY(point.getLat(), size) - worldY(center.getLat(), size) + mapView.getHeight() / 2.0;
		return new ScreenPoint((float) x, (float) y);
	}

	// A drag on the map view moves the centre by the dragged pixels.
	void moveBy(float dx, float dy) {
		GeoPoint moved = getGeoPoint(new ScreenPoint(mapView.getWidth() / 2.0f - dx, mapView.getHeight() / 2.0f - dy));
		center = new GeoPoint(moved.getLat(), moved.getLon());
		notifyRepaint();
	}

	void notifyMoveEnd() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				MapEvent event = new MapEvent(MapEvent.MSG_MOVE_END);
				for (OnMapListener listener : new ArrayList<OnMapListener>(listeners)) {
					listener.onMapActionEvent(event);
				}
			}
		});
	}

	private double worldSize() {
		return 256.0 * Math.pow(2.0, zoom);
	}

	private static double worldX(double lon, double size) {
		return (lon + 180.0) / 360.0 * size;
	}

	private static double worldY(double lat, double size) {
		double sin = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat))));
		return (0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI)) * size;
	}
}
