package com.valsalia.sql;

import com.dorlafen.global.ByteCodec;

/**
 * The pages of an index file's tree, as IndexTag and FileTable write them (written from their calls; its other
 * members wait for IndexTag). A page starts with a 12-byte header: its attributes (1 root, 2 leaf, 3 both), the
 * number of its keys, and the pages left and right of it on its level (-1 where there is none). A leaf of packed
 * keys adds 12 bytes: its free space, then how each entry packs its row number and the counts of the bytes it
 * shares with the key before it and of its trailing blanks (their masks and bit widths, and the bytes an entry's
 * packed part takes).
 */
class HeaderWriter {

	/** Writes a page header at the start of the block. */
	static void writeBlockHeader(byte[] block, int attributes, int keyCount, long left, long right) {
		ByteCodec.writeLong(attributes, block, 0, 2);
		ByteCodec.writeLong(keyCount, block, 2, 2);
		ByteCodec.writeLong(left, block, 4, 4);
		ByteCodec.writeLong(right, block, 8, 4);
	}

	/** The bits the counts of a key's shared and trailing bytes take: as many as the key length needs. */
	static int columnType(int keyLength) {
		int bits = 0;
		for (int n = keyLength; n > 0; n >>= 1)
			bits++;
		return bits;
	}

	/**
	 * Writes the header of an empty leaf of packed keys: entries of the given bytes whose row number takes the bits
	 * the two counts of countBits each leave.
	 */
	static void initPage(byte[] page, int attributes, int keyCount, int freeSpace, long left, long right,
			int countBits, int entryBytes) {
		writeBlockHeader(page, attributes, keyCount, left, right);
		ByteCodec.writeLong(freeSpace, page, 12, 2);
		int rowBits = entryBytes * 8 - 2 * countBits;
		ByteCodec.writeLong(rowBits >= 32 ? 0xFFFFFFFFL : (1L << rowBits) - 1, page, 14, 4);
		page[18] = (byte) ((1 << countBits) - 1);
		page[19] = page[18];
		page[20] = (byte) rowBits;
		page[21] = (byte) countBits;
		page[22] = (byte) countBits;
		page[23] = (byte) entryBytes;
	}
}
