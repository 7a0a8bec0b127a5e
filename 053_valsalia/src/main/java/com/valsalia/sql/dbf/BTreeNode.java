/*
 * Keeps a B-tree index stored as pages of a 12-byte header and 500 data bytes, with each entry
 * being a key followed by a record or page pointer. Nodes are read from the file when built and
 * reach their children through openChild, which shares node objects through the table's cache.
 * Reads (write, scan, findRecordNo) walk down from the root. Inserts go through lookup, which
 * descends to a leaf and calls splitOrInsert, and full pages are split with split or rebalance.
 * Deletes go through lookupNext and removeEntry. Changed nodes set removePending and addPending
 * and then call flushPending. bulkLoad builds a whole tree bottom-up.
 */
package com.valsalia.sql.dbf;

import com.valsalia.concurrent.RecordBuffer;
import com.valsalia.util.ArrayMover;
import com.valsalia.engine.JoinBlock;
import com.valsalia.e.OperatorExpr;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.DataLimit;
import com.valsalia.global.NumberCodec;
import com.valsalia.global.SQLState;
import com.valsalia.sql.ConditionNode;

import java.sql.SQLException;

/*
 * A node of a B-tree index page: a 12-byte header (flags, entry count, left and
 * right sibling pages) followed by entries of a key and a record or page number.
 */
class BTreeNode extends ExprNode {
	/**
	 * Byte offset of this node's entry in the parent's value array, kept as a hint that
	 * findChildSlot checks before it searches.
	 */
	private int slot;

	/**
	 * Flags are tested as bits: TYPE_ROOT is bit 1 and TYPE_LEAF is bit 2, so a leaf root holds 3
	 * and an inner node has neither bit set.
	 */
	protected static final int TYPE_INNER = 0;
	protected static final int TYPE_ROOT = 1;
	protected static final int TYPE_LEAF = 2;

	/**
	 * Copies of the header fields; leftPage and rightPage are sibling page numbers, and -1 means
	 * no sibling, which setChildPointer checks.
	 */
	private int flags = 0, leftPage = 0, rightPage = 0;

	/** The page's 12-byte header, read and written with its 500 data bytes. */
	private byte[] header;

	/**
	 * Returns the byte offset of the parent entry whose pointer equals this node's page number and
	 * stores it in slot; throws SQLException 143360 if there is no parent or no entry matches.
	 */
	private final int findChildSlot() throws SQLException {
		if (this.parent == null) {
			throw SQLState
					.SQLException("Please reindex index expression " + table.expressionText + ": Failed to find his parent node for a child index node at:" + recordNo,
							143360);
		}
		// Fast path: the cached slot still points at this page, so the scan is skipped.
		if ((this.slot < this.parent.counter) && (this.recordNo == NumberCodec.readInt(this.parent.value, this.slot + table.keyLength, this.parent.sizeBytes))) {
			return this.slot;
		}
		// Slow path: compares each entry's pointer bytes with the encoded page number, stepping by
		// keyLength + sizeBytes.
		byte[] key = NumberCodec.toBytes(this.recordNo);
		this.slot = 0;
		for (int i = 0; i < this.parent.counter; this.slot += (table.keyLength + this.parent.sizeBytes), i++) {
			if (ArrayUtil.compareRange(this.parent.value, this.slot + table.keyLength, this.parent.sizeBytes, key) != 0) {
				continue;
			}
			return this.slot;
		}
		throw SQLState.SQLException(
				"Please reindex index expression " + table.expressionText + ": Failed to find a child node at:" + this.recordNo + " in his parent node.",
				143360);
	}

	/**
	 * Root constructor; the page is read at once, so the header fields are valid on return.
	 */
	protected BTreeNode(DbfMemoColumn codec) throws SQLException {
		super(codec);
		execute();
	}

