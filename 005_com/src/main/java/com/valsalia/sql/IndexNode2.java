package com.valsalia.sql;

import com.valsalia.value.ExpressionOps;
import java.sql.SQLException;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.LongList;
import com.dorlafen.global.LongSink;
import com.dorlafen.global.SqlErrors;
import com.valsalia.concurrent.TempBlockBuffer;
import com.valsalia.value.ExternalSorter;

/**
 * B-Tree index node stored in fixed-size blocks with a 12-byte header.
 */
public class IndexNode2 extends IndexFilterNode {

	// Header flag values of a node.
	protected static final int LEVEL_ROOT = 0x0000;

	protected static final int LEVEL_BRANCH = 0x0001;

	protected static final int LEVEL_LEAF = 0x0002;

	/**
	 * Show which offset in his parent (branch) nodes it is pointed to his current node, to avoid iterating parent node's pointers again and again.
	 */
	private int parentSlot;

	/**
	 * Returns the byte offset of the parent entry pointing at this block, and throws when there is
	 * no parent or no entry matches.
	 */
	private final int locateInParent() throws SQLException {
		if (parent == null)
			throw SqlErrors.createSqlException("Please reindex index expression " + owner.errorText + ": Failed to find his parent node for a child index node at:" + position, 143360);
		IndexFilterNode pnode = (IndexFilterNode) parent;
		int pos = (int) position;
		// parentSlot is a byte offset into the parent's suffix. The cached value is used only
		// while the entry there still points at this block; otherwise the parent is rescanned
		// entry by entry.
		if (parentSlot < pnode.position2 && pos == ByteCodec.readUnsigned(pnode.suffix, parentSlot + owner.position, pnode.getState())) {
			return parentSlot;
		}
		parentSlot = 0;

		for (int idx = 0; idx < pnode.position2; idx++) {
			if (ByteCodec.readUnsigned(pnode.suffix, parentSlot + owner.position, pnode.getState()) == pos) {
				return parentSlot;
			}
			parentSlot += owner.position + pnode.getState();
		}

		// Something wrong here? This should not happen at all.
		throw SqlErrors.createSqlException("Please reindex index expression " + owner.errorText + ": Failed to find a child node at:" + position + " in his parent node.", 143360);
	}

	protected IndexNode2(HeaderedTable table) throws SQLException {
		super(table);
		reset();
	}

	/**
	 * Returns the cached child node at the given block position, creating and caching it if absent.
	 */
	private static IndexNode2 getOrCreateChild(IndexNode2 parent, int position, int slot) throws SQLException {
		IndexFilterNode child = (IndexFilterNode) parent.owner.findBlock(parent, position);
		if (child == null) {
			child = new IndexNode2(parent, position, slot);
			// Caching the new node makes later lookups of this position return this same object.
			parent.owner.putBlock(child);
		}
		return (IndexNode2) child;
	}

	private IndexNode2(/* NonNull */ IndexNode2 parent, int position, int slot) throws SQLException {
		super(parent, position);
		this.parentSlot = slot;
		reset();
	}

	// -----------------------------------------------------------------------------------------------------//
	private int flags = 0, leftSibling = 0, rightSibling = 0;

	protected void reset() throws SQLException {
		// Block layout is a 12-byte header, then entries. The header holds flags in 2 bytes, the
		// entry count in 2, and left and right sibling in 4 each, all little-endian. Each entry is
		// keyLength key bytes followed by a getState()-byte big-endian pointer.
		prefix = new byte[12];
		suffix = new byte[owner.getBlockSize() - 12];
		((IndexedCommand) owner).getCurrentIndex().readPairAt(position, prefix, suffix);

		// Read metadata.
		flags = ByteCodec.readUnsignedLE(prefix, 0, 2);
		position2 = ByteCodec.readUnsignedLE(prefix, 2, 2);

		leftSibling = ByteCodec.readUnsignedLE(prefix, 4, 4);
		rightSibling = ByteCodec.readUnsignedLE(prefix, 8, 4);
	}

	/**
	 * Append all record Ids found in this (data) node to result set.
	 */
	public final void encodeInto(LongList rowIds) throws SQLException {
		final int recordSize = ((HeaderedTable) owner).recordSize;
		int offset = 0;

		if ((flags & LEVEL_LEAF /* AlwaysDataNode */) != 0) {// LEVEL_LEAF
			int value;
			for (int idx = 0; idx < position2; idx++) {
				// Have the value appended to list.
				value = ByteCodec.readUnsigned(suffix, offset + owner.position, getState());
				// A stored id of 0 is not added.
				if (value > 0) {
					rowIds.add((long) value);
				}
				offset += recordSize;
			}
		} else {
			// Children are visited in slot order, so ids come out in key order.
			for (int idx = 0; idx < position2; idx++) {
				// Enter the child
				getOrCreateChild(this, ByteCodec.readUnsigned(suffix, offset + owner.position, getState()), offset).encodeInto(rowIds);
				offset += recordSize;
			}
		}
	}

