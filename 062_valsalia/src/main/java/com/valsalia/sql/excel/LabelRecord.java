/*
 * Holds a text cell reported with SQL type VARCHAR. The parsing constructor reads a 2-byte length
 * at offset 6 and the text from offset 8, either as a BIFF8 string or in the context's encoding.
 * serialize writes the shared fields first, then the text in the same form.
 */
package com.valsalia.sql.excel;

import java.sql.Types;

import com.valsalia.global.ByteEncoder;
import com.valsalia.global.SerialBuffer;

class LabelRecord extends NumberRecordBase {
	private String text;

	public Object getValue() {
		return text;
	}

	public int getRecordType() {
		return Types.VARCHAR;
	}

	protected LabelRecord(int rt, SerialBuffer buf, WriteContext ctx) {
		super(rt, buf);

		int l = buf.getUnsignedLittleEndian(6, 2);
		if (ctx.isBiff8()) {
			text = StringUtil.decodeStringBytes(buf.getBuffer(), 8, l);
		} else {
			text = ByteEncoder.decode(buf.getBuffer(), 8, l, ctx.getEncoding());
		}
	}

	protected LabelRecord(CellAddress addr, int xfIndex, String lsid) {
		super(0x204, addr.getRowIndex(), addr.getColIndex(), xfIndex);
		text = lsid;
	}

	protected byte[] serialize(WriteContext ctx) {
		SerialBuffer buf = new SerialBuffer(60);
		writeFields(buf);

		if (ctx.isBiff8()) {
			buf.appendShortLittleEndian(text.length());
			StringUtil.writeStringWithFlag(buf, text);
		} else {
			// Non-BIFF8 text is written from offset 8 before its length is known, then the 2-byte
			// length at offset 6 is filled with the encoded byte count, e.g. size 13 gives 5.
			buf.setPosition(8);
			buf.write(ByteEncoder.encode(text, ctx.getEncoding()));
			buf.putShortLittleEndian(6, buf.size() - 8);
		}

		return buf.toByteArray();
	}

}
