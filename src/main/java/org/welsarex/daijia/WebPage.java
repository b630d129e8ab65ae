package org.welsarex.daijia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.R;

/* 
 * 代驾专用
 */
public class WebPage extends Activity {
	private WebView webView;
	private String url = "";
	private ProgressBar Pbar;
	private ProgressDialog pDialog;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weizhang_addcar);
		pDialog = new ProgressDialog(this);

		View title = this.findViewById(R.id.title_all);
		title.setVisibility(View.GONE);
		BstUtil.connectNetwork(this);
		Intent intent = this.getIntent();
		// A missing extra becomes "", so the contains check below never sees null.
		url = intent.getStringExtra("url") == null ? "" : intent.getStringExtra("url");
		RelativeLayout carInfo = (RelativeLayout) this
				.findViewById(R.id.carinfo_weizhang_addcar);
		
		webView = BstUtil.getWV(url, this, pDialog);
		Pbar = (ProgressBar) this.findViewById(R.id.webviewbar);
		if (url.contains("http://")) {
			Pbar.setVisibility(View.VISIBLE);
			webView.setWebChromeClient(new WebChromeClient() {

				public void onProgressChanged(WebView view, int newProgress) {

					// Makes the bar visible again when a new page starts loading after an earlier
					// one finished, and hides it at 100.
					if (newProgress < 100
							&& Pbar.getVisibility() == View.GONE) {
						Pbar.setVisibility(View.VISIBLE);
					}

					Pbar.setProgress(newProgress);
					if (newProgress == 100) {
						Pbar.setVisibility(View.GONE);
					}
				}
			});
		} else {
			Pbar.setVisibility(View.GONE);
		}
		carInfo.addView(webView);
	}
	
	/**
	 * Back is consumed by returning true. Any other key goes to the default handling. If reading
	 * the URL throws, the screen closes and returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String wvurl = "";
			try {
				wvurl = webView.getUrl();
			} catch (Exception e) {
				finish();
				return false;
			}
			if (wvurl != null) {
				// On this address, Back closes the screen instead of stepping through the page
				// history.
				if (wvurl
						.contains("http://support-portal.example")) {
					finish();
				} else {
					if (webView.canGoBack()) {
						webView.goBack();
					} else {
						finish();
					}
				}
			} else {
				finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	public void setUserName() {
		String caruser_email = BstUtil.getShareData(
				"caruserdata", "caruser_email", "", this);
		// escape the value so it stays a plain JavaScript string literal
		if (caruser_email != null) {
			caruser_email = caruser_email.replace("\\", "\\\\").replace("\"", "\\\"");
		}
		// Fills the current page's element with id "email" by running a javascript: URL in the
		// WebView.
		webView.loadUrl("javascript:document.getElementById('email').value=\""
				+ caruser_email + "\"");
	}

	public String getImei() {
		TelephonyManager mTm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String imei = mTm.getDeviceId();
		// Prefixed with "imei_". A null device id yields "imei_null" through string concatenation.
		return "imei_" + imei;
	}
	
	/**
	 * These are the keys the order screens read: caruser_e_mobile gates the order list, and
	 * caruser_e_token goes with order detail requests. The screen closes 500 ms after the toast so
	 * the message can appear first.
	 */
	public void saveEloginData(String id, String mobile,String token) {
		SharedPreferences bstuserdata = getSharedPreferences(
				"caruserdata", MODE_PRIVATE);
		SharedPreferences.Editor bstuserdataeditor = bstuserdata.edit();
		bstuserdataeditor.putString("caruser_e_id", id);
		bstuserdataeditor.putString("caruser_e_mobile", mobile);
		bstuserdataeditor.putString("caruser_e_token", token);
		bstuserdataeditor.commit();
		Toast.makeText(this, "登录成功！", Toast.LENGTH_SHORT).show();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, 500);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Passing true also removes the WebView's cached files on disk, not just the memory cache.
		webView.clearCache(true);
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
