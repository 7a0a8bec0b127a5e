package com.valsalia.sql;

import com.dorlafen.global.ByteCodec;

/**
 * The pages of an index file's tree, as IndexTag and FileTable write them (written from their calls; its other
 * members wait for IndexTag). A page starts with a 12-byte header: its attributes (1 root, 2 leaf, 3 both), the
 * number of its keys, and the pages left and right of it on its level (-1 where there is none).
 */
class HeaderWriter {

	/** Writes a page header at the start of the block. */
	static void writeBlockHeader(byte[] block, int attributes, int keyCount, long left, long right) {
		ByteCodec.writeLong(attributes, block, 0, 2);
		ByteCodec.writeLong(keyCount, block, 2, 2);
		ByteCodec.writeLong(left, block, 4, 4);
		ByteCodec.writeLong(right, block, 8, 4);
	}
}
