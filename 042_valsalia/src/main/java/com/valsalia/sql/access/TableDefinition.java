package com.valsalia.sql.access;

import com.valsalia.global.ByteCodec;

/**
 * Row pointers of an Access table: the 3-byte page number, the high byte first, then the 1-byte
 * row number on that page.
 */
final class TableDefinition {
	private TableDefinition() {
	}

	static byte[] toPointer(int page, int row) {
		return new byte[] { (byte) (page >>> 16), (byte) (page >>> 8), (byte) page, (byte) row };
	}

	static int pageOf(byte[] pointer) {
		return ByteCodec.readIntBE(pointer, 0, 3);
	}

	static int rowOf(byte[] pointer) {
		return ByteCodec.toUnsigned(pointer[3]);
	}
}
