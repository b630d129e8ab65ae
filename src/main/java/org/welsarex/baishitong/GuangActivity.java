/*
 * Builds a category screen: a full-width banner sized to a 480:200 aspect ratio, followed by a
 * table of category tiles, three per row. Each catedata entry is a label and a code list joined by
 * an underscore. The label is shown on its tile, and both parts are sent to GuangDetail when the
 * tile is tapped.
 */
package org.welsarex.baishitong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

public class GuangActivity extends Activity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guang);
		
														//0					1					2					3					4				5				6				7				8				9				10					11
		final String[] catedata = {"女装_11,21","女鞋_12,22","潮包_13,23","配饰_14,24","美容_25","家居_15","男装_31","男鞋_32","IN包_33","玩物_34","3C_35","童装_41,42,43,44,45"};
		// Indexed by the same position as catedata, so it needs one entry per category.
		final int[] imgdata = new int[12];
		//----------------大图片----------------
		final ImageView guang_m = (ImageView) this.findViewById(R.id.guang_m);
		DisplayMetrics dm = new DisplayMetrics();
		GuangActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int ptw = dm.widthPixels;
		// Height scales with screen width at 200/480: a 720-pixel-wide screen gives (720*200)/480
		// = 300 pixels, and integer division drops any remainder.
		int pth = (ptw * 200) / 480;
		ViewGroup.LayoutParams para = guang_m.getLayoutParams();
		para.width = ptw;
		para.height = pth;
		guang_m.setLayoutParams(para);
		//----------------列表----------------
		LinearLayout cateview = (LinearLayout) this.findViewById(R.id.guang_cate);
		TableLayout tl = new TableLayout(this);
		tl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tl.setShrinkAllColumns(true);
		tl.setStretchAllColumns(true);
		int n=0;
		// The row count rounds up: 12 categories give 4 full rows, while 13 would give 5, with one
		// tile in the last row.
		if (catedata.length % 3 ==0) {
			n=catedata.length / 3;
		}else{
			n=catedata.length / 3 + 1;
		}
		for ( int x=0; x<n; x++) {
			TableRow tr = new TableRow(GuangActivity.this);
			tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			for ( int y=0; y<3; y++) {
				// j is the flat index into catedata; the bounds check leaves any trailing cells of
				// the last row empty.
				final int j=x*3+y;
				if (j<catedata.length) {
					// catenow is final, so the click listener below captures this tile's own label
					// and code list. Splitting "A_11,21" gives ["A","11,21"]; an entry without an
					// underscore would have no second element.
					final String[] catenow = catedata[j].split("_");
					
					LayoutInflater factory = LayoutInflater.from(GuangActivity.this);
					View category = factory.inflate(R.layout.guangitem, null);
					TextView catetext = (TextView) category.findViewById(R.id.baikegridtxt);
					catetext.setText(catenow[0]);
					ImageView cateimg = (ImageView) category.findViewById(R.id.baikegridimg);
					cateimg.setImageResource(imgdata[j]);
					category.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent();
				        	intent.putExtra("cate", catenow[1]);
							intent.putExtra("catename", catenow[0]);
							intent.setClass(GuangActivity.this, GuangDetail.class);
						    startActivity(intent);
						}
					});
					tr.addView(category);
				}
			}
			tl.addView(tr);
		}
		cateview.addView(tl);
	}
    @Override
	public void onResume() {
        super.onResume();
        // Pairs with the MobclickAgent.onPause call below to mark when this screen is visible for
        // analytics.
        MobclickAgent.onResume(this);
        System.gc();
    }
    @Override
	public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        System.gc();
    }
    @Override 
	protected void onDestroy() {
		super.onDestroy();
    }
}
