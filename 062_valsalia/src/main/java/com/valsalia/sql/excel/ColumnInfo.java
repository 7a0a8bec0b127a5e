package com.valsalia.sql.excel;

import com.valsalia.xml.XmlElement;
import com.valsalia.xml.parse.XmlParser;

// Column settings read from a worksheet col element.
class ColumnInfo
{
    // First column index covered by this entry.
    protected int min;
    // Last column index covered by this entry.
    protected int max;
    // Referenced style index.
    protected int style;
    // Width in 1/8 character units.
    protected int width;
    protected int flags;
    protected int index;
    protected int tag = -80298029;
    // Source col element.
    protected XmlElement sourceXml;

    /**
     * Copies the style, min and max attributes. The width attribute is optional, and when it is
     * absent width stays 0.
     */
    ColumnInfo(XmlElement xml)
    {
        sourceXml = xml;
        style = XmlParser.getTextAsInt(xml, "style");
        min = XmlParser.getTextAsInt(xml, "min");
        max = XmlParser.getTextAsInt(xml, "max");
        // Example: a width of "8.43" becomes 8 * 8.43 = 67.44, which the int cast truncates to 67.
        String widthString = XmlParser.getText(xml, "width");
        // Width is given in characters and stored in eighths of a character.
        if (widthString != null)
            width = (int) ((1D / widthUnit) * Double.parseDouble(widthString));
    }

    // Size of one stored width unit in characters.
    protected static final double widthUnit = 1D / 8D;
    protected static final int bitsPerByte = 8;

}
