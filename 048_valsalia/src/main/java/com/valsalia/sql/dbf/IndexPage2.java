/*
 * Reads, scans and changes index pages of fixed size in the index file. Each page has an 8-byte
 * header, holding an entry count and an overflow page number, followed by entries of table.state
 * bytes: a pointer, then a key of table.length bytes. A page whose slot just past the last entry
 * holds 0 is a leaf, and its pointers are record numbers; otherwise it is a branch whose pointers
 * name child pages and whose trailing slot names the last child. Every descent builds a fresh
 * IndexPage2 for the child, so nothing is cached between calls. A full leaf is split by moving its
 * first entries to a new page, which is linked as the overflow page; each change ends with flush
 * on the dirty parts.
 */
package com.valsalia.sql.dbf;

import com.valsalia.concurrent.PageBuffer;
import com.valsalia.global.SQLState;
import com.valsalia.expr.Predicate;
import com.valsalia.expr.SortBuffer;
import com.valsalia.sql.Money;
import com.valsalia.util.ArrayUtil;
import com.valsalia.util.ByteCodec;
import com.valsalia.util.DateConverter;
import com.valsalia.util.IntList;
import com.valsalia.util.ValueConverter;

import java.math.BigDecimal;
import java.sql.SQLException;

class IndexPage2 extends IndexNodeBase {
	static final int DEFAULT_MODE = 0;

	/**
	 * One page spans recordSize * slotCount bytes, 8 of which are the header.
	 */
	private int slotCount = 0;

	/**
	 * Page numbers are byte offsets divided by this; a child's offset is its page number times
	 * recordSize.
	 */
	private int recordSize = 0;

	/**
	 * Page holding entries split off ahead of this page's first entry; loadHeader forces it to 0
	 * on branch pages.
	 */
	private int overflowPage = 0;

	private int lastChildPage = 0;

	private int kind = 0;

	private static final int KIND_LEAF = 1;

	private static final int KIND_BRANCH = 2;

	protected IndexPage2(DBFBlockGroup group, int slotCount,
			int recordSize) throws SQLException {
		super(group);
		this.slotCount = slotCount;
		this.recordSize = recordSize;
		loadHeader();
	}

	private IndexPage2(IndexPage2 parent, int page)
			throws SQLException {
		super(parent, page * parent.recordSize);
		this.slotCount = parent.slotCount;
		this.recordSize = parent.recordSize;
		loadHeader();
	}

	private synchronized void loadHeader() throws SQLException {
		this.header = new byte[8];
		// The entry block fills the rest of the page after the 8-byte header.
		this.entries = new byte[this.recordSize * this.slotCount - 8];
		this.table.getFile().readEntry(this.pageOffset, this.header,
				this.entries);
		this.count = ByteCodec.readIntLE(this.header, 0, 4);
		this.overflowPage = ByteCodec.readIntLE(this.header, 4, 4);
		// On a branch page the slot at count * table.state holds the trailing child pointer.
		this.lastChildPage = ByteCodec.readIntLE(this.entries, this.count
				* this.table.state, this.pointerSize);
		// a page without a trailing child pointer is a leaf
		if (this.lastChildPage == 0) {
			this.kind = 1;
		} else {
			this.kind = 2;
			this.overflowPage = 0;
		}
	}

