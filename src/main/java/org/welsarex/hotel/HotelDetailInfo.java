/*
 * Shows one hotel's details on a screen without a title bar. It reads the name, services,
 * description, features and traffic strings from BstUtil.getShareData under "bstchuxingdata" and
 * puts each into its text view. The features and traffic rows are hidden when their text is
 * exactly one space.
 */
package org.welsarex.hotel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.R;

public class HotelDetailInfo extends Activity{

	private TextView jieshao;
	private TextView sheshi;
	private TextView traffic;
	private TextView hotelname;
	private TextView tese;
	private ImageView toBack;
	private LinearLayout trafficll;
	private LinearLayout teshell;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hotel_detail_info);
		toBack = (ImageView)findViewById(R.id.to_back);
		hotelname = (TextView) findViewById(R.id.hotel_name);
		sheshi = (TextView)findViewById(R.id.jiud_sheshi);
		jieshao = (TextView)findViewById(R.id.jiud_jieshao);
		tese = (TextView)findViewById(R.id.jiud_tese);
		traffic = (TextView)findViewById(R.id.jiud_traffic);
		teshell = (LinearLayout)findViewById(R.id.tese_ll);
		trafficll = (LinearLayout)findViewById(R.id.traffic_ll);
		// Each read passes "" as the default. A missing value therefore shows as blank text rather
		// than hiding its row.
		String hotel_name =BstUtil.getShareData("bstchuxingdata","hotelname","",this);
		String sheshi_str = BstUtil.getShareData("bstchuxingdata", "service", "", this);
		String jieshao_str = BstUtil.getShareData("bstchuxingdata", "content", "", this);
		String tese_str = BstUtil.getShareData("bstchuxingdata","tese", "", this);
		String traffic_str = BstUtil.getShareData("bstchuxingdata","traffic", "", this);
		hotelname.setText(hotel_name);
		sheshi.setText(sheshi_str);
		jieshao.setText(jieshao_str);
		// Only a value equal to " " hides the row; an empty string still shows an empty label.
		if (!tese_str.equals(" ")) {
			tese.setText(tese_str);
		}else {
			teshell.setVisibility(View.GONE);
		}
		if (!traffic_str.equals(" ")) {
			traffic.setText(traffic_str);
		}else {
			trafficll.setVisibility(View.GONE);
		}
		// The back image finishes this activity, taking it off the back stack.
		toBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	
	
	
}
