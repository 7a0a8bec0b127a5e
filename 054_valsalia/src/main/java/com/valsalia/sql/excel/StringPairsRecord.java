/*
 * Cell record holding a text and a list of integer pairs stored after a six-byte header. BIFF8
 * data uses a two-byte pair count and two-byte pair values, while other data uses single unsigned
 * bytes. serialize writes the same layouts back, keeping the firsts and seconds arrays at equal
 * length.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.global.CharsetCodec;

class StringPairsRecord extends CountedRecord
{
	private String text;
	private int[] firsts, seconds;

	public Object getValue() { return text; }
	public int getType() { return 12; }

	protected StringPairsRecord(int typeCode, ByteArrayBuffer input, BiffWorkbook context)
	{
		super(typeCode, input);
		int headerSize = 6;

		// Both formats read a two-byte text length at offset 6.
		int textLen = input.readInt(headerSize, 2);
		int contentStartOffset = headerSize + 2;
		if (context.isBiff8())
		{
			text = ExcelStrings.bytesToStringRange(input.getBuffer(), contentStartOffset, textLen);
			// In both branches the offset moves past the stored text, so where the pair list
			// starts depends on how the string was encoded.
			contentStartOffset += ExcelStrings.measureStringBytes(
				input.getBuffer(), contentStartOffset, textLen);
		}
		else
		{
			text = CharsetCodec.decode(input.getBuffer(), contentStartOffset, textLen, context.getCharset());
			contentStartOffset += ExcelStrings.measureStringBytes(
				input.getBuffer(), contentStartOffset, textLen);
		}

		if (context.isBiff8())
		{
			int pairCount = input.readInt(contentStartOffset, 2);
			contentStartOffset += 2;
			firsts = new int[pairCount];
			seconds = new int[pairCount];
			for (int i = 0; i < pairCount; i++)
			{
				firsts[i] = input.readInt(contentStartOffset, 2);
				contentStartOffset += 2;
				seconds[i] = input.readInt(contentStartOffset, 2);
				contentStartOffset += 2;
			}
		}
		else
		{
			// Reading unsigned bytes limits the non-BIFF8 pair count and each value to 0 through
			// 255.
			int pairCount = input.readUnsignedByte(contentStartOffset);
			contentStartOffset++;
			firsts = new int[pairCount];
			seconds = new int[pairCount];
			for (int i = 0; i < pairCount; i++)
			{
				firsts[i] = input.readUnsignedByte(contentStartOffset);
				contentStartOffset++;
				seconds[i] = input.readUnsignedByte(contentStartOffset);
				contentStartOffset++;
			}
		}
	}

	protected byte[] serialize(BiffWorkbook context)
	{
		ByteArrayBuffer content = new ByteArrayBuffer(60);
		writeFields(content);

		if (context.isBiff8())
		{
			content.writeShort(text.length());
			ExcelStrings.writeString(content, text);

			content.writeShort(firsts.length);
			for (int i = 0; i < firsts.length; i++)
			{
				content.writeShort(firsts[i]);
				content.writeShort(seconds[i]);
			}
		}
		else
		{
			// Skips to offset 8 so the two bytes at 6 can take the length once the encoded size is
			// known.
			content.setPosition(8);
			content.write(CharsetCodec.encode(text, context.getCharset()));
			content.putShort(6, content.size() - 8);

			// The byte casts keep only the low eight bits, so a count or value of 300 would be
			// written as 44.
			content.writeByte((byte)firsts.length);
			for (int i = 0; i < firsts.length; i++)
			{
				content.writeByte((byte)firsts[i]);
				content.writeByte((byte)seconds[i]);
			}
		}

		return content.toByteArray();
	}
}
