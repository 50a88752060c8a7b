/*
 * Callback contract that passes one GeoPoint to whoever implements returnPoint.
 */
package com.qualeren.zebrataxi.interfaces;

import ru.yandex.yandexmapkit.utils.GeoPoint;

public interface PointReturner {
    public void returnPoint(GeoPoint point);
}
