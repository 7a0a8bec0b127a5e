/*
 * Reads, searches and edits one 1024-byte node of a B-tree index stored in an index file, loading
 * child nodes on demand through the table's node cache. A node holds a 2-byte entry count, a table
 * of 2-byte entry offsets, and fixed-size entries made of a 4-byte child position, a 4-byte record
 * number and the key bytes; slot counter carries only the rightmost child position. scan, write
 * and collectKeys walk the tree in key order: each entry's left child, then the entry, then the
 * trailing child last. lookup descends to a leaf and inserts, splitting full nodes and pushing the
 * middle entry into the parent or into a rebuilt root. lookupNext deletes a key and record pair,
 * then merges or rebalances an underfull node with an adjacent sibling through the parent; changed
 * nodes are written back with flushPending.
 */
package com.valsalia.sql.dbf;

import com.valsalia.e.OperatorExpr;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.ChildPointers;
import com.valsalia.global.ColumnIndexList;
import com.valsalia.global.DataLimit;
import com.valsalia.global.SQLState;
import com.valsalia.global.ObjectList;

import java.sql.SQLException;

/**
 * Offsets in the node's table are relative to the whole 1024-byte node, while value starts at node
 * byte 2, so every access subtracts key.length (2) to turn an offset into a value index; an
 * entry's key bytes then start at offset - 2 + 8.
 */
class NtxIndexNode extends ExprNode implements ChildPointers {
	static final int ROOT_LEVEL = 0;
	/**
	 * Bytes in one node record: the 2-byte count read into key plus the 1022 bytes read into
	 * value.
	 */
	private static final int NODE_SIZE = 1024;
	/**
	 * Slot this node was loaded from in its parent; findSlotInParent uses it only after checking
	 * the parent's child field there, and rewrites it when it has to search.
	 */
	private int parentSlot;

	// Writes the table of 2-byte entry offsets that follows the count in an empty node buffer.
	protected static final void fillPointers(byte[] bs, int i, int entrySize) {
		// Writes i + 1 offsets, one per slot including the trailing child slot, with the first
		// entry just after the count and table at 2 + 2(i + 1). Example: i = 10, entrySize = 20
		// stores offsets 24, 44, ..., 224 in bytes 2 to 23.
		for (int base = 2, offset = 0, pointer = 2 + i * 2 + 2; offset <= i * 2; offset += 2, pointer += entrySize)
			ByteUtil.writeInt(pointer, bs, base + offset, 2);
	}

	/**
	 * Returns the parent slot whose child field equals this node's recordNo, trying the cached
	 * parentSlot first and otherwise scanning slots 0 through parent.counter, trailing slot
	 * included; no parent, or no matching slot, raises the reindex error.
	 */
	private final int findSlotInParent() throws SQLException {
		if (parent == null)
			throw SQLState.SQLException
					(("Please reindex index expression "
							+ table.expression
							+ ": Failed to find its parent node for a child index node at:"
							+ recordNo), 143360);
		int pointer = ((NtxIndexNode) parent).getChildPointer(parentSlot);
		if (parentSlot <= parent.counter
				&& recordNo == ByteUtil
						.readInt(parent.value, pointer - key.length, 4))
			return parentSlot;
		// The scan compares the 4-byte image of recordNo with each slot's child field and leaves
		// the found slot in parentSlot for the next call.
		byte[] bs = ByteUtil.toBytes(recordNo);
		for (parentSlot = 0; parentSlot <= parent.counter; parentSlot++) {
			int slotPointer = ((NtxIndexNode) parent).getChildPointer(parentSlot);
			if (ArrayUtil.compareRange(parent.value, slotPointer - key.length, 4, bs) == 0)
				return parentSlot;
		}
		throw SQLState
				.SQLException(("Please reindex index expression "
						+ table.expression
						+ ": Failed to find a child node at:" + recordNo + " in his parent node."),
						143360);
	}

	/**
	 * Creates a node with no parent node, as the root is, and reads its buffers at once.
	 */
	protected NtxIndexNode(IndexFile indexFile) throws SQLException {
		super(indexFile);
		execute();
	}

	/**
	 * Returns the child at file position i, reusing a cached node when possible: a cached node
	 * whose parent object differs but has the same record position is re-attached to parentNode,
	 * while one under a different parent record is replaced by a fresh read that is then cached. A
	 * current parent link matters because splits and merges write through parent.
	 */
	private static NtxIndexNode loadChild(NtxIndexNode parentNode, int i,
			int slot) throws SQLException {
		ExprNode exprNode = parentNode.table.getCachedEntry(i);
		if (exprNode != null && exprNode.parent != parentNode)
			if (exprNode.parent.recordNo == parentNode.recordNo)
				exprNode.parent = parentNode;
			else
				exprNode = null;
		if (exprNode == null) {
			exprNode = new NtxIndexNode(parentNode, i, slot);
			parentNode.table.cacheEntry(exprNode);
		}
		return (NtxIndexNode) exprNode;
	}

	private NtxIndexNode(NtxIndexNode parentNode, int i, int slot)
			throws SQLException {
		super(parentNode, i);
		// Child positions must be multiples of NODE_SIZE no smaller than NODE_SIZE; 2048 passes,
		// while 0, 1000 or 1536 raise the reindex error.
		if (i % NODE_SIZE != 0 || i < NODE_SIZE)
			throw SQLState
					.SQLException(("Please reindex index expression "
							+ table.expression
							+ ": Failed to find a child node at:" + i + " in his parent node."),
							143360);
		parentSlot = slot;
		execute();
	}

