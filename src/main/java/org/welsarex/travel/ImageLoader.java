/*
 * Each display request goes to one AsynImageLoader with the stub image id; the context and
 * activity arguments go unused, and clearCache replaces the loader so that its cache goes with it.
 */
package org.welsarex.travel;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import org.welsarex.imgloader.AsynImageLoader;

/**
 * 异步加载网络图片并缓存在内存中，由 AsynImageLoader 完成。
 */
public class ImageLoader {
	private AsynImageLoader loader = new AsynImageLoader();

	public ImageLoader(Context context) {
	}

	/** 清除之前的缓存。 */
	public void clearCache() {
		loader = new AsynImageLoader();
	}

	public void DisplayImage(String url, Activity activity, ImageView imageView, int stubId) {
		loader.showImageAsyn(imageView, url, stubId);
	}
}