	public void fetchRow(final LongSink sink, final byte[][] keys, final int mode, final Object value, final int cursor) throws SQLException {
		IndexedCommand index = (IndexedCommand) owner;
		final int recordSize = ((HeaderedTable) index).recordSize;
		int offset = 0;

		if ((flags & LEVEL_LEAF /* AlwaysDataNode */) != 0) {// LEVEL_LEAF
			int start = 0, end = position2, result;
			// Only mode 1036 starts from a binary search on keys[0]. A negative result becomes the
			// insertion point, e.g. -4 becomes slot 3.
			if (mode == 1036) {
				start = ArrayUtil.binarySearchBefore(suffix, 0, position2, recordSize, keys[0]);
				if (start < 0)
					start = -1 - start;

				// With a unique index and a full-length key at most one entry can match, so only
				// the found slot is examined.
				if (index.isUnique() && start < position2 && index.position == keys[0].length) {
					end = start + 1;
				}
				// Start from found position
				offset += start * recordSize;
			}

			// offset steps by keyLength plus getState(), which stays aligned with start *
			// recordSize only while a record is exactly key plus pointer.
			for (int k = start, next; k < end; k++) {
				result = evaluateSegment(index, suffix, offset, cursor, keys, mode, value, false);

				next = offset + index.position;

				// Bit 2 of result ends the whole scan and bit 1 emits the entry; a stored id of 0
				// is never emitted.
				if ((result & 2) != 0) {
					return;
				}

				if ((result & 1) != 0) {
					int rowId = ByteCodec.readUnsigned(suffix, next, getState());
					if (rowId > 0) {
						sink.add(rowId);
					}
				}
				offset = next + getState();
			}
			return;

		} else {
			int start = 0, end = position2, result;
			if (mode == 1036) {
				start = ArrayUtil.binarySearchBefore(suffix, 0, position2, recordSize, keys[0]);
				if (start < 0)
					start = -1 - start;

				if (index.isUnique() && start < position2 && index.position == keys[0].length) {
					end = start + 1;
				}
				// Start from found position
				offset = start * recordSize;
			}

			for (int k = start; k < end; k++) {
				result = evaluateSegment(index, suffix, offset, cursor, keys, mode, value, true);

				if ((result & /* 0x04= */ 4) == 0) {
					// Separators hold the largest key of their child, so the child under the first
					// out-of-range separator may still hold matches. It is entered before the scan
					// stops.
					getOrCreateChild(this, ByteCodec.readUnsigned(suffix, offset + index.position, getState()), offset).fetchRow(sink, keys, mode, value, cursor);
					// Exit if then we have gone out of range now!
					if ((result & 2) != 0) {
						break;
					}
				}
				offset += recordSize;
			}

		}
	}

	public void fetchRowWith(final LongSink sink, final ParamEncoder params, final KeyLayout columns) throws SQLException {
		IndexedCommand index = (IndexedCommand) owner;
		final int recordSize = ((HeaderedTable) index).recordSize;
		int offset = 0;
		if ((flags & LEVEL_LEAF /* AlwaysDataNode */) != 0) {// LEVEL_LEAF
			int result;
			for (int k = 0, next; k < position2; k++) {
				result = evaluateRow(index, suffix, offset, params, columns, false);
				next = offset + index.position;
				if ((result & 2) != 0) {
					return;
				}

				if ((result & 1) != 0) {
					int rowId = ByteCodec.readUnsigned(suffix, next, getState());
					if (rowId > 0) {
						sink.add(rowId);
					}
				}
				offset = next + getState();
			}
			return;

		} else {
			int result;
			for (int k = 0; k < position2; k++) {
				// Same result bits as in fetchRow: 4 skips the child, 2 stops after the child, 1
				// emits a leaf entry.
				result = evaluateRow(index, suffix, offset, params, columns, true);
				// Do not enter the child if the key itself does not satisfy the condition
				if ((result & /* 0x04= */ 4) == 0) {
					getOrCreateChild(this, ByteCodec.readUnsigned(suffix, offset + index.position, getState()), offset).fetchRowWith(sink, params, columns);
					// Exit if then we have gone out of range now!
					if ((result & 2) != 0) {
						break;
					}
				}
				offset += recordSize;
			}
			return;
		}

	}