	/**
	 * Returns the node for page recordNo under parent, reusing a cached node when possible so that
	 * changes made through one object are seen by the others.
	 */
	private static BTreeNode openChild(BTreeNode parent, int recordNo, int slot) throws SQLException {
		ExprNode n = parent.table.getCachedEntry(recordNo);
		if (n != null) {
			if (n.parent != parent) {
				// A cached node whose parent object differs but has the same page number is
				// relinked to the current parent; a node cached under another page's parent is not
				// reused.
				if (n.parent.recordNo == parent.recordNo) {
					n.parent = parent;
				} else {
					n = null;
				}
			}
		}
		if (n == null) {
			n = new BTreeNode(parent, recordNo, slot);
			parent.table.cacheEntry(n);
		}
		return (BTreeNode)n;
	}

	private BTreeNode(BTreeNode parent, int recordNo, int slot) throws SQLException {
		super(parent, recordNo);
		this.slot = slot;
		execute();
	}

	@Override
	protected void execute() throws SQLException {
		// Reads a 512-byte page as 12 header bytes plus 500 data bytes: flags and count take 2
		// bytes each, and the left and right siblings take 4 each.
		this.header = new byte[12];
		this.value = new byte[500];
		table.getFile().readTwoArraysAt(this.recordNo, this.header, this.value);
		this.flags = NumberCodec.readNumber(this.header, 0, 2);
		this.counter = NumberCodec.readNumber(this.header, 2, 2);
		this.leftPage = NumberCodec.readNumber(this.header, 4, 4);
		this.rightPage = NumberCodec.readNumber(this.header, 8, 4);
	}

	@Override
	protected final void write(DataLimit writer) throws SQLException {
		// Adds every record number in this subtree to writer in key order, recursing through inner
		// entries.
		for (int offset = 0, i = 0; i < this.counter; i++) {
			int r = NumberCodec.readInt(this.value, offset + table.keyLength, this.sizeBytes);
			if ((flags & TYPE_LEAF) == TYPE_LEAF) {
				// Leaf pointers of 0 or less are not added.
				if (r > 0) {
					writer.add(r);
				}
			} else {
				openChild(this, r, offset).write(writer);
			}
			offset += ((DbfMemoColumn)table).recordSize;
		}
	}

	@Override
	protected void scan(DataLimit rs, OperatorExpr expr, byte[][] values, int recordNo) throws SQLException {
		// match returns bits: 1 means the entry matches, 2 means stop after this entry, and 4
		// means skip this entry's child; leaves pass 0 as its sixth argument and inner nodes pass
		// 1.
		if ((this.flags & TYPE_LEAF) == TYPE_LEAF) {
			for (int offset = 0, j = 0, i = 0; i < this.counter; i++) {
				j = match(table, this.value, offset, recordNo, values, 0, expr);
				// In a leaf, offset is advanced past the key before the pointer is read, so the
				// pointer is read at offset.
				offset += table.keyLength;
				if ((j & 2) == 2) {
					return;
				} else if ((j & 1) == 1) {
					int r = NumberCodec.readInt(this.value, offset, this.sizeBytes);
					if (r > 0) {
						rs.add(r);
					}
				}
				offset += this.sizeBytes;
			}
		} else {
			int j;
			for (int offset = 0, i = 0; i < this.counter; i++) {
				j = match(table, this.value, offset, recordNo, values, 1, expr);
				if ((j & 4) != 4) {
					openChild(this, NumberCodec.readInt(this.value, offset + table.keyLength, this.sizeBytes), offset).scan(rs, expr, values, recordNo);
					// A stop bit still lets this child be scanned first, because the child can
					// hold keys up to its separator.
					if ((j & 2) == 2) {
						break;
					}
				}
				offset += ((DbfMemoColumn)table).recordSize;
			}
		}
	}

