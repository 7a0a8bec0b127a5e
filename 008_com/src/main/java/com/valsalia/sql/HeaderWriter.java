package com.valsalia.sql;

import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.LongArrayList;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.SqlErrors;
import com.valsalia.charset.CharsetInfo;

import java.sql.SQLException;

/**
 * The pages of an index file's tree, as IndexTag and FileTable write them (written from their calls; its other
 * members wait for IndexTag). A page starts with a 12-byte header: its attributes (1 root, 2 leaf, 3 both), the
 * number of its keys, and the pages left and right of it on its level (-1 where there is none). A leaf of packed
 * keys adds 12 bytes: its free space, then how each entry packs its row number and the counts of the bytes it
 * shares with the key before it and of its trailing blanks (their masks and bit widths, and the bytes an entry's
 * packed part takes). An entry's packed part follows the header, most significant byte first; the bytes of its key
 * that it neither shares nor leaves blank are kept from the page's end down.
 *
 * An instance reads and writes the entries of a node's root page: a compound file's list of its tags (their names
 * and the offsets of their headers).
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

	/** The node whose root page it reads and writes. */
	protected final BaseNode node;

	/** The entries' keys and the rows or pages they point to, in the page's order. */
	private final ObjectArrayList keys = new ObjectArrayList();

	private final LongArrayList refs = new LongArrayList();

	/** The collation the node's keys are compared by. */
	protected CharsetInfo charset;

	HeaderWriter(BaseNode node) throws SQLException {
		this.node = node;
		this.charset = node.charset;
		read(readPage());
	}

	private byte[] readPage() throws SQLException {
		byte[] page = new byte[node.getPageSize()];
		node.stream().readAt(node.rootPointer, page);
		return page;
	}

	/** Reads the entries of a leaf of packed keys. */
	protected void read(byte[] page) {
		int count = ByteCodec.readInt(page, 2, 2);
		long rowMask = ByteCodec.readLong(page, 14, 4);
		int rowBits = page[20], countBits = page[21], entryBytes = page[23];
		byte[] previous = new byte[0];
		int end = page.length;
		for (int i = 0; i < count; i++) {
			long entry = ByteCodec.readLong(page, 24 + i * entryBytes, entryBytes);
			int shared = (int) (entry >>> rowBits) & ((1 << countBits) - 1);
			int blank = (int) (entry >>> (rowBits + countBits)) & ((1 << countBits) - 1);
			int own = node.length - shared - blank;
			end -= own;
			byte[] key = new byte[shared + own];
			System.arraycopy(previous, 0, key, 0, shared);
			System.arraycopy(page, end, key, shared, own);
			writeRow(key, entry & rowMask);
			previous = key;
		}
	}

	/** Writes the entries into the page as a leaf of packed keys, whose header gives how they pack. */
	protected void write(byte[] page) throws SQLException {
		int rowBits = page[20], countBits = page[21], entryBytes = page[23];
		byte[] previous = new byte[0];
		int end = page.length;
		for (int i = 0; i < keys.size(); i++) {
			byte[] key = (byte[]) keys.get(i);
			int used = key.length;
			while (used > 0 && (key[used - 1] == 0 || key[used - 1] == 0x20))
				used--;
			int shared = 0;
			while (shared < used && shared < previous.length && key[shared] == previous[shared])
				shared++;
			end -= used - shared;
			if (end < 24 + (i + 1) * entryBytes)
				throw SqlErrors.create("The index page at " + node.rootPointer + " is full.", 139264);
			System.arraycopy(key, shared, page, end, used - shared);
			long entry = refs.get(i) | (long) shared << rowBits | (long) (node.length - used) << (rowBits + countBits);
			ByteCodec.writeLong(entry, page, 24 + i * entryBytes, entryBytes);
			previous = java.util.Arrays.copyOf(key, used);
		}
		ByteCodec.writeLong(keys.size(), page, 2, 2);
		ByteCodec.writeLong(end - 24 - keys.size() * entryBytes, page, 12, 2);
	}

	/** The rows or pages its entries point to. */
	LongArrayList getChildOffsets() {
		return refs;
	}

	/** Its entries' keys. */
	ObjectArrayList getPages() {
		return keys;
	}

	/** Adds an entry of the key pointing to the row or page; flush writes it. */
	void writeRow(byte[] key, long ref) {
		keys.append(key);
		refs.onValue(ref);
	}

	/** Writes its entries into the root page. */
	void flush() throws SQLException {
		byte[] page = readPage();
		write(page);
		node.stream().writeBytesAt(node.rootPointer, page);
	}

	/** Compares keys by the collation from then on. */
	void updateRecord(CharsetInfo charset) {
		this.charset = charset;
	}
}
