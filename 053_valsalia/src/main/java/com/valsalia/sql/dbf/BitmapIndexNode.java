/*
 * Reads and updates an on-disk index whose pages form a tree: branch pages hold sorted 8-byte
 * entries pairing the highest record number they cover with a child page, and leaf pages hold a
 * bitmap with one bit per record over a fixed range of 3968 records. Queries, full listings and
 * updates start at a node built from the column and descend through childNode, which reuses nodes
 * cached by the table. Setting a bit outside a leaf's range adds a new leaf beside it, and a full
 * branch splits and pushes its upper half into the parent. When the root leaf or root branch
 * overflows, the root is rewritten in place as a two-entry branch. Pages on each level are chained
 * through the previous and next fields of their headers.
 */
package com.valsalia.sql.dbf;

import com.valsalia.util.ArrayMover;
import com.valsalia.e.OperatorExpr;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BitUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.DataLimit;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

class BitmapIndexNode extends ExprNode {

	/**
	 * Header flag bits as read by execute: value 2 marks a leaf and value 1 marks the root, which
	 * splits clear and resetAsRoot sets.
	 */
	private int flags = 0;
	/**
	 * Page numbers of the previous and next sibling on the same level, or -1 when there is none;
	 * linkSibling ignores -1.
	 */
	private int leftPage = 0;
	private int rightPage = 0;
	/**
	 * First record number of a leaf's bitmap, as written by initHeader a multiple of
	 * RECORDS_PER_PAGE; bit n stands for record recordBase + n.
	 */
	private int recordBase = 0;

	protected static final int KIND_ROOT = 0;
	protected static final int KIND_LEAF = 1;
	protected static final int KIND_BRANCH = 2;

	// records covered by one bitmap leaf
	private static final int RECORDS_PER_PAGE = 3968;
	/**
	 * A branch entry takes 8 bytes, so 62 entries fill 496 of the 500 value bytes; 3968 is
	 * likewise the bit count of a leaf's 496-byte bitmap.
	 */
	private static final int MAX_ENTRIES = 62;
	/**
	 * Byte offset of this node's entry in the parent's value; findIndexInParent tries it first and
	 * rescans when it no longer points here.
	 */
	private int parentSlot;

	protected BitmapIndexNode(DbfColumn column) throws SQLException {
		super(column);
		execute();
	}

	/**
	 * Reuses the table's cached node when its parent has the same page number, rebinding it to
	 * this parent object; otherwise a fresh node is read and cached.
	 */
	private static BitmapIndexNode childNode(BitmapIndexNode parent, int recordNo, int parentSlot) throws SQLException {
		ExprNode child = parent.table.getCachedEntry(recordNo);
		if (child != null && child.parent != parent) {
			if (child.parent.recordNo == parent.recordNo) {
				child.parent = parent;
			} else {
				child = null;
			}
		}
		if (child == null) {
			child = new BitmapIndexNode(parent, recordNo, parentSlot);
			parent.table.cacheEntry(child);
		}
		return (BitmapIndexNode) child;
	}

	private BitmapIndexNode(BitmapIndexNode parent, int recordNo, int parentSlot) throws SQLException {
		super(parent, recordNo);
		this.parentSlot = parentSlot;

		execute();
	}

	@Override
	protected void execute() throws SQLException {
		// The 2-byte flags are read first because they decide whether the header is 16 bytes
		// (leaf, with base) or 12, and so how the page splits into key and value.
		byte[] header = new byte[2];
		table.getFile().readAt(this.recordNo, header);
		flags = ByteUtil.readInt(header, 0, 2);
		// bit 2 marks a bitmap leaf whose header also carries the record base
		boolean leaf = (flags & 2) != 0;
		if (leaf) {
			key = new byte[12 + 4];
			value = new byte[496];
		} else {
			key = new byte[12];
			value = new byte[500];
		}
		table.getFile().readTwoArraysAt(this.recordNo, key, value);
		// Header layout: flags at 0, entry or bit count at 2, previous page at 4, next page at 8,
		// and for leaves the base at 12 in reversed byte order.
		counter = ByteUtil.readInt(key, 2, 2);

		leftPage = ByteUtil.readInt(key, 4, 4);
		rightPage = ByteUtil.readInt(key, 8, 4);
		if (leaf) {
			recordBase = ByteUtil.readIntReversed(key, 12, 4);
		}
	}

