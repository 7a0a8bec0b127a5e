/*
 * Holds one cell's format. It is decoded from a record body, built from explicit values, or copied
 * from another instance, and serialize writes it back in the layout the WriteContext selects. Both
 * decoding constructors resolve the header through the context before deriving numberFormat,
 * because numberFormatOf reads the resolved formatRecord. setBorder, getBorderStyle and
 * getBorderColor map a side code (0 to 3, or 5 and 6 for all sides) onto one style field and one
 * color field. equals and hashCode read the same set of decoded fields.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.SerialBuffer;

class CellFormat extends StringRecordBase
{
	/**
	 * Font and format indices, the records the context resolves for them, and usedAttributes,
	 * which equals and hashCode both compare.
	 */
	protected FormatHeader header = new FormatHeader();
	private boolean hiddenFlag;
	private boolean lockedFlag;

	protected static final int DEFAULT_TYPE = 0;
	private static final int TYPE_ONE = 1;
	/**
	 * DEFAULT_TYPE or TYPE_ONE, taken from bit 2 of the flag word; serialize sets rotation to
	 * 0xFFFF whenever this is TYPE_ONE.
	 */
	protected int mode;
	/**
	 * Bits 4 to 15 of the flag word, so 0 to 0xFFF when decoded; a DEFAULT_TYPE format that reads
	 * 0xFFF is stored as 0.
	 */
	protected int rotation;

	private byte packedFlags; // bits 0-2: alignment; bit 3: protection flag; bits 4-6: indent

	private byte format;

	private byte packedAttrs; // bits 0-3: attribute bits; bit 4: attribute set flag
	private byte borderStyle;
	private int horizontalAlign;
	private int verticalAlign;
	private int wrapMode;
	private int shrinkMode;

	private int leftBorderColor;
	private int rightBorderColor;
	private int topBorderColor;
	private int bottomBorderColor;

	private int fillPattern;
	private int fillColor;

	/**
	 * Set only by the copy constructor; the other constructors leave it false.
	 */
	protected boolean copied;
	// The number format the cell shows its value in: its FORMAT record's, else the built-in one of
	// its format index (General where there is none).
	protected FormatPattern numberFormat;

	private static FormatPattern numberFormatOf(FormatHeader h)
	{
		if (h.formatRecord != null)
			return h.formatRecord.formatText;
		// This record exists only to carry the index into setDefaultFormat; it is not kept after
		// its code is read.
		NumberFormatRecord r = new NumberFormatRecord();
		r.numFmtId = h.formatIndex;
		NumberFormatRecord.setDefaultFormat(r, "General");
		return new FormatPattern(r.formatCode);
	}

	private boolean isProtected()
	{
		return (packedFlags & 0x08) != 0;
	}

	protected int getAlignmentBits()
	{
		return ((packedFlags & 0x07));
	}

	/**
	 * Clears bits 0 to 2 and ORs in the low three bits of the argument, leaving the protection and
	 * indent bits alone; for example, 0x0D stores 5.
	 */
	protected void setAlignmentBits(byte bits)
	{
		packedFlags &= ~0x07;
		packedFlags |= ((bits & 0x07));
	}

	/**
	 * The shift sign-extends a negative byte, but masking with 0x07 keeps only bits 4 to 6, so the
	 * result is always 0 to 7.
	 */
	protected int getIndentBits()
	{
		return ((packedFlags >> 4) & 0x07);
	}

	/**
	 * The value is shifted into bits 4 to 6 and anything higher is masked off; for example, 3
	 * stores 0x30, while 9 stores 0x10 because 9 << 4 is 0x90 and 0x90 & 0x70 is 0x10.
	 */
	protected void setIndentBits(byte bits)
	{
		packedFlags = (byte) (packedFlags & ~0x70);
		packedFlags = (byte) (packedFlags | ((byte) ((byte) (bits << 4) & 0x70)));
	}

	/**
	 * BIFF8 keeps the byte as given; the older layout passes it through FormatConverter.convert,
	 * as the explicit-value constructor also does.
	 */
	protected void setFormat(byte format, WriteContext context)
	{
		if (context.isBiff8())
		{
			this.format = format;
		}
		else
		{
			this.format = FormatConverter.convert(format);
		}
	}

	private byte getAttributeBits()
	{
		return (byte) (packedAttrs & 0x0F);
	}

	private boolean isAttributeSet()
	{
		return (packedAttrs & 0x10) != 0;
	}

	/** Whether a protected sheet keeps the cell from being changed, as ExcelSheet sets it. */
	protected void setLocked(boolean locked)
	{
		lockedFlag = locked;
	}

	/**
	 * 0xEF clears only bit 4, so the four attribute bits are kept.
	 */
	protected void setAttributeSet(boolean set)
	{
		if (set) packedAttrs |= 0x10;
		else packedAttrs &= 0xEF;
	}

	protected int getFillPattern()
	{
		return fillPattern;
	}


	protected void setFillPattern(int pattern)
	{
		this.fillPattern = pattern;
		// usedAttributes becomes 1 for any pattern except 0x40; setting 0x40 leaves its previous
		// value unchanged.
		if (pattern != 0x40)	header.usedAttributes = 1;
	}

	/**
	 * Bytes 0 to 7 of buf are read in both layouts. BIFF8 then reads bytes 8 and 9 and 16-bit
	 * little-endian words at offsets 10 to 18. The older layout instead reads two 32-bit words, at
	 * offsets 8 and 12.
	 */
	protected CellFormat(int recId, SerialBuffer buf, WriteContext context)
	{
		super(recId);

		header.fontIndex = buf.getUnsignedLittleEndian(0, 2);
		header.formatIndex = buf.getUnsignedLittleEndian(2, 2);
		// numberFormatOf reads header.formatRecord, so the header has to be resolved first.
		context.resolve(header);
		numberFormat = numberFormatOf(header);

		int bitFlags = buf.getUnsignedLittleEndian(4, 2);

		hiddenFlag = (bitFlags & 1) != 0;
		lockedFlag = (bitFlags & 2) != 0;
		mode = (bitFlags & 4) == 0 ? DEFAULT_TYPE : TYPE_ONE;
		rotation = ((bitFlags & 0xFFF0) >> 4);
		// For example, flag word 0xFFF0 gives rotation 0xFFF, which becomes 0 unless bit 2
		// selected TYPE_ONE.
		if ((mode == DEFAULT_TYPE) && (rotation == 0xFFF)) rotation = 0;

		packedFlags = buf.byteAt(6);

		if (context.isBiff8())
		{
			format = buf.byteAt(7);
			packedAttrs = buf.byteAt(8);
			borderStyle = buf.byteAt(9);

			// Each 3-bit style sits at a 4-bit stride; for example, word 0x1203 gives horizontal
			// 3, vertical 0, wrap 2 and shrink 1.
			int alignT1 = buf.getUnsignedLittleEndian(10, 2);
			horizontalAlign = alignT1 & 0x0007;
			verticalAlign = ((alignT1 >> 4) & 0x0007);
			wrapMode = ((alignT1 >> 8) & 0x0007);
			shrinkMode = ((alignT1 >> 12) & 0x0007);
			int alignT2 = buf.getUnsignedLittleEndian(12, 2);

			// Each of these words holds two 7-bit colors, the second starting at bit 7.
			leftBorderColor = (alignT2 & 0x007F);
			rightBorderColor = ((alignT2 & 0x3F80) >> 7);
			int alignT3 = buf.getUnsignedLittleEndian(14, 2);

			topBorderColor = (alignT3 & 0x007F);
			bottomBorderColor = ((alignT3 & 0x3F80) >> 7);
			// Only bits 10 to 15 are kept, so usedAttributes falls in 0 to 63.
			int alignT4 = buf.getUnsignedLittleEndian(16, 2) & 0xFC00;

			header.usedAttributes = (alignT4 >> 10);

			int alignT5 = buf.getUnsignedLittleEndian(18, 2);

			fillPattern = (alignT5 & 0x007F);
			fillColor = ((alignT5 & 0x3F80) >> 7);
		}
		else
		{
			// Byte 7 holds format in bits 0 and 1 and borderStyle in the bits above; the byte is
			// sign-extended before the shift.
			format = (byte) (buf.byteAt(7) & 3);
			borderStyle = (byte) (buf.byteAt(7) >> 2);
			// This word packs the fill, usedAttributes, shrinkMode and bottom color; the word at
			// offset 12 packs the other three styles and three colors.
			int alignT6 = buf.getUnsignedLittleEndian(8, 4);

			fillPattern = (alignT6 & 0x007F);
			fillColor = ((alignT6 & 0x3F80) >> 7);
			header.usedAttributes = ((alignT6 & 0x3F0000) >> 16);
			shrinkMode = ((alignT6 & 0x1C00000) >> 22);
			bottomBorderColor = ((alignT6 & 0xFE000000) >> 25);

			int alignT7 = buf.getUnsignedLittleEndian(12, 4);

			wrapMode = alignT7 & 0x0007;
			horizontalAlign = ((alignT7 & 0x0038) >> 3);
			verticalAlign = ((alignT7 & 0x01C0) >> 6);
			topBorderColor = ((alignT7 & 0xFE00) >> 9);
			leftBorderColor = ((alignT7 & 0x7F0000) >> 16);
			rightBorderColor = ((alignT7 & 0x3F800000) >> 23);
		}
	}

	/**
	 * Builds a format from explicit values. flags decode like a record's flag word. All four
	 * styles and border colors start at 0, and fillColor comes from the fixed word 0x20C0.
	 */
	protected CellFormat(int elseParent, int doParent, int flags, boolean blank, byte attrs, byte border, int fillStyle, WriteContext context)
	{
		super(0xE0);
		header.fontIndex = elseParent;
		header.formatIndex = doParent;
		context.resolve(header);
		numberFormat = numberFormatOf(header);

		hiddenFlag = (flags & 1) != 0;
		lockedFlag = (flags & 2) != 0;
		mode = (flags & 4) == 0 ? DEFAULT_TYPE : TYPE_ONE;
		rotation = ((flags & 0xFFF0) >> 4);
		if ((mode == DEFAULT_TYPE) && (rotation == 0xFFF)) rotation = 0;

		// 0x20 puts 2 into the indent bits (4 to 6); a blank cell also sets protection bit 3,
		// giving 0x28.
		packedFlags = 0x20;
		if (blank) packedFlags |= 8;

		if (context.isBiff8())
		{
			format = attrs;
			packedAttrs = 0;
			borderStyle = border;

			int t3 = 0;
			horizontalAlign = t3 & 0x0007; // 3 bits, used from start bit 0
			verticalAlign = ((t3 >> 4) & 0x0007); // 3 bits, used from start bit 4
			wrapMode = ((t3 >> 8) & 0x0007); // 3 bits, used from start bit 8
			shrinkMode = ((t3 >> 12) & 0x0007); // 3 bits, used from start bit 12

			int ft3 = 0;

			leftBorderColor = (ft3 & 0x007F); // 7, 0
			rightBorderColor = ((ft3 & 0x3F80) >> 7); // 7, 7

			int ft4 = 0;
			topBorderColor = (ft4 & 0x007F); // 7, 0
			bottomBorderColor = ((ft4 & 0x3F80) >> 7); // 7, 7
			int ft5 = 0x20C0;
			header.usedAttributes = 0;
			fillPattern = fillStyle;
			// Same rule as setFillPattern: usedAttributes is 1 unless the fill style is 0x40.
			if (fillStyle != 0x40) header.usedAttributes = 1;

			// (0x20C0 & 0x3F80) >> 7 = 0x2080 >> 7 = 65, and the older branch arrives at the same
			// color.
			fillColor = ((ft5 & 0x3F80) >> 7); // 7, 7
		}
		else
		{
			format = FormatConverter.convert(attrs);
			borderStyle = border;

			int ft5 = 0x20C0;
			fillPattern = fillStyle;
			fillColor = ((ft5 & 0x3F80) >> 7);
			header.usedAttributes = ((ft5 & 0x3F0000) >> 16);
			// Overrides the 0 that the fixed word yields just above.
			if (fillStyle != 0x40) header.usedAttributes = 1;
			shrinkMode = ((ft5 & 0x1C00000) >> 22);
			bottomBorderColor = ((ft5 & 0xFE000000) >> 25);

			int ft3 = 0;
			wrapMode = ft3 & 0x0007;
			horizontalAlign = ((ft3 & 0x0038) >> 3);
			verticalAlign = ((ft3 & 0x01C0) >> 6);
			topBorderColor = ((ft3 & 0xFE00) >> 9);
			leftBorderColor = ((ft3 & 0x7F0000) >> 16);
			rightBorderColor = ((ft3 & 0x3F800000) >> 23);
		}
	}

	/**
	 * Copies every decoded field and the resolved header records, sharing the same numberFormat
	 * and record instances. The record id is always 0xE0, whatever src was created with.
	 */
	protected CellFormat(CellFormat src)
	{
		super(0xE0);
		header.fontIndex = src.header.fontIndex;
		header.formatIndex = src.header.formatIndex;
		header.fontRecord = src.header.fontRecord;
		header.formatRecord = src.header.formatRecord;
		numberFormat = src.numberFormat;

		hiddenFlag = src.hiddenFlag;
		lockedFlag = src.lockedFlag;
		mode = src.mode;
		rotation = src.rotation;
		packedFlags = src.packedFlags;
		format = src.format;
		packedAttrs = src.packedAttrs;
		borderStyle = src.borderStyle;

		horizontalAlign = src.horizontalAlign;
		verticalAlign = src.verticalAlign;
		wrapMode = src.wrapMode;
		shrinkMode = src.shrinkMode;

		leftBorderColor = src.leftBorderColor;
		rightBorderColor = src.rightBorderColor;
		topBorderColor = src.topBorderColor;
		bottomBorderColor = src.bottomBorderColor;
		header.usedAttributes = src.header.usedAttributes;

		fillPattern = src.fillPattern;
		fillColor = src.fillColor;
		copied = true;
	}

	/**
	 * Fills a 20-byte buffer and sets its position to 20 for BIFF8, or to 16 for the older layout.
	 */
	protected byte[] serialize(WriteContext context)
	{
		SerialBuffer buf = new SerialBuffer(20);
		buf.putShortLittleEndian(0, header.fontIndex);
		buf.putShortLittleEndian(2, header.formatIndex);

		int flags = 0;
		if (hiddenFlag) flags += 1;
		if (lockedFlag) flags += 2;
		if (mode == TYPE_ONE)
		{
			flags += 0x4;
			// This is a lasting change to the object, so serializing a TYPE_ONE format also
			// changes its later hashCode and equals results.
			rotation = 0xFFFF;
		}

		// Rotation occupies bit 4 and up; for example, rotation 45 on a locked cell gives 2 + 720
		// = 722.
		flags += (rotation << 4);

		buf.putShortLittleEndian(4, flags);
		buf.putByte(6, packedFlags);
		if (context.isBiff8())
		{
			buf.putByte(7, format);
			buf.putByte(8, packedAttrs);
			buf.putByte(9, borderStyle);

			int t3 = horizontalAlign | (verticalAlign << 4) | (wrapMode << 8) | (shrinkMode << 12);
			buf.putShortLittleEndian(10, t3);
			// Border colors at offsets 12 to 15 are written only when at least one style in t3 is
			// nonzero.
			if (t3 != 0)
			{
				byte left = (byte) leftBorderColor;
				byte top = (byte) topBorderColor;
				byte right = (byte) rightBorderColor;
				byte bottom = (byte) bottomBorderColor;
				// Each color is cut to 7 bits; for example, left 8 and right 10 give (10 << 7) | 8
				// = 1288.
				int ft1 = (right & 0x7F) << 7 | (left & 0x7F);
				int ft2 = (bottom & 0x7F) << 7 | (top & 0x7F);
				buf.putShortLittleEndian(12, ft1);
				buf.putShortLittleEndian(14, ft2);
			}
			buf.putShortLittleEndian(16, header.usedAttributes << 10);
			buf.putShortLittleEndian(18, fillPattern | (fillColor << 7));
			buf.setPosition(20);
		}
		else
		{
			buf.putByte(7, (byte) (format | (borderStyle << 2)));

			buf.putIntLittleEndian(8, fillPattern | (fillColor << 7) | (header.usedAttributes << 16) | (shrinkMode << 22) | (bottomBorderColor << 25));

			buf.putIntLittleEndian(12, wrapMode | (horizontalAlign << 3) | (verticalAlign << 6) | (topBorderColor << 9) | (leftBorderColor << 16) | (rightBorderColor << 23));
			buf.setPosition(16);
		}
		return buf.toByteArray();
	}

	/**
	 * Code 2 sets horizontalAlign and leftBorderColor, 3 sets verticalAlign and rightBorderColor,
	 * 0 sets wrapMode and topBorderColor, and 1 sets shrinkMode and bottomBorderColor. A color of
	 * 0x7FFF is stored as 8, and any other code changes nothing.
	 */
	private void setValue(int bits, int style, int color)
	{
		if (color == 0x7FFF) color = 8;
		if (bits == 2)
		{
			this.horizontalAlign = style;
			this.leftBorderColor = color;
		}
		else if (bits == 3)
		{
			this.verticalAlign = style;
			this.rightBorderColor = color;
		}
		else if (bits == 0)
		{
			this.wrapMode = style;
			this.topBorderColor = color;
		}
		else if (bits == 1)
		{
			this.shrinkMode = style;
			this.bottomBorderColor = color;
		}
	}

	/**
	 * Code 6 applies one style and color to all four codes. Code 5 resets all four to style 0 and
	 * color 8, since setValue maps 0x7FFF to 8. Any other code goes to setValue alone.
	 */
	protected void setBorder(int bits, int style, int color)
	{
		if (bits == 6)
		{
			setValue(2, style, color);
			setValue(3, style, color);
			setValue(0, style, color);
			setValue(1, style, color);
		}
		else if (bits == 5)
		{
			setValue(2, 0, 0x7FFF);
			setValue(3, 0, 0x7FFF);
			setValue(0, 0, 0x7FFF);
			setValue(1, 0, 0x7FFF);
		}
		else
		{
			setValue(bits, style, color);
		}
	}

	protected int getBorderStyle(int bits)
	{
		// Codes 5 and 6 report style 0, matching what code 5 writes; unknown codes also give 0.
		if ((bits == 5) || (bits == 6)) return 0;
		else if (bits == 2) return horizontalAlign;
		else if (bits == 3) return verticalAlign;
		else if (bits == 0) return wrapMode;
		else if (bits == 1) return shrinkMode;
		else return 0;
	}

	protected int getBorderColor(int bits)
	{
		// Codes 5 and 6 report color 8, as code 5 leaves it; an unknown code gives 0x7FFF.
		if ((bits == 5) || (bits == 6)) return 8;
		else if (bits == 2) return leftBorderColor;
		else if (bits == 3) return rightBorderColor;
		else if (bits == 0) return topBorderColor;
		else if (bits == 1) return bottomBorderColor;
		else return 0x7FFF;
	}

	protected final boolean hasBorders()
	{
		// Only the four style fields are checked; border colors play no part.
		if ((horizontalAlign == 0) && (verticalAlign == 0) && (wrapMode == 0)
				&& (shrinkMode == 0)) return false;
		else return true;
	}

	/**
	 * Folds in the same fields that equals compares, so equal formats hash alike; numberFormat,
	 * copied and the resolved records take part in neither method.
	 */
	public int hashCode()
	{
		int hash = 0;
		hash = 31 * hash + header.fontIndex;
		hash = 31 * hash + header.formatIndex;
		hash = 31 * hash + rotation;
		hash = 31 * hash + (hiddenFlag ? 1 : 0);
		hash = 31 * hash + (lockedFlag ? 1 : 0);

		if (mode == DEFAULT_TYPE)
			hash = 31 * hash + 1;
		else if (mode == TYPE_ONE) hash = 31 * hash + 2;

		hash = 31 * hash + (isProtected() ? 1 : 0);
		hash = 31 * hash + (getAlignmentBits() + 1);
		hash = 31 * hash + (getIndentBits() + 1);
		hash = 31 * hash + format;
		hash = 31 * hash + getAttributeBits();
		hash = 31 * hash + (isAttributeSet() ? 1 : 0);
		hash = 31 * hash + borderStyle;
		hash = 31 * hash + horizontalAlign;
		hash = 31 * hash + verticalAlign;
		hash = 31 * hash + wrapMode;
		hash = 31 * hash + shrinkMode;
		hash = 31 * hash + leftBorderColor;
		hash = 31 * hash + rightBorderColor;
		hash = 31 * hash + topBorderColor;
		hash = 31 * hash + bottomBorderColor;
		hash = 31 * hash + (header.usedAttributes + 1);
		hash = 31 * hash + fillPattern;
		hash = 31 * hash + fillColor;
		return hash;
	}

	public boolean equals(Object obj)
	{
		if (obj == this) return true;
		else if (!(obj instanceof CellFormat)) return false;

		// The check is instanceof, so an instance of a subclass can equal a plain CellFormat.
		CellFormat fi = (CellFormat) obj;
		if ((mode != fi.mode) || (rotation != fi.rotation) || (hiddenFlag != fi.hiddenFlag) || (lockedFlag != fi.lockedFlag) || (borderStyle != fi.borderStyle)) return false;

		if ((getAlignmentBits() != fi.getAlignmentBits()) || (getIndentBits() != fi.getIndentBits()) || (format != fi.format) || (isProtected() != fi.isProtected()) 
				|| (isAttributeSet() != fi.isAttributeSet()) || (getAttributeBits() != fi.getAttributeBits())) return false;

		if ((horizontalAlign != fi.horizontalAlign) || (verticalAlign != fi.verticalAlign) || (wrapMode != fi.wrapMode) || (shrinkMode != fi.shrinkMode)) return false;

		if ((leftBorderColor != fi.leftBorderColor) || (rightBorderColor != fi.rightBorderColor) || (topBorderColor != fi.topBorderColor) || (bottomBorderColor != fi.bottomBorderColor)) return false;

		if ((fillPattern != fi.fillPattern) || (fillColor != fi.fillColor) || (header.usedAttributes != fi.header.usedAttributes) || (header.fontIndex != fi.header.fontIndex) || (header.formatIndex != fi.header.formatIndex)) return false;

		return true;
	}
}
