// Stand-in for Yandex MapKit's MapEvent (ru.yandex.yandexmapkit.map), which no registry here
// serves. The stand-in map sends one kind of event: msg 3, the map stopped moving (the number the
// app's MapUtil waits for), after each change of the map centre.
package ru.yandex.yandexmapkit.map;

public class MapEvent {
	public static final int MSG_MOVE_END = 3;

	private final int msg;

	public MapEvent(int msg) {
		this.msg = msg;
	}

	public int getMsg() {
		return msg;
	}
}