	/**
	 * Returns the first record number whose key equals values[0] (values[1] is used to steer
	 * through inner nodes), or 0 if none is found; keys are ascending, so a greater key ends the
	 * search.
	 */
	protected int findRecordNo(byte[][] values) throws SQLException {
		if ((this.flags & TYPE_LEAF) == TYPE_LEAF) {
			for (int i = 0, offset = 0, j; i < this.counter; i++) {
				j = ArrayUtil.compareRange(this.value, offset, table.keyLength, values[0]);
				offset += table.keyLength;
				if (j > 0) {
					break;
				} else if (j == 0) {
					return NumberCodec.readInt(this.value, offset, this.sizeBytes);
				}
				offset += this.sizeBytes;
			}
		} else {
			int offset = 0, i = 0, j;
			DbfMemoColumn t = (DbfMemoColumn)table;
			for (; i < this.counter; offset += t.recordSize, i++) {
				j = ArrayUtil.compareRange(this.value, offset, table.keyLength, values[1]);
				// Separators are each child's largest key, so children whose separator is smaller
				// cannot hold the key.
				if (j < 0) {
					continue;
				}
				BTreeNode n = openChild(this, NumberCodec.readInt(this.value, offset + table.keyLength, this.sizeBytes), offset);
				int r = n.findRecordNo(values);
				if (r > 0) {
					return r;
				} else if (j > 0) {
					break;
				}
			}
		}
		return 0;
	}

	private void splitOrInsert(int offset, byte[][] values, int recordNo) throws SQLException {
		DbfMemoColumn t = (DbfMemoColumn)table;
		int packet = t.recordSize;
		// With room, entries from offset onward shift one entry to the right. For example, with a
		// packet of 20, a counter of 3 and an offset of 20, 40 bytes move from 20 to 40.
		if (t.recordsPerBlock > this.counter) {
			// Room left: shift the following entries and insert the new one here
			ArrayMover.move(this.value, offset, offset + packet, this.counter * packet - offset);
			// Leaves store values[0] and inner nodes store values[1].
			ArrayUtil.copyInto(values[(this.flags & TYPE_LEAF) != 0 ? 0 : 1], this.value, offset, table.keyLength);
			NumberCodec.writeInt(recordNo, this.value, offset + table.keyLength, this.sizeBytes);
			this.counter++;
			NumberCodec.writeNumber(this.counter, this.header, 2, 2);
			removePending = true;
			addPending = true;
			flushPending();
		} else { // Full: split this node, then insert again from the parent
			// After the split the insert restarts from the parent, or from this node if it is the
			// root, so the key lands in the correct half.
			split(offset);
			(this.parent == null ? this : (BTreeNode)this.parent).lookup(values, recordNo);
		}
	}

