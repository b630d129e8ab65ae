/*
 * Copies a bundled raw resource into the data directory so that DBHelper can open it there. The
 * copy is skipped when the target already exists, unless overwrite is set.
 */
package org.welsarex.baishitong;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 把程序自带的数据库（res/raw）复制到数据目录（BstUtil.getDBPath），DBHelper 从那里打开。
 */
public class DBManager {
	public DBManager(Context context) {
	}

	/** 文件不存在，或 overwrite 为 true 时，复制 rawId 到 dbfile；成功返回 true。 */
	public boolean createDatabase(Context context, String dbfile, int rawId, boolean overwrite) {
		File file = new File(BstUtil.getDBPath(dbfile));
		// An existing file counts as success and is left untouched.
		if (file.exists() && !overwrite) {
			return true;
		}
		try {
			// Creates the data directory first; without it the FileOutputStream fails and the
			// method returns false.
			file.getParentFile().mkdirs();
			InputStream is = context.getResources().openRawResource(rawId);
			FileOutputStream fos = new FileOutputStream(file);
			BstUtil.copy(is, fos);
			fos.close();
			is.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
