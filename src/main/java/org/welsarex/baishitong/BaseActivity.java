/*
 * Base activity whose onCreate leaves a ready About dialog in aboutDlog for subclasses to show.
 * createAboutDialog reads res, so it must run after res is assigned.
 */
package org.welsarex.baishitong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;

public class BaseActivity extends Activity{
	private Resources res;
	protected AlertDialog aboutDlog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = getResources();
		aboutDlog = createAboutDialog();		
	}

	AlertDialog createAboutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.app);
		builder.setTitle(res.getString(R.string.app_name));
		builder.setNegativeButton(res.getString(R.string.turnback), null);

		// The message puts the version, publish date, official site and support strings on
		// separate lines, with a single back button that only dismisses.
		String message = res.getString(R.string.version) + "\n";
		message += res.getString(R.string.publishDate) + "\n";
		message += res.getString(R.string.officialSite) + "\n";
		message += res.getString(R.string.support);
		builder.setMessage(message);

		return builder.create();
	}
}