	protected synchronized void collectRows(IntList rows,
			Predicate predicate, byte[][] values)
			throws SQLException {
		int i = this.table.getType();
		int j = 0;
		// Unless the key is LESS, the overflow page (visited only from the root, before the first
		// entry) and, on a branch, the child left of this key are scanned as well.
		for (int k = 0; k < this.count; k++) {
			int m = searchPositionMode(i, this.entries, j + this.pointerSize,
					this.table.length, values, 0, predicate);
			if ((m & 0x4) == 0) {
				if ((k == 0) && (this.overflowPage != 0) && (this.parent == null)) {
					new IndexPage2(this, this.overflowPage).collectRows(
							rows, predicate, values);
				}
				if (this.kind == 2) {
					new IndexPage2(this, ByteCodec.readIntLE(this.entries, j,
							this.pointerSize)).collectRows(rows,
							predicate, values);
				}
			}
			// The first GREATER key ends the scan, skipping the remaining entries and the trailing
			// child.
			if ((m & 0x2) != 0) {
				return;
			}
			// Only leaf entries carry record numbers, so only a matching leaf entry hands its
			// pointer to rows.
			if (((m & 0x1) != 0) && (this.kind == 1)) {
				rows.setCount(ByteCodec.readIntLE(this.entries, j,
						this.pointerSize));
			}
			j += this.table.state;
		}
		// Reached only when no entry was GREATER.
		if (this.kind == 2)
			new IndexPage2(this, this.lastChildPage).collectRows(rows,
					predicate, values);
	}

	protected final synchronized void writeRows(IntList rows)
			throws SQLException {
		// Walks the whole subtree with no predicate: the overflow page first, then each entry (a
		// record pointer on a leaf, a child page on a branch), then the trailing child.
		if (this.overflowPage != 0) {
			new IndexPage2(this, this.overflowPage).writeRows(rows);
		}
		int i = 0;
		for (int j = 0; j < this.count; j++) {
			if (this.kind == 1) {
				rows.setCount(ByteCodec.readIntBE(this.entries, i,
						this.pointerSize));
			} else {
				new IndexPage2(this, ByteCodec.readIntLE(this.entries, i,
						this.pointerSize)).writeRows(rows);
			}
			i += this.table.state;
		}
		if (this.kind == 2)
			new IndexPage2(this, ByteCodec.readIntLE(this.entries, i,
					this.pointerSize)).writeRows(rows);
	}

	protected boolean deleteKey(byte[][] keys, int recordNo)
			throws SQLException {
		// The record number's little-endian bytes form the pointer that must match, so among equal
		// keys only the entry for this record is removed.
		return deleteFrom(keys, ByteCodec.intToBytesLE(recordNo),
				recordNo);
	}

	private synchronized boolean deleteFrom(byte[][] keys,
			byte[] pointer, int recordNo) throws SQLException {
		int i = this.table.getType();
		int j = 0;
		int k;
		for (k = 0; k < this.count; k++) {
			int m = compareBytes(i, this.entries, j + this.pointerSize,
					this.table.length, keys[0]);
			// The overflow page is tried once, at the first entry, when that entry's key is at or
			// above the search key.
			if ((m >= 0) && (k == 0) && (this.overflowPage != 0)
					&& (new IndexPage2(this, this.overflowPage).deleteFrom(
							keys, pointer, recordNo)))
				return true;
			if (this.kind == 1) {
				// Once a stored key exceeds the search key, the leaf search gives up.
				if (m > 0)
					break;
				if (m == 0) {
					if (ArrayUtil.compareRange(this.entries, j,
							pointer) == 0) {
						removeEntry(j);
						return true;
					}
				}
			} else {
				// Each child whose separator is at or above the search key is tried in turn until
				// one of them deletes.
				if (m >= 0) {
					if (new IndexPage2(this, ByteCodec.readIntLE(this.entries,
							j, this.pointerSize)).deleteFrom(keys,
							pointer, recordNo))
						return true;
				}
			}
			j += this.table.state;
		}
		// The branch loop never breaks, so on a branch the trailing child is tried after every
		// separator has failed.
		if ((this.kind == 2) && (k == this.count)) {
			return new IndexPage2(this, this.lastChildPage).deleteFrom(
					keys, pointer, recordNo);
		}
		return false;
	}

