/*
 * Parses and serializes a font record. The fields are height in points (stored times 20), flag
 * bits for italic (0x2) and strikeout (0x8), color index, weight, escapement, underline, family,
 * charset and name. The name's length byte sits at offset 14 and its text starts at 15. BIFF8
 * writes it through BiffStrings; other formats use the context charset. equals compares every
 * field, with only the two flag bits counted. hashCode uses just the name, which equal fonts
 * share.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.CharsetUtil;

class FontRecord extends ContinuableRecord
{
    protected int height;
    private int flags;
    private int colorIndex;
    private int weight;
    private int escapement;
    private int underline;
    private byte family;
    private byte charset;
    private String fontName;

    private boolean isItalic()
    {
        return (this.flags & 0x2) != 0;
    }

    private boolean isStrikeout()
    {
        return (this.flags & 0x8) != 0;
    }

    protected String getFontName() {
        return this.fontName;
    }

    protected FontRecord(int recordType, ByteArrayBuilder builder, BiffContext context)
    {
        super(recordType);

        // height is stored in twentieths of a point
        this.height = (builder.readInt(0, 2) / 20);
        // All flag bits are kept, but only 0x2 and 0x8 are tested anywhere in this class.
        this.flags = builder.readInt(2, 2);
        this.colorIndex = builder.readInt(4, 2);
        this.weight = builder.readInt(6, 2);
        this.escapement = builder.readInt(8, 2);
        this.underline = builder.readByte(10);
        this.family = builder.readByte(11);
        this.charset = builder.readByte(12);
        // Byte 13 is skipped; the name length is at 14.
        byte nameLength = builder.readByte(14);
        if (context.isBiff8())
            this.fontName = BiffStrings.readString(builder.getBuffer(), 15, nameLength);
        else
            this.fontName = CharsetUtil.decode(builder.getBuffer(), 15, nameLength, context.getEncoding());
    }

    protected FontRecord(String fontName, int height, byte family, byte charset)
    {
        // Defaults: not italic, no strikeout, color index 32767, escapement 0, underline 0 and
        // weight 400.
        this(fontName, height, false, false, 32767, 0, 0, 400, family, charset);
    }

    /**
     * Built fonts use type 49, and their flags come only from the two booleans.
     */
    protected FontRecord(String fontName, int height, boolean italic, boolean strikeout, int colorIndex, int escapement, int underline, int weight, byte family, byte charset) { super(49);
        this.height = height;
        this.flags = 0;
        if (italic)
            this.flags |= 2;
        if (strikeout)
            this.flags |= 8;
        this.colorIndex = colorIndex;
        this.weight = weight;
        this.escapement = escapement;
        this.underline = underline;
        this.family = family;
        this.charset = charset;
        this.fontName = fontName;
    }

    protected byte[] serialize(BiffContext context) {
        // Capacity allows 16 header bytes plus two bytes per name character.
        ByteArrayBuilder builder = new ByteArrayBuilder(16 + this.fontName.length() * 2);

        // Reverses the divide by 20 done when parsing; that division truncates, so 200 reads as 10
        // and writes 200, but 230 reads as 11 and writes 220.
        builder.writeShort(this.height * 20);
        builder.writeShort(this.flags);
        builder.writeShort(this.colorIndex);
        builder.writeShort(this.weight);
        builder.writeShort(this.escapement);
        builder.writeByte((byte)this.underline);
        builder.writeByte(this.family);
        // After the charset byte the position is 13; jumping to 15 leaves byte 14 free for the
        // name length written below.
        builder.writeByte(this.charset); builder.setPosition(15);
        if (context.isBiff8())
        {
            // In BIFF8 the length byte is the character count.
            builder.putByte(14, (byte)this.fontName.length());
            BiffStrings.writeString(builder, this.fontName);
        }
        else
        {
            builder.write(CharsetUtil.encode(this.fontName, context.getEncoding()));

            // Otherwise the length is the encoded byte count, e.g. 6 bytes end at position 21,
            // giving 6.
            builder.putByte(14, (byte)(builder.getPosition() - 15));
        }
        return builder.toBytes();
    }

    public int hashCode() {
        return this.fontName.hashCode();
    }

    public boolean equals(Object other) {
        if (other == this)
            return true;
        if (!(other instanceof FontRecord))
            return false;
        FontRecord font = (FontRecord)other;

        // Italic and strikeout are compared through their bits, so other flag bits never affect
        // equality.
        if ((this.height == font.height) && (this.colorIndex == font.colorIndex) && (this.weight == font.weight) && (this.escapement == font.escapement) && (this.underline == font.underline) && (isItalic() == font.isItalic()) && (isStrikeout() == font.isStrikeout()) && (this.family == font.family) && (this.charset == font.charset) && (this.fontName.equals(font.fontName)))
        {
            return true;
        }return false;
    }
}