	/**
	 * Look up key (created from control row) in this node and its children.
	 * 
	 * @param key
	 * @return the record id stored for the key, or 0 if nothing is found
	 * @throws SQLException
	 */
	public int compareKey(/* NotNull */ final byte[] key) throws SQLException {
		int result = 0;
		if ((flags & LEVEL_LEAF /* AlwaysDataNode */) != 0) {// LEVEL_LEAF
			int recordSize = ((HeaderedTable) owner).recordSize;
			final int found = ArrayUtil.binarySearchBefore(suffix, 0, position2, recordSize, key);

			int end = position2;

			// Make a range of slots to find
			int offset = found < 0 ? -1 - found : found;

			if (owner.isUnique() && offset < position2) {
				end = offset + 1;
			}
			// Make offset be in terms of bytes (instead of slots)
			offset = offset * recordSize;

			for (int k = offset / recordSize, next; k < end; k++) {
				result = owner.compareRange(suffix, offset, owner.position, key);
				next = offset + owner.position;

				// already gone out of range
				if (result > 0)
					return 0;

				// Equal key found
				if (result == 0)
					return ByteCodec.readUnsigned(suffix, next, getState());

				offset = next + getState();
			}
			return 0;

		} else {
			// branches
			int recordSize = ((HeaderedTable) owner).recordSize;

			int end = position2;

			final int found = ArrayUtil.binarySearchBefore(suffix, 0, position2, recordSize, key);

			// Make a range of slots to find
			int offset = found < 0 ? -1 - found : found;

			if (owner.isUnique() && offset < position2) {
				end = offset + 1;
			}

			// Make offset be in terms of bytes (instead of slots)
			offset *= recordSize;

			for (int k = offset / recordSize; k < end; k++) {
				result = owner.compareRange(suffix, offset, owner.position, key);

				// A separator not below the key may cover it. After the first separator greater
				// than the key, later children hold only larger keys.
				if (result >= 0) {
					int sub = getOrCreateChild(this, ByteCodec.readUnsigned(suffix, offset + owner.position, getState()), offset).compareKey(key);

					// found in a child
					if (sub > 0) {
						return sub;
					}

					// go out of range
					if (result > 0) {
						break;
					}
				}
				offset += recordSize;
			}

			return 0;
		}
	}

	/**
	 * Insert key into this node at the given position, splitting the node when it is full.
	 * 
	 * @param offset Pointer(as byte amount) to insert new key into.
	 * @param key
	 * @param recordId
	 * @throws SQLException
	 */
	private void insertAt(int offset, byte[] key, long recordId) throws SQLException {
		int recordSize = ((HeaderedTable) owner).recordSize;
		HeaderedTable u = (HeaderedTable) owner;
		// recordCount is the capacity in entries. With room, entries from offset on move right one
		// record, e.g. recordSize 12, position2 5, offset 24 moves 36 bytes from 24 to 36.
		if (u.recordCount > position2) {
			com.valsalia.paradox.ByteArrays.move(suffix, offset, offset + recordSize, position2 * recordSize - offset);
			ArrayUtil.copy(key, suffix, offset, owner.position);
			ByteCodec.writeLongBE(recordId, suffix, offset + owner.position, getState());

			++position2;
			ByteCodec.writeIntLE(position2, prefix, 2, 2);

			suffixPending = true;
			prefixPending = true;

			flushPending();
		} else {
			// When full the node is split and the insert restarts from above, since the target
			// slot may now lie in the new right block.
			redistribute(offset);
			// Root nodes might have done structural reorganisation(for limited cases)
			// So parent object will be used and passed to search root node first.
			(parent == null ? this : (IndexNode2) parent).decodeBackward(key, recordId);
		}
	}

