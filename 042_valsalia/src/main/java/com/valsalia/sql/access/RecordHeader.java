package com.valsalia.sql.access;

import com.valsalia.global.ByteCodec;

class RecordHeader {
	byte[] data;

	int[] offsets;
	int[] lengths;

	/** Position of the 3-byte page number and 1-byte row number in data */
	int offset;
	byte[] header;

	RecordHeader(final int valueLength) {
		offsets = new int[valueLength];
		lengths = new int[valueLength];
	}

	byte[] unpack() {
		// Reads the 3-byte big-endian page number and the unsigned row byte after it to build a
		// pointer.
		return TableDefinition.toPointer(ByteCodec.readIntBE(data, offset,
				3), ByteCodec.toUnsigned(data[offset + 3]));
	}
}
