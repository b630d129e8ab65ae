/*
 * Draws two temperature polylines, highs in yellow and lows in green, over eight grey horizontal
 * lines. The owner sets topTem, lowTem, tabwidth and tabheight and then calls invalidate. Both
 * series share one vertical scale, running from the lowest low to the highest high, so the high
 * line sits above the low line when the data is ordered.
 */
package org.welsarex.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TrendView extends View {

	private Paint mLinePaint;
	private Paint mLinePaint2;
	private Paint mTextPaint;
	private Paint mPointPaint; // 数据点的画笔
	private Paint mLinePaint3;
	/**
	 * These must be set before the first draw. Column spacing assumes six values with five gaps
	 * between them.
	 */
	int topTem[];
	int lowTem[];
	int tabwidth;
	/**
	 * Screen height in pixels; one twentieth of it becomes the vertical unit.
	 */
	int tabheight;
	/**
	 * Recomputed on every draw from tabheight.
	 */
	int height;

	public TrendView(Context context) {
		super(context);
	}

	public TrendView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 画一些基准点
		mPointPaint = new Paint();
		mPointPaint.setAntiAlias(true);
		mPointPaint.setColor(Color.WHITE);

		// 线条
		mLinePaint = new Paint();
		mLinePaint.setColor(Color.YELLOW);
		mLinePaint.setAntiAlias(true);
		mLinePaint.setStrokeWidth(3);
		mLinePaint.setStyle(Paint.Style.FILL);

		mLinePaint2 = new Paint();
		mLinePaint2.setColor(Color.GREEN);
		mLinePaint2.setAntiAlias(true);
		mLinePaint2.setStrokeWidth(3);
		mLinePaint2.setStyle(Paint.Style.FILL);

		mLinePaint3 = new Paint();
		mLinePaint3.setColor(Color.rgb(190, 190, 190));
		mLinePaint3.setAntiAlias(true);
		mLinePaint3.setStrokeWidth(3);
		mLinePaint3.setStyle(Paint.Style.FILL);

		// 文本
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextSize(25); // 字体大小

		// Starting bounds: a high above -100 replaces the maximum, and a low below 100 replaces
		// the minimum.
		double maxTem = -100;
		double minTem = 100;

		for (int i = 0; i < topTem.length; i++) {
			if (topTem[i] > maxTem) {
				maxTem = topTem[i];
			}
		}

		for (int i = 0; i < lowTem.length; i++) {
			if (lowTem[i] < minTem) {
				minTem = lowTem[i];
			}
		}

		// 画分割线

		for (int i = 0; i < 8; i++) {
			// For example, a tabheight of 800 gives height 40, so the grey lines fall at y = 20,
			// 60, … up to 300.
			height = tabheight / 20;
			canvas.drawLine(30, height * i + 20, tabwidth - 30,
					height * i + 20, mLinePaint3);
		}

		// Baseline for the lowest temperature: 280 in the 800-pixel example.
		int h = height * 7;

		for (int i = 0; i < topTem.length; i++) {

			// Maps a temperature onto six units above the baseline. With min 10, max 30 and height
			// 40, a value of 30 gives 280 - 240 = 40, and 10 gives 280.
			float y1 = h
					- (float) ((topTem[i] - minTem) * height / (maxTem - minTem)) * 6;

			// With tabwidth 480 the spacing is 72, so the points sit at x = 50, 122, … 410.
			int wide = (tabwidth - 120) / 5;

			if (i != topTem.length - 1) {
				float y2 = h
						- (float) ((topTem[i + 1] - minTem) * height / (maxTem - minTem)) * 6;
				// High labels sit 10 pixels left of and above the point; low labels are drawn 20
				// pixels below it instead.
				canvas.drawText(topTem[i] + "°", wide * i + 40, y1 - 10,
						mTextPaint);
				// Each segment runs from this point to the next one, both raised 5 pixels, and
				// both end circles are drawn on each pass.
				canvas.drawLine(wide * i + 50, y1 - 5, wide + 50 + wide * i, y2
						- 5, mLinePaint);
				// 画线上的点
				canvas.drawCircle(wide * i + 50, y1 - 5, 5, mPointPaint);
				canvas.drawCircle((i + 1) * wide + 50, y2 - 5, 5, mPointPaint);
			} else {
				// The last value only needs its label, because its circle came from the previous
				// segment.
				canvas.drawText(topTem[i] + "°", wide * i + 40, y1 - 10,
						mTextPaint);
			}

		}

		for (int i = 0; i < lowTem.length; i++) {
			float y1 = h
					- (float) ((lowTem[i] - minTem) * height / (maxTem - minTem)) * 6;
			int wide = (tabwidth - 120) / 5;
			if (i != lowTem.length - 1) {
				float y2 = h
						- (float) ((lowTem[i + 1] - minTem) * height / (maxTem - minTem)) * 6;
				canvas.drawText(lowTem[i] + "°", wide * i + 40, y1 + 20,
						mTextPaint);
				canvas.drawLine(wide * i + 50, y1 - 5, wide + 50 + wide * i, y2
						- 5, mLinePaint2);
				// 画线上的点
				canvas.drawCircle(wide * i + 50, y1 - 5, 5, mPointPaint);
				canvas.drawCircle((i + 1) * wide + 50, y2 - 5, 5, mPointPaint);
			} else {
				canvas.drawText(lowTem[i] + "°", wide * i + 40, y1 + 20,
						mTextPaint);
			}

		}

	}

	public void getMax() {

	}

}