	private void split(int offset) throws SQLException {
		DbfMemoColumn t = (DbfMemoColumn)table;
		int packet = t.recordSize;
		int maxEntries = t.recordsPerBlock;
		byte[] offspring;
		// Number of entries that stay in this node
		int j = offset / packet;
		if (j == 0) {
			j++;
		} else if (j == this.counter) {
			j--;
		} else if (j > ((this.counter << 1) / 3)) {
			j = ((this.counter << 1) / 3);
		} else if (j > this.counter / 3) {
			j = this.counter >> 1;
		} else {
			j = this.counter / 3;
		}
		int old_offspring = this.counter;
		offspring = new byte[this.value.length];
		// The entries from index j to the end move to offspring and are cleared here.
		ArrayUtil.copyRange(this.value, j * packet, offspring, 0, (old_offspring - j) * packet);
		ArrayUtil.clearRange(this.value, j * packet, (old_offspring - j) * packet);
		if ((this.flags & TYPE_ROOT) != 0) { // This node is no longer the root
			// Clearing bit 1 removes TYPE_ROOT but leaves the leaf bit.
			this.flags &= 0xFFFE;
			NumberCodec.writeNumber(this.flags, this.header, 0, 2);
		}
		// The page number for the new right sibling is taken from table.getFieldCount().
		int rightNo = table.getFieldCount();
		int leftNo;
		if (this.parent == null) {
			leftNo = table.getFieldCount();
		} else {
			// A non-root node keeps its own page as the left half; its cached copy is evicted.
			leftNo = this.recordNo;
			table.evict(this.recordNo);
		}
		// The moved entries go to a new right sibling
		NumberCodec.writeNumber(old_offspring - j, this.header, 2, 2);
		NumberCodec.writeNumber(leftNo, this.header, 4, 4);
		table.getFile().writeTwoArraysAt(rightNo, this.header, offspring);
		setChildPointer(this.rightPage, rightNo, true);
		// The header is then restored for this node, whose right sibling becomes the new page.
		this.counter = j;
		NumberCodec.writeNumber(this.counter, this.header, 2, 2);
		NumberCodec.writeNumber(this.leftPage, this.header, 4, 4);
		this.rightPage = rightNo;
		NumberCodec.writeNumber(this.rightPage, this.header, 8, 4);
		if (leftNo != this.recordNo) {
			setChildPointer(this.leftPage, leftNo, false);
		}
		// When the parent has no room for the new separator, the parent is rebalanced first, and
		// this node's slot is updated to where its entry ends up.
		if (this.parent != null && maxEntries == this.parent.counter) {
			// The parent is full too: make room there and keep this node's new slot
			this.slot = ((BTreeNode)this.parent).rebalance(findChildSlot());
		}
		// When the root splits, its left half is written to a new page and this node is rewritten
		// as a two-entry root whose keys are the last key of each half.
		if (this.parent == null) {
			// The old root's entries move to a new left page and this node becomes the new root
			table.getFile().writeTwoArraysAt(leftNo, this.header, this.value);
			initRoot(this, TYPE_ROOT, this.value, (j - 1) * packet, leftNo, offspring, (old_offspring - j - 1) * packet, rightNo);
		}
		removePending = true;
		addPending = true;
		flushPending();
		if (this.parent != null) {
			int parentOffset = findChildSlot();
			// The parent's separator for this node becomes this half's new last key, and the new
			// right page is inserted just after it, keyed by its own last key.
			ArrayUtil.copyRange(this.value, (j - 1) * packet, this.parent.value, parentOffset, table.keyLength);
			byte[][] k_as = new byte[2][];
			k_as[0] = k_as[1] = ArrayUtil.copyOf(offspring, (old_offspring - j - 1) * packet, table.keyLength);
			((BTreeNode)this.parent).splitOrInsert(parentOffset + packet, k_as, rightNo);
		}
	}

