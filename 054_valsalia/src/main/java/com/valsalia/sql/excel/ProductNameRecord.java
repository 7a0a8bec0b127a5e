/*
 * Record holding a product name. It is read from BIFF8 data as a two-byte length followed by the
 * string, and otherwise as a one-byte length followed by charset-encoded bytes. serialize writes
 * the same layout back and pads it with spaces.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.global.CharsetCodec;

class ProductNameRecord extends WritableRecord
{
	protected String productName;

	protected ProductNameRecord(int typeCode, ByteArrayBuffer input, BiffWorkbook context)
	{
		super(typeCode);

		if (context.isBiff8())
		{
			int textLen = input.readInt(0, 2);
			productName = ExcelStrings.bytesToStringRange(input.getBuffer(), 2, textLen);
		}
		else
		{
			byte textLen = input.readByte(0);
			productName = CharsetCodec.decode(input.getBuffer(), 1, textLen, context.getCharset());
		}
	}

	protected ProductNameRecord()
	{
		super(0x5c);

		if (productName == null)
		{
			productName = "Quillon Excel";
		}
	}

	protected byte[] serialize(BiffWorkbook context)
	{
		ByteArrayBuffer content = new ByteArrayBuffer(0x70);
		int minLen = 0;

		if (context.isBiff8())
		{
			content.setPosition(2);

			content.putShort(0, productName.length());
			ExcelStrings.writeString(content, productName);

			// BIFF8 output is padded to 0x70 bytes and other output to 0x36 bytes. Content already
			// longer is left as it is, so a 10-byte name plus its length byte gets 43 spaces.
			minLen = 0x70;
		}
		else
		{
			content.setPosition(1);

			content.write(CharsetCodec.encode(productName, context.getCharset()));
			content.putByte(0, (byte)(content.size() - 1));

			minLen = 0x36;
		}

		// pad the record with spaces up to its fixed length
		for (int i = minLen - content.size(); i > 0; --i) content.writeByte((byte)32);

		return content.toByteArray();
	}
}
