/*
 * Reads and writes the body of a BIFF FONT record and compares fonts by their stored attributes.
 * The reading constructor turns the stored twentieths of a point into whole points. It decodes the
 * name as a flagged Unicode string or through the workbook charset, depending on the context, and
 * serialize writes the same layout back. equals compares every attribute and the name, and
 * hashCode uses the name alone, so fonts that are equal always share a hash.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteEncoder;
import com.valsalia.global.SerialBuffer;

// BIFF FONT record.
class FontRecord extends StringRecordBase
{
    private boolean isItalic()
    {
        // Bit value 2 of the attribute word.
        return (fontAttributes & 2) != 0;
    }

    private boolean isStrikeout()
    {
        // Bit value 8 of the attribute word.
        return (fontAttributes & 8) != 0;
    }

    protected String getName()
    {
        return name;
    }

    protected FontRecord(int recordType, SerialBuffer bytes, WriteContext ctx)
    {
        super(recordType);
        // Integer division drops fractions: 230 twentieths (11.5 pt) becomes 11, and serialize
        // then writes back 220.
        pointSize = bytes.getUnsignedLittleEndian(0, 2) / 20;
        fontAttributes = bytes.getUnsignedLittleEndian(2, 2);
        fontColor = bytes.getUnsignedLittleEndian(4, 2);
        fontWeight = bytes.getUnsignedLittleEndian(6, 2);
        fontEscapement = bytes.getUnsignedLittleEndian(8, 2);
        fontUnderline = bytes.byteAt(10);
        fontFamily = bytes.byteAt(11);
        fontCharset = bytes.byteAt(12);

        // The name length is read from offset 14; offset 13 is not read.
        byte numchars = bytes.byteAt(14);

        int pos = 15;
        if (ctx.isUnicode())
        {
            name = StringUtil.decodeStringBytes(bytes.getBuffer(), pos, numchars);
        }
        else
        {
            name = ByteEncoder.decode(bytes.getBuffer(), pos, numchars, ctx.getCharset());
        }

    }

    protected FontRecord(String name, int pointSize, byte family, byte charset)
    {
        // Fills in weight 0x190, no escapement or underline, and color index 0x7FFF, with neither
        // italic nor strikeout set.
        this(name, pointSize, false, false, 0x190, 0x00, 0x00, 0x7FFF, family, charset);
    }

    protected FontRecord(String name, int pointSize, boolean isItalic, boolean isStrikeout, int weight, int escapement, int underline, int colorIdx, byte family, byte charset)
    {
        // Fonts built in code always use record type 49.
        super(49);
        this.pointSize = pointSize;
        fontAttributes = 0x00;
        if (isItalic)
            fontAttributes |= 2;
        if (isStrikeout)
            fontAttributes |= 8;
        this.fontWeight = weight;
        this.fontColor = colorIdx;
        this.fontEscapement = escapement;
        this.fontUnderline = underline;
        this.fontFamily = family;
        this.fontCharset = charset;
        this.name = name;
    }

    protected byte[] serialize(WriteContext ctx)
    {
        SerialBuffer output = new SerialBuffer(8 + 2 + 2 + 1 + 1 + 1 + 1 + name.length() * 2);

        output.appendShortLittleEndian(pointSize * 20);
        output.appendShortLittleEndian(fontAttributes);
        output.appendShortLittleEndian(fontColor);
        output.appendShortLittleEndian(fontWeight);
        output.appendShortLittleEndian(fontEscapement);
        output.writeRawByte((byte) fontUnderline);
        output.writeRawByte(fontFamily);
        output.writeRawByte(fontCharset);
        // Offsets 13 and 14 are skipped; the length byte at 14 is filled in only after the name
        // has been written.
        output.setPosition(15);

        if (ctx.isUnicode())
        {
            // In Unicode mode the length byte counts characters, not encoded bytes.
            output.putByte(14, (byte) name.length());
            StringUtil.writeStringWithFlag(output, name);
        }
        else
        {
            // Cached ANSI font records store byte count immediately before the font name.
            output.write(ByteEncoder.encode(name, ctx.getCharset()));
            // The length is the number of bytes past offset 15; a name that encodes to 5 bytes
            // makes the size 20, so 5 is stored.
            output.putByte(14, (byte) (output.size() - 15));
        }

        return output.toByteArray();
    }

    // Height in points; the record stores it in twentieths of a point.
    protected int     pointSize;
    private int       fontAttributes;
    private int       fontWeight;
    private int       fontColor;
    private int       fontEscapement;
    private int       fontUnderline;
    // BIFF font family or pitch identifier.
    private byte      fontFamily;
    private byte      fontCharset;
    // Font name.
    private String    name;

    // Hash is derived from the font name for deterministic cache lookup.
    public int hashCode()
    {
        return name.hashCode();
    }

    // Two font records are equivalent when every cached attribute matches.
    public boolean equals(Object x)
    {
        if (x == this)
            return true;

        if (!(x instanceof FontRecord))
            return false;

        FontRecord obj = (FontRecord) x;

        // Italic and strikeout are compared through their bit tests rather than the raw attribute
        // word, so other attribute bits do not affect equality.
        if (pointSize != obj.pointSize || fontWeight != obj.fontWeight || fontColor != obj.fontColor || fontEscapement != obj.fontEscapement || fontUnderline != obj.fontUnderline || isItalic() != obj.isItalic() || isStrikeout() != obj.isStrikeout() || fontFamily != obj.fontFamily || fontCharset != obj.fontCharset)
            return false;

        return name.equals(obj.name);
    }

}
