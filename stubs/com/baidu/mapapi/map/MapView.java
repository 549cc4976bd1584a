// Stand-in for the Baidu map SDK's MapView: a FrameLayout with no base map that places marker and info-window views by a linear projection around the centre, draws polylines, pans on drag and reports taps.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
	static final float MIN_ZOOM = 3;
	static final float MAX_ZOOM = 21;

	private final BaiduMap map;
	private final int touchSlop;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float downX, downY, lastX, lastY;
	private boolean dragging;
	/** The point of the tap being delivered; null for a click without a touch, which reports the centre. */
	private LatLng tapped;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(this);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		linePaint.setStyle(Paint.Style.STROKE);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** The stand-in draws no zoom buttons. */
	public void showZoomControls(boolean show) {
	}

	/** The stand-in has no map engine to resume, pause or release. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	/** Pixels per degree: a 256-pixel world at zoom 0, doubled at each level. */
	private double scale() {
		return 256 * Math.pow(2, map.getMapStatus().zoom) / 360;
	}

	private float screenX(LatLng point) {
		return (float) (getWidth() / 2f + (point.longitude - map.getMapStatus().target.longitude) * scale());
	}

	private float screenY(LatLng point) {
		return (float) (getHeight() / 2f - (point.latitude - map.getMapStatus().target.latitude) * scale());
	}

	private LatLng fromScreen(float x, float y) {
		LatLng centre = map.getMapStatus().target;
		return new LatLng(centre.latitude - (y - getHeight() / 2f) / scale(),
				centre.longitude + (x - getWidth() / 2f) / scale());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (Overlay overlay : map.overlays) {
			if (overlay instanceof Marker)
				place(((Marker) overlay).view, ((Marker) overlay).position, 0);
		}
		if (map.infoWindow != null)
			place(map.infoWindow.view, map.infoWindow.position, map.infoWindow.yOffset);
	}

	/** The view's bottom centre goes to the point, moved down by yOffset pixels. */
	private void place(View view, LatLng point, int yOffset) {
		int x = Math.round(screenX(point)) - view.getMeasuredWidth() / 2;
		int bottom = Math.round(screenY(point)) + yOffset;
		view.layout(x, bottom - view.getMeasuredHeight(), x + view.getMeasuredWidth(), bottom);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay overlay : map.overlays) {
			if (overlay instanceof Polyline) {
				Polyline line = (Polyline) overlay;
				Path path = new Path();
				for (int i = 0; i < line.points.size(); i++) {
					LatLng point = line.points.get(i);
					if (i == 0)
						path.moveTo(screenX(point), screenY(point));
					else
						path.lineTo(screenX(point), screenY(point));
				}
				linePaint.setColor(line.color);
				linePaint.setStrokeWidth(line.width);
				canvas.drawPath(path, linePaint);
			}
		}
		super.dispatchDraw(canvas);
	}

	/** A drag pans the map (status change start, changes, finish); a touch that does not move past the slop is a tap. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
				dragging = true;
				map.statusChangeStart();
			}
			if (dragging) {
				LatLng centre = map.getMapStatus().target;
				double s = scale();
				// Dragging the content right or down brings the west or north into view.
				map.moveTo(new MapStatus(new LatLng(centre.latitude + (event.getY() - lastY) / s,
						centre.longitude - (event.getX() - lastX) / s), map.getMapStatus().zoom));
				lastX = event.getX();
				lastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				map.statusChangeFinish();
			} else {
				tapped = fromScreen(event.getX(), event.getY());
				performClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				map.statusChangeFinish();
			}
			break;
		}
		return true;
	}

	/** A click on the map itself reports the tapped point, or the centre when the click came without a touch. */
	@Override
	public boolean performClick() {
		super.performClick();
		LatLng point = tapped != null ? tapped : map.getMapStatus().target;
		tapped = null;
		map.mapClick(point);
		return true;
	}
}
