package org.welsarex.user;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.RuntimeEnvironment;
import org.welsarex.baishitong.BstTestBase;

/** A signed-in user, and what the host does for the user screens: waiting on their threads, picking a picture. */
public abstract class UserTestBase extends BstTestBase {
	/**
	 * clear() first, so that keys from an earlier test do not leak. The tid is "tid_" plus the id,
	 * or empty when the id is empty, meaning signed out.
	 */
	static void signIn(String id, String type, String name) {
		RuntimeEnvironment.getApplication().getSharedPreferences("bstuserdata", 0).edit().clear()
				.putString("bstuser_id", id).putString("bstuser_type", type).putString("bstuser_tid", id.isEmpty() ? "" : "tid_" + id)
				.putString("bstuser_name", name).commit();
	}

	/** The crop screen's answer: the picture in "data", and its uri in the media store, which holds the file. */
	static Intent croppedPicture(Context context, String name, byte[] file) throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		// The media store assigns the new entry a file path. The bytes are written there so that a
		// screen reading the uri finds them.
		Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Cursor c = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		File f = new File(c.getString(0));
		// The media store's folder may not exist yet.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(file);
		}
		// The 8x8 bitmap is the same for every call; only the file differs between calls.
		return new Intent().setData(uri).putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
	}
}
