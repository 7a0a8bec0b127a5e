package com.valsalia.sql.access;

import com.dorlafen.global.ByteUtils;

/**
 * An index entry as an index page hands it to a search whose key columns each have their own
 * operator (ValueRowCodec): the bytes it lies in, each key column's value offset and length (-1
 * for a null of an ascending column), where its row pointer lies (offset), and the buffer a
 * compressed page's entry is rebuilt in (rawBlock). Written from TableDefPage, as the sibling
 * release keeps it (047 BlockReader).
 */
class RowBuffer {
	byte[] data;
	int[] offsets;
	int[] lengths;
	int offset;
	byte[] rawBlock;

	RowBuffer(int count) {
		offsets = new int[count];
		lengths = new int[count];
	}

	/** The entry's row pointer: a 3-byte page number, most significant first, and a 1-byte row. */
	byte[] readBlock() {
		return TableDefPage.encodePageRef(ByteUtils.getInt(data, offset, 3), data[offset + 3] & 0xFF);
	}
}
