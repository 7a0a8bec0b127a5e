package com.valsalia.sql.excel;

import com.valsalia.concurrent.FileAccess;
import com.valsalia.global.IntArrayList;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.parse.XmlParser;

import java.sql.SQLException;

/**
 * The colours of .xlsx styles as the .xls palette indexes the styles keep, and a file's format by
 * its content.
 */
class ExcelUtil {
	/**
	 * The index of the system foreground colour, what an automatic colour is.
	 */
	static final int AUTOMATIC = 0x40;

	private static final IntArrayList palette = new PaletteRecord().colors;

	/**
	 * Whether the file is an .xlsx workbook by its content: a zip package begins with the local
	 * file header signature PK 3 4 (an .xls file begins with the compound file signature).
	 */
	static boolean isXlsx(FileAccess file) throws SQLException {
		byte[] head = new byte[4];
		return file.read(0, head) == 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
	}

	/**
	 * The palette index of a color element: its indexed attribute as written; its rgb (AARRGGBB)
	 * or theme colour (from the workbook's theme, themes[0]) as the nearest palette colour; an
	 * automatic, empty or absent colour as AUTOMATIC.
	 */
	static int parseColor(XmlElement color, FontInfo[] themes) {
		if (color == null)
			return AUTOMATIC;
		String text = XmlParser.getText(color, "indexed");
		if (text != null)
			return Integer.parseInt(text);
		int rgb;
		if ((text = XmlParser.getText(color, "rgb")) != null) {
			rgb = (int) Long.parseLong(text, 16);
		} else if ((text = XmlParser.getText(color, "theme")) != null && themes != null
				&& themes.length > 0 && themes[0] != null) {
			int theme = Integer.parseInt(text);
			// The light and dark entries of a theme are numbered lt1, dk1, lt2, dk2 in styles and
			// stored dk1, lt1, dk2, lt2 in the theme part.
			if (theme < 4)
				theme ^= 1;
			if (theme >= themes[0].colors.getSize())
				return AUTOMATIC;
			rgb = themes[0].colors.get(theme);
		} else {
			return AUTOMATIC;
		}
		// Palette entries hold red in the low byte, then green, then blue.
		int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
		int best = AUTOMATIC;
		long bestDistance = Long.MAX_VALUE;
		for (int i = 0; i < palette.getSize(); i++) {
			int c = palette.get(i);
			int dr = (c & 0xff) - r, dg = ((c >> 8) & 0xff) - g, db = ((c >> 16) & 0xff) - b;
			long distance = dr * dr + dg * dg + db * db;
			if (distance < bestDistance) {
				bestDistance = distance;
				best = i + 8;
			}
		}
		return best;
	}
}
