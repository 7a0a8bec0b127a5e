/*
 * Cell record without a value, built with type 513 from a cell address and format index and
 * serialized from the base fields alone; isBlankCell treats these records, and date cells whose
 * value is null, as blank.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.SerialBuffer;

/**
 * Cell record without a value.
 */
class CellRecord extends NumberRecordBase {
	public Object getValue() {
		return null;
	}

	public int getRecordType() {
		return 0;
	}

	protected CellRecord(int type, SerialBuffer data) {
		super(type, data);
	}

	protected CellRecord(CellAddress reference, int xfIndex) {
		super(513, reference.getRowIndex(), reference.getColIndex(), xfIndex);
	}

	protected byte[] serialize(WriteContext context) {
		SerialBuffer buffer = new SerialBuffer(60);
		writeFields(buffer);
		return buffer.toByteArray();
	}

	protected static boolean isBlankCell(CellValue cell) {
		// Null is not a blank cell.
		if (cell == null)
			return false;
		else if (cell instanceof CellRecord) {
			return true;
		} else if (cell instanceof DateCell) {
			return cell.getValue() == null;
		}
		return false;
	}

}
