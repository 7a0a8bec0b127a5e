package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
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

	/** A row id as its number, or its key bytes as hexadecimal digits. */
	static String toDisplayString(Object rowId) {
		if (rowId instanceof Number)
			return rowId.toString();
		return ArrayUtil.hexString(BinaryValue.toBytes(rowId));
	}

	/** A row id to keep: key bytes are copied, so a later change by the caller leaves it as is. */
	static Object toStorageKey(Object rowId) {
		if (rowId instanceof byte[])
			return ArrayUtil.copyBytes((byte[]) rowId);
		return rowId;
	}

	static byte[] fromLong(long rowId) {
		byte[] bytes = new byte[8];
		ByteCodec.writeLong(rowId, bytes, 0, 8);
		return bytes;
	}

	/** A row id below zero: a row appended and not written to the table yet (FilterEntry). */
	static boolean isTemporaryId(long rowId) {
		return rowId < 0;
	}

	/** Key bytes of such a row, kept in the cursors' forward cache. */
	static boolean isForward(byte[] key) {
		return isTemporaryId(toLong(key));
	}
}
