/*
 * Row format record (0x208) with a first and last index, an options word and a 32-bit flags word,
 * read from and written to a 16-byte body at offsets 0, 4, 6 and 12.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteCodec;
import com.valsalia.global.SerialBuffer;

/**
 * Row Format Block: 0x208
 */
class RowFormatRecord extends StringRecordBase
{
	protected int    firstIndex;

	protected int    lastIndex;

	protected static int    DEFAULT_OPTIONS = 0xffff;
	private   int    options;

	private   int    flags;

	protected int    xfIndex;

	/**
	 * The raw value is stored, and only the local copy is normalised. A value with bit 0x8000 set
	 * counts as the default 0xffff when bit 64 is set or cleared, so 0x8014 clears it.
	 */
	protected void setOptions(int options) {
		this.options = options;
		if ((options&0x8000) != 0) {
			options = DEFAULT_OPTIONS;
		}
		if (options != DEFAULT_OPTIONS) {
			flags |= 64;
		} else {
			flags &= ~64;
		}
	}

	private boolean isCollapsed()          { return (flags & 0x10) != 0;}
	protected void setCollapsed(boolean c) {
		if (isCollapsed() != c)
			if (c) {
				flags |= 0x10;
			} else {
				flags &= ~0x10;
			}
	}
	private   boolean hasDefaultWidth() { return (flags & 0x40) == 0; }
	protected boolean hasXfIndex() {return (flags & 0x80) != 0;}

	protected RowFormatRecord(int rt, SerialBuffer buf) {
		super(rt);

		firstIndex = buf.getUnsignedLittleEndian(0, 2);
		lastIndex = buf.getUnsignedLittleEndian(4, 2);
		setOptions(buf.getUnsignedLittleEndian(6, 2));
		flags = buf.getUnsignedLittleEndian(12, 4);
		if (hasXfIndex()) {
			// The xf index sits in bits 16 to 27 of the flags, so flags of 0x00150080 give 0x15.
			xfIndex = (flags & 0x0fff0000) >> 16;			
		}
	}

	/**
	 * @param row          行号
	 * @param height       高度
	 * @param collapsed    是否折叠
	 */
	protected RowFormatRecord(int row, int height, boolean collapsed) {
		super(0x208);
		firstIndex = row;
		setOptions(height);
		// Flags start from 0x100, gain 0x10 when collapsed and gain 0x40 when the height is not
		// 0xffff. lastIndex stays 0.
		flags = 0x100;
		if (collapsed) {
			flags |= 0x10;
		}
		if (height != DEFAULT_OPTIONS) {
			flags |= 0x40;
		}
		int xfIndex = 0;

		if (xfIndex != 0) {
			flags |= 0x80;
			flags |= this.xfIndex << 16;
		}

		if (xfIndex != 0) {
			this.xfIndex = (flags & 0x0fff0000) >> 16;
		}
	}

	protected byte[] serialize(WriteContext ctx) {
		byte[] buf = new byte[16];
		ByteCodec.copyTo(firstIndex, buf, 0, 2);
		ByteCodec.copyTo(lastIndex, buf, 4, 2);
		ByteCodec.copyTo(options, buf, 6, 2);
		ByteCodec.copyTo(flags, buf, 12, 4);
		return buf;
	}
}
