/*
 * Resolves names against the external storage root, which the constructor reads once. createSDDir
 * makes the directory along with any missing parents, and returns it whether or not mkdirs
 * succeeded.
 */
package org.welsarex.baishitong;

import android.os.Environment;

import java.io.File;

/**
 * SD 卡上的文件与目录，路径相对于 SD 卡根目录。
 */
public class FileUtils {
	private String SDPATH;

	public FileUtils() {
		SDPATH = Environment.getExternalStorageDirectory() + "/";
	}

	public File createSDDir(String dirName) {
		File dir = new File(SDPATH + dirName);
		dir.mkdirs();
		return dir;
	}

	public boolean isFileExist(String fileName) {
		return new File(SDPATH + fileName).exists();
	}
}
