/*
 * Stand-in for the metro backend (wap.transitguide.example, also asked on wap.lifehelper.example; part of the
 * stub server in stubs/): the offline database metro.zip (metro.db built from stubs/data/metro/metro.sql) and
 * each city's line map images/<code>.jpg, a plain placeholder in one colour per city.
 */
package org.welsarex.stub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

public class MetroHandler implements Handler {
	public Object handle(Request req) throws Exception {
		if (req.path.endsWith("/metro.zip")) {
			return StubDb.zip("metro.db", "metro/metro.sql");
		}
		if (req.path.matches(".*/images/\\d+\\.jpg")) {
			String code = req.path.replaceAll(".*/images/(\\d+)\\.jpg", "$1");
			if (StubDb.query("metro/metro.sql", "select name from metro_city where code=?", code).isEmpty()) return null;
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
}
