package editbitmap;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

/** Makes the light grey pixels (Color.lightGray) of an image transparent. */
public class imageTranspGris extends RGBImageFilter {

	public imageTranspGris() {
		canFilterIndexColorModel = true;
	}

	@Override
	public int filterRGB(int x, int y, int rgb) {
		return (rgb & 0xffffff) == (Color.lightGray.getRGB() & 0xffffff) ? 0x00c0c0c0 : rgb;
	}
}