	@Override
	protected void execute() throws SQLException {
		// The count goes into key and the remaining 1022 bytes into value, the two parts of one
		// node record read at recordNo.
		key = new byte[2];
		value = new byte[1022];
		table.getFile().readTwoArraysAt(recordNo, key, value);
		counter = readCount(key);
	}

	private static final int readCount(byte[] bs) {
		return ByteUtil.readInt(bs, 0, 2);
	}

	protected static final void writeCount(byte[] bs, int i) {
		ByteUtil.writeInt(i, bs, 0, 2);
	}

	/**
	 * Keeps counter and the stored count bytes in step and sets removePending; callers that change
	 * entries also set addPending and call flushPending.
	 */
	private void setCount(int i) {
		counter = i;
		writeCount(key, i);
		removePending = true;
	}

	/**
	 * Adds to recordVisitor the record numbers match reports as hits, in key order. Bits of
	 * match's result steer the walk: bit 4 clear means the entry's left child is scanned first,
	 * bit 2 stops this node's scan, bit 1 adds the entry's record.
	 */
	@Override
	protected void scan(DataLimit recordVisitor, OperatorExpr operatorExpr,
			byte[][] keys, int i) throws SQLException {
		if (hasChildren()) {
			int start = 0;
			int end = counter;
			// Only for operator type 37 is the start slot found by binary search; internal nodes
			// search with keys[1], leaves with keys[0].
			if (operatorExpr.operatorType == 37) {
				if (!table.descending[0])
					start = ArrayUtil.searchAsc(value, 8 - key.length,
							counter, this, keys[1]);
				else
					start = ArrayUtil.searchDesc(value, 8 - key.length,
							counter, this, keys[1]);
				// A negative result -1 - p encodes insertion point p, so -4 becomes slot 3.
				if (start < 0)
					start = -1 - start;
				// Where keyType is not 1 and the search key has the full key length, only the one
				// found slot is visited, plus the child after it below.
				if (table.keyType != 1 && start < counter
						&& table.keyLength == (keys[1]).length)
					end = start + 1;
			}
			int slot;
			for (slot = start; slot < end; slot++) {
				int entry = getChildPointer(slot);
				if (entry != 0) {
					int result = (match(table, value, entry - key.length + 8, i,
							keys, 0, operatorExpr));
					if ((result & 4) == 0) {
						int child = readChildPointer(entry);
						if (child != 0)
							loadChild(this, child, slot).scan(recordVisitor,
									operatorExpr, keys, i);
					}
					if ((result & 2) != 0)
						return;
					if ((result & 1) != 0) {
						int recNo = readRecordNo(entry);
						// Record numbers of 0 or less are not reported.
						if (recNo > 0)
							recordVisitor.add(recNo);
					}
				}
			}
			// The child after the last visited slot, which is the trailing child when the loop ran
			// to counter, is scanned last to complete the in-order walk.
			int lastEntry = getChildPointer(slot);
			if (lastEntry != 0) {
				int lastChild = readChildPointer(lastEntry);
				if (lastChild != 0)
					loadChild(this, lastChild, slot).scan(recordVisitor,
							operatorExpr, keys, i);
			}
		} else {
			// Leaves have no children, so only bits 2 and 1 of match's result are used.
			int start = 0;
			int end = counter;
			if (operatorExpr.operatorType == 37) {
				if (!table.descending[0])
					start = ArrayUtil.searchAsc(value, 8 - key.length,
							counter, this, keys[0]);
				else
					start = ArrayUtil.searchDesc(value, 8 - key.length,
							counter, this, keys[0]);
				if (start < 0)
					start = -1 - start;
				if (table.keyType != 1 && start < counter
						&& table.keyLength == (keys[0]).length)
					end = start + 1;
			}
			for (int slot = start; slot < end; slot++) {
				int entry = getChildPointer(slot);
				if (entry != 0) {
					int result = (match(table, value, entry - key.length + 8, i,
							keys, 0, operatorExpr));
					if ((result & 2) != 0)
						return;
					if ((result & 1) != 0) {
						int recNo = readRecordNo(entry);
						if (recNo > 0)
							recordVisitor.add(recNo);
					}
				}
			}
		}
	}

	/**
	 * Adds each record number greater than 0 in the subtree to dataLimit in key order: every
	 * entry's left child first, then the entry, then the trailing child.
	 */
	@Override
	protected final void write(DataLimit dataLimit) throws SQLException {
		if (hasChildren()) {
			int i;
			for (i = 0; i < counter; i++) {
				int entry = getChildPointer(i);
				if (entry != 0) {
					int child = readChildPointer(entry);
					if (child != 0)
						loadChild(this, child, i).write(dataLimit);
					int recNo = readRecordNo(entry);
					if (recNo > 0)
						dataLimit.add(recNo);
				}
			}
			int lastEntry = getChildPointer(i);
			if (lastEntry != 0) {
				int lastChild = readChildPointer(lastEntry);
				if (lastChild != 0)
					loadChild(this, lastChild, i).write(dataLimit);
			}
		} else {
			for (int i = 0; i < counter; i++) {
				int entry = getChildPointer(i);
				if (entry != 0) {
					int recNo = readRecordNo(entry);
					if (recNo > 0)
						dataLimit.add(recNo);
				}
			}
		}
	}

