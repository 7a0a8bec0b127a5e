/*
 * Reads each border side's color and style from an XML border element into two parallel arrays,
 * leaving -1 for a side with no element, color or style.
 */
package com.valsalia.sql.excel;

class CellBorders {

	protected int[] colors;
	protected int[] styles;

	protected CellBorders(com.valsalia.xml.XmlElement m, FontInfo[] fonts) {
		colors = new int[BorderSide.SIDE_NAMES.length - 2];
		styles = new int[colors.length];
		// With a null element both arrays keep their default 0 entries rather than -1; a style is
		// stored as the index of its name in STYLE_NAMES.
		if (m != null) {
			for (int i = 0; i < colors.length; ++i) {
				styles[i] = colors[i] = -1;
				com.valsalia.xml.XmlElement e = com.valsalia.xml.parse.XmlParser
						.getChild(m, BorderSide.SIDE_NAMES[i]);
				if (e != null) {
					com.valsalia.xml.XmlElement e2 = com.valsalia.xml.parse.XmlParser
							.getChild(e, "color");
					if (e2 != null) {
						colors[i] = ExcelUtil.parseColor(e2, fonts);
					}
					String s1 = com.valsalia.xml.parse.XmlParser.getText(e, "style");
					if (s1 != null) {
						styles[i] = com.valsalia.global.ArrayUtil.indexOfString(StyleNames.STYLE_NAMES, s1);
					}
				}
			}
		}
	}

}
