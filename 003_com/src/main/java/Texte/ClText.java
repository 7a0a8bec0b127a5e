/*
 * Holds a text string with its rotation, font and offset, and scales or moves the offset in place.
 */
package Texte;

import java.awt.geom.Point2D;

public class ClText {
	public String str = "";
	public Double theta = 0.;
	public Point2D.Double offset;
	public String fontFamily = "Courier";
	public int fontSize = 40;

	public ClText(String Str, Double Theta, Point2D.Double Offset, String FontFamily, int FontSize) {
		this.str = Str;
		this.theta = Theta;
		this.offset = Offset;
		this.fontFamily = FontFamily;
		this.fontSize = FontSize;
	}

	public void scale(Double scalex) {
		// Scales about the origin: (10, 20) with scalex 2 becomes (20, 40), and the font size is
		// unchanged.
		double XX = offset.getX() * scalex;
		double YY = offset.getY() * scalex;
		offset.setLocation(XX, YY);
	}

	public void translate(double dx, double dy) {
		// A zero move leaves the offset untouched.
		if (dx != 0 || dy != 0) {
			double XX = offset.getX();
			double YY = offset.getY();
			XX += dx;
			YY += dy;
			offset.setLocation(XX, YY);
		}
	}

}
