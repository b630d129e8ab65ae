/*
 * buildCustomLayout inflates the five-item bar, attaches it to the bottom of the page's
 * RelativeLayout and wires each item to start another weather page. flingToTrend adds the
 * horizontal swipe to the trend page. Both look views up in the activity's content, so subclasses
 * call them after setContentView.
 */
package org.welsarex.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.welsarex.baishitong.R;

/**
 * 天气各页面底部的菜单栏：返回、实况、趋势、详情、城市。
 */
public class WeatherMenu extends Activity {
	RelativeLayout customLinearLayout = null;
	private String[] namelist = { "返回", "实况", "趋势", "详情", "城市" };
	private int[] ridlist = { R.drawable.weam1, R.drawable.weam2, R.drawable.weam3, R.drawable.weam4, R.drawable.weam5 };

	/**
	 * menupage 为当前页面的序号（0-4）；closeif 为 0 时点击其他按钮会关闭当前页面。
	 */
	protected void buildCustomLayout(final Activity activity, int id, final int menupage, final int closeif) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuview = inflater.inflate(R.layout.weathermenu, null);
		LinearLayout menu = (LinearLayout) menuview.findViewById(R.id.weathermenu);
		// The weathermenu layout needs five children in order, each holding an image at index 0
		// and a text at index 1; the arrays supply their icons and labels.
		for (int i = 0; i < namelist.length; i++) {
			LinearLayout menunow = (LinearLayout) menu.getChildAt(i);
			ImageView img = (ImageView) menunow.getChildAt(0);
			TextView txt = (TextView) menunow.getChildAt(1);
			img.setImageResource(ridlist[i]);
			txt.setText(namelist[i]);
			if (menupage == i) {
				menunow.setBackgroundResource(R.drawable.menubg2);
			} else {
				menunow.setBackgroundResource(R.drawable.menubg);
			}
			final int n = i;
			menunow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// When closeif is 0, tapping the current page's own item does nothing; in
					// every other case the item acts.
					if (n != menupage || closeif != 0) {
						Intent intent = new Intent();
						// Item 0 (返回) sets no class, so no intent is started for it.
						switch (n) {
						case 1:
							intent.setClass(activity, WeatherActivity.class);
							break;
						case 2:
							intent.setClass(activity, TrendActivity.class);
							break;
						case 3:
							intent.setClass(activity, WeatherDetail.class);
							break;
						case 4:
							intent.setClass(activity, ChoseCity.class);
							break;
						}
						if (n != 0) {
							activity.startActivity(intent);
						}
						// With closeif 0 the page finishes, so 返回 simply closes it and the other
						// items replace the page rather than stack on top of it.
						if (closeif == 0) {
							activity.finish();
						}
					}
				}
			});
		}
		// id has to name a RelativeLayout in the current content; the bar is added last, so it
		// draws over its siblings.
		customLinearLayout = (RelativeLayout) findViewById(id);
		customLinearLayout.addView(menuview);
		// The bar's params are made by its parent inside the inflated layout, which the cast
		// requires to be a RelativeLayout; they stretch the bar to full width at the bottom left.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) menu.getLayoutParams();
		lp.width = RelativeLayout.LayoutParams.FILL_PARENT;
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		menu.setLayoutParams(lp);
	}

	/** 在 id 视图上横向滑动超过 100 像素（toRight 为 true 时从左向右，否则从右向左）时打开趋势页，关闭本页 */
	protected void flingToTrend(int id, final boolean toRight) {
		final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// dx is the distance moved in the wanted direction, and it is negative for a swipe
				// the other way.
				float dx = toRight ? e2.getRawX() - e1.getRawX() : e1.getRawX() - e2.getRawX();
				// The swipe must be over 100 pixels and more horizontal than vertical: dx 150 with
				// 40 pixels of vertical movement opens the trend page, while dx 150 with 200 does
				// not.
				if (dx > 100 && dx > Math.abs(e1.getRawY() - e2.getRawY())) {
					startActivity(new Intent(WeatherMenu.this, TrendActivity.class));
					finish();
				}
				return true;
			}
		});
		View main = findViewById(id);
		// SimpleOnGestureListener's onDown returns false, so making the view long-clickable lets
		// its own touch handling claim the down event. The view then keeps receiving the moves and
		// the up event that the detector needs to see a fling.
		main.setLongClickable(true);
		main.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
	}
}