	@Override
	protected void scan(DataLimit recList, OperatorExpr node, byte[][] keys, int currentRecordNo) throws SQLException {
		boolean leaf = (flags & 2) != 0;
		if (leaf) {
			// With a zero base, bit 0 is skipped, so record 0 is never reported.
			int bit = recordBase == 0 ? 1 : 0;
			// For these two operator codes the stored bit is compared directly with the first key
			// byte; other operators go through match with the bit as a one-byte key, taking bit 0
			// of the result as a hit.
			switch (node.operatorType) {
				case 30 :
				case 37 :
					byte b = keys[0][0];
					for (; bit < counter; ++bit) {
						if (BitUtil.getBit(value[bit / 8], bit % 8) == b) {
							recList.add(recordBase + bit);
						}
					}
					break;
				default :
					byte[] bookmark = new byte[1];
					for (; bit < counter; ++bit) {
						bookmark[0] = BitUtil.getBit(value[bit / 8], bit % 8);
						if ((match(table, bookmark, 0, table.keyLength, keys, 0, node) & 0x1) != 0) {
							recList.add(recordBase + bit);
						}
					}
					break;
			}
		} else {
			// Each entry is a 4-byte high record number followed by the child page, hence the read
			// at i + 4.
			for (int i = 0, n = 0; n < counter; ++n) {
				int v = ByteUtil.readIntReversed(value, i + 4, sizeBytes);
				BitmapIndexNode child = childNode(this, v, i);
				child.scan(recList, node, keys, currentRecordNo);
				i += 8;
			}
		}
	}

	@Override
	protected void write(DataLimit writer) throws SQLException {
		boolean leaf = (flags & 2) != 0;
		if (leaf) {
			int pos = 0;
			int bit = recordBase == 0 ? 1 : 0;
			// Adds every record from the base up to counter - 1 whatever its bit, skipping record
			// 0 as scan does.
			for (; bit < counter; ++bit) {
				writer.add(recordBase + bit);
			}
		} else {
			for (int i = 0, n = 0; n < counter; ++n) {
				int v = ByteUtil.readIntReversed(value, i + 4, sizeBytes);
				BitmapIndexNode child = childNode(this, v, i);
				child.write(writer);
				i += 8;
			}
		}
	}

	@Override
	protected boolean lookupNext(byte[][] key, int currentRecordNo) throws SQLException {
		boolean leaf = (flags & 2) != 0;
		if (leaf) {
			// Only records already below the counter are changed; unlike insertKey this never
			// grows the leaf or adds one, and false is returned otherwise.
			int num = currentRecordNo - recordBase;
			if (num >= 0 && num < counter) {
				if (key[0][0] == 1) {
					value[num / 8] = BitUtil.setBit(value[num / 8], num % 8);
				} else {
					value[num / 8] = BitUtil.clearBit(value[num / 8], num % 8);
				}
				addPending = true;
				flushPending();
				return true;
			}
		} else {
			int flag = 0;
			// Descends into the first entry whose high record number reaches the target; with
			// none, false is returned.
			for (int n = 0; n < counter; ++n) {
				if (ByteUtil.readIntReversed(value, flag, sizeBytes) >= currentRecordNo) {
					BitmapIndexNode child = childNode(this, ByteUtil.readIntReversed(value, flag + 4, sizeBytes), flag);
					return child.lookupNext(key, currentRecordNo);
				}
				flag += 8;
			}
		}
		return false;
	}

	protected static final void writeHeader(byte[] buf, int flags, int counter, int prev, int next) {
		ByteUtil.writeInt(flags, buf, 0, 2);
		ByteUtil.writeInt(counter, buf, 2, 2);
		ByteUtil.writeInt(prev, buf, 4, 4);
		ByteUtil.writeInt(next, buf, 8, 4);
	}

	protected static void initHeader(byte[] buf, int flags, byte[] key, int currentRecordNo, int prev, int next) throws SQLException {
		// For record 5000 the base is 3968 and the offset 1032, so the counter becomes 1033 and
		// bit 0 of byte 16 + 129 = 145 is set.
		int currentBase = (currentRecordNo / RECORDS_PER_PAGE) * RECORDS_PER_PAGE;
		ByteUtil.writeIntReversed(currentBase, buf, 12, 4);
		int offset = currentRecordNo - currentBase;
		writeHeader(buf, flags, offset + 1, prev, next);
		// Any non-null key sets the record's bit, whatever its content.
		if (key != null) {
			buf[16 + offset / 8] = BitUtil.setBit(buf[16 + offset / 8], offset % 8);
		}
	}

