package com.valsalia.sql.access;

import com.valsalia.global.BigEndianWriter;

class ByteBlock {

	ByteBlock(int kind) {
		this.kind = kind;
	}

	int kind;

	int start;

	int length;

	int offset;

	byte[] data;

	byte[] buffer;

	/**
	 * Reads the row pointer at offset in data: a 3-byte page number and a 1-byte row
	 */
	byte[] readBytes() {
		// Needs four bytes from offset: the page in offset..offset+2 and the row at offset+3.
		int sz = BigEndianWriter.getUnsigned(data, offset, 3);
		int ct = BigEndianWriter.toUnsigned(data[3 + offset]);
		return TableDefinition.createRowPointer(sz, ct);
	}

}
