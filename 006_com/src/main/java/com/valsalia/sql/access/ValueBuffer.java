package com.valsalia.sql.access;

import com.dorlafen.global.ByteUtils;

/**
 * An index entry as an index page hands it to a search by a key of one operator (RowKeyEncoder):
 * the bytes it lies in (data, or buffer when a compressed page's shared prefix is put back before
 * it), where its key starts and how long the compared part is (the first kind key columns), and
 * where its row pointer lies (offset). Written from TableDefPage, as the sibling release keeps
 * it (047 ByteBlock).
 */
class ValueBuffer {
	/** How many key columns a search compares. */
	int kind;
	int start;
	int length;
	int offset;
	byte[] data;
	byte[] buffer;

	ValueBuffer(int kind) {
		this.kind = kind;
	}

	/** The entry's row pointer: a 3-byte page number, most significant first, and a 1-byte row. */
	byte[] readBytes() {
		return TableDefPage.encodePageRef(ByteUtils.getInt(data, offset, 3), data[offset + 3] & 0xFF);
	}
}
