/*
 * Builds a map balloon whose content is a single padded black-on-white TextView, and setText
 * replaces what it shows.
 */
package com.qualeren.zebrataxi.utils;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * Map balloon that shows one line of text (the address) above its overlay item.
 */
public class ExBalloonItem extends BalloonItem {
	private TextView textView;

	public ExBalloonItem(Context context, GeoPoint geoPoint) {
		super(context, geoPoint);
		// Eight density-independent pixels turned into screen pixels and truncated to an int: at
		// density 1.5 this gives 12 px on every side.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		textView = new TextView(context);
		textView.setTextColor(Color.BLACK);
		textView.setBackgroundColor(Color.WHITE);
		textView.setPadding(padding, padding, padding, padding);
		setView(textView);
	}

	public void setText(String text) {
		textView.setText(text);
	}
}
