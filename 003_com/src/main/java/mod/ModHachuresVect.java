package mod;

import herald.Herald8;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * The heraldic hatchings that stand for the tinctures in black and white: gueules vertical lines,
 * azur horizontal, sinople in bend, pourpre in bar, sable crossed, or dotted, argent plain.
 * They cover the clip of the graphics they are drawn on.
 */
public class ModHachuresVect {

	static final int PAS = 8;

	public ModHachuresVect() {
	}

	public static void DessinerMotif(int IndCoul, Graphics2D g2d) {
		Rectangle r = g2d.getClipBounds();
		if (r == null) r = new Rectangle(0, 0, Herald8.LARGORN, Herald8.HAUTORN);
		g2d.setColor(Color.BLACK);
		g2d.setStroke(new BasicStroke(1f));
		int x0 = r.x - r.height, x1 = r.x + r.width + r.height, y0 = r.y, y1 = r.y + r.height;
		if (IndCoul == Herald8.GUEULES || IndCoul == Herald8.SABLE)
			for (int x = r.x; x <= r.x + r.width; x += PAS) g2d.drawLine(x, y0, x, y1);
		if (IndCoul == Herald8.AZUR || IndCoul == Herald8.SABLE)
			for (int y = y0; y <= y1; y += PAS) g2d.drawLine(r.x, y, r.x + r.width, y);
		if (IndCoul == Herald8.SINOPLE)
			for (int x = x0; x <= x1; x += PAS) g2d.drawLine(x, y0, x + r.height, y1);
		if (IndCoul == Herald8.POURPRE)
			for (int x = x0; x <= x1; x += PAS) g2d.drawLine(x + r.height, y0, x, y1);
		if (IndCoul == Herald8.OR)
			for (int y = y0; y <= y1; y += PAS)
				for (int x = r.x + ((y / PAS) % 2) * PAS / 2; x <= r.x + r.width; x += PAS) g2d.fillRect(x, y, 2, 2);
	}
}
