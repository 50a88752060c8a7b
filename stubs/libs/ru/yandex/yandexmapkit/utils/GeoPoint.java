// Stand-in for Yandex MapKit's GeoPoint (ru.yandex.yandexmapkit.utils), which no registry here
// serves: a latitude and longitude in degrees.
package ru.yandex.yandexmapkit.utils;

public class GeoPoint {
	private double lat;
	private double lon;

	public GeoPoint() {
	}

	public GeoPoint(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	@Override
	public String toString() {
		return "GeoPoint(" + lat + ", " + lon + ")";
	}
}
