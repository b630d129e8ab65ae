/*
 * Stand-in for the metro backend (wap.transitguide.example, also asked on wap.lifehelper.example; part of the
 * stub server in stubs/): the offline database metro.zip (metro.db built from stubs/data/metro/metro.sql) and
 * each city's line map images/<code>.jpg, a plain placeholder in one colour per city.
 */
package org.welsarex.stub;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class MetroHandler implements Handler {
	private File db;

	public Object handle(Request req) throws Exception {
		if (req.path.endsWith("/metro.zip")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				zip.putNextEntry(new ZipEntry("metro.db"));
				zip.write(Files.readAllBytes(db().toPath()));
				zip.closeEntry();
			}
			return out.toByteArray();
		}
		if (req.path.matches(".*/images/\\d+\\.jpg")) {
			String code = req.path.replaceAll(".*/images/(\\d+)\\.jpg", "$1");
			SQLiteDatabase sqlite = SQLiteDatabase.openDatabase(db().getPath(), null, SQLiteDatabase.OPEN_READONLY);
			boolean known;
			try (Cursor c = sqlite.rawQuery("select name from metro_city where code=?", new String[] { code })) {
				known = c.getCount() > 0;
			} finally {
				sqlite.close();
			}
			if (!known) return null;
			BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = img.getGraphics();
			g.setColor(new Color(Color.HSBtoRGB(Integer.parseInt(code) % 12 / 12f, 0.3f, 0.95f)));
			g.fillRect(0, 0, 640, 480);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", out);
			return out.toByteArray();
		}
		return null;
	}

	/** metro.db, built once from its tracked SQL. */
	private synchronized File db() throws Exception {
		if (db == null) {
			File file = File.createTempFile("metro", ".db");
			file.delete();
			SQLiteDatabase sqlite = SQLiteDatabase.openOrCreateDatabase(file, null);
			String sql = new String(Files.readAllBytes(StubServer.data("metro/metro.sql")), StandardCharsets.UTF_8);
			for (String statement : sql.split(";\\s*\n")) {
				if (!statement.replaceAll("--.*", "").trim().isEmpty()) sqlite.execSQL(statement);
			}
			sqlite.close();
			db = file;
		}
		return db;
	}
}
