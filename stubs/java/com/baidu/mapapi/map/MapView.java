// Stand-in for the Baidu map SDK's MapView: a plain View holding its controller and overlays, with no
// map tiles. It lets its overlays draw (the SDK's own layers draw nothing), sends a tap to the topmost
// overlay that takes it, and tells the registered listener when a drag has moved the centre.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapView extends View {
	private MapController controller = new MapController(this);
	private List<Overlay> overlays = new ArrayList<Overlay>();
	private MKMapViewListener listener;
	private float downX, downY;
	private GeoPoint downCenter;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Ignored here; the SDK's MapView shows or hides its traffic layer.
	 */
	public void setTraffic(boolean on) {
	}

	/**
	 * Ignored here; the SDK's MapView shows its own zoom buttons when asked.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return controller.center;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		this.listener = listener;
	}

	public void refresh() {
		invalidate();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		overlays.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			downCenter = controller.center;
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (downCenter == null) {
				break;
			}
			float dx = event.getX() - downX, dy = event.getY() - downY;
			boolean moved = Math.hypot(dx, dy) > 10 * getResources().getDisplayMetrics().density;
			if (moved) {
				double scale = getProjection().degreesPerPixel();
				controller.center = new GeoPoint(downCenter.getLatitudeE6() + (int) (dy * scale * 1e6),
						downCenter.getLongitudeE6() - (int) (dx * scale * 1e6));
				invalidate();
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (moved) {
					if (listener != null) {
						listener.onMapMoveFinish();
					}
				} else {
					GeoPoint pt = getProjection().fromPixels((int) downX, (int) downY);
					for (int i = overlays.size() - 1; i >= 0; i--) {
						if (overlays.get(i).onTap(pt, this)) {
							break;
						}
					}
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
