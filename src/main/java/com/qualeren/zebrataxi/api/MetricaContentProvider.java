package com.qualeren.zebrataxi.api;

/**
 * ContentProvider Яндекс.Метрики
 */
public class MetricaContentProvider extends com.yandex.metrica.MetricaContentProvider {
}
