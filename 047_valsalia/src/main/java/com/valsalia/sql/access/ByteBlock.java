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
	 * Reads a 3-byte size and a 1-byte count from data at offset
	 */
	byte[] readBytes() {
		// Needs four bytes from offset: the size in offset..offset+2 and the count at offset+3.
		int sz = BigEndianWriter.getUnsigned(data, offset, 3);
		int ct = BigEndianWriter.toUnsigned(data[3 + offset]);
		return TableDefinition.allocate(sz, ct);
	}

}
