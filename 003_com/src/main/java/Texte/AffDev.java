/*
 * Puts a rotated text string into the drawing. AffDevise scales the font size and offset by
 * EchFigX, shifts the offset by the SVG figure origin and draws the string as a glyph vector.
 * TabDevise draws nothing; it appends a "t" Chemin to the top path of the last Meuble in the
 * drawing panel.
 */
package Texte;

import herald.Chemin;
import herald.Herald8;
import herald.Meuble;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import svg.aModuleSVG;

public class AffDev {
	private static String sizes[];

	public static void AffDevise(Graphics2D gg, String Str, Double theta, Point2D.Double offset, double EchFigX,
			String FontFamily, int iSize) {
		FontRenderContext frc = gg.getFontRenderContext();
		String str = Str;
		double dSizeCar = Double.valueOf(iSize);
		dSizeCar = dSizeCar * EchFigX;
		// The size is truncated after scaling, so iSize 40 with EchFigX 0.5 gives 20, and 0.49
		// gives 19.
		int SizeCar = (int) dSizeCar;
		Point2D.Double offset2 = new Point2D.Double(
				offset.getX() * EchFigX + aModuleSVG.GaucheXXFig,
				offset.getY() * EchFigX + aModuleSVG.HautYYFig);
		Font font = new Font(FontFamily, Font.PLAIN, SizeCar);
		GlyphVector glyphVector = font.createGlyphVector(frc, Str);
		// theta is in radians, as getRotateInstance expects.
		AffineTransform transform = AffineTransform.getRotateInstance(theta.doubleValue());
		glyphVector.setGlyphTransform(0, transform);
		glyphVector.setGlyphPosition(0, offset2);
		gg.drawGlyphVector(glyphVector, 0, 0);
	}

	public static void TabDevise(String Str, Double theta, Point2D.Double offset, String Fontfamily, int FontSize) {
		// figures must hold at least one Meuble, because lastElement throws on an empty Vector.
		Meuble mb = Herald8.PanneauDessin.figures.lastElement();
		Chemin topg = mb.TopPath;
		Chemin Car = new Chemin("t", Str, theta, offset, Fontfamily, FontSize);
		topg.add(Car);
	}
}