	/**
	 * The new leaf is built for the record passed as oldFreeNodeNo and written at the page number
	 * from table.getFieldCount(), which is returned.
	 */
	private int allocNode(int flags, byte[] key, int oldFreeNodeNo, int prev, int next) throws SQLException {
		byte[] buf = new byte[512];
		initHeader(buf, flags, key, oldFreeNodeNo, prev, next);
		int freeNodeNo = table.getFieldCount();
		table.getFile().writeAt(freeNodeNo, buf);
		return freeNodeNo;
	}

	@Override
	protected boolean lookup(byte[][] key, int currentRecordNo) throws SQLException {
		boolean leaf = (flags & 2) != 0;
		if (leaf) {
			return insertKey(key, currentRecordNo);
		} else {
			int offset = 0;
			int v = 0;
			for (int i = 0; i < counter; ++i) {
				if (ByteUtil.readIntReversed(value, offset, sizeBytes) >= currentRecordNo) {
					v = ByteUtil.readIntReversed(value, offset + 4, sizeBytes);
					break;
				}
				offset += 8;
			}
			// No entry covers the record, so offset is past the last entry and a new leaf is
			// appended there, keyed by the last record of its range: for record 5000, b is 7936
			// and the key 7935.
			if (v == 0) {
				int b = (currentRecordNo / 3968) * 3968 + 3968;
				int freeNodeNo = allocNode(2, key[1], currentRecordNo, -1, -1);
				insertEntry(offset, b - 1, freeNodeNo);
				return true;
			} else {
				BitmapIndexNode child = childNode(this, v, offset);
				return child.lookup(key, currentRecordNo);
			}
		}
	}

	private boolean linkSibling(int recordNo, int siblingRecordNo, boolean toRight) throws SQLException {
		if (recordNo == -1) {
			return false;
		}
		// toRight means the neighbour lies to the right, so its previous-page field at offset 4 is
		// set, else its next-page field at 8; the evict makes its cached node be reread.
		table.getFile().writeAt(recordNo + (toRight ? 4 : 8), ByteUtil.intToBytes(siblingRecordNo));
		table.evict(recordNo);
		return true;
	}