	/*
	 * Moves part of this full inner node to a new page and returns the offset of
	 * the child at the given offset after the move.
	 */
	private int rebalance(int offset) throws SQLException {
		// Only the header and value arrays and the counter are changed here; the parent's
		// separators are updated through splitOrInsert.
		DbfMemoColumn t = (DbfMemoColumn)table;
		int packet = t.recordSize;
		int maxEntries = t.recordsPerBlock;
		// Entry index of the child that needs room; which half moves depends on whether it lies
		// below counter / 2.
		int j_as2 = offset / packet;
		byte[] offspring = new byte[this.value.length];
		int p = this.counter, r = table.getFieldCount();
		int i, x;
		if (j_as2 < p >> 1) {
			// The child is in the lower half, so everything after it moves to new page r.
			j_as2++;
			i = p - j_as2;
			ArrayUtil.copyRange(this.value, j_as2 * packet, offspring, 0, i * packet);
			ArrayUtil.clearRange(this.value, j_as2 * packet, i * packet);
			x = i;
			if (this.parent != null && maxEntries != this.parent.counter) {
				ArrayUtil.copyRange(this.value, (j_as2 - 1) * packet, this.parent.value, findChildSlot(), table.keyLength);
				byte[][] k_as = new byte[2][];
				k_as[0] = k_as[1] = ArrayUtil.copyOf(offspring, (i - 1) * packet, table.keyLength);
				((BTreeNode)this.parent).splitOrInsert(findChildSlot() + packet, k_as, r);
				this.counter = j_as2;
			} else {
				// The parent is full, so the moved block is linked from this node instead: an
				// appended entry takes the block's last key and points to r.
				ArrayUtil.copyRange(offspring, (i - 1) * packet, this.value, j_as2 * packet, table.keyLength);
				NumberCodec.writeInt(r, this.value, j_as2 * packet + table.keyLength, this.sizeBytes);
				this.counter = j_as2 + 1;
			}
		} else {
			// The child is in the upper half, so the first j_as2 entries move to page r.
			i = p - j_as2;
			ArrayUtil.copyRange(this.value, 0, offspring, 0, j_as2 * packet);
			x = j_as2;
			if (this.parent != null && maxEntries != this.parent.counter) {
				// If the parent has room, the remaining entries shift to the front, the child's
				// entry moves to offset 0, and r is inserted in the parent before this node.
				ArrayMover.move(this.value, j_as2 * packet, 0, i * packet);
				ArrayUtil.clearRange(this.value, i * packet, j_as2 * packet);
				this.counter = i;
				offset = 0;
				byte[][] k_as = new byte[2][];
				k_as[0] = k_as[1] = ArrayUtil.copyOf(offspring, (j_as2 - 1) * packet, table.keyLength);
				((BTreeNode)this.parent).splitOrInsert(findChildSlot(), k_as, r);
			} else {
				// Otherwise one extra entry is kept. For example, with p=10 and j_as2=7, old entry
				// 6 becomes entry 0 and gets pointer r (its key is the moved block's last key),
				// and the child ends up at offset packet.
				ArrayMover.move(this.value, (j_as2 - 1) * packet, 0, (i + 1) * packet);
				ArrayUtil.clearRange(this.value, (i + 1) * packet, (j_as2 - 1) * packet);
				NumberCodec.writeInt(r, this.value, table.keyLength, this.sizeBytes);
				this.counter = i + 1;
				offset = packet;
			}
		}
		// Header for the new page: an inner node with x entries and no siblings. This node's
		// header values are written back afterwards because the buffer is shared.
		NumberCodec.writeNumber(TYPE_INNER, this.header, 0, 2);
		NumberCodec.writeNumber(x, this.header, 2, 2);
		NumberCodec.writeNumber(-1, this.header, 4, 4);
		NumberCodec.writeNumber(-1, this.header, 8, 4);
		table.getFile().writeTwoArraysAt(r, this.header, offspring);
		NumberCodec.writeNumber(this.flags, this.header, 0, 2);
		NumberCodec.writeNumber(this.counter, this.header, 2, 2);
		NumberCodec.writeNumber(this.leftPage, this.header, 4, 4);
		NumberCodec.writeNumber(this.rightPage, this.header, 8, 4);
		removePending = true;
		addPending = true;
		flushPending();
		return offset;
	}

	/**
	 * Writes a sibling pointer of page child directly to the file and drops the
	 * cached copy of that page. Returns false if there is no such page.
	 */
	private boolean setChildPointer(int child, int recordNo, boolean leftPage__) throws SQLException {
		if (child == -1) {
			return false;
		}
		// A true flag writes the left-sibling field (header offset 4), and false writes the right
		// field (offset 8). Evicting the page makes a later openChild reread it instead of using a
		// stale copy.
		table.getFile().writeLittleEndianIntAt(child + (leftPage__ ? 4 : 8), recordNo);
		table.evict(child);
		return true;
	}

	/*
	 * Turns n into a node with two entries: the key at leftPage of leftOffsetring
	 * pointing to leftPtr and the key at rightPage of rightOffsetring pointing to
	 * rightPtr.
	 */
	private static final void initRoot(BTreeNode n, int flags, byte[] leftOffsetring, int leftPage, int leftPtr, byte[] rightOffsetring,
			int rightPage, int rightPtr) {
		n.flags = flags;
		NumberCodec.writeNumber(n.flags, n.header, 0, 2);
		n.counter = 2;
		NumberCodec.writeNumber(n.counter, n.header, 2, 2);
		// A root has no siblings, so both sibling fields are set to -1.
		n.leftPage = -1;
		NumberCodec.writeNumber(n.leftPage, n.header, 4, 4);
		n.rightPage = -1;
		NumberCodec.writeNumber(n.rightPage, n.header, 8, 4);
		// First entry: the left child
		int p = 0;
		ArrayUtil.copyRange(leftOffsetring, leftPage, n.value, p, n.table.keyLength);
		p += n.table.keyLength;
		NumberCodec.writeInt(leftPtr, n.value, p, n.sizeBytes);
		p += n.sizeBytes;
		// Second entry: the right child
		ArrayUtil.copyRange(rightOffsetring, rightPage, n.value, p, n.table.keyLength);
		p += n.table.keyLength;
		NumberCodec.writeInt(rightPtr, n.value, p, n.sizeBytes);
	}

