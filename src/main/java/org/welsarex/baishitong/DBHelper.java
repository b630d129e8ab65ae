/*
 * Opens a database file at the full path that BstUtil.getDBPath builds, at schema version 1. Both
 * onCreate and onUpgrade are empty, so no table is ever created or altered here.
 */
package org.welsarex.baishitong;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 打开数据目录（BstUtil.getDBPath）中的数据库文件：自带的 newbst.db 和下载解压的 train.db、metro.db、公交城市库。
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context, String dbfile) {
		super(context, BstUtil.getDBPath(dbfile), null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
