// Stand-in for Yandex MapKit's ScreenPoint (ru.yandex.yandexmapkit.utils), which no registry here
// serves: a point in pixels of the map view.
package ru.yandex.yandexmapkit.utils;

public class ScreenPoint {
	private float x;
	private float y;

	public ScreenPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