	protected static final void writeHeader(byte[] head, int flags, int count, int leftPage, int rightPage) {
		// Header layout: flags at 0 and count at 2 (2 bytes each), then the left sibling at 4 and
		// the right sibling at 8 (4 bytes each).
		NumberCodec.writeNumber(flags, head, 0, 2);
		NumberCodec.writeNumber(count, head, 2, 2);
		NumberCodec.writeNumber(leftPage, head, 4, 4);
		NumberCodec.writeNumber(rightPage, head, 8, 4);
	}

	protected void buildIndex(JoinBlock input) throws SQLException {
		bulkLoad(this, input, table.keyLength);
		table.findNext(false);
	}

	/*
	 * Builds the whole tree bottom-up from the keys of input. Each full page adds
	 * its last key and its page number to the next level up; the last level that
	 * fits in one page is written to the root's record.
	 */
	private static final void bulkLoad(BTreeNode this_partie, JoinBlock input, int keyLength) throws SQLException {
		// An entry is the key followed by a 4-byte record or page number
		byte[] key = new byte[keyLength + 4];

		// Buffers the entries that go up to the next level up; all upper levels are appended to
		// this buffer one after another.
		RecordBuffer writer = new RecordBuffer(key.length, input.bufferSize(), 500);
		BTreeNode outer = this_partie;
		int type = TYPE_LEAF;
		int counter = 0;
		// Maximum entries per page
		int maxEntries = 500 / key.length;
		int prev = -1, next = -1;
		int r;
		// Page to be written to the file
		byte[] dataToWrite = new byte[512];
		writeHeader(dataToWrite, type, counter, prev, next);
		for (int i = 0; i < input.size(); i++) {
			input.readRecord(i, key);
			NumberCodec.readInt(key, keyLength, 4);
			if (maxEntries > counter) {
				ArrayUtil.copyRange(key, 0, dataToWrite, 12 + counter * key.length, key.length);
				counter++;
			} else {
				// The first full page gets a fresh number; later pages use the number reserved as
				// next by the previous flush, so a page's right pointer is written before that
				// page exists.
				if (next == -1) {
					r = outer.table.getFieldCount();
				} else {
					r = next;
					outer.table.evict(r);
				}
				next = outer.table.getFieldCount();
				writeHeader(dataToWrite, type, counter, prev, next);
				outer.table.getFile().writeAt(r, dataToWrite);
				prev = r;
				ArrayUtil.clearRange(dataToWrite, 12, 500);
				// The page's last key goes up one level, pointing to this page
				input.readRecord(i - 1, key);
				NumberCodec.writeInt(r, key, keyLength, 4);
				writer.add(key);
				i--;
				counter = 0;
			}
		}
		// If no page was ever flushed, the single leaf page becomes the root at the tree's own
		// record with bits 3. Otherwise the last page takes the reserved number, and its last key,
		// still held in key, goes up.
		if (next == -1) {
			r = outer.recordNo;
			type |= TYPE_ROOT;
		} else {
			r = next;
			next = -1;
			NumberCodec.writeInt(r, key, keyLength, 4);
			writer.add(key);
		}
		writeHeader(dataToWrite, type, counter, prev, next);
		outer.table.getFile().writeAt(r, dataToWrite);
		if (writer.size() > 0) {
			type = TYPE_INNER;
			// Each pass reads the entries added by the previous pass (from i to ok) and appends
			// the entries for the level above. A pass that fits in one page adds nothing, so the
			// loop ends. For example, 30 entries with 25 per page give 2 pages, and their 2
			// entries then fit in the root.
			for (int i = 0, j, ok; (ok = writer.size()) > i; i = ok) {
				prev = next = -1;
				counter = 0;
				ArrayUtil.clearRange(dataToWrite, 12, 500);
				for (j = i; j < ok; j++) {
					writer.get(j, key);
					if (maxEntries > counter) {
						ArrayUtil.copyRange(key, 0, dataToWrite, 12 + counter * key.length, key.length);
						counter++;
					} else {
						if (next == -1) {
							r = outer.table.getFieldCount();
						} else {
							r = next;
							outer.table.evict(r);
						}
						next = outer.table.getFieldCount();
						writeHeader(dataToWrite, type, counter, prev, next);
						outer.table.getFile().writeAt(r, dataToWrite);
						prev = r;
						ArrayUtil.clearRange(dataToWrite, 12, 500);
						writer.get(j - 1, key);
						NumberCodec.writeInt(r, key, keyLength, 4);
						writer.add(key);
						counter = 0;
						j--;
					}
				}
				if (next == -1) {
					// This level fits in one page, so it becomes the root at the tree's own
					// record.
					r = outer.recordNo;
					type |= TYPE_ROOT;
				} else {
					r = next;
					next = -1;
					NumberCodec.writeInt(r, key, keyLength, 4);
					writer.add(key);
				}
				writeHeader(dataToWrite, type, counter, prev, next);
				outer.table.getFile().writeAt(r, dataToWrite);
			}
		}
		// The upper-level buffer is closed after all levels are written.
		writer.close();
	}

