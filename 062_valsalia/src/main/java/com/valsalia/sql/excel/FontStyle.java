/*
 * Font settings read from a font XML element. A null element keeps every default: size 11,
 * Calibri, no color index, family 2 and charset 0. Size, name, vertical align and underline also
 * keep their defaults when their child is absent. equals compares size, color, bold, italic,
 * strikeout, vertical align, underline and name, and leaves family, charset and scheme out.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ArrayUtil;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.parse.XmlParser;

/**
 * Font style of the cell and text
 */

class FontStyle {
	double fontSize = 11;
	boolean bold, italic, strikeout;
	short colorIndex = 0;
	String fontName = "Calibri", scheme;

	int verticalAlign = 0;
	int underline = 0;
	byte family = 2;
	int charset = 0;

	FontStyle(XmlElement xml, FontInfo[] fonts) {
		if (xml != null) {
			String text = XmlParser.getChildString(xml, "sz", "val");
			if (text != null)
				fontSize = Double.parseDouble(text);
			bold = XmlParser.getChildBoolean(xml, "b", "val");
			italic = XmlParser.getChildBoolean(xml, "i", "val");
			strikeout = XmlParser.getChildBoolean(xml, "strike", "val");
			// The color child is resolved against the fonts array by ExcelUtil and narrowed to a
			// short.
			colorIndex = (short) ExcelUtil.parseColor(XmlParser.getChild(xml, "color"), fonts);
			text = XmlParser.getChildString(xml, "name", "val");
			if (text != null)
				fontName = text;
			text = XmlParser.getChildString(xml, "vertAlign", "val");
			if (text != null)
				verticalAlign = ArrayUtil.indexOfName(StyleNames.verticalAligns, text);
			text = XmlParser.getChildString(xml, "u", "val");
			if (text != null)
				underline = ArrayUtil.indexOfName(StyleNames.underlines, text);
			// Family and charset are assigned without a null check, so their defaults hold only
			// for a null element.
			family = (byte) XmlParser.getChildInt(xml, "family", "val");
			charset = XmlParser.getChildInt(xml, "charset", "val");
			scheme = XmlParser.getChildString(xml, "scheme", "val");
		}
	}

	public boolean equals(Object fo) {
		if (fo == this)
			return true;
		if (!(fo instanceof FontStyle))
			return false;
		FontStyle f = (FontStyle) fo;
		if (fontSize == f.fontSize && colorIndex == f.colorIndex && bold == f.bold) {
			if (verticalAlign != f.verticalAlign) {
				return false;
			}
			if (underline != f.underline) {
				return false;
			}
			if (italic == f.italic && strikeout == f.strikeout) {
				// fontName is never null here: it starts as Calibri and is replaced only by
				// non-null text.
				if (fontName.equals(f.fontName))
					return true;
			}
		}
		return false;
	}
}
