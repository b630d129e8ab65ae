/*
 * Shows the saved contact phone and the current address, checks that a phone is given, and places
 * the order on a worker thread. The worker builds the order URL from saved user data and location
 * and parses the JSON reply into eCode and eMessage. It then signals resultHandler, which either
 * opens the current-order list or shows the error.
 */
package org.welsarex.daijia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.stream.JsonReader;
import com.mobclick.android.MobclickAgent;

import java.io.StringReader;
import java.net.URLEncoder;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;

/**
 * 一键下单：不指定司机，按联系电话和当前位置下单，成功后转到当前订单。
 */
public class OrderConfirm extends Activity {
	private EditText phoneET;
	/**
	 * Written by the worker thread and read by resultHandler; eCode "0" means the order was
	 * accepted.
	 */
	private String address = "", eCode = "", eMessage = "";

	/**
	 * Created during activity construction on the main thread, so handleMessage can show toasts
	 * and start activities.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (eCode.equals("0")) {
				Toast.makeText(OrderConfirm.this, "下单成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("type", "cur");
				intent.setClass(OrderConfirm.this, UserOrderList.class);
				startActivity(intent);
				finish();
			} else {
				// Falls back to a generic retry message when the server sent none.
				Toast.makeText(OrderConfirm.this, eMessage.equals("") ? "下单失败，请重试" : eMessage,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.daijia_orderconfirm);
		findViewById(R.id.back_tv_daijia_orderconfirm).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		phoneET = (EditText) findViewById(R.id.lxrphone_et_daijia_orderconfirm);
		// Prefills the contact phone with the user's own saved mobile, which can be edited.
		phoneET.setText(BstUtil.getShareData("caruserdata", "caruser_e_mobile", "", this));
		// Shown on screen and sent with the order.
		address = BstUtil.getShareData("location", "curdetailaddr", "", this);
		((TextView) findViewById(R.id.dizhi_tv_daijia_orderconfirm)).setText(address);
		findViewById(R.id.submitorder_button_daijia_orderconfirm).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String contact = phoneET.getText().toString().trim();
				// A blank or whitespace-only phone is rejected before any request.
				if (contact.equals("")) {
					Toast.makeText(OrderConfirm.this, "请输入联系电话", Toast.LENGTH_SHORT).show();
				} else {
					placeOrder(contact);
				}
			}
		});
	}

	private void placeOrder(final String contact) {
		// The network call runs off the main thread; the outcome is handed back through
		// resultHandler.
		new Thread() {
			public void run() {
				Activity a = OrderConfirm.this;
				// driverId is left empty, so no driver is named; the address is URL-encoded with
				// the platform default charset, while the other values go in as stored.
				String url = getResources().getString(R.string.chebaseurl) + "edaijia/e_ordercommit.php?phone="
						+ BstUtil.getShareData("caruserdata", "caruser_e_mobile", "", a) + "&contactphone=" + contact
						+ "&longitude=" + BstUtil.getShareData("data", "daijiagp_lng", "", a)
						+ "&latitude=" + BstUtil.getShareData("data", "daijiagp_lat", "", a)
						+ "&address=" + URLEncoder.encode(address) + "&driverId="
						+ "&token=" + BstUtil.getShareData("caruserdata", "caruser_e_token", "", a);
				// An empty result on a network failure makes the parse throw, which leaves eCode
				// empty and shows the failure toast.
				String result = HttpDownloader.download(url);
				// Cleared first, so a failed parse cannot leave an earlier "0" behind.
				eCode = "";
				try {
					JsonReader reader = new JsonReader(new StringReader(result));
					reader.beginObject();
					while (reader.hasNext()) {
						String name = reader.nextName();
						if (name.equals("code")) {
							// nextString also accepts a numeric code and returns it as text.
							eCode = reader.nextString();
						} else if (name.equals("message")) {
							eMessage = reader.nextString();
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent whether parsing succeeded or not, so the user always gets a toast.
				resultHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	protected void onResume() {
		super.onResume();
		// Analytics session start, paired with onPause.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
