package util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

/** Recolouring of the bitmaps of charges. */
public class ChangerCouleur {

	/** Every pixel of colour ancienne takes the colour nouvelle; the alpha is kept. */
	public static Image replaceColors(BufferedImage image, final Color ancienne, final Color nouvelle) {
		final int rgbAncien = ancienne.getRGB() & 0xffffff;
		final int rgbNouveau = nouvelle.getRGB() & 0xffffff;
		RGBImageFilter filtre = new RGBImageFilter() {
			@Override
			public int filterRGB(int x, int y, int rgb) {
				return (rgb & 0xffffff) == rgbAncien ? (rgb & 0xff000000) | rgbNouveau : rgb;
			}
		};
		return Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(image.getSource(), filtre));
	}

	/** Draws an image, loaded or not yet, into a new ARGB buffer. */
	public static BufferedImage imageToBufferedImage(Image image) {
		Image im = new javax.swing.ImageIcon(image).getImage();
		BufferedImage b = new BufferedImage(im.getWidth(null), im.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = b.createGraphics();
		g2.drawImage(im, 0, 0, null);
		g2.dispose();
		return b;
	}
}
