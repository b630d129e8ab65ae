/*
 * Feeds synthetic camera frames to the barcode scanner and checks what it does with a decoded
 * code. The scanner is built and surfaceCreated is called on its preview holder. frame then pushes
 * one NV21 buffer through the camera's preview callback, and awaitDecode idles the main looper
 * while the decode thread works. A code requested by the parcel page comes back as an activity
 * result and is written into the page's field. A plain barcode scan opens a product search in the
 * browser and records a report in ScannerHandler.
 */
package org.welsarex.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.welsarex.baishitong.BstTestBase;
import org.welsarex.baishitong.R;
import org.welsarex.baishitong.WebViewActivity;
import org.welsarex.camera.CameraManager;
import org.welsarex.stub.ScannerHandler;

public class CaptureActivityTest extends BstTestBase {
	/** Starts the scanner as its callers do, and lets the host create the preview surface. */
	static CaptureActivity scan(String from) {
		CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class, new Intent().putExtra("from", from)).setup().get();
		// The preview surface callback is invoked directly here, with the view's own holder.
		a.surfaceCreated(((SurfaceView) a.findViewById(R.id.preview_view)).getHolder());
		return a;
	}

	/** The device's part: the camera delivers one preview frame (NV21) showing the given code, or nothing readable. */
	static void frame(String code) throws Exception {
		// CameraManager keeps its Camera in a private field named camera, read by reflection to
		// reach the shadow that fires the preview callback. The scanner must already be started,
		// as scan does, for that field to hold a camera.
		Field f = CameraManager.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(CameraManager.get());
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 is a full luma plane followed by half as many chroma bytes. For a 640x480 preview
		// that is 640*480*3/2 = 460800 bytes.
		byte[] data = new byte[size.width * size.height * 3 / 2];
		// 128 makes every pixel mid-grey with neutral chroma, which is the unreadable frame used
		// when code is null.
		Arrays.fill(data, (byte) 128);
		if (code != null) {
			// The EAN-13 symbol is rendered at full width and half height, then copied into the
			// middle half of the luma plane. For 480 rows that is rows 120 to 359, reading matrix
			// row y - 120. Dark modules become 0 and all other luma 255, while chroma stays
			// neutral.
			BitMatrix m = new MultiFormatWriter().encode(code, BarcodeFormat.EAN_13, size.width, size.height / 2);
			for (int y = 0; y < size.height; y++) {
				for (int x = 0; x < size.width; x++) {
					boolean dark = y >= size.height / 4 && y < size.height * 3 / 4 && m.get(x, y - size.height / 4);
					data[y * size.width + x] = (byte) (dark ? 0 : 255);
				}
			}
		}
		shadowOf(camera).invokePreviewCallback(data);
	}

	/** Lets the decode thread work for up to the given number of 20 ms rounds, or until the scanner closes. */
	static void awaitDecode(CaptureActivity a, int rounds) throws Exception {
		// Stops early once the activity is finishing, which is how a successful decode shows
		// itself.
		for (int i = 0; i < rounds && !a.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void parcelNumberScannedIntoThePageAfterAnUnreadableFrame() throws Exception {
		WebViewActivity kuaidi = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", "file:///android_asset/kuaidi.html")).setup().get();
		kuaidi.findViewById(R.id.myshop).performClick();
		// The page's button starts the scanner for a result, and that same request intent is used
		// to build the scanner.
		Intent request = shadowOf(kuaidi).getNextStartedActivityForResult().intent;
		CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
		a.surfaceCreated(((SurfaceView) a.findViewById(R.id.preview_view)).getHolder());
		frame(null);
		// The blank frame gets 50 rounds, about one second, and must leave the scanner open.
		awaitDecode(a, 50);
		assertFalse(a.isFinishing());
		frame("6901234567892");
		awaitDecode(a, 200);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals("6901234567892", result.getStringExtra("SCAN_RESULT"));
		assertEquals("EAN_13", result.getStringExtra("SCAN_RESULT_FORMAT"));
		// Delivering the result back to the page makes it load a javascript: URL that fills the
		// kdnumber field with the code.
		shadowOf(kuaidi).receiveResult(request, Activity.RESULT_OK, result);
		WebView page = (WebView) ((ViewGroup) kuaidi.findViewById(R.id.shopView)).getChildAt(0);
		assertEquals("javascript:document.getElementById('kdnumber').value='6901234567892';", shadowOf(page).getLastLoadedUrl());
	}

	/** A product that the product site doesn't know is still opened in the browser and reported, with nothing found. */
	@Test
	public void codeOpenedInTheBrowserAndReported() throws Exception {
		CaptureActivity a = scan("barcode");
		frame("6920000000005");
		// Waits on ScannerHandler's reports rather than on the activity finishing, polling up to
		// 200 rounds of 20 ms.
		for (int i = 0; i < 200 && ScannerHandler.reports.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals("http://search.anccnet.com/searchResult.aspx?keyword=6920000000005", browser.getDataString());
		assertEquals("6920000000005", ((TextView) a.findViewById(R.id.txtResult)).getText().toString());
		// The report joins the code with three empty fields using |, matching a product the site
		// had no data for.
		assertEquals("[6920000000005|||]", ScannerHandler.reports.toString());
	}
}
