package com.valsalia.sql;

import com.dorlafen.global.ByteCodec;

/**
 * Row keys as the row buffers and cursors hold them: a row id (a number) or its eight key bytes
 * (a byte[] or a BinaryValue), most significant byte first.
 */
final class ByteConverter {

	private ByteConverter() {
	}

	static long toLong(Object key) {
		if (key instanceof Number)
			return ((Number) key).longValue();
		return ByteCodec.readLong(BinaryValue.toBytes(key), 0, 8);
	}

	static byte[] toBytes(Object key) {
		if (key instanceof Number)
			return fromLong(((Number) key).longValue());
		return BinaryValue.toBytes(key);
	}

	static byte[] fromLong(long rowId) {
		byte[] bytes = new byte[8];
		ByteCodec.writeLong(rowId, bytes, 0, 8);
		return bytes;
	}
}
