/*
 * Shows the about screen: a full-screen activity without a title bar that only inflates the
 * aboutus layout.
 */
package org.welsarex.baishitong;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * 关于我们
 */
public class AboutUs extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aboutus);
	}
}