	private synchronized void removeEntry(int offset) throws SQLException {
		this.count -= 1;
		if (this.count != 0) {
			ByteCodec.writeIntLE(this.count, this.header, 0, 4);
			// Closes the gap: the count*state - offset bytes after the removed slot move down one
			// slot, and the freed last slot is zeroed. Example with state 12, a new count of 2 and
			// offset 0: 24 bytes move, and bytes 24 to 35 are cleared.
			ByteCodec.moveBytes(this.entries, offset + this.table.state,
					offset, this.count * this.table.state - offset);
			ByteCodec.clearRange(this.entries, this.count * this.table.state,
					this.table.state);
		} else if (this.parent != null) {
			this.table.seek(this.pageOffset);
			((IndexPage2) this.parent).overflowPage = this.overflowPage;
			ByteCodec.writeIntLE(this.overflowPage, this.parent.header, 4, 4);
			this.parent.headerDirty = true;
			this.parent.flush();
		} else if (this.overflowPage != 0) {
			// An empty root takes over its overflow page's header and entries, so the root keeps
			// its fixed offset.
			IndexPage2 overflow = new IndexPage2(this, this.overflowPage);
			this.table.seek(this.overflowPage * this.recordSize);
			this.count = overflow.count;
			this.overflowPage = overflow.overflowPage;
			this.header = overflow.header;
			this.entries = overflow.entries;
		} else {
			ByteCodec.writeIntLE(this.count, this.header, 0, 4);
			ByteCodec.clearBytes(this.entries);
		}
		this.headerDirty = true;
		this.entriesDirty = true;
		this.flush();
	}

	protected void buildFrom(SortBuffer sortBuffer) throws SQLException {
		bulkLoad(this, sortBuffer, this.table.length, this.table.state);
		this.table.isValid();
	}

	private static final void bulkLoad(IndexPage2 root,
			SortBuffer sortBuffer, int keyLength, int entrySize)
			throws SQLException {
		// Each record is a pointer followed by a key, the same layout as a page entry.
		byte[] record = new byte[keyLength + 4];
		PageBuffer separators = new PageBuffer(record.length,
				sortBuffer.getFile(), 500);
		int i = 1;
		int j = 0;
		// table.mode serves as the number of entries per page; a page is written out once it holds
		// that many.
		int m = root.table.mode;
		int n = 0;
		byte[] page = new byte[root.recordSize
				* root.slotCount];
		// fill the leaf pages, remembering the first key of each full page
		int i3 = 0;
		while (i3 < sortBuffer.capacity()) {
			sortBuffer.readHeaderAt(i3, record, 4);
			sortBuffer.readPayloadAt(i3, record, 0);
			// The pointer from the sort buffer is byte-reversed before it is copied into the page.
			ByteCodec.reverseBytes(record, 0, 4);
			if (m > j) {
				ByteCodec.copyBytes(record, 0, page, 8 + j
						* entrySize, record.length);
				j++;
			} else {
				// A full page goes to a fresh offset from readValue, with the previously written
				// leaf as its overflow link. Its last key, paired with the new page number,
				// becomes a separator for the next level up; i3 steps back so that the current
				// record is reread into the emptied page.
				int i2 = root.table.readValue();
				writeHeader(page, j, n);
				root.table.getFile()
						.readFully(i2, page);
				n = i2 / root.recordSize;
				ByteCodec.clearRange(page, 0, page.length);
				sortBuffer.readHeaderAt(i3 - 1, record, 4);
				ByteCodec.writeIntLE(n, record, 0, 4);
				separators.write(record);
				j = 0;
				i3--;
			}
			i3++;
		}
		int i1;
		// The final, partial leaf goes to the root's offset when no page ever filled; otherwise it
		// gets a fresh offset linked back to the previous leaf.
		if (n == 0) {
			i1 = root.pageOffset;
		} else {
			i1 = root.table.readValue();
		}
		writeHeader(page, j, n);
		root.table.getFile().readFully(i1, page);
		// build the branch levels from the collected keys until one root page remains
		if (separators.getWriteCount() > 0) {
			ByteCodec.clearRange(page, 0, page.length);
			int i4;
			// Each pass builds one branch level from the separators in [i5, i4) and appends that
			// level's own separators after i4; passes stop when a pass appends nothing.
			for (int i5 = 0; (i4 = separators.getWriteCount()) > i5; i5 = i4) {
				int i6 = 0;
				for (int i7 = i5; i7 < i4; i7++) {
					separators.readRecord(i7, record);
					if (m > i6) {
						ByteCodec.copyBytes(record, 0, page,
								8 + i6 * entrySize, record.length);
						i6++;
					} else {
						// A full branch page takes the current record's pointer as its trailing
						// child, also copied into header bytes 4 to 7. That record's key, paired
						// with the new page number, goes up a level.
						ByteCodec.writeIntLE(i6, page, 0, 4);
						ByteCodec.copyBytes(record, 0, page,
								8 + i6 * entrySize, 4);
						System.arraycopy(record, 0, page, 4, 4);
						int i8 = root.table.readValue();
						root.table.getFile().readFully(
								i8, page);
						int i9 = i8 / root.recordSize;
						ByteCodec.clearRange(page, 0,
								page.length);
						ByteCodec.writeIntLE(i9, record, 0, 4);
						separators.write(record);
						i6 = 0;
						i7--;
					}
				}
				int i10;
				// A pass that added no separators has produced the top page, which goes to the
				// root offset. Otherwise the page gets a fresh offset plus a separator, which
				// forces another pass.
				if (i4 == separators.getWriteCount()) {
					i10 = root.pageOffset;
				} else {
					i10 = root.table.readValue();
					ByteCodec.writeIntLE(i10 / root.recordSize,
							record, 0, 4);
					separators.write(record);
				}
				// The last record placed serves as the trailing child, so the stored count is one
				// less than the records placed.
				i6--;
				ByteCodec.writeIntLE(i6, page, 0, 4);
				System.arraycopy(record, 0, page, 4, 4);
				root.table.getFile().readFully(i10, page);
			}
		}
		separators.close();
	}

