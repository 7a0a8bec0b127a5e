/*
 * Reads and writes a record holding a scale, two flag bits, four indent values, two style bytes
 * and a name. The name is read and written as BIFF8 strings when the workbook is BIFF8, and as
 * charset-encoded bytes otherwise. equals compares every one of these fields, while hashCode uses
 * only the name, so equal records always hash alike.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.global.CharsetCodec;

class NamedFormatRecord extends WritableRecord
{
	protected int scale;
	private int flagBits;
	private int leftIndent, rightIndent, topIndent, bottomIndent;
	private byte styleA, styleB;
	private String name;

	private boolean isBitTwoSet() { return (flagBits & 0x2) != 0; }
	private boolean isBitEightSet() { return (flagBits & 0x8) != 0; }

	protected String getName() { return name; }

	protected NamedFormatRecord(int typeCode, ByteArrayBuffer input, BiffWorkbook context)
	{
		super(typeCode);
		// The stored value is divided by 20 and multiplied back on write, so a stored 230 reads as
		// 11 and is written as 220, losing the remainder.
		scale = input.readInt(0, 2) / 20;
		flagBits = input.readInt(2, 2);
		leftIndent = input.readInt(4, 2);
		rightIndent = input.readInt(6, 2);
		topIndent = input.readInt(8, 2);
		// Unlike the other indents, this one is a single byte.
		bottomIndent = input.readByte(10);
		styleA = input.readByte(11);
		styleB = input.readByte(12);
		// Byte 14 holds the name length and the name starts at 15, so byte 13 is not read.
		byte len = input.readByte(14);
		// In BIFF8 the length is a character count; otherwise it is a byte count given to the
		// charset decoder.
		if (context.isBiff8()) name = ExcelStrings.bytesToStringRange(input.getBuffer(), 15, len);
		else name = CharsetCodec.decode(input.getBuffer(), 15, len, context.getCharset());
	}

	protected NamedFormatRecord(String name, int scale, byte canEdit, byte isStyle)
	{
		// Arguments follow the order left, top, bottom, right, so this sets left 0x7fff, top 0,
		// bottom 0, right 400 with both flag bits clear.
		this(name, scale, false, false, 0x7fff, 0, 0, 400, canEdit, isStyle);
	}

	protected NamedFormatRecord(String name, int scale, boolean bitTwo, boolean bitEight,
		int leftIndent, int topIndent, int bottomIndent, int rightIndent, byte styleA, byte styleB)
	{
		// Records built here always take type code 49, whatever type a read record had.
		super(49);

		this.scale = scale;
		this.flagBits = 0;
		if (bitTwo) flagBits |= 0x2;
		if (bitEight) flagBits |= 0x8;
		this.leftIndent = leftIndent;
		this.rightIndent = rightIndent;
		this.topIndent = topIndent;
		this.bottomIndent = bottomIndent;
		this.styleA = styleA;
		this.styleB = styleB;
		this.name = name;
	}

	protected byte[] serialize(BiffWorkbook context)
	{
		ByteArrayBuffer buffer = new ByteArrayBuffer(16 + name.length() * 2);
		buffer.writeShort(scale * 20);
		buffer.writeShort(flagBits);
		buffer.writeShort(leftIndent);
		buffer.writeShort(rightIndent);
		buffer.writeShort(topIndent);
		buffer.writeByte((byte)bottomIndent);
		buffer.writeByte(styleA);
		buffer.writeByte(styleB);
		// Skips bytes 13 and 14; the length at 14 is filled in once the name is written.
		buffer.setPosition(15);

		if (context.isBiff8())
		{
			buffer.putByte(14, (byte)name.length());
			ExcelStrings.writeString(buffer, name);
		}
		else
		{
			buffer.write(CharsetCodec.encode(name, context.getCharset()));
			// The length is the encoded byte count, so a multibyte charset can give a value larger
			// than name.length().
			buffer.putByte(14, (byte)(buffer.size() - 15));
		}

		return buffer.toByteArray();
	}

	public int hashCode()
	{
		return name.hashCode();
	}

	public boolean equals(Object o)
	{
		if (o == this) return true;
		else if (!(o instanceof NamedFormatRecord)) return false;
		NamedFormatRecord record = (NamedFormatRecord)o;

		if (scale != record.scale) return false;

		if ((leftIndent != record.leftIndent) ||
			(rightIndent != record.rightIndent) ||
			(topIndent != record.topIndent) ||
			(bottomIndent != record.bottomIndent)) return false;

		if (isBitTwoSet() != record.isBitTwoSet()) return false;
		if (isBitEightSet() != record.isBitEightSet()) return false;
		if (styleA != record.styleA) return false;
		if (styleB != record.styleB) return false;

		if (!name.equals(record.name)) return false;

		return true;
	}
}
