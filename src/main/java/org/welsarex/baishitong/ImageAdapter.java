package org.welsarex.baishitong;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The nine cells of the group-buying sites grid (tuangou.Wangzhan): each an icon with the site's
 * name, in the order of Wangzhan's click cases.
 */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Positions must match Wangzhan's click cases. Reordering this array changes which site each
	 * cell opens.
	 */
	private String[] names = {"美团","大众点评","拉手","糯米","窝窝团","高朋","嘀嗒团","满座","千品"};

	public ImageAdapter(Context c) {
		mContext = c;
	}

	public int getCount() {
		return names.length;
	}

	public Object getItem(int position) {
		return names[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell keeps its old state, so every property is set again below.
		TextView cell = (convertView instanceof TextView) ? (TextView) convertView : new TextView(mContext);
		cell.setGravity(Gravity.CENTER);
		cell.setTextColor(0xff333333);
		// Every cell shows the same icon. Only the text differs.
		cell.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wangzhan, 0, 0);
		cell.setText(names[position]);
		return cell;
	}
}