	private static final void writeHeader(byte[] page, int count, int overflowPage) {
		ByteCodec.writeIntLE(count, page, 0, 4);
		ByteCodec.writeIntLE(overflowPage, page, 4, 4);
	}

	protected synchronized boolean insertKey(byte[][] keys,
			int recordNo) throws SQLException {
		int i = this.table.getType();
		// When sqlType is non-zero, op 25 stops at the first stored key at or above the new key;
		// otherwise op 23 stops at the first key strictly above it, so equal keys go after the
		// existing ones.
		int j = this.table.sqlType != 0 ? 25 : 23;
		int k = -1;
		int m = 0;
		int n;
		for (n = 0; n < this.count; n++) {
			k = compareBytes(i, this.entries, m + this.pointerSize,
					this.table.length, keys[0]);
			if ((matchFlags(k, j) & 0x1) != 0)
				break;
			m += this.table.state;
		}
		// A key equal to the stopping entry is a duplicate: sqlType 1 returns false, and any other
		// non-zero sqlType throws.
		if ((this.table.sqlType != 0)
				&& ((k == 0) || (k == Integer.MAX_VALUE) || (k == Integer.MIN_VALUE))) {
			if (this.table.sqlType == 1) {
				return false;
			}
			throw SQLState.SQLException(
					new StringBuffer().append(
							"Failed to insert a duplicate key of Record ")
							.append(recordNo).toString(), 143360);
		}
		// Only a key that would go before the first entry is offered to the overflow page, and it
		// stays here if that page refuses it.
		if ((n == 0) && (this.overflowPage != 0)
				&& (new IndexPage2(this, this.overflowPage).insertKey(
						keys, recordNo))) {
			return true;
		}
		if (this.kind == 2) {
			// A key past every separator returns false on a child branch; at the root, m equals
			// count*state, so the key goes to the trailing child.
			if ((n >= this.count) && (this.parent != null))
				return false;
			return new IndexPage2(this, ByteCodec.readIntLE(this.entries, m,
					this.pointerSize)).insertKey(keys, recordNo);
		}
		byte[] lowerEntries;
		int i3;
		// table.mode is the capacity. With room left, the entries from m move up one slot and the
		// new pointer and key fill the gap.
		if (this.table.mode > this.count) {
			ByteCodec.moveBytes(this.entries, m, m + this.table.state, this.count
					* this.table.state - m);
			ByteCodec.writeIntLE(recordNo, this.entries, m, this.pointerSize);
			ByteCodec.copyBytesLimited(keys[0], this.entries, m
					+ this.pointerSize, this.table.length);
			this.count += 1;
			ByteCodec.writeIntLE(this.count, this.header, 0, 4);
		} else {
			// page is full: split it, the lower part moves to a newly allocated page
			int i1 = n;
			if (i1 == 0)
				i1++;
			else if (i1 == this.count + 1)
				i1--;
			else if (i1 > this.count * 2 / 3)
				i1 = this.count * 2 / 3;
			else if (i1 > this.count / 3)
				i1 = this.count / 2;
			else {
				i1 = this.count / 3;
			}
			int i2 = this.count + 1 - i1;
			lowerEntries = new byte[this.entries.length];
			// If the new key falls within the first i1 slots, entry i1-1 is pushed out into the
			// kept part and the new key is inserted into the moved part. Otherwise the kept part
			// is built from entry i1 onward, with the new key at its position.
			if (n < i1) {
				i3 = (i1 - 1) * this.table.state;
				ByteCodec.copyBytes(this.entries, i3, lowerEntries, 0, i2
						* this.table.state);
				ByteCodec.moveBytes(this.entries, m, m + this.table.state, i3
						- m);
				ByteCodec.writeIntLE(recordNo, this.entries, m, this.pointerSize);
				ByteCodec.copyBytesLimited(keys[0], this.entries, m
						+ this.pointerSize, this.table.length);
			} else {
				i3 = i1 * this.table.state;
				ByteCodec.copyBytes(this.entries, i3, lowerEntries, 0, m - i3);
				ByteCodec.writeIntLE(recordNo, lowerEntries, m - i3, this.pointerSize);
				ByteCodec.copyBytesLimited(keys[0], lowerEntries, m
						- i3 + this.pointerSize, this.table.length);
				ByteCodec.copyBytes(this.entries, m, lowerEntries, m - i3
						+ this.table.state, this.count * this.table.state - m);
			}
			// The first i1 entries go to a fresh offset. Their header keeps the old overflow link,
			// so the chain continues through the new page, which this page then links as its
			// overflow.
			int i4 = this.table.readValue();
			ByteCodec.clearRange(this.entries, i1 * this.table.state, (this.count - i1)
					* this.table.state);
			ByteCodec.writeIntLE(i1, this.header, 0, 4);
			this.table.getFile().writeEntry(i4, this.header,
					this.entries);
			this.count = i2;
			ByteCodec.writeIntLE(this.count, this.header, 0, 4);
			this.overflowPage = (i4 / this.recordSize);
			ByteCodec.writeIntLE(this.overflowPage, this.header, 4, 4);
			this.entries = lowerEntries;
		}
		this.headerDirty = true;
		this.entriesDirty = true;
		flush();

		return true;
	}