	private void insertEntry(int insertPos, int currentRecordNo, int freeNodeNo) throws SQLException {
		int entrySize = 8;
		// With room left, entries from insertPos shift up one slot and the new high key and child
		// fill the gap, keeping entries sorted.
		if (MAX_ENTRIES > counter) {
			ArrayMover.move(value, insertPos, insertPos + entrySize, counter * entrySize - insertPos);
			ByteUtil.writeIntReversed(currentRecordNo, value, insertPos, sizeBytes);
			ByteUtil.writeIntReversed(freeNodeNo, value, insertPos + 4, sizeBytes);
			++counter;
			ByteUtil.writeInt(counter, key, 2, 2);
		} else {
			byte[] leftBuf = new byte[value.length];

			// split the non-leaf node
			int leftCounter = insertPos / entrySize;
			// Picks how many entries stay here, leaning towards the insert side: with 62 entries
			// and insertion at slot 50, 50 > 41 gives 41 left and 22 right; at slot 0 one stays,
			// at the end counter - 1 do.
			if (leftCounter == 0) {
				++leftCounter;
			} else if (leftCounter == counter) {
				--leftCounter;
			} else if (leftCounter > counter * 2 / 3) {
				leftCounter = counter * 2 / 3;
			} else if (leftCounter > counter / 3) {
				leftCounter = counter / 2;
			} else {
				leftCounter = counter / 3;
			}
			int rightCounter = counter + 1 - leftCounter;
			// Insert in the lower half: the entry pushed out and all above go to leftBuf, which
			// holds the upper half despite its name, then the lower half shifts to make room.
			if (insertPos < leftCounter * entrySize) {
				ArrayUtil.copy(value, (leftCounter - 1) * entrySize, leftBuf, 0, rightCounter * entrySize);
				ArrayMover.move(value, insertPos, insertPos + entrySize, (leftCounter - 1) * entrySize - insertPos);
				ByteUtil.writeIntReversed(currentRecordNo, value, insertPos, sizeBytes);
				ByteUtil.writeIntReversed(freeNodeNo, value, insertPos + 4, sizeBytes);
			} else {
				// Insert in the upper half: leftBuf gets the entries below it, the new entry, then
				// the rest, while value keeps its first leftCounter entries.
				ArrayUtil.copy(value, leftCounter * entrySize, leftBuf, 0, insertPos - leftCounter * entrySize);
				ByteUtil.writeIntReversed(currentRecordNo, leftBuf, insertPos - leftCounter * entrySize, sizeBytes);
				ByteUtil.writeIntReversed(freeNodeNo, leftBuf, insertPos - leftCounter * entrySize + 4, sizeBytes);
				ArrayUtil.copy(value, insertPos, leftBuf, insertPos - leftCounter * entrySize + entrySize, counter * entrySize - insertPos);
			}

			// write the upper half to a new right sibling
			if ((flags & 1) != 0) {
				flags = flags & 0xfffe;
				ByteUtil.writeInt(flags, key, 0, 2);
			}
			int rightRecordNo = table.getFieldCount();
			int leftRecordNo;
			// A root keeps its page for the new root, so its lower half needs another page; any
			// other node keeps its page for the lower half and drops its cached copy.
			if (parent == null) {
				leftRecordNo = table.getFieldCount();
			} else {
				leftRecordNo = recordNo;
				table.evict(this.recordNo);
			}
			// The upper half keeps this node's next link and points back at the lower half.
			ByteUtil.writeInt(rightCounter, key, 2, 2);
			ByteUtil.writeInt(leftRecordNo, key, 4, 4);
			table.getFile().writeTwoArraysAt(rightRecordNo, key, leftBuf);
			linkSibling(rightPage, rightRecordNo, true);

			// keep the lower half in this node
			this.counter = leftCounter;
			ByteUtil.writeInt(this.counter, key, 2, 2);
			ByteUtil.writeInt(leftPage, key, 4, 4);
			rightPage = rightRecordNo;
			ByteUtil.writeInt(rightPage, key, 8, 4);
			linkSibling(leftPage, leftRecordNo, false);

			if (parent == null) {
				table.getFile().writeTwoArraysAt(leftRecordNo, key, value);
				// this node becomes the root over both halves
				resetAsRoot(this, ByteUtil.readIntReversed(value, (leftCounter - 1) * entrySize, sizeBytes), leftRecordNo, ByteUtil.readIntReversed(leftBuf, (rightCounter - 1) * entrySize, sizeBytes), rightRecordNo);
			} else {
				// The parent's entry for this node takes the lower half's new high key, and the
				// upper half goes in just after it, which may split the parent in turn.
				int d = ByteUtil.readIntReversed(value, (leftCounter - 1) * entrySize, sizeBytes);
				int p = findIndexInParent();
				ByteUtil.writeIntReversed(d, parent.value, p, sizeBytes);
				d = ByteUtil.readIntReversed(leftBuf, (rightCounter - 1) * entrySize, sizeBytes);
				BitmapIndexNode n = (BitmapIndexNode) parent;
				n.insertEntry(p + entrySize, d, rightRecordNo);
			}
		}
		removePending = true;
		addPending = true;
		flushPending();
	}

	/**
	 * Returns the byte offset of this node's entry in the parent; throws an SQLException asking
	 * for a reindex when there is no parent or no entry names this page.
	 */
	private final int findIndexInParent() throws SQLException {
		if (parent == null) {
			throw SQLState.SQLException("Please reindex index expression " + table.expressionText + ": Failed to find his parent node for a child index node at:" + recordNo, 143360);
		}
		if (this.recordNo == ByteUtil.readIntReversed(parent.value, parentSlot + 4, sizeBytes)) {
			return parentSlot;
		}
		byte[] buf = com.valsalia.global.ByteConverter.toBytes(this.recordNo);
		parentSlot = 0;
		for (int i = 0; i < parent.counter; ++i) {
			if (ArrayUtil.compareRange(parent.value, parentSlot + 4, sizeBytes, buf) == 0) {
				return parentSlot;
			}
			parentSlot += 8;
		}
		throw SQLState.SQLException("Please reindex index expression " + table.expressionText + ": Failed to find a child node at:" + this.recordNo + " in his parent node.", 143360);
	}