	/**
	 * Divide the block like a cake into nearly two halves.
	 * 
	 * @throws SQLException
	 */
	private void redistribute(final int offset) throws SQLException {
		IndexedCommand index = (IndexedCommand) owner;
		final int recordSize = ((HeaderedTable) index).recordSize;
		final int recordCount = ((HeaderedTable) index).recordCount;

		// Amount of keys for this block
		final int split = IndexExprNode.nextSize(offset / recordSize, position2);
		// Remainder of keys for new block
		final int rest = position2 - split;
		// moved is block-body sized so it can be written as a whole block.
		byte[] moved = new byte[suffix.length];
		// Move latter part of 'suffix' to 'moved' and leave the first part in original 'suffix'
		ArrayUtil.copy(suffix, split * recordSize, moved, 0, rest * recordSize);
		ArrayUtil.clear(suffix, split * recordSize, rest * recordSize);

		// Bit 0x0001 marks the root (see initRoot and bulkLoad), so neither half of a split keeps
		// it.
		boolean needReIndex = (flags & LEVEL_BRANCH) != 0;
		if (needReIndex) {
			// Remove flag bit 0x0001 from current node flags
			flags &= (0xFFFF ^ LEVEL_BRANCH);
			ByteCodec.writeIntLE(flags, prefix, 0, 2);
		}

		final long norm = index.nextKey();
		long father;
		if (parent == null) {

			father = index.nextKey();
		} else {
			// A non-root left half stays at its own position; only the right half gets a new
			// block.
			father = (int) position;

			// This will not invalidate block objects being used
			index.removeAt(position);

		}

		// Write metadata
		ByteCodec.writeIntLE(rest, prefix, 2, 2);
		// Bytes 8 to 11 are left as they were, so the new right block keeps this node's old right
		// sibling. prefix must be written out for the new block here, before it is rewritten for
		// this node below.
		ByteCodec.writeLongLE(father, prefix, 4, 4);
		index.getCurrentIndex().writePairAt(norm, prefix, moved);

		updatePointer(rightSibling, norm, true);

		position2 = split;
		ByteCodec.writeIntLE(position2, prefix, 2, 2);
		ByteCodec.writeIntLE(leftSibling, prefix, 4, 4);
		rightSibling = (int) norm;
		ByteCodec.writeIntLE(rightSibling, prefix, 8, 4);

		// Only after a root split does the left half live at a new position, so only then must its
		// left neighbour point to it.
		if (father != position) {
			updatePointer(leftSibling, father, false);
		}

		// A full parent is split first
		if (parent != null && recordCount == ((IndexNode2) parent).position2)
			parentSlot = ((IndexNode2) parent).shiftEntries(locateInParent());

		if (parent == null) {
			// For a root split the left half moves to the fresh block at father, written with the
			// header just built. This block, at the root position, is then rebuilt by initRoot
			// with two entries, so the root never changes position.
			index.getCurrentIndex().writePairAt(father, prefix, suffix);
			initRoot(this, LEVEL_BRANCH, suffix, (split - 1) * recordSize, father, moved, (rest - 1) * recordSize, norm);
		}

		this.prefixPending = this.suffixPending = true;
		this.flushPending();
		if (parent != null) {
			int location = locateInParent();
			// The parent entry for this node gets the new largest key of the left half. The moved
			// half is linked right after it under its own largest key, since each separator holds
			// its child's largest key.
			ArrayUtil.copy(suffix, (split - 1) * recordSize, ((IndexNode2) parent).suffix, location, index.position);

			// Extract the largest key in both(left&right) part to delegate new link to parent node.
			byte[] key = ArrayUtil.copyRange(moved, (rest - 1) * recordSize, index.position);

			((IndexNode2) parent).insertAt(location + recordSize, key, norm);
		}
	}