	protected boolean flush() throws SQLException {
		// Returns table.isValid() when nothing is dirty and true otherwise; the entries live at
		// pageOffset plus the header length.
		boolean bool = this.table.isValid();
		if ((!this.headerDirty) && (!this.entriesDirty)) {
			return bool;
		}
		if (this.headerDirty) {
			this.table.getFile().readFully(this.pageOffset,
					this.header);
			this.headerDirty = false;
		}
		if (this.entriesDirty) {
			this.table.getFile().readFully(
					this.pageOffset + this.header.length, this.entries);
			this.entriesDirty = false;
		}
		return true;
	}

	/**
	 * Resets the count and overflow fields in memory and in the header, then hands the header to
	 * the file at pageOffset; the entries are left untouched.
	 */
	private synchronized void clearNode() throws SQLException {
		this.count = 0;
		ByteCodec.writeIntLE(this.count, this.header, 0, 4);
		this.overflowPage = 0;
		ByteCodec.writeIntLE(this.overflowPage, this.header, 4, 4);
		this.table.getFile().readFully(this.pageOffset,
				this.header);
	}

	protected Object getBuffer() {
		return this.table.cachedValue;
	}

	protected Object getNullBuffer() {
		return this.table.defaultValue;
	}

	protected byte[] encodeKey(Object value, String encoding)
			throws SQLException {
		return encodeValue(this.table.getType(), value,
				this.table.length, encoding);
	}

