package com.valsalia.sql.excel;

import com.valsalia.global.ByteCodec;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.parse.XmlParser;

// Column settings read from a worksheet col element, or an .xls sheet's COLINFO record.
class ColumnInfo extends StringRecordBase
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
    // The column's SQL type as last found from its cells; -80298029 while not known.
    protected int tag = -80298029;
    // The found type's length and scale.
    protected int length;
    protected int scale;
    // Source col element.
    protected XmlElement sourceXml;

    /**
     * Copies the style, min and max attributes. The width attribute is optional, and when it is
     * absent width stays 0.
     */
    ColumnInfo(XmlElement xml)
    {
        super(0x7D);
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

    /**
     * An .xls column of its own, with its width in characters and the workbook's default cell
     * format.
     */
    ColumnInfo(int column, int width, WriteContext workbook)
    {
        super(0x7D);
        min = column;
        max = column;
        this.width = width;
        style = workbook.defaultFormatIndex(null);
    }

    // An .xls COLINFO record as serialize writes it, as WriteContext.load reads a sheet.
    ColumnInfo(com.valsalia.global.SerialBuffer body)
    {
        super(0x7D);
        min = body.getUnsignedLittleEndian(0, 2);
        max = body.getUnsignedLittleEndian(2, 2);
        width = body.getUnsignedLittleEndian(4, 2) / 256;
        style = body.getUnsignedLittleEndian(6, 2);
        flags = body.getUnsignedLittleEndian(8, 2);
    }

    // A copy of another entry's settings for the columns first to last.
    ColumnInfo(ColumnInfo other, int first, int last)
    {
        super(0x7D);
        min = first;
        max = last;
        style = other.style;
        width = other.width;
        flags = other.flags;
        tag = other.tag;
        length = other.length;
        scale = other.scale;
    }

    // The COLINFO body: first and last column, width in 1/256 of a character, XF index, options.
    protected byte[] serialize(WriteContext ctx)
    {
        byte[] bytes = new byte[12];
        ByteCodec.putLittleEndian(min, bytes, 0, 2);
        ByteCodec.putLittleEndian(max, bytes, 2, 2);
        ByteCodec.putLittleEndian(width * 256, bytes, 4, 2);
        ByteCodec.putLittleEndian(style, bytes, 6, 2);
        ByteCodec.putLittleEndian(flags, bytes, 8, 2);
        return bytes;
    }

    // Size of one stored width unit in characters.
    protected static final double widthUnit = 1D / 8D;
    protected static final int bitsPerByte = 8;

}