	/**
	 * Splits this full branch so the child at byte offset can get a new sibling entry. Returns
	 * that child's byte offset after the split, which the caller stores as parentSlot.
	 */
	private int shiftEntries(int offset) throws SQLException {
		IndexedCommand index = (IndexedCommand) owner;
		final int recordSize = ((HeaderedTable) index).recordSize;
		final int recordCount = ((HeaderedTable) index).recordCount;

		int pointer = offset / recordSize;
		byte[] moved = new byte[suffix.length];
		long norm = index.nextKey();

		int newLeft = -1;
		int newRight = -1;
		// Amount of keys moved to the new block
		int movedCount;

		// When the child is in the left half the entries after it move to the new block; otherwise
		// the entries before it do.
		if (pointer < position2 / 2) {
			int dest = ++pointer;
			int offsetKey = position2 - dest;
			ArrayUtil.copy(suffix, dest * recordSize, moved, 0, offsetKey * recordSize);
			ArrayUtil.clear(suffix, dest * recordSize, offsetKey * recordSize);
			movedCount = offsetKey;

			// If this node's parent has room, the new block is linked from the parent; otherwise
			// an entry for it is kept in this node.
			if (parent != null && recordCount != ((IndexNode2) parent).position2) {
				// Left part: Add last key in left part to parent
				ArrayUtil.copy(suffix, (dest - 1) * recordSize, ((IndexNode2) parent).suffix, locateInParent(), index.position);

				// Parent: Add the new link
				byte[] key = ArrayUtil.copyRange(moved, (offsetKey - 1) * recordSize, index.position);

				((IndexNode2) parent).insertAt(locateInParent() + recordSize, key, norm);

				position2 = dest;
			} else {
				ArrayUtil.copy(moved, (offsetKey - 1) * recordSize, suffix, dest * recordSize, index.position);
				ByteCodec.writeLongBE(norm, suffix, dest * recordSize + index.position, getState());
				position2 = dest + 1;
			}

		} else {
			int dest = pointer;
			int offsetKey = position2 - pointer;
			// Move leading keys from original block 'suffix' to 'moved'
			ArrayUtil.copy(suffix, 0, moved, 0, pointer * recordSize);
			movedCount = pointer;
			if (parent != null && recordCount != ((IndexNode2) parent).position2) {
				com.valsalia.paradox.ByteArrays.move(suffix, pointer * recordSize, 0, offsetKey * recordSize);
				ArrayUtil.clear(suffix, offsetKey * recordSize, pointer * recordSize);

				position2 = offsetKey;
				offset = 0;

				byte[] key = ArrayUtil.copyRange(moved, (dest - 1) * recordSize, index.position);

				((IndexNode2) parent).insertAt(locateInParent(), key, norm);

			} else {
				com.valsalia.paradox.ByteArrays.move(suffix, (dest - 1) * recordSize, 0, (offsetKey + 1) * recordSize);
				ArrayUtil.clear(suffix, (offsetKey + 1) * recordSize, (dest - 1) * recordSize);

				ByteCodec.writeLongBE(norm, suffix, index.position, getState());

				position2 = offsetKey + 1;
				offset = recordSize;

			}

		}
		// Header of the new block
		ByteCodec.writeIntLE(0, prefix, 0, 2);
		ByteCodec.writeIntLE(movedCount, prefix, 2, 2);
		ByteCodec.writeIntLE(newLeft, prefix, 4, 4);
		ByteCodec.writeIntLE(newRight, prefix, 8, 4);

		index.getCurrentIndex().writePairAt(norm, prefix, moved);

		// Restore header of this block.
		ByteCodec.writeIntLE(flags, prefix, 0, 2);
		ByteCodec.writeIntLE(position2, prefix, 2, 2);
		ByteCodec.writeIntLE(leftSibling, prefix, 4, 4);
		ByteCodec.writeIntLE(rightSibling, prefix, 8, 4);

		this.prefixPending = this.suffixPending = true;
		this.flushPending();

		return offset;
	}

	/**
	 * @param target block position whose sibling pointer is updated, or -1 for none
	 * @param typeA A flag to decide updating leftSibling pointer(true) or rightSibling pointer(false)
	 * @throws SQLException
	 */
	private boolean updatePointer(long target, long value, boolean typeA) throws SQLException {
		if (target == -1)
			return false;

		// update pointer in table file immediately.
		((IndexedCommand) owner).getCurrentIndex().writeIntAtOffset(target + (typeA ? 4 : 8), value);

		// Announce my block has been removed from table and it is no longer valid.
		owner.removeAt(target);
		return true;
	}

	/**
	 * Rebuilds node as a root with two entries and no siblings. The key at targetOffset in target
	 * points to i0, then the key at targetOffset2 in target2 points to i1.
	 */
	private static final void initRoot(final IndexNode2 node, final int flags, final byte[] target, final int targetOffset, final long i0, final byte[] target2, final int targetOffset2, final long i1) {
		node.flags = flags;
		ByteCodec.writeIntLE(node.flags, node.prefix, 0, 2);
		node.position2 = 2;
		ByteCodec.writeIntLE(node.position2, node.prefix, 2, 2);
		node.leftSibling = -1;
		ByteCodec.writeIntLE(node.leftSibling, node.prefix, 4, 4);
		node.rightSibling = -1;
		ByteCodec.writeIntLE(node.rightSibling, node.prefix, 8, 4);
		int pos = 0;
		ArrayUtil.copy(target, targetOffset, node.suffix, pos, node.owner.position);
		pos += node.owner.position;
		ByteCodec.writeLongBE(i0, node.suffix, pos, node.getState());

		pos += node.getState();
		ArrayUtil.copy(target2, targetOffset2, node.suffix, pos, node.owner.position);
		pos += node.owner.position;
		ByteCodec.writeLongBE(i1, node.suffix, pos, node.getState());
	}

	protected static final void writeHeader(final byte[] prefix, final int flags, final int position2, final long leftSibling, final long rightSibling) {
		ByteCodec.writeIntLE(flags, prefix, 0, 2);
		ByteCodec.writeIntLE(position2, prefix, 2, 2);
		ByteCodec.writeLongLE(leftSibling, prefix, 4, 4);
		ByteCodec.writeLongLE(rightSibling, prefix, 8, 4);
	}