	/*
	 * Writes a new page holding at most one entry and returns its page number.
	 */
	private int createChildNode(int type, byte[] key, int pointer, int leftPage, int rightPage) throws SQLException {
		byte[] dataToWrite = new byte[512];
		// A null key gives an empty page with a count of 0.
		writeHeader(dataToWrite, type, key == null ? 0 : 1, leftPage, rightPage);
		if (key != null) {
			ArrayUtil.copyInto(key, dataToWrite, 12, table.keyLength);
			NumberCodec.writeInt(pointer, dataToWrite, 12 + table.keyLength, this.sizeBytes);
		}
		int recordNo = table.getFieldCount();
		table.getFile().writeAt(recordNo, dataToWrite);
		return recordNo;
	}

	/*
	 * Inserts the key values of record recordNo below this node. Returns false
	 * when a duplicate key is skipped.
	 */
	@Override
	protected boolean lookup(byte[][] values, int recordNo) throws SQLException {
		DbfMemoColumn t = (DbfMemoColumn)table;
		int packet = t.recordSize;
		boolean leaf = (this.flags & TYPE_LEAF) == TYPE_LEAF;
		BTreeNode n = null;
		// The comparison flags passed to matchAscending depend on whether keyType is 1.
		int t_as = table.keyType != 1 ? 34 : 32;
		int offset = 0, j, i = 0, k = -1, kss = -1;
		// Stops at the first entry whose match bit 1 is set; kss keeps the comparison result of
		// the entry before it.
		for (; i < this.counter; offset += packet, i++) {
			k = ArrayUtil.compareRange(this.value, offset, table.keyLength, leaf ? values[0] : values[1]);
			j = ConditionNode.matchAscending(k, t_as);
			if ((j & 1) != 0) {
				break;
			}
			kss = k;
		}
		if (leaf) {
			// When keyType is not 1, an equal key (0 or either Integer extreme returned by
			// compareRange) is a duplicate: keyType 2 skips it silently, and any other type throws
			// SQLException 143360.
			if (table.keyType != 1
					&& (k == 0 || k == Integer.MAX_VALUE || k == Integer.MIN_VALUE)) {
				if (table.keyType == 2) {
					return false;
				}
				throw SQLState.SQLException("Failed to insert a duplicate key of Record " + recordNo, 143360);
			}
			splitOrInsert(offset, values, recordNo);
			return true;
		} else if (this.counter == 0) {
			// An empty inner node gets a new leaf holding this one entry, and that leaf's page is
			// inserted here.
			splitOrInsert(offset, values, createChildNode(TYPE_LEAF, values[0], recordNo, -1, -1));
			return true;
		}
		// A key equal to the last separator goes into that last child instead of taking the
		// right-edge path.
		if (i == this.counter && k == 0) {
			offset -= packet;
			i--;
		}
		// The key is larger than every separator, so each last separator down the right edge is
		// raised to the key before the descent, keeping separators equal to each child's largest
		// key.
		if (i >= this.counter) { // Past the last entry: raise the last keys down the right edge
			n = this;
			do {
				i = (n.counter - 1) * (table.keyLength + n.sizeBytes);
				ArrayUtil.copyInto(values[1], n.value, i, n.table.keyLength);
				n.addPending = true;
				n.flushPending();
				n = openChild(n, NumberCodec.readInt(n.value, i + table.keyLength, n.sizeBytes), i);
			} while (n.counter > 0 && (n.flags & TYPE_LEAF) != TYPE_LEAF);
		} else {
			n = openChild(this, NumberCodec.readInt(this.value, offset + table.keyLength, this.sizeBytes), offset);
			// If the previous separator equals the key and the chosen child's first key is already
			// greater, the previous child is used so that equal keys stay together.
			if (k > 0 && kss == 0 && ArrayUtil.compareRange(n.value, 0, table.keyLength, values[1]) > 0) {
				offset -= packet;
				n = openChild(this, NumberCodec.readInt(this.value, offset + table.keyLength, this.sizeBytes), offset);
			}
		}
		return n.lookup(values, recordNo);
	}

