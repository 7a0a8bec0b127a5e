/*
 * Models a cell-format record: font and number-format indexes, lock and hidden flags, parent
 * style, alignment, borders and fill. A record is parsed from a byte body, built from parameters,
 * or copied from another record. The parser and serialize share one of two bit layouts, chosen by
 * context.isBiff8(). Border methods use the side codes 0 to 5 described further down. equals and
 * hashCode compare records by their formatting bits, so two separately built records with the same
 * bits match.
 */
package com.valsalia.sql.excel;

import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;

class ExtendedFormatRecord
extends WritableRecord {

    /**
     * Written and read as the first 16-bit word of the body. formatIndex follows it as the second
     * word.
     */
    protected int               fontIndex;

    /**
     * The constructors use this index to look up format in the workbook. Changing the field later
     * does not refresh format.
     */
    protected int               formatIndex;

    /**
     * Resolved from formatIndex at construction and shared by copies. It is ignored by equals and
     * hashCode.
     */
    private Format              format;

    private boolean             locked, hidden;

    protected static final int  FLAG_NORMAL = 0;

    private static final int    FLAG_STYLE = 1;

    /**
     * Holds FLAG_NORMAL or FLAG_STYLE, taken from bit 0x0004 of the attribute word.
     */
    protected int               parentStyleFlag;

    /**
     * Bits 4 to 15 of the attribute word, so 0 to 0xFFF when read. serialize overwrites it with
     * 0xFFFF for style records.
     */
    protected int               parentIndex;

    /**
     * Bits 0-2 hold horizontal alignment, bit 3 wrap text, and bits 4-6 vertical alignment. Bit 7
     * is stored and written, but equals and hashCode ignore it.
     */
    private byte                alignmentFlags;

    private byte                borderStyle;

    /**
     * The low 4 bits hold text rotation and bit 0x10 the style-cell flag. Higher bits are kept but
     * not compared.
     */
    private byte                styleFlags;

    private byte                borderFlags;

    /**
     * Three-bit border styles (0 to 7). hasAnyBorder treats 0 as no border.
     */
    private int                 leftBorder, rightBorder, topBorder, bottomBorder;

    /**
     * Seven-bit colors (0 to 127) in both layouts.
     */
    private int                 leftBorderColor, rightBorderColor, topBorderColor, bottomBorderColor;

    private int                 fillPattern, fillColor, patternColor;

    protected boolean           copied;                                                                // true if
    // this object was newly created by duplicating an existing record.

    protected boolean isDateFormat() {
        // A null format gives false here and in isNumberFormat, because instanceof is false for
        // null.
        return format instanceof DateFormat;
    }

    protected boolean isNumberFormat() {
        return format instanceof NumberFormat;
    }

    private boolean isWrapText() {
        return ( alignmentFlags & 0x08 ) != 0;
    }

    protected int getHorizontalAlignment() {
        return alignmentFlags & 0x07;
    }

    protected void setHorizontalAlignment(byte value) {
        // Bits 0-2 are cleared first, so only the low 3 bits of value survive. For example, value
        // 9 stores 1.
        alignmentFlags &= ~0x07;
        alignmentFlags |= value & 0x07;
    }

    protected int getVerticalAlignment() {
        return ( alignmentFlags >> 0x04 ) & 0x07;
    }

    protected void setVerticalAlignment(byte value) {
        // The value is moved into bits 4-6. Value 2 gives 0x20, and getVerticalAlignment returns
        // (0x20 >> 4) & 7 = 2. Values above 7 lose their high bits.
        alignmentFlags &= ~0x70;
        alignmentFlags |= ( (byte) ( value << 0x04 ) ) & 0x70;
    }

    private byte getTextRotation() {
        return (byte) ( styleFlags & 0x0F );
    }

    private boolean isStyleCell() {
        return ( styleFlags & 0x10 ) != 0;
    }

    protected void setStyleCell(boolean value) {
        // Masking with 0xEF clears only bit 0x10, so the rotation bits stay as they are.
        if( value ) styleFlags |= 0x10;
        else styleFlags &= 0xEF;
    }

    protected int getFillColor() {
        return fillColor;
    }

    protected void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        // Any color other than 64 forces fill pattern 1. Color 64 leaves the current pattern
        // unchanged.
        if( fillColor != 64 ) fillPattern = 1;
    }

    /**
     * Reads the body from offset 0 of reader. BIFF8 keeps border styles, colors and fill in 16-bit
     * words from offset 10. The older layout packs them into two 32-bit words at offsets 8 and 12.
     */
    protected ExtendedFormatRecord(int type, com.valsalia.global.ByteArrayBuffer reader, BiffWorkbook context) {
        super( type );
        fontIndex = reader.getInt( 0, 2 );
        formatIndex = reader.getInt( 2, 2 );
        format = context.getFormat( formatIndex );
        int attributes = reader.getInt( 4, 2 );
        locked = ( attributes & 0x0001 ) != 0;
        hidden = ( attributes & 0x0002 ) != 0;
        parentStyleFlag = ( attributes & 0x0004 ) == 0 ? FLAG_NORMAL : FLAG_STYLE;
        // For example, attributes 0xFFF0 with bit 0x0004 clear give parentIndex 0xFFF, which the
        // next line maps to 0.
        parentIndex = ( attributes & 0xFFF0 ) >> 4;
        if( parentStyleFlag == FLAG_NORMAL && parentIndex == 0xFFF ) parentIndex = 0;
        alignmentFlags = reader.getByte( 6 );
        if( context.isBiff8() ) {
            borderStyle = reader.getByte( 7 );
            styleFlags = reader.getByte( 8 );
            borderFlags = reader.getByte( 9 );
            // Each border style uses the low 3 bits of one nibble. Word 0x2101 yields left 1,
            // right 0, top 1, bottom 2.
            int word10 = reader.getInt( 10, 2 );
            leftBorder = word10 & 0x0007;
            rightBorder = ( word10 >> 4 ) & 0x0007;
            topBorder = ( word10 >> 8 ) & 0x0007;
            bottomBorder = ( word10 >> 12 ) & 0x0007;
            int word12 = reader.getInt( 12, 2 );
            // Each word holds two 7-bit colors, in bits 0-6 and 7-13.
            leftBorderColor = word12 & 0x007F;
            rightBorderColor = ( word12 & 0x3F80 ) >> 7;
            int word14 = reader.getInt( 14, 2 );
            topBorderColor = word14 & 0x007F;
            bottomBorderColor = ( word14 & 0x3F80 ) >> 7;
            // The fill pattern is the top 6 bits of the word at offset 16.
            fillPattern = ( reader.getInt( 16, 2 ) & 0xFC00 ) >> 10;
            int word18 = reader.getInt( 18, 2 );
            fillColor = word18 & 0x007F;
            patternColor = ( word18 & 0x3F80 ) >> 7;
        }
        else {
            // The older layout puts border style in the low 2 bits of byte 7 and border flags in
            // the bits above them.
            borderStyle = (byte) ( reader.getByte( 7 ) & 0x03 );
            borderFlags = (byte) ( reader.getByte( 7 ) >> 2 );
            // This word holds fill color in bits 0-6, pattern color in 7-13, fill pattern in
            // 16-21, bottom style in 22-24 and bottom color in 25-31.
            int word8 = reader.getInt( 8, 4 );
            fillColor = word8 & 0x007F;
            patternColor = ( word8 & 0x3F80 ) >> 7;
            fillPattern = ( word8 & 0x3F0000 ) >> 16;
            bottomBorder = ( word8 & 0x01C00000 ) >> 22;
            // The mask includes bit 31, so >>> is used to avoid sign extension.
            bottomBorderColor = ( word8 & 0xFE000000 ) >>> 25;
            // The second word holds top, left and right styles in bits 0-8, then top color in
            // 9-15, left color in 16-22 and right color in 23-29.
            int word12 = reader.getInt( 12, 4 );
            topBorder = word12 & 0x0007;
            leftBorder = ( word12 & 0x0038 ) >> 3;
            rightBorder = ( word12 & 0x01C0 ) >> 6;
            topBorderColor = ( word12 & 0xFE00 ) >> 9;
            leftBorderColor = ( word12 & 0x7F0000 ) >> 16;
            rightBorderColor = ( word12 & 0x3F800000 ) >> 23;
        }
    }

    /**
     * Builds a new record of type 224. flags uses the same bit layout as the parsed attribute
     * word. Alignment starts at horizontal 0 and vertical 2 (0x20), with wrap bit 0x08 added on
     * request.
     */
    protected ExtendedFormatRecord(int fontIndex, int formatIndex, int flags, boolean wrapText, byte borderStyle,
            byte borderFlags, int fillColor, BiffWorkbook context) {
        super( 224 );
        this.fontIndex = fontIndex;
        this.formatIndex = formatIndex;
        format = context.getFormat( formatIndex );
        locked = ( flags & 0x0001 ) != 0;
        hidden = ( flags & 0x0002 ) != 0;
        parentStyleFlag = ( flags & 0x0004 ) == 0 ? FLAG_NORMAL : FLAG_STYLE;
        parentIndex = ( flags & 0xFFF0 ) >> 4;
        if( parentStyleFlag == FLAG_NORMAL && parentIndex == 0xFFF ) parentIndex = 0;
        alignmentFlags = (byte) 0x20; // alignment format general
        if( wrapText ) alignmentFlags |= 0x08;
        // All border styles and colors come out as 0, because the constant zero words are unpacked
        // with the parser's masks.
        if( context.isBiff8() ) {
            this.borderStyle = borderStyle;
            styleFlags = 0x0000;
            this.borderFlags = borderFlags;
            int bits1 = 0x0000;
            leftBorder = bits1 & 0x0007;
            rightBorder = ( bits1 >> 4 ) & 0x0007;
            topBorder = ( bits1 >> 8 ) & 0x0007;
            bottomBorder = ( bits1 >> 12 ) & 0x0007;
            int bits2 = 0x0000;
            leftBorderColor = bits2 & 0x007F;
            rightBorderColor = ( bits2 & 0x3F80 ) >> 7;
            int bits3 = 0x0000;
            topBorderColor = bits3 & 0x007F;
            bottomBorderColor = ( bits3 & 0x3F80 ) >> 7;
            fillPattern = ( 0x0000 & 0xFC00 ) >> 10;
            // Pattern color is (0x20C0 & 0x3F80) >> 7 = 65. Fill pattern stays 0 unless fillColor
            // differs from 64.
            int patternBits = 0x20C0;
            this.fillColor = fillColor;
            if( fillColor != 64 ) fillPattern = 1;
            patternColor = ( patternBits & 0x3F80 ) >> 7;
        }
        else {
            // Only this layout passes borderStyle through ColorBands.classify. BIFF8 stores it
            // unchanged.
            this.borderStyle = ColorBands.classify( borderStyle );
            this.borderFlags = borderFlags;
            // From 0x20C0, pattern color is 65 and fill pattern, bottom style and bottom color are
            // 0. Fill pattern then becomes 1 for any fillColor other than 64.
            int patternBits = 0x20C0;
            this.fillColor = fillColor;
            patternColor = ( patternBits & 0x3F80 ) >> 7;
            fillPattern = ( patternBits & 0x3F0000 ) >> 16;
            if( fillColor != 64 ) fillPattern = 1;
            bottomBorder = ( patternBits & 0x01C00000 ) >> 22;
            bottomBorderColor = ( patternBits & 0xFE000000 ) >> 25;
            int borderBits = 0x0000;
            topBorder = borderBits & 0x0007;
            leftBorder = ( borderBits & 0x0038 ) >> 3;
            rightBorder = ( borderBits & 0x01C0 ) >> 6;
            topBorderColor = ( borderBits & 0xFE00 ) >> 9;
            leftBorderColor = ( borderBits & 0x7F0000 ) >> 16;
            rightBorderColor = ( borderBits & 0x3F800000 ) >> 23;
        }
    }

    /**
     * Copies every formatting field and the same Format object. The type is always 224, whatever
     * other's type is, and copied is set to true.
     */
    protected ExtendedFormatRecord(ExtendedFormatRecord other) {
        super( 224 );
        fontIndex = other.fontIndex;
        formatIndex = other.formatIndex;
        format = other.format;
        locked = other.locked;
        hidden = other.hidden;
        parentStyleFlag = other.parentStyleFlag;
        parentIndex = other.parentIndex;
        alignmentFlags = other.alignmentFlags;
        borderStyle = other.borderStyle;
        styleFlags = other.styleFlags;
        borderFlags = other.borderFlags;
        leftBorder = other.leftBorder;
        rightBorder = other.rightBorder;
        topBorder = other.topBorder;
        bottomBorder = other.bottomBorder;
        leftBorderColor = other.leftBorderColor;
        rightBorderColor = other.rightBorderColor;
        topBorderColor = other.topBorderColor;
        bottomBorderColor = other.bottomBorderColor;
        fillPattern = other.fillPattern;
        fillColor = other.fillColor;
        patternColor = other.patternColor;
        copied = true;
    }

    /**
     * Writes a 20-byte BIFF8 body or a 16-byte older body. For style records it also sets the
     * parentIndex field to 0xFFFF, which changes this object's hashCode and equals results
     * afterwards.
     */
    protected byte[] serialize(BiffWorkbook context) {
        com.valsalia.global.ByteArrayBuffer writer = new com.valsalia.global.ByteArrayBuffer( 20 );
        writer.putShort( 0, fontIndex );
        writer.putShort( 2, formatIndex );
        int flags = 0x0000;
        if( locked ) flags |= 0x0001;
        if( hidden ) flags |= 0x0002;
        if( parentStyleFlag == FLAG_STYLE ) {
            flags |= 0x0004;
            parentIndex = 0xFFFF;
        }
        // parentIndex goes into bit 4 and up, above the three flag bits.
        writer.putShort( 4, flags | // also include the parent style
                parentIndex << 4 );
        writer.putByte( 6, alignmentFlags );
        if( context.isBiff8() ) {
            writer.putByte( 7, borderStyle );
            writer.putByte( 8, styleFlags );
            writer.putByte( 9, borderFlags );
            // Styles are expected to be 0 to 7, so the four nibbles do not overlap.
            int borderWord = leftBorder | rightBorder << 4 | topBorder << 8 | bottomBorder << 12;
            writer.putShort( 10, borderWord );
            // Colors are written only when some border style is non-zero. Otherwise nothing is
            // written at offsets 12-15 here.
            if( borderWord != 0 ) {
                byte leftColor = (byte) leftBorderColor;
                byte rightColor = (byte) rightBorderColor;
                byte topColor = (byte) topBorderColor;
                byte bottomColor = (byte) bottomBorderColor;
                // Each color is cut to 7 bits, so values above 127 lose their high bits.
                int word12 = leftColor & 0x7F | ( rightColor & 0x7F ) << 7;
                int word14 = topColor & 0x7F | ( bottomColor & 0x7F ) << 7;
                writer.putShort( 12, word12 );
                writer.putShort( 14, word14 );
            }
            // The pattern goes into bits 10-15, matching the parser's 0xFC00 mask.
            writer.putShort( 16, fillPattern << 10 );
            writer.putShort( 18, fillColor | patternColor << 7 );
            writer.setPosition( 20 );
        }
        else {
            // Mirrors the parser: border style in bits 0-1, flags shifted above it.
            writer.putByte( 7, (byte) ( borderStyle | borderFlags << 2 ) );
            // Uses the same bit positions the parser extracts. A field wider than its slot runs
            // into the next one.
            writer.putInt( 8, fillColor |
                    patternColor << 7 |
                    fillPattern << 16 |
                    bottomBorder << 22 |
                    bottomBorderColor << 25 );
            writer.putInt( 12, topBorder |
                    leftBorder << 3 |
                    rightBorder << 6 |
                    topBorderColor << 9 |
                    leftBorderColor << 16 |
                    rightBorderColor << 23 );
            writer.setPosition( 16 );
        }
        return writer.toByteArray();
    }

    // side codes: 0 none, 1 all, 2 top, 3 bottom, 4 left, 5 right
    private void setBorderValue(int side, int style, int color) {
        // Only sides 2 to 5 store anything. Codes 0, 1 and unknown codes leave the record
        // unchanged. Color 0x7FFF is stored as 8.
        if( color == 0x7FFF ) color = 8;// automatic color
        if( side == 4 ) {
            leftBorder = style;
            leftBorderColor = color;
        }
        else if( side == 5 ) {
            rightBorder = style;
            rightBorderColor = color;
        }
        else if( side == 2 ) {
            topBorder = style;
            topBorderColor = color;
        }
        else if( side == 3 ) {
            bottomBorder = style;
            bottomBorderColor = color;
        }
    }

    /**
     * Side 1 applies style and color to all four sides. Side 0 resets all four to style 0 with
     * color 0x7FFF, which setBorderValue stores as 8.
     */
    protected void setBorder(int side, int style, int color) {
        if( side == 1 ) {
            setBorderValue( 4, style, color );
            setBorderValue( 5, style, color );
            setBorderValue( 2, style, color );
            setBorderValue( 3, style, color );
        }
        else if( side == 0 ) {
            setBorderValue( 4, 0, 0x7FFF );
            setBorderValue( 5, 0, 0x7FFF );
            setBorderValue( 2, 0, 0x7FFF );
            setBorderValue( 3, 0, 0x7FFF );
        }
        else setBorderValue( side, style, color );
    }

    /**
     * Sides 0 and 1 do not combine the four sides. They report style 0, as unknown codes do.
     */
    protected int getBorderStyle(int side) {
        if( side == 0 || side == 1 ) return 0;
        else if( side == 4 ) return leftBorder;
        else if( side == 5 ) return rightBorder;
        else if( side == 2 ) return topBorder;
        else if( side == 3 ) return bottomBorder;
        else return 0;
    }

    /**
     * Sides 0 and 1 report color 8. Unknown codes return 0x7FFF.
     */
    protected int getBorderColor(int side) {
        if( side == 0 || side == 1 ) return 8;
        else if( side == 4 ) return leftBorderColor;
        else if( side == 5 ) return rightBorderColor;
        else if( side == 2 ) return topBorderColor;
        else if( side == 3 ) return bottomBorderColor;
        else return 0x7FFF;
    }

    /**
     * Checks styles only, so a side with a color but style 0 counts as having no border.
     */
    protected final boolean hasAnyBorder() {
        if( leftBorder != 0 || rightBorder != 0 || topBorder != 0 || bottomBorder != 0 ) return true;
        return false;
    }

    /**
     * Hashes the same fields equals compares, so equal records hash alike. format and copied take
     * no part.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 0;
        result = prime * result + fontIndex;
        result = prime * result + formatIndex;
        result = prime * result + parentIndex;
        result = prime * result + ( locked ? 1 : 0 );
        result = prime * result + ( hidden ? 1 : 0 );
        // Any other parentStyleFlag value adds nothing to the hash.
        if( parentStyleFlag == FLAG_NORMAL ) result = prime * result + 1;
        else if( parentStyleFlag == FLAG_STYLE ) result = prime * result + 2;

        result = prime * result + ( isWrapText() ? 1 : 0 );
        result = prime * result + ( getHorizontalAlignment() + 1 );
        result = prime * result + ( getVerticalAlignment() + 1 );
        result = prime * result + borderStyle;
        result = prime * result + getTextRotation();
        result = prime * result + ( isStyleCell() ? 1 : 0 );
        result = prime * result + borderFlags;
        result = prime * result + leftBorder;
        result = prime * result + rightBorder;
        result = prime * result + topBorder;
        result = prime * result + bottomBorder;
        result = prime * result + leftBorderColor;
        result = prime * result + rightBorderColor;
        result = prime * result + topBorderColor;
        result = prime * result + bottomBorderColor;
        result = prime * result + ( fillPattern + 1 );
        result = prime * result + fillColor;
        result = prime * result + patternColor;
        return result;
    }

    /**
     * Records match when all formatting fields match, including only the alignment and style bits
     * read through the getters. format and copied are ignored. Because the test uses instanceof,
     * subclasses also compare equal.
     */
    public boolean equals(Object obj) {
        if( obj == this ) return true;
        if( !( obj instanceof ExtendedFormatRecord ) ) return false;
        ExtendedFormatRecord other = (ExtendedFormatRecord) obj;
        if( parentStyleFlag != other.parentStyleFlag || parentIndex != other.parentIndex || locked != other.locked
                || hidden != other.hidden || borderFlags != other.borderFlags ) return false;
        if( getHorizontalAlignment() != other.getHorizontalAlignment()
                || getVerticalAlignment() != other.getVerticalAlignment() || borderStyle != other.borderStyle
                || isWrapText() != other.isWrapText() || isStyleCell() != other.isStyleCell()
                || getTextRotation() != other.getTextRotation() ) return false;
        if( leftBorder != other.leftBorder || rightBorder != other.rightBorder || topBorder != other.topBorder
                || bottomBorder != other.bottomBorder ) return false;
        if( leftBorderColor != other.leftBorderColor || rightBorderColor != other.rightBorderColor
                || topBorderColor != other.topBorderColor || bottomBorderColor != other.bottomBorderColor ) return false;
        if( fillColor != other.fillColor || patternColor != other.patternColor || fillPattern != other.fillPattern )
            return false;
        if( fontIndex != other.fontIndex || formatIndex != other.formatIndex ) return false;
        return true;
    }
}