	//
	// Create a new node data using sorted information stored in an external sorted index - ExternalSorter
	//

	protected void buildFrom(/* NonNull */ExternalSorter source) throws SQLException {
		bulkLoad(this, source, owner.position);
		((IndexedCommand) owner).setOption(false);
	}

	/**
	 * Builds the tree bottom-up from sorted rows. Leaf pages are filled in order, and each full
	 * page's last row becomes a separator in branches. Each level of separators is packed the same
	 * way until one page remains, which is written at node.position as the root.
	 */
	private static final void bulkLoad(IndexNode2 node, ExternalSorter source, final int keyLen) throws SQLException {
		HeaderedTable table = (HeaderedTable) node.owner;
		short factor = node.owner.getFactor();
		byte[] row = new byte[keyLen + factor];

		// Save boundary keys of written pages into a buffer to build branch nodes from them.
		TempBlockBuffer branches = new TempBlockBuffer(row.length, source.getContext(), 0x03E8);

		int flags = LEVEL_LEAF, position2 = 0;
		long leftSibling = -1, rightSibling = -1;
		// Entries per page, e.g. block size 512 with keyLen 10 and factor 4 gives (512 - 12) / 14
		// = 35.
		final int total = (table.getBlockSize() - 12) / row.length;
		byte[] page = new byte[table.getBlockSize()];
		writeHeader(page, flags, position2, leftSibling, rightSibling);
		byte[] memory = null;

		if (ExpressionOps.isVariableLength(table.getSqlType())) {
			memory = new byte[0x0200];
		}
		long norm = -1, mortal = -1;
		for (int r = Integer.valueOf(0), filled; r < source.getRowCount(); ++r) {
			// Create a record using row (suffix) data read from sorter.
			if (ExpressionOps.isVariableLength(table.getSqlType())) {
				filled = source.readRecord(r, memory, 0);

				// Field data too longer than row header length.
				if (filled > keyLen) {
					filled = keyLen;
				} else if (filled < keyLen) {
					ArrayUtil.fill(row, filled, keyLen - filled, table.getPadByte());
				}
				System.arraycopy(memory, 0, row, 0, filled);

				// Define pointer value
				source.readValueAt(r, row, keyLen);
			} else {
				source.readRow(r, row);
			}

			if (total > position2) {
				ArrayUtil.copy(row, 0, page, 12 + position2 * row.length, row.length);
				++position2;
			} else {
				// The next page's position is taken before this one is written so it can be stored
				// as the right sibling. From the second page on, that reserved position is used.
				if (mortal == -1) {
					norm = table.nextKey();
				} else {
					norm = mortal;
					// Original block will be destroyed
					table.removeAt(norm);
				}

				// allocate new block and its position pointer
				mortal = table.nextKey();
				// Write metadata
				writeHeader(page, flags, position2, leftSibling, mortal);
				table.getCurrentIndex().writeFully(norm, page);
				leftSibling = norm;
				ArrayUtil.clear(page, 12, page.length - 12);

				if (ExpressionOps.isVariableLength(table.getSqlType())) {
					// The separator is the last row of the full page, so it is reread from the
					// sorter.
					filled = source.readRecord(r - 1, memory, 0);

					// Field data too longer than row header length.
					if (filled > keyLen) {
						filled = keyLen;
					} else if (filled < keyLen) {
						ArrayUtil.fill(row, filled, keyLen - filled, table.getFillByte());
					}
					System.arraycopy(memory, 0, row, 0, filled);

				} else
					source.readRow(r - 1, row);

				// Promote the boundary row to a key info.
				ByteCodec.writeLongBE(norm, row, keyLen, factor);
				// Save key itself to buffered branch list
				branches.append(row);
				position2 = 0;
				// The current row goes to the next page
				--r;
			}
		}
		// With no rows at all the root is an empty leaf and branches stays empty.
		if (mortal == -1) {
			// The only page becomes the root
			norm = (int) node.position;

			flags |= 1;

		} else {
			// Promote last page's boundary row to a parent(branch) node
			norm = mortal;
			// The last page of a level gets no right sibling.
			mortal = -1;
			ByteCodec.writeLongBE(norm, row, keyLen, factor);
			branches.append(row);
		}
		writeHeader(page, flags, position2, leftSibling, mortal);
		table.getCurrentIndex().writeFully(norm, page);

		// Build branch levels from the buffered boundary keys
		if (branches.getCount() > 0) {
			// Branch pages carry no leaf bit; bit 1 is set only on the root.
			flags = 0;
			// Each pass packs the separators appended by the previous pass. A pass that fits in
			// one page appends nothing, which ends the loop.
			for (int offset = 0, count; (count = branches.getCount()) > offset; offset = count) {
				leftSibling = -1;
				mortal = -1;
				position2 = 0;
				// Clear new block first
				ArrayUtil.clear(page, 12, page.length - 12);
				for (int i = offset; i < count; ++i) {
					branches.readRecord(i, row);

					if (total > position2) {
						ArrayUtil.copy(row, 0, page, 12 + position2 * row.length, row.length);
						++position2;
					} else {
						if (mortal == -1) {
							norm = table.nextKey();
						} else {
							norm = mortal;
							table.removeAt(norm);
						}
						mortal = table.nextKey();
						writeHeader(page, flags, position2, leftSibling, mortal);
						table.getCurrentIndex().writeFully(norm, page);
						leftSibling = norm;

						ArrayUtil.clear(page, 12, page.length - 12);

						branches.readRecord(i - 1, row);
						ByteCodec.writeLongBE(norm, row, keyLen, factor);
						branches.append(row);
						position2 = 0;
						// The current row goes to the next page
						--i;
					}
				}
				if (mortal == -1) {
					// The only page of this level becomes the root
					norm = (int) node.position;

					flags |= 1;
				} else {
					norm = mortal;
					// Let a new block be allocated
					mortal = -1;
					ByteCodec.writeLongBE(norm, row, keyLen, factor);
					branches.append(row);
				}
				writeHeader(page, flags, position2, leftSibling, mortal);
				table.getCurrentIndex().writeFully(norm, page);
			}
		}
		branches.dispose();
	}

