// Stand-in for Yandex MapKit's Overlay (ru.yandex.yandexmapkit.overlay), which no registry here
// serves: a layer of overlay items, kept in a list. A tap on the map goes to onSingleTapUp of each
// overlay, top one first, until one answers true.
package ru.yandex.yandexmapkit.overlay;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.MapController;

public class Overlay implements Comparable<Object> {
	private final MapController mapController;
	private final List<OverlayItem> items = new ArrayList<OverlayItem>();

	public Overlay(MapController mapController) {
		this.mapController = mapController;
	}

	public MapController getMapController() {
		return mapController;
	}

	public void addOverlayItem(OverlayItem item) {
		items.add(item);
	}

	public void removeOverlayItem(OverlayItem item) {
		items.remove(item);
	}

	public void clearOverlayItems() {
		items.clear();
	}

	public List<OverlayItem> getOverlayItems() {
		return items;
	}

	public boolean onSingleTapUp(float x, float y) {
		return false;
	}

	@Override
	public int compareTo(Object another) {
		return 0;
	}
}
