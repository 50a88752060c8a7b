// Stand-in for Yandex MapKit's MapView (ru.yandex.yandexmapkit), which no registry here serves:
// a plain View, usable from a layout, that paints a plain background with the overlay items'
// markers and visible balloons on it (no tiles, no buttons: the show* switches do nothing).
// A drag moves the map centre and, on release, sends the "map stopped" event; a tap goes to the
// overlays' onSingleTapUp, top overlay first.
package ru.yandex.yandexmapkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

/**
 * Markers are anchored with their bottom centre on the item's point, and each visible balloon is
 * measured at its natural size and drawn centred above its marker. A drag starts only once the
 * finger passes the system touch slop, then moves the map by the pixels since the last event. A
 * tap stops at the first overlay that returns true from onSingleTapUp, and performClick runs after
 * that search.
 */
public class MapView extends View {
	private final MapController mapController = new MapController(this);
	private float downX;
	private float downY;
	private float lastX;
	private float lastY;
	private boolean dragging;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getMapController() {
		return mapController;
	}

	public void showJamsButton(boolean show) {
	}

	public void showFindMeButton(boolean show) {
	}

	public void showZoomButtons(boolean show) {
	}

	public void showScaleView(boolean show) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xEE, 0xEB, 0xE3));
		List<OverlayItem> items = new ArrayList<OverlayItem>();
		for (Overlay overlay : new ArrayList<Overlay>(mapController.getOverlayManager().getOverlays())) {
			items.addAll(overlay.getOverlayItems());
		}
		for (OverlayItem item : items) {
			Drawable drawable = item.getDrawable();
			if (drawable == null || item.getGeoPoint() == null) {
				continue;
			}
			ScreenPoint p = mapController.getScreenPoint(item.getGeoPoint());
			int w = drawable.getIntrinsicWidth();
			int h = drawable.getIntrinsicHeight();
			drawable.setBounds((int) p.getX() - w / 2, (int) p.getY() - h, (int) p.getX() + w / 2, (int) p.getY());
			drawable.draw(canvas);
		}
		for (OverlayItem item : items) {
			BalloonItem balloon = item.getBalloonItem();
			if (balloon == null || !balloon.isVisible() || balloon.getView() == null || item.getGeoPoint() == null) {
				continue;
			}
			View view = balloon.getView();
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			ScreenPoint p = mapController.getScreenPoint(item.getGeoPoint());
			int markerHeight = item.getDrawable() != null ? item.getDrawable().getIntrinsicHeight() : 0;
			canvas.save();
			canvas.translate(p.getX() - view.getMeasuredWidth() / 2f, p.getY() - markerHeight - view.getMeasuredHeight());
			view.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				dragging = true;
			}
			if (dragging) {
				mapController.moveBy(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				mapController.moveBy(event.getX() - lastX, event.getY() - lastY);
				mapController.notifyMoveEnd();
			} else {
				List<Overlay> overlays = new ArrayList<Overlay>(mapController.getOverlayManager().getOverlays());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onSingleTapUp(event.getX(), event.getY())) {
						break;
					}
				}
				performClick();
			}
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			return true;
		}
		return super.onTouchEvent(event);
	}
}
