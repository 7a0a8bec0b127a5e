package com.valsalia.sql;

import com.dorlafen.global.ByteCodec;

import java.sql.SQLException;

/**
 * The root page of a tree whose entries are not packed (a tag of flag 8, a file of one index): after the 12-byte page
 * header, each entry is the key's bytes and the four of the row or page it points to. Written from IndexTag and
 * FileTable.
 */
class UnpackedRootPage extends HeaderWriter {

	UnpackedRootPage(BaseNode node) throws SQLException {
		super(node);
	}

	/** Writes the header of a page, and the entries given (null for none) after it. */
	static void initPage(byte[] page, int attributes, byte[] entries, int keyCount, long left, long right) {
		writeBlockHeader(page, attributes, keyCount, left, right);
		if (entries != null)
			System.arraycopy(entries, 0, page, 12, entries.length);
	}

	@Override
	protected void read(byte[] page) {
		int count = ByteCodec.readInt(page, 2, 2);
		for (int i = 0, at = 12; i < count; i++, at += node.length + 4)
			writeRow(java.util.Arrays.copyOfRange(page, at, at + node.length),
					ByteCodec.readLong(page, at + node.length, 4));
	}

	@Override
	protected void write(byte[] page) throws SQLException {
		int count = getPages().size();
		if (12 + count * (node.length + 4) > page.length)
			throw com.dorlafen.global.SqlErrors.create("The index page at " + node.rootPointer + " is full.", 139264);
		for (int i = 0, at = 12; i < count; i++, at += node.length + 4) {
			byte[] key = (byte[]) getPages().get(i);
			System.arraycopy(key, 0, page, at, Math.min(key.length, node.length));
			ByteCodec.writeLong(getChildOffsets().get(i), page, at + node.length, 4);
		}
		ByteCodec.writeLong(count, page, 2, 2);
	}
}
