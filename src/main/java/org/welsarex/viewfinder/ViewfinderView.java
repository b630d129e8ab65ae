/*
 * onDraw reads the framing rectangle from the CameraManager singleton on every frame.
 * drawViewfinder and drawResultBitmap switch between the green outline and the scanned picture and
 * then request a redraw.
 */
package org.welsarex.viewfinder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import org.welsarex.camera.CameraManager;

/**
 * Drawn over the camera preview: the screen is dimmed outside the framing rectangle, the
 * rectangle is outlined, and after a decode the scanned picture is shown inside it.
 */
public final class ViewfinderView extends View {
	private final Paint paint = new Paint();
	private Bitmap resultBitmap;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		CameraManager manager = CameraManager.get();
		// Without a camera manager nothing at all is drawn, not even the dimming.
		if (manager == null) {
			return;
		}
		Rect frame = manager.getFramingRect();
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		paint.setColor(0x60000000);
		// Four translucent black strips cover the area outside the frame: full width above it,
		// left and right beside it, and full width below it.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		if (resultBitmap != null) {
			// A null source rectangle scales the whole bitmap into the frame.
			canvas.drawBitmap(resultBitmap, null, frame, paint);
		} else {
			paint.setColor(0xFF00FF00);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4);
			canvas.drawRect(frame, paint);
			// The style goes back to FILL because the same Paint draws the dimming strips on the
			// next frame.
			paint.setStyle(Paint.Style.FILL);
		}
	}

	public void drawViewfinder() {
		resultBitmap = null;
		invalidate();
	}

	public void drawResultBitmap(Bitmap barcode) {
		resultBitmap = barcode;
		invalidate();
	}
}
