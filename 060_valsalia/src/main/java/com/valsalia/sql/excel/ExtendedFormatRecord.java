/*
 * Models one cell or style format entry: font and number-format indexes, lock and hide bits, a
 * parent index, alignment and rotation bits, and four borders with colours and a fill. The parse
 * constructor and serialize share two layouts selected by BiffContext.isBiff8(). One is a 20-byte
 * body of single bytes and 2-byte words; the other is a 16-byte body that packs borders and
 * colours into two 32-bit words. The other constructors build a default record or copy one field
 * by field. equals and hashCode compare decoded fields rather than raw bytes, so records are
 * matched by their visible settings.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;

import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;

class ExtendedFormatRecord extends ContinuableRecord {
   protected int fontIndex;   //字体的索引
    protected int formatIndex; //数字格式记录的索引
    /**
     * Resolved from formatIndex through the context. isDateFormat and isNumberFormat test its
     * class, and it plays no part in equals or hashCode.
     */
    private Format format;
    private boolean locked; //是否锁定附在此XF上的单元格
    private boolean hidden; //是否隐藏单元格内的公式

    protected static final int TYPE_CELL = 0;
    private static final int TYPE_STYLE = 1;
    protected int styleFlag;
    protected int parentIndex;

    /**
     * Bits 0-2 hold the alignment, bit 3 wrapping and bits 4-6 the parent flag; bit 7 is kept but
     * ignored by equals and hashCode.
     */
    private byte flags;
    private byte textRotation;
    /**
     * Bits 0-3 hold the indent and bit 4 justify-last; read and written only in the BIFF8 layout.
     */
    private byte indentFlags;
    private byte verticalAlign;
    private int  borderLeft;
    private int borderRight;
    private int borderTop;
    private int borderBottom;
    private int leftColor;
    private int rightColor;
    private int topColor;
    private int bottomColor;
    private int fillPattern;
    private int backgroundColor;
    private int patternColor;

    protected boolean isDateFormat() {
        return format instanceof DateFormat;
    }
    protected boolean isNumberFormat() {
        return format instanceof NumberFormat;
    }
    protected NumberFormat getNumberFormat() {
        return (NumberFormat)format;
    }
    private boolean isWrapped() {
        return (flags & 8) != 0;
    }
    protected int getAlignment() {
        return flags & 7;
    }
    /**
     * Only the low three bits are kept, e.g. 10 stores 2, and the other bits of flags are
     * unchanged.
     */
    protected void setAlignment(byte alignment) {
        flags &= ~7;
        flags |= alignment & 7;
    }
    protected int getParentFlag() {
        return (flags >> 4) & 7;
    }
    /**
     * The value is shifted into bits 4-6 and masked, so 9 is stored as 1.
     */
    protected void setParentFlag(byte parentFlag) {
        flags &= ~0x70;
        flags |= (byte)(parentFlag << 4) & 0x70;
    }
    /**
     * BIFF8 keeps the rotation byte as given; the older layout stores what
     * TextRotation.angleQuadrant returns for it.
     */
    protected void setTextRotation(byte rotation, BiffContext context) {
        if(context.isBiff8()) {
            textRotation = rotation;
        } else {
            textRotation = TextRotation.angleQuadrant(rotation);
        }
    }
    private byte getIndent() {
        return (byte)(indentFlags & 0xf);
    }
    private boolean isJustifyLast() {
        return (indentFlags & 0x10) != 0;
    }
    /**
     * Clearing uses 0xef so the indent bits and the other bits stay as they were.
     */
    protected void setJustifyLast(boolean justify) {
        if(justify) {
            indentFlags |= 0x10;
        } else {
            indentFlags &= 0xef;
        }
    }//如果单元格内的文字量太少而不能占满整列，Excel提供了几种方法把它们填满，这称为对齐
    protected int getBackgroundColor() {
        return backgroundColor;
    }
    /**
     * Any colour other than 0x40 forces fillPattern to 1; 0x40 leaves the current pattern.
     */
    protected void setBackgroundColor(int color) {
        backgroundColor = color;
        if(color != 0x40) {
            fillPattern = 1;
        }
    }

    protected ExtendedFormatRecord(int type, ByteArrayBuilder builder, BiffContext context) {
        super(type);
        fontIndex = builder.getInt(0, 2);
        formatIndex = builder.getInt(2, 2);
        format = context.getNumberFormat(formatIndex);
        // The attribute word packs locked in bit 0, hidden in bit 1, style in bit 2 and the parent
        // index in bits 4-15. For example, 0x0015 gives locked, not hidden, a style record and
        // parent 1.
        int attributes = builder.getInt(4, 2);
        locked = (attributes & 1) != 0;
        hidden = (attributes & 2) != 0;
        styleFlag = (attributes & 4) == 0 ? TYPE_CELL : TYPE_STYLE;
        parentIndex = (attributes & 0xfff0) >> 4;
        // A cell format with parent 0xfff is normalised to parent 0.
        if(styleFlag == TYPE_CELL && parentIndex == 0xfff)
            parentIndex = 0;
        flags = builder.getByte(6);
        // BIFF8: rotation, indent and vertical alignment are single bytes at 7-9 and border styles
        // are 4-bit slots in the word at 10. Colours are 7-bit pairs in the words at 12, 14 and
        // 18, and the fill pattern is the top 6 bits of the word at 16.
        if(context.isBiff8()) {
            textRotation = builder.getByte(7);
            indentFlags = builder.getByte(8);
            verticalAlign = builder.getByte(9);
            int alignBits = builder.getInt(10, 2);
            borderLeft = alignBits & 7;
            borderRight = (alignBits >> 4) & 7;
            borderTop = (alignBits >> 8) & 7;
            borderBottom = (alignBits >> 12) & 7;
            int borderBits = builder.getInt(12, 2);
            leftColor = borderBits & 0x7f;
            rightColor = (borderBits & 0x3f80) >> 7;
            borderBits = builder.getInt(14, 2);
            topColor = borderBits & 0x7f;
            bottomColor = (borderBits & 0x3f80) >> 7;
            fillPattern = (builder.getInt(16, 2) & 0xfc00) >> 10;
            borderBits = builder.getInt(18, 2);
            backgroundColor = borderBits & 0x7f;
            patternColor = (borderBits & 0x3f80) >> 7;
        } else {
            // Older layout: byte 7 holds rotation in bits 0-1 and vertical alignment above them.
            // The word at 8 packs background, pattern colour, fill, bottom style and bottom
            // colour; the word at 12 packs the other three styles and colours.
            textRotation = (byte)((builder.getByte(7) & 3));
            verticalAlign = (byte)(builder.getByte(7) >> 2);
            int colorBits = builder.getInt(8, 4);
            backgroundColor = colorBits & 0x7f;
            patternColor = (colorBits & 0x3f80) >> 7;
            fillPattern = (colorBits & 0x3f0000) >> 16;
            borderBottom = (colorBits & 0x1c00000) >> 22;
            // The unsigned shift keeps the top seven bits as a positive colour even when bit 31 is
            // set.
            bottomColor = (colorBits & 0xfe000000) >>> 25;
            int borderBits = builder.getInt(12,4);
            borderTop = borderBits & 7;
            borderLeft = (borderBits & 0x38) >> 3;
            borderRight = (borderBits & 0x1c0) >> 6;
            topColor = (borderBits & 0xfe00) >> 9;
            leftColor = (borderBits & 0x07f0000) >> 16;
            rightColor = (borderBits & 0x3f800000) >> 23;
        }
    }
    protected ExtendedFormatRecord(int fontIndex, int formatIndex, int attributes, boolean isWrapped,
                                   byte textRotation, byte verticalAlign, int backgroundColor, BiffContext context) {
        super(224);
        this.fontIndex = fontIndex;
        this.formatIndex = formatIndex;
        this.format = context.getNumberFormat(formatIndex);
        this.locked = (attributes & 1) != 0;
        this.hidden = (attributes & 2) != 0;
        this.styleFlag = (attributes & 4) == 0 ? TYPE_CELL : TYPE_STYLE;
        this.parentIndex = (attributes & 0xfff0) >> 4;
        if(styleFlag == TYPE_CELL && parentIndex == 0xfff)
            parentIndex = 0;
        // Starts flags at 0x20, which getParentFlag reads as 2 with alignment 0; bit 3 is added
        // for wrapping.
        flags = 0x20;
        if(isWrapped)
            flags |= 8;
        // some default settings
        if(context.isBiff8()) {
            this.textRotation = textRotation;
            this.indentFlags = 0;
            this.verticalAlign = verticalAlign;
            int alignBits = 0;
            borderLeft = alignBits & 7;
            borderRight = (alignBits >> 4) & 7;
            borderTop = (alignBits >> 8) & 7;
            borderBottom = (alignBits >> 12) & 7;
            int borderBits = 0;
            leftColor = borderBits & 0x7f;
            rightColor = (borderBits & 0x3f80) >> 7;
            borderBits = 0;
            topColor = borderBits & 0x7f;
            bottomColor = (borderBits & 0x3f80) >> 7;
            fillPattern = (0 & 0xfc00) >> 10;
            // 8384 masked with 0x3f80 and shifted by 7 gives patternColor 65, the same value the
            // older branch derives. All border styles and colours start at 0.
            borderBits = 8384;
            this.backgroundColor = backgroundColor;
            // As in setBackgroundColor, any colour other than 64 gets fill pattern 1; otherwise
            // the fill stays 0.
            if(backgroundColor != 64) {
                fillPattern = 1;
            }
            patternColor = (borderBits & 0x3f80) >> 7;
        } else {
            this.textRotation = TextRotation.angleQuadrant(textRotation);
            this.verticalAlign = verticalAlign;
            int colorBits = 8384;
            this.backgroundColor = backgroundColor;
            patternColor = (colorBits & 0x3f80) >> 7;
            fillPattern = (colorBits & 0x3f0000) >> 16;
            if(backgroundColor != 64) {
                fillPattern = 1;
            }
            borderBottom = (colorBits & 0x1c00000) >> 22;
            bottomColor = (colorBits & 0xfe000000) >> 25;
            int borderBits = 0;
            borderTop = borderBits & 7;
            borderLeft = (borderBits & 0x38) >> 3;
            borderRight = (borderBits & 0x1c0) >> 6;
            topColor = (borderBits & 0xfe00) >> 9;
            leftColor = (borderBits & 0x7f0000) >> 16;
            rightColor = (borderBits & 0x3f800000) >> 23;
        }
    }

    /**
     * Copies every field, including the resolved format, and marks the result copied. The record
     * type is always 224, whatever the source's type.
     */
    protected ExtendedFormatRecord(ExtendedFormatRecord copy) {
        super(224);
        this.fontIndex = copy.fontIndex;
        this.formatIndex = copy.formatIndex;
        this.format = copy.format;
        this.locked = copy.locked;
        this.hidden = copy.hidden;
        this.styleFlag = copy.styleFlag;
        this.parentIndex = copy.parentIndex;
        flags = copy.flags;
        textRotation = copy.textRotation;
        indentFlags = copy.indentFlags;
        verticalAlign = copy.verticalAlign;
        borderLeft = copy.borderLeft;
        borderRight = copy.borderRight;
        borderTop = copy.borderTop;
        borderBottom = copy.borderBottom;
        leftColor = copy.leftColor;
        rightColor = copy.rightColor;
        topColor = copy.topColor;
        bottomColor = copy.bottomColor;
        fillPattern = copy.fillPattern;
        backgroundColor = copy.backgroundColor;
        patternColor = copy.patternColor;
        copied = true;
    }
    protected boolean copied;

    protected byte[] serialize(BiffContext context) {
        ByteArrayBuilder builder = new ByteArrayBuilder(20);
        builder.setShort(0, fontIndex);
        builder.setShort(2, formatIndex);
        int attributes = 0;
        if(locked)
            attributes |= 1;
        if(hidden)
            attributes |= 2;
        if(styleFlag == TYPE_STYLE){
            attributes |= 4;
            // Serializing a style record overwrites parentIndex with 0xffff, which later changes
            // equals and hashCode results.
            parentIndex = 0xffff;
        }
        attributes |= parentIndex << 4;
        builder.setShort(4, attributes);
        builder.setByte(6, flags);
        if(context.isBiff8()) {
            builder.setByte(7, textRotation);
            builder.setByte(8, indentFlags);
            builder.setByte(9, verticalAlign);
            int alignBits = borderLeft | borderRight << 4 | borderTop << 8 | borderBottom << 12;
            builder.setShort(10, alignBits);
            // Border colours are written only when some border style is non-zero; otherwise
            // offsets 12-15 are not set here.
            if(alignBits != 0) {
                byte aleftColor = (byte)leftColor;
                byte arightColor = (byte)rightColor;
                byte atopColor = (byte)topColor;
                byte abottomColor = (byte)bottomColor;
                // Each colour keeps its low 7 bits: left and top go in bits 0-6, right and bottom
                // in bits 7-13.
                int borderBits = aleftColor & 0x7f | (arightColor & 0x7f) << 7;
                int color = atopColor & 0x7f | (abottomColor & 0x7f) << 7;
                builder.setShort(12, borderBits);
                builder.setShort(14, color);
            }
            builder.setShort(16, fillPattern << 10);
            builder.setShort(18, backgroundColor | patternColor << 7);
            builder.setSize(20);
        } else {
            builder.setByte(7, (byte) (textRotation | verticalAlign << 2));
            // Packs the same bit positions the older-layout parse reads, so a parse followed by
            // serialize writes those fields back unchanged.
            builder.setInt(8, backgroundColor | patternColor << 7 | fillPattern << 16 | borderBottom << 22 | bottomColor << 25);
            builder.setInt(12, borderTop | borderLeft << 3 | borderRight << 6 | topColor << 9 | leftColor << 16 | rightColor << 23);
            builder.setSize(16);
        }
        return builder.getBytes();
    }
    /**
     * Side codes are 4 left, 5 right, 2 top and 3 bottom. Colour 0x7fff is stored as 8, and any
     * other side is ignored.
     */
    private void setBorderPair(int side, int style, int color) {
        if(color == 0x7fff)
            color = 8;
        if(side == 4) {
            borderLeft = style;
            leftColor = color;
        } else if(side == 5) {
            borderRight = style;
            rightColor = color;
        } else if(side == 2) {
            borderTop = style;
            topColor = color;
        } else if(side == 3) {
            borderBottom = style;
            bottomColor = color;
        }
    }
    /**
     * Side 1 applies the style and colour to all four sides. Side 0 clears all four to style 0 and
     * colour 8 through the 0x7fff mapping. Other codes go to setBorderPair.
     */
    protected void setBorder(int side, int style, int color) {
        if(side == 1) {
            setBorderPair(4, style, color);
            setBorderPair(5, style, color);
            setBorderPair(2, style, color);
            setBorderPair(3, style, color);
        } else if(side == 0) {
            setBorderPair(4, 0, 0x7fff);
            setBorderPair(5, 0, 0x7fff);
            setBorderPair(2, 0, 0x7fff);
            setBorderPair(3, 0, 0x7fff);
        } else {
            setBorderPair(side, style, color);
        }
    }
    /**
     * Sides 0 and 1, and unknown codes, report style 0.
     */
    protected int getBorderStyle(int side) {
        if(side == 0 || side == 1) {
            return 0;
        } else if(side == 4) {
            return borderLeft;
        } else if(side == 5) {
            return borderRight;
        } else if(side == 2) {
            return borderTop;
        } else if(side == 3) {
            return borderBottom;
        } else {
            return 0;
        }
    }
    /**
     * Sides 0 and 1 report colour 8 and unknown codes 0x7fff; the four real sides return the
     * stored colour.
     */
    protected int getBorderColor(int side) {
        if(side == 0 || side == 1) {
            return 8;
        } else if(side == 4) {
            return leftColor;
        } else if(side == 5) {
            return rightColor;
        } else if(side == 2) {
            return topColor;
        } else if(side == 3) {
            return bottomColor;
        } else {
            return 0x7fff;
        }
    }
    /**
     * True when any of the four border styles is non-zero; colours alone do not count.
     */
    protected final boolean hasBorder() {
        if(borderLeft == 0 && borderRight == 0 && borderTop == 0 && borderBottom == 0) {
            return false;
        }
        return true;
    }
    @Override
    public int hashCode() {
        // Combines the same fields equals compares in a base-31 sum, so equal records hash alike.
        // format and copied are left out of both.
        int prime = 31;
        int i = 0;
        i = i * prime + fontIndex;
        i = i * prime + formatIndex;
        i = i * prime + parentIndex;
        i = i * prime + (locked ? 1 : 0);
        i = i * prime + (hidden ? 1 : 0);
        if(styleFlag == TYPE_CELL)
            i = i * prime + 1;
        else if(styleFlag == TYPE_STYLE)
            i = i * prime + 2;
        i = i * prime + (isWrapped() ? 1 : 0);
        i = i * prime + (getAlignment() + 1);
        i = i * prime + (getParentFlag() + 1);
        i = i * prime + textRotation;
        i = i * prime + getIndent();
        i = i * prime + (isJustifyLast() ? 1 : 0);
        i = i * prime + verticalAlign;
        i = i * prime + borderLeft;
        i = i * prime + borderRight;
        i = i * prime + borderTop;
        i = i * prime + borderBottom;
        i = i * prime + leftColor;
        i = i * prime + rightColor;
        i = i * prime + topColor;
        i = i * prime + bottomColor;
        i = i * prime + (fillPattern+1);
        i = i * prime + backgroundColor;
        i = i * prime + patternColor;
        return i;
    }

    /**
     * Compares the decoded alignment, wrap, parent flag, indent and justify bits rather than the
     * raw flag bytes, plus every index, style and colour field.
     */
    public boolean equals(Object obj) {
        if(obj == this)
            return true;
        if(!(obj instanceof ExtendedFormatRecord))
            return false;
        ExtendedFormatRecord fmt = (ExtendedFormatRecord)obj;
        if(styleFlag != fmt.styleFlag)
            return false;
        if(parentIndex != fmt.parentIndex)
            return false;
        if(locked != fmt.locked)
            return false;
        if(hidden != fmt.hidden)
            return false;
        if(verticalAlign != fmt.verticalAlign)
            return false;

        if(getAlignment() != fmt.getAlignment())
            return false;
        if(getParentFlag() != fmt.getParentFlag())
            return false;
        if(textRotation != fmt.textRotation)
            return false;
        if(isWrapped() != fmt.isWrapped())
            return false;
        if(isJustifyLast() != fmt.isJustifyLast())
            return false;
        if(getIndent() != fmt.getIndent())
            return false;

        if(borderLeft != fmt.borderLeft)
            return false;
        if(borderRight != fmt.borderRight)
            return false;
        if(borderTop != fmt.borderTop)
            return false;
        if(borderBottom != fmt.borderBottom)
            return false;
        if(leftColor != fmt.leftColor)
            return false;
        if(rightColor != fmt.rightColor)
            return false;
        if(topColor != fmt.topColor)
            return false;
        if(bottomColor != fmt.bottomColor)
            return false;
        if(backgroundColor != fmt.backgroundColor)
            return false;
        if(patternColor != fmt.patternColor)
            return false;
        if(fillPattern != fmt.fillPattern)
            return false;
        if(fontIndex != fmt.fontIndex)
            return false;
        if(formatIndex != fmt.formatIndex)
            return false;
        return true;
    }
}