	/**
	 * Gathers the subtree's keys in key order as strings of keyLength bytes decoded with the
	 * platform default charset.
	 */
	protected ColumnIndexList collectKeys() throws SQLException {
		ObjectList stringIndexList = new ObjectList();
		collectKeysInto(stringIndexList);
		return stringIndexList;
	}

	private final void collectKeysInto
		(ColumnIndexList columnIndexList) throws SQLException {
		int i;
		for (i = 0; i < counter; i++) {
			int entry = getChildPointer(i);
			if (entry != 0) {
				int child = readChildPointer(entry);
				if (child != 0)
					loadChild(this, child, i).collectKeysInto(columnIndexList);
				String keyText = (new String
						(value, entry - key.length + 8, table.keyLength));
				columnIndexList.add(keyText);
			}
		}
		int lastEntry = getChildPointer(i);
		if (lastEntry != 0) {
			int lastChild = readChildPointer(lastEntry);
			if (lastChild != 0)
				loadChild(this, lastChild, i).collectKeysInto(columnIndexList);
		}
	}

	/**
	 * Deletes the entry whose key equals keys[0] and whose record number equals i, returning
	 * whether one was found; i becomes a 4-byte image for comparing with stored record fields.
	 */
	@Override
	protected boolean lookupNext(byte[][] keys, int i) throws SQLException {
		return removeFrom(keys, ByteUtil.toBytes(i), i);
	}