	private static final byte[] encodeValue(int type, Object value,
			int length, String encoding) throws SQLException {
		if (value == null) {
			// A null value gives a zero-filled key of the full length.
			return new byte[length];
		}
		double d;
		switch (type) {
		case -1:
		case 12: {
			// Text is cut or right-padded with byte 32 to exactly length bytes.
			byte[] bytes = ValueConverter.getBytes(
					value, encoding);
			if (bytes.length == length)
				return bytes;
			byte[] padded = new byte[length];
			int m = bytes.length <= length ? bytes.length : length;
			int n = 0;
			for (n = 0; n < m; n++)
				padded[n] = bytes[n];
			for (n = m; n < length; n++)
				padded[n] = 32;
			return padded;
		}
		case 1112: {
			long l2;
			if ((value instanceof Money)) {
				l2 = ((Money) value).getValue();
			} else {
				double d2 = ValueConverter.getDouble(value,
						encoding);
				// Non-Money values are scaled by 10^4 and truncated, so 1.23456 becomes 12345.
				l2 = BigDecimal.valueOf(d2).movePointRight(4).longValue();
			}
			// flip the sign bit so that the bytes sort in numeric order
			long l1;
			// For example, 0 encodes as 0x80 followed by seven zero bytes, and -1 as 0x7F followed
			// by seven 0xFF bytes.
			if (l2 >= 0L)
				l1 = l2 | 0x8000000000000000L;
			else {
				l1 = l2 & 9223372036854775807L;
			}
			return ByteCodec.longToBytesBE(l1);
		}
		case -7: {
			byte[] flag = new byte[1];
			if (ValueConverter.getBoolean(value)) {
				flag[0] = 84;
			} else
				flag[0] = 70;
			return flag;
		}
		case 2:
		case 3:
		case 6:
		case 7:
		case 8:
			// These numeric types pass through a double before doubleToBcd, so digits beyond
			// double precision are lost.
			d = ValueConverter.getDouble(value, encoding);
			return ByteCodec.doubleToBcd(d);
		case -6:
		case -5:
		case 4:
		case 5: {
			int i = ValueConverter.getInt(value, encoding);
			int j;
			// The same sign-bit flip applied to 32 bits: 5 becomes 0x80000005 and -1 becomes
			// 0x7FFFFFFF.
			if (i >= 0)
				j = i | 0x80000000;
			else {
				j = i & 0x7FFFFFFF;
			}
			return ByteCodec.intToBytesBE(j);
		}
		case 91:
		case 92:
		case 93: {
			// Date values become a Julian day number held as a double, whose bytes are then
			// reversed.
			byte[] julian = ByteCodec.doubleToBytes((double) DateConverter
					.toJulianDay(ValueConverter.getDate(value)));
			byte[] reversed = new byte[julian.length];
			for (int m = 0; m < julian.length; m++) {
				reversed[m] = julian[(julian.length - 1 - m)];
			}
			return reversed;
		}
		}
		// Any other type code throws, naming the value's class and the type.
		throw SQLState.SQLException(new StringBuffer().append(
				"Failed to transfer class ").append(value.getClass().getName()).append(": ").append(value)
				.append(" to byte[] because data type is ")
				.append(type).append(".").toString(), 139264);
	}
}