	private long allocatePage(int flag, byte[] data, long recordId, int leftSibling, int rightSibling) throws SQLException {
		byte[] newPageBuf = new byte[owner.getBlockSize()];
		writeHeader(newPageBuf, flag, data == null ? 0 : 1, leftSibling, rightSibling);
		if (data != null) {
			ArrayUtil.copy(data, newPageBuf, 12, owner.position);
			ByteCodec.writeLongBE(recordId, newPageBuf, 12 + owner.position, getState());
		}
		long parentPosition = ((IndexedCommand) owner).nextKey();

		((IndexedCommand) owner).getCurrentIndex().writeFully(parentPosition, newPageBuf);
		return parentPosition;
	}

	/**
	 * Accept (decode backward) the key + row ID
	 * 
	 * @param key Key to find target leaf node to accept the key
	 * @param row
	 * @return
	 * @throws SQLException
	 */
	protected boolean decodeBackward(final byte[] key, final long row) throws SQLException {
		int recordSize = ((HeaderedTable) owner).recordSize;

		final boolean dataNode = (flags & LEVEL_LEAF) != 0, uniqueIndex = owner.isUnique();

		// Perform binary search on current block
		int slot, result;
		// A unique index looks for an equal key. Other indexes take the slot after the last equal
		// key with result forced to 1, so they never report a duplicate.
		if (uniqueIndex) {
			slot = ArrayUtil.binarySearch(suffix, 0, position2, recordSize, key);
			result = 0;
		} else {
			slot = ArrayUtil.binarySearchAfter(suffix, 0, position2, recordSize, key);
			result = 1;
		}
		if (slot < 0) {
			slot = -1 - slot;
			result = 1;
		}

		// Make offset be in terms of bytes (instead of slots)
		int offset = slot * recordSize;

		// Important for unique index: bigger key inserted before existing key
		int r = -1;
		// For a unique index the entry just before the slot may hold an equal key. When the slot
		// is past the last entry, that comparison decides result.
		if (slot > 0 && uniqueIndex) {
			r = owner.compareRange(suffix, offset - recordSize, owner.position, key);
			if (slot == position2) {
				result = r;
			}
		}

		if (dataNode) {
			// If a duplicate key is found here, do it according to index duplicate mode
			if (result == 0 || result == Integer.MAX_VALUE || result == Integer.MIN_VALUE) {
				// Duplicate mode 2 skips the key and returns false; any other mode throws.
				if (uniqueIndex) {
					if (owner.getDuplicateMode() == 2) {
						return false;
					}
					throw SqlErrors.createSqlException("Failed to insert a duplicate key of Record " + row, 143360);
				}
			}
			insertAt(offset, key, row);
			return true;
		}

		if (position2 == 0) {
			// An empty branch gets a new leaf page holding the key
			insertAt(offset, key, allocatePage(LEVEL_LEAF, key, row, -1, -1));
			return true;
		} else {
			IndexNode2 linkNode = null;

			// Use original upper key only when the key is equal to [or bigger than] any key in current node
			if (slot == position2 && result == 0) {
				slot--;
				offset -= recordSize;
			}
			if (slot >= position2) {
				// Bigger key, refresh last keys along the rightmost path to the new key
				linkNode = this;
				int x;
				// Each separator must stay the largest key of its child. The walk stops at a leaf
				// or an empty node, which then takes the insert.
				do {
					x = (linkNode.position2 - 1) * (owner.position + linkNode.getState());
					// Make sure key in parent(guide) is bigger than all keys in current leaf block
					ArrayUtil.copy(key, linkNode.suffix, x, owner.position);
					linkNode.suffixPending = true;
					linkNode.flushPending();
					linkNode = getOrCreateChild(linkNode, ByteCodec.readUnsigned(linkNode.suffix, x + owner.position, linkNode.getState()), x);
				} while (linkNode.position2 > 0 && (linkNode.flags & LEVEL_LEAF) == 0);
			} else {
				linkNode = getOrCreateChild(this, ByteCodec.readUnsigned(suffix, offset + owner.position, getState()), offset);
				// An equal key before this slot whose child starts above the key means the equal
				// keys sit in the previous child. The insert goes there so the duplicate check can
				// see them.
				if (result > 0 && r == 0 && owner.compareRange(linkNode.suffix, 0, owner.position, key) > 0) {
					final int ahead = offset - recordSize;
					// Put the key into the previous branch instead
					linkNode = getOrCreateChild(this, ByteCodec.readUnsigned(suffix, ahead + owner.position, getState()), ahead);
				}
			}
			return linkNode.decodeBackward(key, row);
		}
	}