	/**
	 * Internal nodes bound the start with keys[1] and test each candidate against keys[0]; a key
	 * and record match is removed here, otherwise each candidate's left child is searched, and
	 * finally the child at the slot where iteration ended.
	 */
	private boolean removeFrom
		(byte[][] keys, byte[] bs, int i) throws SQLException {
		int entrySize = ((IndexFile) table).entrySize;
		if (hasChildren()) {
			int start;
			if (!table.descending[0])
				start = ArrayUtil.searchAsc(value, 8 - key.length, counter,
						this, keys[1]);
			else
				start = ArrayUtil.searchDesc(value, 8 - key.length, counter,
						this, keys[1]);
			int end = counter;
			if (start < 0)
				start = -1 - start;
			// For keyType other than 1, only the slot the search found is examined, if it lies
			// before counter.
			if (table.keyType != 1)
				if (start < counter)
					end = start + 1;
			int slot;
			for (slot = start; slot < end; slot++) {
				int entry = getChildPointer(slot);
				if (entry != 0) {
					int cmp = (ArrayUtil.compareAt
							(value, entry - key.length + 8, keys[0]));
					// Candidates lie on the search side of keys[0]: a comparison of at most 0
					// ascending, at least 0 descending.
					if ((table.descending[0] && cmp >= 0)
							|| (!table.descending[0] && cmp <= 0)) {
						int child = readChildPointer(entry);
						if (cmp == 0
								&& (ArrayUtil.compareAt
										(value, entry - key.length + 4, bs)
										== 0)) {
							// An entry with no left child is dropped in place; otherwise it takes
							// its in-order predecessor's record and key so the child layout stays
							// valid.
							if (child == 0)
								removeAt(slot);
							else {
								// Replace the entry with the last entry of the rightmost leaf below it.
								NtxIndexNode leaf;
								for (leaf = loadChild(this, child, slot);
										leaf.hasChildren();)
									leaf = loadChild
										(leaf,
										 leaf.readChildPointer
										     (leaf.getChildPointer(leaf.counter)),
										 leaf.counter);
								// Copies the record and key (entrySize - 4 bytes from +4) of the
								// leaf's last entry over this entry, keeping this entry's child
								// field; this node is flushed before the leaf's removeAt can start
								// rebalancing.
								ArrayUtil
								    .copyRange
								    (leaf.value,
								     (leaf.getChildPointer(leaf.counter - 1))
								         - key.length + 4,
								     value, entry - key.length + 4, entrySize - 4);
								addPending = true;
								flushPending();
								leaf.removeAt(leaf.counter - 1);
							}
							return true;
						}
						if (child != 0
								&& (loadChild(this, child, slot)
								        .removeFrom(keys, bs, i)))
							return true;
						// Once the comparison is strictly nonzero on the search side, later slots
						// are not examined.
						if (table.descending[0] && cmp > 0
								|| (!table.descending[0] && cmp < 0))
							break;
					}
				}
			}
			// The child at the stopping slot is searched last, whether the loop ran to end or
			// broke.
			int lastEntry = getChildPointer(slot);
			if (lastEntry != 0) {
				int lastChild = readChildPointer(lastEntry);
				if (lastChild != 0)
					return loadChild(this, lastChild, slot)
					    .removeFrom(keys, bs, i);
			}
			return false;
		}
		int start;
		if (!table.descending[0])
			start = ArrayUtil.searchAsc(value, 8 - key.length, counter, this,
					keys[0]);
		else
			start = ArrayUtil.searchDesc(value, 8 - key.length, counter, this,
					keys[0]);
		int end = counter;
		if (start < 0)
			start = -1 - start;
		if (table.keyType != 1 && start < counter)
			end = start + 1;
		// Leaves stop at the first entry past the key and remove only on a key and record match.
		for (int slot = start; slot < end; slot++) {
			int entry = getChildPointer(slot);
			if (entry != 0) {
				int cmp = (ArrayUtil.compareAt
						(value, entry - key.length + 8, keys[0]));
				if ((table.descending[0] && cmp > 0)
						|| (!table.descending[0] && cmp < 0))
					break;
				if (cmp == 0
						&& (ArrayUtil.compareAt(value, entry - key.length + 4,
								bs)
								== 0)) {
					removeAt(slot);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * For i below counter, entries i+1 to counter-1 move down one slot and the trailing child
	 * field moves into the new last slot; for i equal to counter only the trailing child field is
	 * cleared. Example: counter 4, i 1 moves slots 2 and 3 to 1 and 2, copies slot 4's child field
	 * into slot 3, and sets counter to 3.
	 */
	private void removeAt(int i) throws SQLException {
		int entrySize = ((IndexFile) table).entrySize;
		int maxCount = ((IndexFile) table).maxCount;
		int entry = getChildPointer(i);
		if (i < counter) {
			for (int next = i + 1; next < counter; next++) {
				int nextEntry = getChildPointer(next);
				ArrayUtil.copyRange(value, nextEntry - key.length, value, entry
						- key.length, entrySize);
				entry = nextEntry;
			}
			ArrayUtil.copyRange(value, getChildPointer(counter) - key.length,
					value, entry - key.length, 4);
		} else
			ArrayUtil.clearRange(value, entry - key.length, 4);
		setCount(counter - 1);
		addPending = true;
		flushPending();
		if (parent != null && parent.counter == 0) {
			// The parent has no keys left: move this node's content into it.
			table.seekRecord(recordNo);
			table.evictEntry(this);
			parent.counter = counter;
			parent.key = key;
			parent.value = value;
			parent.addPending = true;
			parent.flushPending();
		} else if (counter < maxCount / 2 && parent != null
				&& parent.counter > 0) {
			// Fewer than maxCount / 2 keys is fixed with a neighbour: the left sibling when this
			// node is the parent's trailing child, otherwise the right sibling, so left and right
			// are always adjacent children.
			int slot = findSlotInParent();
			NtxIndexNode right;
			NtxIndexNode left;
			if (slot == parent.counter) {
				left = (loadChild
						(((NtxIndexNode) parent),
						 ((NtxIndexNode) parent)
						     .readChildPointer
						     (((NtxIndexNode) parent).getChildPointer(slot - 1)),
						 slot - 1));
				right = this;
			} else {
				right = (loadChild
						(((NtxIndexNode) parent),
						 ((NtxIndexNode) parent)
						     .readChildPointer
						     (((NtxIndexNode) parent).getChildPointer(slot + 1)),
						 slot + 1));
				left = this;
			}
			((NtxIndexNode) parent).balanceWith(left, right);
		}
	}

	// Merges two sibling nodes when they fit into one, otherwise redistributes their entries.
	private void balanceWith
		(NtxIndexNode left, NtxIndexNode right)
		throws SQLException {
		int entrySize = ((IndexFile) table).entrySize;
		int maxCount = ((IndexFile) table).maxCount;
		// total counts both nodes' entries plus their separator in the parent. With maxCount 10, 3
		// + 1 + 4 = 8 merges into one node, while 3 + 1 + 8 = 12 is redistributed to left 5 and
		// right 6 around a new separator.
		int total = left.counter + 1 + right.counter;
		if (total <= maxCount) {
			// Merge: the separator's record and key fill left's slot counter, keeping left's
			// trailing child as their child, and right's entries and trailing child follow.
			int leftSlot = left.findSlotInParent();
			ArrayUtil.copyRange(value, (getChildPointer(leftSlot) - key.length + 4),
					left.value,
					(left.getChildPointer(left.counter)
							- key.length + 4),
					entrySize - 4);
			for (int n = 0; n < right.counter; n++)
				ArrayUtil.copyRange
				    (right.value,
				     right.getChildPointer(n) - key.length,
				     left.value,
				     (left.getChildPointer
				       (left.counter + 1 + n))
				         - key.length,
				     entrySize);
			ArrayUtil
			    .copyRange(right.value,
			               (right.getChildPointer
			                 (right.counter))
			                   - key.length,
				       left.value,
				       (left.getChildPointer
				         (left.counter + 1
				          + right.counter))
				           - key.length,
				       4);
			left.setCount(left.counter + 1
					+ right.counter);
			left.addPending = true;
			left.flushPending();
			// Right's separator key is copied into the separator at leftSlot before right's slot
			// is removed, so the merged node keeps its upper bound; when right is the trailing
			// child, removeAt clears only the trailing field and leftSlot becomes the trailing
			// slot.
			int rightSlot = right.findSlotInParent();
			if (rightSlot < counter)
				ArrayUtil.copyRange
				    (value,
				     getChildPointer(rightSlot) - key.length + 4,
				     value,
				     getChildPointer(leftSlot) - key.length + 4,
				     entrySize - 4);
			removeAt(rightSlot);
			// The emptied right node's record goes to seekRecord and the node leaves the cache.
			table.seekRecord(right.recordNo);
			table.evictEntry(right);
		} else {
			// half rounds up; shift is how many slots move from left to right, negative meaning
			// right to left, and zero leaves the nodes as they are.
			int half = total / 2;
			if (total % 2 != 0)
				half++;
			int shift;
			if ((shift = left.counter + 1 - half) == 0)
				return;
			// Left to right: right's entries and trailing child move up by shift, the old
			// separator becomes right's slot shift - 1 over left's trailing child, left's last
			// shift - 1 entries fill right's slots 0 to shift - 2, and left's entry at counter -
			// shift gives the new separator while its child becomes left's trailing child.
			if (shift > 0) {
				ArrayUtil.copyRange
				    (right.value,
				     right.getChildPointer(right.counter)
				         - key.length,
				     right.value,
				     (right.getChildPointer
				       (right.counter + shift))
				         - key.length,
				     4);
				for (int n = right.counter - 1; n >= 0;
				     n--)
					ArrayUtil.copyRange
					    (right.value,
					     (right.getChildPointer(n)
					      - key.length),
					     right.value,
					     (right.getChildPointer
					       (n + shift))
					         - key.length,
					     entrySize);
				int target = (right.getChildPointer(shift - 1)
						- key.length + 4);
				ArrayUtil.copyRange
				    (value,
				     (getChildPointer
				       (left.findSlotInParent()))
				         - key.length + 4,
				     right.value, target, entrySize - 4);
				for (int n = 0; n < shift - 1; n++)
					ArrayUtil.copyRange
					    (left.value,
					     (left.getChildPointer
					       (left.counter + 1 - shift
						+ n))
					         - key.length,
					     right.value,
					     (right.getChildPointer(n)
					      - key.length),
					     entrySize);
				ArrayUtil
				    .copyRange(left.value,
				               (left.getChildPointer
				                 (left.counter))
				                   - key.length,
					       right.value,
					       (right.getChildPointer
					         (shift - 1))
					           - key.length,
					       4);
				ArrayUtil
				    .copyRange(left.value,
				               (left.getChildPointer
				                 (left.counter - shift))
				                   - key.length + 4,
					       value,
					       (getChildPointer
					         (left.findSlotInParent()))
					           - key.length + 4,
					       entrySize - 4);
			} else {
				// Right to left mirrors it: right's slot shift - 1 gives the new separator and its
				// child becomes left's trailing child; shift is negated back afterwards so the
				// count updates below serve both directions.
				shift = -shift;
				int source = (getChildPointer(left.findSlotInParent())
						- key.length + 4);
				ArrayUtil
				    .copyRange(value, source, left.value,
				               (left.getChildPointer
				                 (left.counter))
				                   - key.length + 4,
					       entrySize - 4);
				for (int n = 0; n < shift - 1; n++)
					ArrayUtil.copyRange
					    (right.value,
					     right.getChildPointer(n) - key.length,
					     left.value,
					     (left.getChildPointer
					       (left.counter + 1 + n))
					         - key.length,
					     entrySize);
				ArrayUtil
				    .copyRange(right.value,
				               (right.getChildPointer(shift - 1)
						- key.length),
					       left.value,
					       (left.getChildPointer
					         (left.counter + shift))
					           - key.length,
					       4);
				ArrayUtil.copyRange(right.value,
						    (right.getChildPointer(shift - 1)
						     - key.length + 4),
					       value,
					       getChildPointer(left.findSlotInParent())
					           - key.length + 4,
					       entrySize - 4);
				for (int n = 0; n < right.counter - shift;
				     n++)
					ArrayUtil.copyRange
					    (right.value,
					     (right.getChildPointer(n + shift)
					      - key.length),
					     right.value,
					     (right.getChildPointer(n)
					      - key.length),
					     entrySize);
				ArrayUtil
				    .copyRange(right.value,
				               (right.getChildPointer
				                 (right.counter))
				                   - key.length,
					       right.value,
					       (right.getChildPointer
					         (right.counter - shift))
					           - key.length,
					       4);
				shift = -shift;
			}
			// All three nodes are written: left, right and this parent, whose separator changed.
			left.setCount(left.counter - shift);
			left.addPending = true;
			left.flushPending();
			right.setCount(right.counter + shift);
			right.addPending = true;
			right.flushPending();
			addPending = true;
			flushPending();
		}
	}

	/**
	 * Reads slot i's offset from a full-node buffer such as a new node, where the table starts at
	 * byte 2; the result indexes that buffer directly.
	 */
	private static int getEntryOffset
		(byte[] bs, int i) {
		return ByteUtil.readInt(bs, 2 + (i << 1), 2);
	}

	/**
	 * Returns slot i's entry offset, not a child position; the table starts at value index 0
	 * because value begins at node byte 2. This node is passed to the ArrayUtil searches as their
	 * ChildPointers.
	 */
	@Override
	public int getChildPointer
		(int i) {
		return ByteUtil.readInt(value, i << 1, 2);
	}

	/**
	 * Child file position stored in the 4 bytes at entry offset i.
	 */
	private int readChildPointer(int i) {
		return ByteUtil.readInt(value, i - key.length, 4);
	}

	/**
	 * Record number stored in the 4 bytes after the child position.
	 */
	private int readRecordNo(int i) {
		return ByteUtil.readInt(value, i - key.length + 4, 4);
	}

	// A node is internal when its first entry points to a child node.
	private boolean hasChildren() {
		// Entry 0's child field is read even when counter is 0, where it holds the trailing child.
		return (readChildPointer(getChildPointer(0)) != 0) ? true : false;
	}

	/**
	 * Inserts keys[0] with record i: internal nodes pick a child by searching with keys[1] and
	 * recurse, and the leaf inserts at the found position; it returns true or throws. Where
	 * keyType is not 1, an exact hit raises the duplicate-key error; keyType 1 uses the Unique
	 * searches and goes on with the slot they return.
	 */
	@Override
	protected boolean lookup(byte[][] keys, int i) throws SQLException {
		if (hasChildren()) {
			int slot;
			boolean insertable;
			if (table.keyType != 1) {
				if (!table.descending[0])
					slot = ArrayUtil.searchAsc
						(value, 8 - key.length, counter, this,
						 keys[1]);
				else
					slot = ArrayUtil.searchDesc
						(value, 8 - key.length, counter, this,
						 keys[1]);
				insertable = false;
			} else {
				if (!table.descending[0])
					slot = ArrayUtil.searchAscUnique
						(value, 8 - key.length, counter, this,
						 keys[1]);
				else
					slot = ArrayUtil.searchDescUnique
						(value, 8 - key.length, counter, this,
						 keys[1]);
				insertable = true;
			}
			if (slot < 0) {
				slot = -1 - slot;
				insertable = true;
			}
			if (!insertable && table.keyType != 1)
				throw SQLState.SQLException
				    (("Failed to insert a duplicate key of Record "
				      + i),
				     143360);
			// Slot counter selects the trailing child, so a key past every entry descends into the
			// rightmost child.
			int entry = getChildPointer(slot);
			int child = readChildPointer(entry);
			return ((loadChild(this, child, slot).lookup(keys, i)) ? true
					: false);
		}
		int slot;
		boolean insertable;
		if (table.keyType != 1) {
			if (!table.descending[0])
				slot = ArrayUtil.searchAsc
					(value, 8 - key.length, counter, this,
					 keys[0]);
			else
				slot = ArrayUtil.searchDesc
					(value, 8 - key.length, counter,
					 this, keys[0]);
			insertable = false;
		} else {
			if (!table.descending[0])
				slot = ArrayUtil.searchAscUnique
					(value, 8 - key.length, counter, this,
					 keys[0]);
			else
				slot = ArrayUtil.searchDescUnique
					(value, 8 - key.length, counter, this,
					 keys[0]);
			insertable = true;
		}
		if (slot < 0) {
			slot = -1 - slot;
			insertable = true;
		}
		if (!insertable && table.keyType != 1)
			throw SQLState
			    .SQLException(("Failed to insert a duplicate key of Record "
					      + i),
					      143360);
		insertIntoLeaf(slot, keys, i);
		return true;
	}

	/**
	 * With room, the trailing child field moves from slot counter to counter + 1, entries from i
	 * up shift one slot, and the new entry is written with child 0, record recNo and the key
	 * bytes; a full node is split instead.
	 */
	private void insertIntoLeaf(int i, byte[][] keys, int recNo)
		throws SQLException {
		int entrySize = ((IndexFile) table).entrySize;
		if (((IndexFile) table).maxCount > counter) {
			ArrayUtil.copyRange(value,
					    getChildPointer(counter) - key.length,
					    value,
					    getChildPointer(counter + 1) - key.length,
					    4);
			for (int n = counter - 1; n >= i; n--)
				ArrayUtil.copyRange
				    (value, getChildPointer(n) - key.length,
				     value, getChildPointer(n + 1) - key.length,
				     entrySize);
			int entry = getChildPointer(i);
			ByteUtil.writeInt(0, value, entry - key.length, 4);
			ByteUtil
			    .writeInt(recNo, value, entry - key.length + 4, 4);
			ArrayUtil.copyInto(keys[0], value, entry - key.length + 8);
			setCount(counter + 1);
			addPending = true;
			flushPending();
		} else
			splitAndInsert(i, keys, recNo);
	}

	/**
	 * Splits a full leaf plus the new key into two halves of maxCount / 2 and a promoted middle
	 * entry. With maxCount 10: i = 3 moves slots 5 to 9 right, promotes slot 4 and inserts into
	 * the left's first four; i = 5 promotes the new key; i = 8 promotes slot 5 and builds the
	 * right node from slots 6, 7, the new key, 8 and 9.
	 */
	private void splitAndInsert(int i, byte[][] keys, int recNo)
		throws SQLException {
		int entrySize = ((IndexFile) table).entrySize;
		int maxCount = ((IndexFile) table).maxCount;
		byte[] newNode = new byte[1024];
		fillPointers(newNode, maxCount, entrySize);
		if (i <= maxCount / 2) {
			for (int n = 0; n < maxCount / 2; n++)
				ArrayUtil.copyRange
				    (value,
				     getChildPointer(maxCount / 2 + n) - key.length,
				     newNode, getEntryOffset(newNode, n), entrySize);
			byte[] promoted;
			if (i == maxCount / 2) {
				promoted = new byte[entrySize];
				ByteUtil.writeInt(recNo, promoted, 4, 4);
				ArrayUtil.copyTo(keys[0], promoted, 8,
						 keys[0].length);
				setCount(maxCount / 2);
				addPending = true;
				flushPending();
			} else {
				int entry = getChildPointer((maxCount / 2) - 1);
				promoted = (ArrayUtil.extractBytes
					  (value, entry - key.length, entrySize));
				// counter is cut without setCount because insertIntoLeaf then adds the key and
				// writes the count.
				counter = maxCount / 2 - 1;
				insertIntoLeaf(i, keys, recNo);
			}
			writeCount(newNode, maxCount / 2);
			// getFieldCount's value is used as the file position for the new right node.
			int rightRecord = table.getFieldCount();
			table.getFile().writeAt(rightRecord, newNode);
			if (parent == null) {
				// This node is the root: move its content to a new record and keep one separator.
				int leftRecord = table.getFieldCount();
				table.getFile().writeTwoArraysAt(leftRecord, key, value);
				ByteUtil.writeInt(leftRecord, promoted, 0, 4);
				int firstEntry = getChildPointer(0);
				ArrayUtil.copyTo(promoted, value, firstEntry - key.length, entrySize);
				setCount(1);
				int lastEntry = getChildPointer(counter);
				ByteUtil.writeInt(rightRecord, value, lastEntry - key.length, 4);
				addPending = true;
				flushPending();
			} else {
				// The parent's child field at this node's slot is pointed at the right node, and
				// the promoted entry, carrying this node as its child, is inserted at that slot so
				// the right node ends up after it.
				int slot = findSlotInParent();
				ByteUtil
				    .writeInt(rightRecord, parent.value,
						 (((NtxIndexNode) parent)
						      .getChildPointer(slot)
						  - key.length),
						 4);
				ByteUtil.writeInt(recordNo, promoted, 0, 4);
				((NtxIndexNode) parent).insertChild(slot, promoted);
			}
		} else {
			byte[] promoted = ArrayUtil.extractBytes(value,
				       (getChildPointer(maxCount / 2)
					- key.length),
				       entrySize);
			// before counts the upper entries that precede the new key; maxCount 10 and i 8 give
			// 2.
			int before = i - (maxCount / 2 + 1);
			if (before > 0)
				for (int n = 0; n < before; n++)
					ArrayUtil.copyRange
					    (value,
					     (getChildPointer(maxCount / 2 + 1 + n)
					      - key.length),
					     newNode, getEntryOffset(newNode, n),
					     entrySize);
			int entryOffset = getEntryOffset(newNode, before);
			// The new leaf entry gets child 0.
			ByteUtil.writeInt(0, newNode, entryOffset, 4);
			ByteUtil.writeInt(recNo, newNode, entryOffset + 4, 4);
			ArrayUtil.copyInto(keys[0], newNode, entryOffset + 8);
			for (int n = 0; n < maxCount / 2 - 1 - before; n++)
				ArrayUtil.copyRange
				    (value,
				     getChildPointer(maxCount / 2 + 1 + before + n)
				         - key.length,
				     newNode, getEntryOffset(newNode, before + 1 + n),
				     entrySize);
			setCount(maxCount / 2);
			addPending = true;
			flushPending();
			writeCount(newNode, maxCount / 2);
			int rightRecord = table.getFieldCount();
			table.getFile().writeAt(rightRecord, newNode);
			if (parent == null) {
				int leftRecord = table.getFieldCount();
				table.getFile().writeTwoArraysAt(leftRecord, key, value);
				ByteUtil.writeInt(leftRecord, promoted, 0, 4);
				int firstEntry = getChildPointer(0);
				ArrayUtil.copyTo(promoted, value, firstEntry - key.length,
						 entrySize);
				setCount(1);
				int lastEntry = getChildPointer(counter);
				ByteUtil.writeInt(rightRecord, value, lastEntry - key.length, 4);
				addPending = true;
				flushPending();
			} else {
				int slot = findSlotInParent();
				ByteUtil
				    .writeInt(rightRecord, parent.value,
						 (((NtxIndexNode) parent)
						      .getChildPointer(slot)
						  - key.length),
						 4);
				ByteUtil.writeInt(recordNo, promoted, 0, 4);
				((NtxIndexNode) parent).insertChild(slot, promoted);
			}
		}
	}

	/**
	 * Same insertion as insertIntoLeaf but of a whole prepared entry bs, whose child field names
	 * the left half of a split child; a full node splits through splitAndInsertChild.
	 */
	private void insertChild(int i, byte[] bs) throws SQLException {
		int entrySize = ((IndexFile) table).entrySize;
		if (((IndexFile) table).maxCount > counter) {
			ArrayUtil.copyRange(value,
					    getChildPointer(counter) - key.length,
					    value,
					    getChildPointer(counter + 1) - key.length,
					    4);
			for (int n = counter - 1; n >= i; n--)
				ArrayUtil.copyRange
				    (value, getChildPointer(n) - key.length,
				     value, getChildPointer(n + 1) - key.length,
				     entrySize);
			ArrayUtil.copyInto(bs, value,
					   getChildPointer(i) - key.length);
			setCount(counter + 1);
			addPending = true;
			flushPending();
		} else
			splitAndInsertChild(i, bs);
	}

	/**
	 * Splits a full internal node; unlike the leaf split, the right node also gets the trailing
	 * child field from slot maxCount, and the promoted entry's child becomes the left half's
	 * trailing child.
	 */
	private void splitAndInsertChild(int i, byte[] bs) throws SQLException {
		int entrySize = ((IndexFile) table).entrySize;
		int maxCount = ((IndexFile) table).maxCount;
		byte[] newNode = new byte[1024];
		fillPointers(newNode, maxCount, entrySize);
		if (i <= maxCount / 2) {
			for (int n = 0; n < maxCount / 2; n++)
				ArrayUtil.copyRange
				    (value,
				     getChildPointer(maxCount / 2 + n) - key.length,
				     newNode, getEntryOffset(newNode, n),
				     entrySize);
			ArrayUtil.copyRange(value,
					    getChildPointer(maxCount) - key.length,
					    newNode,
					    getEntryOffset(newNode, maxCount / 2),
					    4);
			byte[] promoted;
			if (i == maxCount / 2) {
				// When bs itself is promoted, its child, the lower split's left half, becomes this
				// node's trailing child at slot maxCount / 2, while the lower right half already
				// sits in the right node's slot 0.
				ArrayUtil.copyRange
				    (bs, 0, value,
				     getChildPointer(maxCount / 2) - key.length, 4);
				promoted = bs;
				setCount(maxCount / 2);
				addPending = true;
				flushPending();
			} else {
				int entry = getChildPointer((maxCount / 2) - 1);
				promoted = (ArrayUtil.extractBytes
					   (value, entry - key.length, entrySize));
				// Cutting the count makes room so insertChild places bs in the left half and
				// writes the count.
				counter = maxCount / 2 - 1;
				insertChild(i, bs);
			}
			writeCount(newNode, maxCount / 2);
			int rightRecord = table.getFieldCount();
			table.getFile().writeAt(rightRecord, newNode);
			if (parent == null) {
				int leftRecord = table.getFieldCount();
				table.getFile().writeTwoArraysAt(leftRecord, key, value);
				ByteUtil.writeInt(leftRecord, promoted, 0, 4);
				int firstEntry = getChildPointer(0);
				ArrayUtil.copyTo(promoted, value, (firstEntry - key.length),
						 entrySize);
				setCount(1);
				int lastEntry = getChildPointer(counter);
				ByteUtil
				    .writeInt(rightRecord, value,
						 lastEntry - key.length, 4);
				addPending = true;
				flushPending();
			} else {
				int slot = findSlotInParent();
				ByteUtil.writeInt
				    (rightRecord, parent.value,
				     (((NtxIndexNode) parent).getChildPointer(slot)
				      - key.length),
				     4);
				ByteUtil.writeInt(recordNo, promoted, 0, 4);
				((NtxIndexNode) parent).insertChild(slot, promoted);
			}
		} else {
			int entry = getChildPointer(maxCount / 2);
			byte[] promoted = ArrayUtil.extractBytes(value,
					    entry - key.length, entrySize);
			// Same placement as the leaf case, with bs copied whole into slot before.
			int before = i - (maxCount / 2 + 1);
			if (before > 0)
				for (int n = 0; n < before; n++)
					ArrayUtil.copyRange
					    (value,
					     (getChildPointer(maxCount / 2 + 1 + n)
					      - key.length),
					     newNode,
					     getEntryOffset(newNode, n),
					     entrySize);
			ArrayUtil.copyTo(bs, newNode,
					 getEntryOffset(newNode, before), entrySize);
			for (int n = 0; n < maxCount / 2 - 1 - before;
			     n++)
				ArrayUtil.copyRange
				    (value,
				     (getChildPointer(maxCount / 2 + 1 + before + n)
				      - key.length),
				     newNode,
				     getEntryOffset(newNode, before + 1 + n),
				     entrySize);
			// The old trailing child becomes the right node's trailing child at slot maxCount / 2.
			ArrayUtil.copyRange(value,
					    getChildPointer(maxCount) - key.length,
					    newNode,
					    getEntryOffset(newNode, maxCount / 2),
					    4);
			setCount(maxCount / 2);
			addPending = true;
			flushPending();
			writeCount(newNode, maxCount / 2);
			int rightRecord = table.getFieldCount();
			table.getFile().writeAt(rightRecord, newNode);
			if (parent == null) {
				int leftRecord = table.getFieldCount();
				table.getFile().writeTwoArraysAt(leftRecord, key, value);
				ByteUtil.writeInt(leftRecord, promoted, 0, 4);
				int firstEntry = getChildPointer(0);
				ArrayUtil.copyTo(promoted, value, (firstEntry - key.length),
						 entrySize);
				setCount(1);
				int lastEntry = getChildPointer(counter);
				ByteUtil.writeInt(rightRecord, value, lastEntry - key.length, 4);
				addPending = true;
				flushPending();
			} else {
				int slot = findSlotInParent();
				ByteUtil.writeInt
				    (rightRecord, parent.value,
				     (((NtxIndexNode) parent).getChildPointer(slot)
				      - key.length),
				     4);
				ByteUtil.writeInt(recordNo, promoted, 0, 4);
				((NtxIndexNode) parent).insertChild(slot, promoted);
			}
		}
	}
}
