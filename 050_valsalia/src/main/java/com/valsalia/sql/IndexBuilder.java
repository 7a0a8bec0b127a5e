package com.valsalia.sql;

import com.valsalia.concurrent.WriteContext;
import com.valsalia.global.ArrayUtil;

import java.sql.SQLException;

/**
 * Writes a new, empty index into a file (TempIndexSession), as IndexFile.readHeader and
 * IndexCursor read one: the 512-byte header at headerOffset (root page, no free page, the tail,
 * the key length, the flags), an empty expression block after it, the key expression being kept
 * by the index itself, and at rootPage an empty page that is both root and leaf.
 */
class IndexBuilder {
	static void build(int headerOffset, WriteContext out, boolean unique, TempIndexInfo info, boolean descending,
			int rootPage, String encoding) throws SQLException {
		int keyLength = info.dataType;
		byte[] header = new byte[512];
		ArrayUtil.writeInt(rootPage, header, 0, 4);
		ArrayUtil.writeInt(rootPage + 2048, header, 8, 4);
		ArrayUtil.writeInt(keyLength, header, 12, 2);
		header[14] = (byte) (unique ? 1 : 0);
		out.writeAt(headerOffset, header);
		out.writeAt(headerOffset + 512, new byte[512]);
		byte[] page = new byte[2048];
		// the widest entries, so any record number fits beside the two counts of key bytes
		IndexCursor.initPage(page, IndexCursor.MARK_ROOT | IndexCursor.MARK_LEAF, 0, 2048 - 24, -1, -1,
				IndexCursor.bitLengthOf(keyLength), 6);
		out.writeAt(rootPage, page);
	}
}
