// Stand-in for the Umeng social SDK's share service: openShare hands the text (and the image's
// address) to the system's share chooser.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.media.UMImage;

public class UMSocialService {
	private String content = "";
	private UMImage media;

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setShareMedia(UMImage media) {
		this.media = media;
	}

	/**
	 * forceLogin is ignored here, unlike Umeng.
	 */
	public void openShare(Activity activity, boolean forceLogin) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, media == null ? content : content + " " + media.url);
		activity.startActivity(Intent.createChooser(send, null));
	}
}
