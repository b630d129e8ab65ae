/*
 * Shows a search box above six fixed groups of shopping keywords, each laid out as a three-column
 * table. Submitting non-empty text or tapping a keyword passes it to goShopCate, which opens
 * GuangDetail with a bundled page and that keyword. An analytics event named zhekoutmall begins in
 * onCreate and ends in onDestroy, with resume and pause reported in between.
 */
package org.welsarex.baishitong;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

public class ZheKouActivity extends Activity {
	final String BASEURL = "file:///android_asset/";
	EditText shopsearch;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shopcate);
		MobclickAgent.onEventBegin(this, "zhekoutmall"); // 友盟统计开始
		LinearLayout shopmain = (LinearLayout) findViewById(R.id.shopmain);
		shopmain.setPadding(0, 0, 0, 10);
		ScrollView shopcatelist = (ScrollView) findViewById(R.id.shopcatelist);
		shopcatelist.setLongClickable(true);
		shopsearch = (EditText) findViewById(R.id.shopsearch);
		View shopsubmit = (View) findViewById(R.id.shopsubmit);
		shopsubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String keyword = shopsearch.getText().toString();
				// Text is not trimmed, so input of only spaces still starts a search; empty input
				// only shows a prompt.
				if (keyword != null && !keyword.equalsIgnoreCase("")) {
					goShopCate(keyword);
				} else {
					Toast.makeText(ZheKouActivity.this, "请输入搜索关键词。",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		// Each string is one group whose comma-separated words become table cells; groups match
		// cateviewlist by index, so the two arrays must keep the same order.
		String[] catelist = {
				"毛衣,羽绒,风衣,休闲,牛仔,外套,运动,卫衣,男装,女装,针织衫,童装",
				"洁面,爽肤水,面膜,面霜,眼霜,BB霜,眼线,祛痘,祛斑,化妆水,彩妆,美甲",
				"运动鞋,皮鞋,休闲鞋,靴子,短靴,女包,钱包,旅行箱,帽子,板鞋,公文包,潮流",
				"沙发,床,衣柜,抱枕,电视柜,装饰画,摆件,十字绣,坐垫,墙纸,台灯,吊灯",
				"儿童,婴儿,孕妇,牛奶粉,钙铁锌,玩具,童车,早教,婴儿床,纸尿裤,推车,胎教",
				"首饰,手表,皮带,户外,电池,耳机,汽车,电脑,厨电,小家电,手机配件,相机" };
		int[] cateviewlist = { R.id.shopcate1, R.id.shopcate2, R.id.shopcate3,
				R.id.shopcate4, R.id.shopcate5, R.id.shopcate6 };
		for (int i = 0; i < cateviewlist.length; i++) { // 要显示的分类数量
			LinearLayout cateview = (LinearLayout) findViewById(cateviewlist[i]);
			TableLayout tl = new TableLayout(this);// 动态创建一个表
			tl.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tl.setShrinkAllColumns(true);
			tl.setStretchAllColumns(true);
			// Declared final so the cell click listeners below can read it.
			final String[] catenowlist = catelist[i].split(",");
			int n = 0;
			// Row count is the word count divided by three, rounded up: 12 words give 4 full rows,
			// while 13 would give 5 with one cell in the last.
			if (catenowlist.length % 3 == 0) {
				n = catenowlist.length / 3;
			} else {
				n = catenowlist.length / 3 + 1;
			}
			for (int x = 0; x < n; x++) { // 可以有多少行
				TableRow tr = new TableRow(this);
				tr.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				for (int y = 0; y < 3; y++) { // 每一行有多少个单元格
					// j is the flat index of row x, column y; cells past the last word are
					// skipped, leaving a shorter final row.
					final int j = x * 3 + y;
					if (j < catenowlist.length) {
						TextView category = new TextView(this);
						category.setText(catenowlist[j]);
						category.setTextColor(Color.rgb(50, 50, 50));
						category.setTextSize(16);
						category.setPadding(0, 5, 0, 5);
						if (catenowlist[j] != "") {
							category.setBackgroundResource(R.drawable.keywordbg);
						}
						category.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								if (catenowlist[j] != "") {
									// The tapped word is copied into the search box before the
									// search starts.
									shopsearch.setText(catenowlist[j]);
									goShopCate(catenowlist[j]);
								}
							}
						});
						tr.addView(category);
					}
					// 将新建的行加入到表单中去
				}
				tl.addView(tr);
			}
			cateview.addView(tl);
		}
	}

	/**
	 * The search button and every keyword cell end here; the page address goes under url and the
	 * term under shopkeyword as extras on an explicit intent.
	 */
	public void goShopCate(String keyword) {
		Intent intent = new Intent();
		intent.putExtra("url", "file:///android_asset/zhekoutmall.html");
		intent.putExtra("shopkeyword", keyword);
		intent.setClass(this, GuangDetail.class);
		startActivity(intent);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟统计启动
		System.gc();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟统计暂停
		System.gc();
	}

	protected void onDestroy() {
		// Uses the same event name as the begin call in onCreate, which pairs the two.
		MobclickAgent.onEventEnd(this, "zhekoutmall"); // 友盟统计结束
		super.onDestroy();
	}
}
