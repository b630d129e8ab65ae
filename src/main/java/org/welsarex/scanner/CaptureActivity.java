/*
 * Runs a camera barcode scan. The preview surface's lifecycle decides when the camera driver
 * opens, a CaptureActivityHandler is created once the driver is open and torn down in onPause, and
 * decoded results arrive in handleDecode. When the launching intent's "from" extra is "kuaidi",
 * the result goes back to the caller as extras. Otherwise it is opened as a web page, and a
 * background thread looks up product details on a search site and reports the code, image id,
 * details and price to a server. The hasSurface flag lets onResume and surfaceCreated coordinate
 * so that only one of them opens the camera for a given surface.
 */
package org.welsarex.scanner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;
import org.welsarex.baishitong.ShengHuoActivity;
import org.welsarex.camera.CameraManager;
import org.welsarex.viewfinder.ViewfinderView;

/**
 * This activity opens the camera for barcode scanning, draws a viewfinder to
 * help the user place the barcode, and handles the decoded result.
 *
 * @see CaptureActivityHandler
 * @see org.welsarex.viewfinder.ViewfinderView
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

	ViewfinderView viewfinderView;
	TextView txtResult;
	/**
	 * True between surfaceCreated and surfaceDestroyed. onResume reads it to decide between
	 * opening the camera at once and waiting for the callback.
	 */
	Boolean hasSurface;
	Vector<BarcodeFormat> decodeFormats;
	String characterSet;
	InactivityTimer inactivityTimer;
	Boolean playBeep;
	Boolean vibrate;
	/**
	 * Null until initCamera opens the driver. onPause sets it back to null so the next resume
	 * builds a fresh one, and getHandler returns null in between.
	 */
	CaptureActivityHandler handler;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mainscan);

		// 初始化 CameraManager
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		txtResult = (TextView) findViewById(R.id.txtResult);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView preview = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = preview.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			// Push-buffer surfaces are required for camera preview on older platform versions;
			// newer versions set this automatically.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// Reset on each resume. initCamera passes whatever these hold to the handler when it
		// creates one.
		decodeFormats = null;
		characterSet = null;

		// The beep is allowed only in normal ringer mode; silent and vibrate modes turn it off.
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		vibrate = true;
		inactivityTimer.onResume();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// If opening the driver throws, the method returns before building the handler, so no
			// decoding starts and getHandler stays null until a later resume succeeds.
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a repeated callback from opening the driver a second time for the same
		// surface.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next onResume installs the callback and waits for a new surface instead
		// of opening the camera on one that is gone.
		hasSurface = false;
	}

	/**
	 *
	 * @param obj
	 *            result
	 * @param barcode
	 *            扫描框的Bitmap
	 */
	public void handleDecode(Result obj, Bitmap barcode) {
		inactivityTimer.onActivity();
		viewfinderView.drawResultBitmap(barcode);
		txtResult.setText(obj.getText());
		// Compared ignoring case, so "kuaidi" and "KUAIDI" both return the scan to the caller
		// instead of opening a page.
		if (getIntent().getStringExtra("from").equalsIgnoreCase("kuaidi")) {
			Intent newIntent = new Intent(CaptureActivity.this,
					ShengHuoActivity.class);
			newIntent.putExtra("SCAN_RESULT", obj.getText());
			newIntent.putExtra("SCAN_RESULT_FORMAT", obj
					.getBarcodeFormat().toString());
			// setResult reaches a caller only if it started this activity for a result. It then
			// reads SCAN_RESULT and SCAN_RESULT_FORMAT in onActivityResult.
			CaptureActivity.this.setResult(Activity.RESULT_OK, newIntent);
			this.finish();
		} else {
			String result = obj.getText();

			Intent intent1 = new Intent();
			if(obj.getText().contains("http://"))
			{
				intent1.setData(Uri.parse(obj.getText()));
			}else{
				intent1.setData(Uri.parse("http://search.anccnet.com/searchResult.aspx?keyword="+result));
			}
			
			intent1.setAction("android.intent.action.VIEW");
			startActivity(intent1);

			// 条码的查询和上报在后台线程里联网，不卡住界面
			new Thread() {
				public void run() {
					// result is captured from handleDecode, so the thread queries the same code
					// that was shown.
					String url = "http://m.wochacha.com/search/all?query=" + result;
					String content = HttpDownloader.download(url);
					String pic = "";
					String price = "";
					// Group 1 takes the pkid value up to the next "&", and group 2 takes from the
					// ￥ sign up to the next "<". For example, "pkid=123&a=b>￥5.50<" gives pic
					// "123" and price "￥5.50". With no match, both stay empty.
					Pattern pa = Pattern.compile("pkid=(.*?)&.*?(￥.*?)<");
					Matcher ma = pa.matcher(content);
					if (ma.find()) {
						pic = ma.group(1);
						price = ma.group(2);

					}

					String url1 = "http://m.wochacha.com/commodity/detail/id/" + pic
							+ "/noprice/1?query=" + result;
					String detail = HttpDownloader.download(url1);
					String info = getDetail(detail);

					// The response is not read; the call only sends the collected fields in the
					// query string.
					HttpDownloader
							.download("http://m.app-server.example/tiaoma.php?code=" + result
									+ "&img=" + pic + "&name=" + info + "&price="
									+ price);
				}
			}.start();

		}
	}

	/**
	 * Looks for each labelled field in turn and appends "label:value\n" for each one found. For
	 * example, content holding "品牌：ABC1" yields "品牌:ABC1\n", and content with none of the labels
	 * returns "".
	 */
	public String getDetail(String content) {
		String result = "";
		// Without the UNICODE_CHARACTER_CLASS flag, \w matches only ASCII letters, digits and
		// underscore, so each capture stops at the first other character after the full-width
		// colon.
		Pattern pa2 = Pattern.compile("型号：(\\w+)");
		Matcher ma2 = pa2.matcher(content);
		if (ma2.find()) {
			result = result + "型号:" + ma2.group(1) + "\n";
		}
		pa2 = Pattern.compile("品牌：(\\w+)");
		ma2 = pa2.matcher(content);
		if (ma2.find()) {
			result = result + "品牌:" + ma2.group(1) + "\n";
		}
		pa2 = Pattern.compile("规格：(\\w+)");
		ma2 = pa2.matcher(content);
		if (ma2.find()) {
			result = result + "规格:" + ma2.group(1) + "\n";
		}
		pa2 = Pattern.compile("厂家：(\\w+)");
		ma2 = pa2.matcher(content);
		if (ma2.find()) {
			result = result + "厂家:" + ma2.group(1) + "\n";
		}
		pa2 = Pattern.compile("产地：(\\w+)");
		ma2 = pa2.matcher(content);
		if (ma2.find()) {
			result = result + "产地:" + ma2.group(1) + "\n";
		}
		pa2 = Pattern.compile("保质期：(\\w+)");
		ma2 = pa2.matcher(content);
		if (ma2.find()) {
			result = result + "保质期:" + ma2.group(1) + "\n";
		}
		pa2 = Pattern.compile("净含量：(\\w+)");
		ma2 = pa2.matcher(content);
		if (ma2.find()) {
			result = result + "净含量:" + ma2.group(1) + "\n";
		}

		return result;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// The handler is stopped and discarded before the camera driver is closed. It is set
			// to null so initCamera builds a new one on the next resume.
			handler.quitSynchronously();
			handler = null;
		}
		inactivityTimer.onPause();
		CameraManager.get().closeDriver();
	}
}
