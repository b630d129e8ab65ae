/*
 * Shows a placeholder at once and downloads the image on a new thread. The worker stores it in a
 * shared map and posts the result to the main thread. The view's tag holds the last URL requested
 * for it, and a finished download is shown only when it still matches.
 */
package org.welsarex.imgloader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import org.welsarex.baishitong.BstUtil;

/**
 * 异步加载网络图片：先显示默认图，在线程中下载，完成后显示；下载过的图片缓存在内存中。
 */
public class AsynImageLoader {
	/**
	 * Keyed by URL and touched by download threads too, so every access locks it; entries are
	 * never removed.
	 */
	private Map<String, Bitmap> caches = new HashMap<String, Bitmap>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public void showImageAsyn(final ImageView imageView, final String url, int resId) {
		// Marks the latest URL for this view, so older downloads can tell they are stale.
		imageView.setTag(url);
		Bitmap cached;
		synchronized (caches) {
			cached = caches.get(url);
		}
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(resId);
		new Thread() {
			public void run() {
				final Bitmap bitmap = BstUtil.getBitMap(url);
				// On failure nothing is cached and the placeholder stays; a later call tries
				// again.
				if (bitmap == null) return;
				synchronized (caches) {
					caches.put(url, bitmap);
				}
				// ImageView may only be changed on the main thread.
				handler.post(new Runnable() {
					public void run() {
						// 列表中的 ImageView 可能已换了图片地址
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}.start();
	}
}
