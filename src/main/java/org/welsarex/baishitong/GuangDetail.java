/*
 * Shows a WebView page chosen by the launching intent's "url" extra, with a title picked from that
 * url, an optional search bar and an optional two-tab scope switch. The click handlers store the
 * search key or the chosen scope in fields and then reload the same url, and the public getters
 * return those fields and the intent extras. The back key and the back button both go through
 * back_do, which steps back inside the WebView only on certain list pages and otherwise closes the
 * activity. The remaining public methods start other activities with extras or read stored
 * preferences.
 */
package org.welsarex.baishitong;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

public class GuangDetail extends Activity {

	private ProgressDialog pDialog;
	private WebView webview;

	private String url;
	private String cate; // 分类菜单
	private String catename; // 分类菜单名称
	private String shopkeyword; // 目前店铺搜索

	private RelativeLayout linear = null;
	private EditText tg_edt = null;
	private Button tg_btn_sea = null;

	/**
	 * The parity of this counter tracks the search bar: an even value means the bar is hidden, an
	 * odd value means it is shown.
	 */
	private int num = 0;

	private String keynow = "";

	private String jkj_pnow;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guangdetail);
		Intent intent = getIntent();

		// Missing extras fall back to empty strings, so the later contains and equals calls never
		// run on null. The url falls back to the bundled guang.html asset.
		cate = intent.getStringExtra("cate") != null ? intent
				.getStringExtra("cate") : "";
		catename = intent.getStringExtra("catename") != null ? intent
				.getStringExtra("catename") : ""; // 分类名称
		shopkeyword = intent.getStringExtra("shopkeyword") != null ? intent
				.getStringExtra("shopkeyword") : "";
		url = intent.getStringExtra("url") != null ? intent
				.getStringExtra("url") : "file:///android_asset/guang.html";

		// The order of these checks matters, because "sjiukuaijiu.html" contains "jiukuaijiu.html"
		// and so must be tested first. Any other http url gets the generic mall title.
		if (url.contains("zhekou.html")) {
			catename = "特惠包邮";
		} else if (url.contains("sjiukuaijiu.html")) {
			catename = "十九块九";
		} else if (url.contains("jiukuaijiu.html")) {
			catename = "九块九包邮"; // 九块九包邮
		} else if (url.contains("lvtechan.html")) {
			catename = "";
		} else if (url.contains("zhekoutmall.html")) {
			catename = "天猫精选"; // 天猫精选
		} else if (url.contains("lvmust.html")) {
			catename = "旅行必备";
		} else if (url.contains("http://")) {
			catename = "购物商城";
		}
		TextView title = (TextView) findViewById(R.id.baikegridtitle);
		title.setText(catename);
		Button shop_d_sea = (Button) findViewById(R.id.shop_d_sea);
		linear = (RelativeLayout) findViewById(R.id.linear);
		tg_edt = (EditText) findViewById(R.id.tg_edt);
		tg_btn_sea = (Button) findViewById(R.id.tg_btn_sea);
		shop_d_sea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// For example, with num at 0 a click shows the bar and num becomes 1. The next
				// click hides the bar, clears the key and the text, and num becomes 2.
				if (num % 2 == 0) {
					linear.setVisibility(View.VISIBLE);
				} else {
					linear.setVisibility(View.GONE);
					keynow = "";
					tg_edt.setText("");
				}
				num++;
			}
		});
		tg_btn_sea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same url is reloaded unchanged, and the typed key is kept only in keynow,
				// where getSearchkey returns it.
				keynow = tg_edt.getText().toString();
				webview.loadUrl(url);
			}
		});
		// The search toggle stays visible only for these four pages.
		if (!url.contains("zhekou.html") && !url.contains("jiukuaijiu.html")
				&& !url.contains("sjiukuaijiu.html") && !url.contains("zhide.html")) {
			shop_d_sea.setVisibility(View.GONE);
		}

		Button backBut = (Button) findViewById(R.id.shop_d_back);
		backBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back_do();
			}
		});
		LinearLayout jkj_p_ch = (LinearLayout) findViewById(R.id.jkj_p_ch);
		final TextView jkj_p1 = (TextView) findViewById(R.id.jkj_p1);
		final TextView jkj_p2 = (TextView) findViewById(R.id.jkj_p2);
		// Only the lvtechan page uses the two tabs, and it starts on the "city" scope. Clicking
		// the tab that is already active does nothing. Otherwise the highlight swaps, jkj_pnow
		// changes and the url reloads.
		if (url.contains("lvtechan.html")) {
			jkj_p1.setText("本地");
			jkj_p2.setText("全省");
			jkj_pnow = "city";
			jkj_p1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!jkj_pnow.equals("city")) {
						jkj_p1.setBackgroundResource(R.drawable.tbg3);
						jkj_p2.setBackgroundResource(R.drawable.nullpic);
						jkj_pnow = "city";
						webview.loadUrl(url);
					}
				}
			});
			jkj_p2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!jkj_pnow.equals("pro")) {
						jkj_p1.setBackgroundResource(R.drawable.nullpic);
						jkj_p2.setBackgroundResource(R.drawable.tbg3);
						jkj_pnow = "pro";
						webview.loadUrl(url);
					}
				}
			});
		} else {
			jkj_p_ch.setVisibility(View.GONE);
		}

		webview = BstUtil.getWV(url, GuangDetail.this, pDialog);

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Going to zdlist.html while the bar is open closes it and clears the key. The
				// increment keeps the parity of num in step with the bar's visibility.
				if (url.contains("zdlist.html") && num % 2 == 1) {
					linear.setVisibility(View.GONE);
					keynow = "";
					tg_edt.setText("");
					num++;
				}
				// Every link is loaded in this same WebView, and returning true stops the system
				// from handling the url.
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				// 页面加载完成后
				super.onPageFinished(view, url);
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		});
		LinearLayout guang_main = (LinearLayout) findViewById(R.id.guang_d_scroll);
		guang_main.addView(webview);
	}

	/**
	 * Returning true for the back key stops the default finish, so back_do alone decides between
	 * going back in the WebView and closing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back_do();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	public void back_do() {
		String wvurl = "";
		try {
			wvurl = webview.getUrl();
		} catch (Exception e) {
			finish();
		}
		// no page loaded yet
		if (wvurl == null) {
			finish();
			return;
		}
		// On these list pages, back returns to the previous WebView page instead of leaving the
		// activity.
		if (wvurl.contains("brandlist") || wvurl.contains("tmalllist.html") || wvurl.contains("zdlist.html")) {
			webview.goBack();
		} else {
			finish();
		}
	}

	public String getCate() {
		return this.cate;
	}

	public String getJkjP() {
		return this.jkj_pnow;
	}

	public String getCurrentShopkeyword() {
		return this.shopkeyword;
	}

	public String getSearchkey() {
		return this.keynow;
	}

	public String getTravelCity() {
		return BstUtil.getShareData("bstshopdata",
				"travel_city", "北京", this);
	}

	public void guangGo(String itemid, String price) {
		// 去商品页面
		Intent intent = new Intent();
		// The item id is sent as "id" and the price as "dprice".
		intent.putExtra("id", itemid);
		intent.putExtra("dprice", price);
		intent.setClass(this, GuangDetailPage.class);
		startActivity(intent);
	}

	public void pageGo(String url, String id) {
		BstUtil.pageGo(url, id, this);
	}

	public void go_Share(String url, String id, String title, String pic) {
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.putExtra("id", id);
		intent.putExtra("pic", pic);
		intent.putExtra("title", title);
		intent.setClass(this, ShopDetail.class);
		startActivity(intent);
	}

	public void go_webview(String url, String title) {
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.setClass(this, WebViewActivity.class);
		startActivity(intent);
	}

	public String getUserDetail(String type) {
		SharedPreferences bstuserdata = getSharedPreferences("bstuserdata", 0);
		// The key is "bstuser_" + type, so type "id" reads "bstuser_id" with a fallback of "0".
		// Every other type falls back to an empty string.
		String s = type.equalsIgnoreCase("id") ? "0" : "";
		String backinfo = bstuserdata.getString("bstuser_" + type, s);
		return backinfo;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The WebView cache is cleared on both resume and pause.
		webview.clearCache(true);
		System.gc();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		webview.clearCache(true);
		System.gc();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

}
