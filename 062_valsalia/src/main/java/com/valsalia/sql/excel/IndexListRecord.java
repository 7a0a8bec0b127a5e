/*
 * Holds a run of per-cell two-byte indexes framed by a leading index, a first position and a
 * trailing last position. It is either parsed from record bytes or built from a list of address
 * and cell-value pairs. In the built case, each value is mapped to a shared index by the sheet
 * context. serialize writes the same layout back.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.AbstractArrayList;
import com.valsalia.global.ByteCodec;
import com.valsalia.global.SerialBuffer;

/**
 * Record holding a leading index, a first position, one 2-byte index per position
 * and the last position.
 */
class IndexListRecord extends StringRecordBase {
	private int sheetIndex, firstIndex, lastIndex;
	private int[] indexes;

	protected int getSheetIndex() {
		return sheetIndex;
	}

	protected IndexListRecord(int type, SerialBuffer data) {
		super(type);

		sheetIndex = data.getUnsignedLittleEndian(0, 2);
		firstIndex = data.getUnsignedLittleEndian(2, 2);
		// The last position comes from the final two bytes and fixes the count: first 3 and last 5
		// give 3 indexes.
		lastIndex = data.getUnsignedLittleEndian(data.size() - 2, 2);
		int indexCount = lastIndex - firstIndex + 1;
		// An empty or reversed range falls back to the byte count: 14 bytes give (14-6)/2 = 4
		// indexes, and lastIndex becomes first+3.
		if (indexCount <= 0) {
			indexCount = (data.size() - 6) / 2;
			lastIndex = firstIndex + indexCount - 1;
		}
		indexes = new int[indexCount];
		int p = 4;
		for (int i = 0; i < indexes.length; i++) {
			indexes[i] = data.getUnsignedLittleEndian(p, 2);
			p += 2;
		}
	}

	/*
	 * List内存储从当前WorkSheet上组织的信息都是单元格信息,没有其它的信息
	 */
	protected IndexListRecord(AbstractArrayList list, SheetContext sheet) {
		// Record type 190; the list must be non-empty, with Object[] elements holding a
		// CellAddress in slot 0 and a CellValue in slot 1, and the first address supplies both
		// leading fields.
		super(190);

		CellAddress reference = (CellAddress) ((Object[]) list.get(0))[0];
		sheetIndex = reference.getRowIndex();
		firstIndex = reference.getColIndex();
		lastIndex = firstIndex + list.size() - 1;

		indexes = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			Object[] cell = (Object[]) list.get(i);
			indexes[i] = sheet.sharedIndexOf((CellValue) cell[1]);
		}
	}

	protected byte[] serialize(WriteContext context) {
		// 2 + 4 + 2n bytes: the leading index, the first position, n indexes and the last
		// position.
		byte[] data = new byte[2 + 4 + indexes.length * 2];
		ByteCodec.writeLittleEndian(sheetIndex, data, 0, 2);
		ByteCodec.writeLittleEndian(firstIndex, data, 2, 2);
		int p = 4;
		for (int i = 0; i < indexes.length; i++) {
			ByteCodec.writeLittleEndian(indexes[i], data, p, 2);
			p += 2;
		}
		// The last position is recomputed from the count rather than taken from lastIndex.
		ByteCodec.writeLittleEndian(firstIndex + indexes.length - 1, data, p, 2);
		return data;
	}

	protected int getIndexCount() {
		return indexes.length;
	}

	protected int getFirstIndex() {
		return firstIndex;
	}

	protected int getIndex(int offset) {
		return indexes[offset];
	}

}
