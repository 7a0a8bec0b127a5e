package editbitmap;

import java.awt.image.RGBImageFilter;

/** Makes the white pixels of an image transparent. */
public class imageTranspBlanc extends RGBImageFilter {

	public imageTranspBlanc() {
		canFilterIndexColorModel = true;
	}

	@Override
	public int filterRGB(int x, int y, int rgb) {
		return (rgb & 0xffffff) == 0xffffff ? 0x00ffffff : rgb;
	}
}
