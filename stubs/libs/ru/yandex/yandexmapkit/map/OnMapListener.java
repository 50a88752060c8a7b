// Stand-in for Yandex MapKit's OnMapListener (ru.yandex.yandexmapkit.map), which no registry here
// serves: receives the map's events.
package ru.yandex.yandexmapkit.map;

public interface OnMapListener {
	void onMapActionEvent(MapEvent mapEvent);
}
