// Stand-in for Yandex MapKit's OverlayManager (ru.yandex.yandexmapkit), which no registry here
// serves: the map's overlays, kept in a list in the order they were added (the last is on top).
package ru.yandex.yandexmapkit;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.overlay.Overlay;

public class OverlayManager {
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public void addOverlay(Overlay overlay) {
		overlays.add(overlay);
	}

	public void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}
}
