/*
 * Holds a cell that is either a Boolean or a CellError. It is read from and written back as a
 * payload byte followed by a flag byte, where flag 0 means boolean. serialize casts any
 * non-Boolean value to CellError.
 */
package com.valsalia.sql.excel;

import java.sql.Types;

class BooleanCell extends NumberRecordBase {

	private Object value;

	public Object getValue() {
		return value;
	}

	public int getRecordType() {
		if (value instanceof Boolean) {
			return Types.BIT;
		}
		return Types.OTHER;
	}

	protected BooleanCell(int type, com.valsalia.global.SerialBuffer in) {
		super(type, in);
		// Byte 7 is the flag and byte 6 the payload: payload 1 gives TRUE and any other payload
		// gives FALSE, while a nonzero flag makes byte 6 an error code.
		if (in.byteAt(7) == (byte) 00) {
			value = in.byteAt(6) == (byte) 01 ? Boolean.TRUE : Boolean.FALSE;
		} else {
			value = new CellError(in.byteAt(6));
		}
	}

	protected BooleanCell(CellAddress pos, CellValue cell, int xfIndex) {
		super(517, pos.getRowIndex(), pos.getColIndex(), xfIndex);
		this.value = cell.getValue();
	}

	protected byte[] serialize(WriteContext ctx) {
		com.valsalia.global.SerialBuffer out = new com.valsalia.global.SerialBuffer(30 + 30);
		writeFields(out);
		if (value instanceof Boolean) {
			out.writeRawByte(((Boolean) value).booleanValue() ? (byte) 01 : (byte) 00);
			out.writeRawByte((byte) 00);
		} else {
			out.writeRawByte(((CellError) value).errorCode);
			out.writeRawByte((byte) 01);
		}
		return out.toByteArray();
	}

}