	private void deleteAt(int offset) throws SQLException {
		HeaderedTable table = (HeaderedTable) owner;
		final int recordSize = table.recordSize;
		// Entries after offset move left one record, e.g. recordSize 12, position2 5, offset 24
		// moves 24 bytes from 36 to 24.
		com.valsalia.paradox.ByteArrays.move(suffix, offset + recordSize, offset, (position2 - 1) * recordSize - offset);
		--position2;
		ByteCodec.writeIntLE(position2, prefix, 2, 2);

		// An emptied non-root node is unlinked from both siblings and its parent entry removed,
		// which can empty and remove the parent in turn. The root stays even when empty.
		if (parent != null && position2 == 0) {
			updatePointer(leftSibling, rightSibling, false);
			updatePointer(rightSibling, leftSibling, true);

			int slot = locateInParent();

			((IndexedCommand) owner).setPosition((int) position);
			owner.removeBlock(this);

			((IndexNode2) parent).deleteAt(slot);

			((IndexFilterNode) parent).flushPending();
		}

		this.prefixPending = this.suffixPending = true;
		this.flushPending();
	}

	protected boolean decodeForward(final byte[] key, final long row) throws SQLException {
		IndexedCommand index = (IndexedCommand) owner;

		int result;

		// Do deleting in branch and data node likewise.
		final boolean dataNode = (flags & LEVEL_LEAF) != 0;

		int recordSize = ((HeaderedTable) index).recordSize;

		// A key being found here must equal to that in index flat file; otherwise it will never be found.
		final int t = ArrayUtil.binarySearchBefore(suffix, 0, position2, recordSize, key);

		int end = position2;

		// Make a range of slots to find
		int offset = t < 0 ? -1 - t : t;

		if (index.isUnique() && offset < position2) {
			end = offset + 1;
		}
		// Make offset be in terms of bytes (instead of slots)
		offset *= recordSize;

		for (int k = offset / recordSize; k < end; k++) {
			result = index.compareFrom(suffix, offset, key);

			// Among equal keys only the entry whose pointer equals row is deleted.
			if (dataNode) {
				// go out of range
				if (result > 0)
					return false;

				// Equal key found and [if possible,]multiple records refer to a single key find its place.
				if (result == 0 && ByteCodec.readUnsigned(suffix, offset + index.position, getState()) == row) {
					deleteAt(offset);
					return true;
				}

			} else {
				// Children are tried while their separator is not below the key; the first greater
				// separator is the last one that can hold it.
				if (result >= 0) {
					boolean subResult = getOrCreateChild(this, ByteCodec.readUnsigned(suffix, offset + index.position, getState()), offset)
								.decodeForward(key, row);
					if (subResult) {
						return true;
					}

					// go out of range
					if (result > 0) {
						return false;
					}

				}
			}

			offset += recordSize;
		}
		return false;
	}
}