	/**
	 * Rewrites a node in place as a root branch with two entries, each a 4-byte high record number
	 * then a child page; a leaf-shaped node first gets branch-sized arrays with 4-byte child
	 * numbers.
	 */
	private static final void resetAsRoot(BitmapIndexNode root, int currentRecordNo1, int freeNodeNo2, int currentRecordNo, int rightNodeNo) {
		if (root.key.length == 16) {
			root.key = new byte[12];
			root.value = new byte[500];
			root.sizeBytes = 4;
		}
		root.flags = 1;
		ByteUtil.writeInt(root.flags, root.key, 0, 2);
		root.counter = 2;
		ByteUtil.writeInt(root.counter, root.key, 2, 2);
		root.leftPage = -1;
		ByteUtil.writeInt(root.leftPage, root.key, 4, 4);
		root.rightPage = -1;
		ByteUtil.writeInt(root.rightPage, root.key, 8, 4);
		int num = 0;
		ByteUtil.writeIntReversed(currentRecordNo1, root.value, num, 4);
		num += 4;
		ByteUtil.writeIntReversed(freeNodeNo2, root.value, num, root.sizeBytes);
		num += root.sizeBytes;
		ByteUtil.writeIntReversed(currentRecordNo, root.value, num, 4);
		num += 4;
		ByteUtil.writeIntReversed(rightNodeNo, root.value, num, root.sizeBytes);
	}

	/**
	 * Within the leaf's range the bit is set or cleared and the counter raised past it: with base
	 * 3968 and record 5000, num is 1032 and counter reaches at least 1033.
	 */
	private boolean insertKey(byte[][] key, int currentRecordNo) throws SQLException {
		int num = currentRecordNo - recordBase;
		if (num >= 0 && num < RECORDS_PER_PAGE) {
			if (key[0][0] == 1) {
				value[num / 8] = BitUtil.setBit(value[num / 8], num % 8);
			} else {
				value[num / 8] = BitUtil.clearBit(value[num / 8], num % 8);
			}
			if (num >= counter) {
				counter = num + 1;
				ByteUtil.writeInt(counter, this.key, 2, 2);
			}
			removePending = true;
			addPending = true;
			flushPending();
			return true;
		}

		// record lies outside this bitmap: add a new leaf beside this one
		int freeNodeNo;
		// This leaf moves to a new page when it is the root, since the root page becomes the
		// branch, and keeps its own page otherwise.
		if (parent == null) {
			freeNodeNo = table.getFieldCount();
		} else {
			freeNodeNo = recordNo;
			table.evict(this.recordNo);
		}
		int other = table.getFieldCount();
		byte[] buf = new byte[512];
		// A lower record puts the new leaf before this one in the sibling chain, a higher one
		// after it.
		if (num < 0) {
			initHeader(buf, 2, key[1], currentRecordNo, leftPage, freeNodeNo);
			leftPage = other;
			ByteUtil.writeInt(leftPage, this.key, 4, 4);
		} else {
			initHeader(buf, 2, key[1], currentRecordNo, freeNodeNo, rightPage);
			rightPage = other;
			ByteUtil.writeInt(rightPage, this.key, 8, 4);
		}

		if ((flags & 1) != 0) {
			flags = flags & 0xfffe;
			ByteUtil.writeInt(flags, this.key, 0, 2);
		}
		table.getFile().writeTwoArraysAt(freeNodeNo, this.key, this.value);
		table.getFile().writeAt(other, buf);
		if (parent == null) {
			int left;
			int right;
			// The leaf covering lower records becomes the first child; each entry is keyed by the
			// last record of its child's range.
			if (num <= 0) {
				left = other;
				other = freeNodeNo;
				freeNodeNo = left;
				left = (currentRecordNo / RECORDS_PER_PAGE) * RECORDS_PER_PAGE + RECORDS_PER_PAGE - 1;
				right = recordBase + RECORDS_PER_PAGE - 1;
			} else {
				left = recordBase + RECORDS_PER_PAGE - 1;
				right = (currentRecordNo / RECORDS_PER_PAGE) * RECORDS_PER_PAGE + RECORDS_PER_PAGE - 1;
			}
			resetAsRoot(this, left, freeNodeNo, right, other);
			removePending = true;
			addPending = true;
			flushPending();
		} else {
			// The new leaf's entry goes right before this leaf's slot for lower records and right
			// after it otherwise, with its high key at the end of the record's page.
			boolean after = num >= 0;
			num = findIndexInParent();
			if (after) {
				num += 8;
			}
			BitmapIndexNode n = (BitmapIndexNode) parent;
			n.insertEntry(num, (currentRecordNo / RECORDS_PER_PAGE) * RECORDS_PER_PAGE + RECORDS_PER_PAGE - 1, other);
		}
		return true;
	}
}
