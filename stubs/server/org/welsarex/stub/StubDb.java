/*
 * Part of the stub server in stubs/ (stand-in for the app's backends): the SQLite databases that the train,
 * metro and bus backends serve zipped and answer their online queries from, each built from tracked SQL.
 */
package org.welsarex.stub;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubDb {
	private static final Map<String, File> dbs = new HashMap<>();

	/** The database built once from a SQL file under stubs/data. */
	public static synchronized File db(String sqlName) throws Exception {
		if (!dbs.containsKey(sqlName)) {
			File file = File.createTempFile("stub", ".db");
			file.delete();
			SQLiteDatabase sqlite = SQLiteDatabase.openOrCreateDatabase(file, null);
			String sql = new String(Files.readAllBytes(StubServer.data(sqlName)), StandardCharsets.UTF_8);
			for (String statement : sql.split(";\\s*\n")) {
				if (!statement.replaceAll("--.*", "").trim().isEmpty()) sqlite.execSQL(statement);
			}
			sqlite.close();
			dbs.put(sqlName, file);
		}
		return dbs.get(sqlName);
	}

	/** Every row of a query over that database, each column as a string. */
	public static List<String[]> query(String sqlName, String sql, String... args) throws Exception {
		List<String[]> out = new ArrayList<>();
		SQLiteDatabase sqlite = SQLiteDatabase.openDatabase(db(sqlName).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = sqlite.rawQuery(sql, args)) {
			while (c.moveToNext()) {
				String[] row = new String[c.getColumnCount()];
				for (int i = 0; i < row.length; i++) row[i] = c.getString(i);
				out.add(row);
			}
		} finally {
			sqlite.close();
		}
		return out;
	}

	/** The database as the app downloads it: one zip entry of the given name. */
	public static byte[] zip(String entry, String sqlName) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry(entry));
			zip.write(Files.readAllBytes(db(sqlName).toPath()));
			zip.closeEntry();
		}
		return out.toByteArray();
	}
}