	private void removeEntry(int offset) throws SQLException {
		int packet = ((DbfMemoColumn)table).recordSize;
		// Later entries shift left over the removed one.
		ArrayMover.move(this.value, offset + packet, offset, (this.counter - 1) * packet - offset);
		this.counter--;
		NumberCodec.writeNumber(this.counter, this.header, 2, 2);
		// The empty page's neighbours are linked to each other, and its slot is found before the
		// node is evicted. Removing the parent's entry can empty the parent and repeat this up the
		// tree.
		if (this.parent != null && this.counter == 0) { // Empty node: unlink it and drop its entry in the parent
			setChildPointer(this.leftPage, this.rightPage, false);
			setChildPointer(this.rightPage, this.leftPage, true);
			int j = findChildSlot();
			table.seekRecord(this.recordNo);
			table.evictEntry(this);
			((BTreeNode)this.parent).removeEntry(j);
			this.parent.flushPending();
		}
		removePending = true;
		addPending = true;
		flushPending();
	}

	/**
	 * Removes the entry with the key values that points to record recordNo.
	 */
	@Override
	protected boolean lookupNext(byte[][] values, int recordNo) throws SQLException {
		return searchEntry(values, NumberCodec.toBytes(recordNo), recordNo);
	}

	/**
	 * Inner nodes descend into every child whose separator is greater than or equal to the key,
	 * because duplicates can span children; the first greater separator ends the search.
	 */
	private boolean searchEntry(byte[][] values, byte[] key, int recordNo) throws SQLException {
		int offset = 0;
		boolean leaf = (this.flags & TYPE_LEAF) == TYPE_LEAF;
		int packet = ((DbfMemoColumn)table).recordSize;
		for (int j, i = 0; i < this.counter; offset += packet, i++) {
			j = ArrayUtil.compareAt(this.value, offset, values[leaf ? 0 : 1]);
			if (leaf) {
				if (j > 0) {
					break;
				} else if (j == 0 && ArrayUtil.compareAt(this.value, offset + table.keyLength, key) == 0) {
					removeEntry(offset);
					return true;
				}
			} else if (j >= 0) {
				BTreeNode n = openChild(this, NumberCodec.readInt(this.value, offset + table.keyLength, this.sizeBytes), offset);
				if (n.searchEntry(values, key, recordNo)) {
					return true;
				}
				if (j > 0) {
					break;
				}
			}
		}
		return false;
	}
}
