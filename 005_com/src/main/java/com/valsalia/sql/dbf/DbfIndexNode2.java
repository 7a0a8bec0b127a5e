/*
 * Reads and edits one node of a DBF index B-tree, held as an 8-byte header (prefix) and an entry
 * area (suffix) read from the current index file. reset decodes the header and decides whether the
 * node is a leaf or a branch. loadChild turns a stored page number into a child node, reusing the
 * owner's block cache. fetchRow, fetchRowWith and encodeInto walk entries in key order and emit
 * leaf record pointers. decodeForward deletes a key/record pair and decodeBackward inserts one,
 * splitting through splitNode and rebalance; each edit marks both buffers pending and calls
 * flushPending.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.LongList;
import com.dorlafen.global.LongSink;
import com.dorlafen.global.SqlErrors;
import com.valsalia.paradox.ByteArrays;
import com.valsalia.sql.KeyLayout;
import com.valsalia.sql.Condition;
import com.valsalia.sql.IndexExprNode;
import com.valsalia.sql.IndexFilterNode;
import com.valsalia.sql.IndexedCommand;
import com.valsalia.sql.ParamEncoder;

import java.sql.SQLException;

/**
 * One page-sized node of a DBF index B-tree. prefix holds the key count in bytes 0-3 and nextPage
 * in bytes 4-7. suffix holds entries of entrySize bytes, each a getState()-byte page pointer
 * followed by a keySize-byte key. A branch also has a trailing child pointer at slot position2, so
 * it has position2 + 1 children.
 */
class DbfIndexNode2 extends IndexFilterNode {

	static final int KIND_UNSET = 0;
	/**
	 * Pages per node; with pageSize it fixes the suffix length at pageSize * pageCount - 8, for
	 * example 504 bytes for one 512-byte page.
	 */
	private int pageCount;
	private int pageSize;
	/**
	 * Page link from header bytes 4-7; removeEntry follows these links from freeListOffset to
	 * unlink an emptied page, and splits chain new pages onto it.
	 */
	private long nextPage;
	private static final int KIND_LEAF = 1;
	private static final int KIND_BRANCH = 2;

	private int nodeKind = KIND_UNSET; // 1: Leaf Node, 2: Branch Node
	/**
	 * Byte offset, a multiple of entrySize; findIndexInParent checks it before rescanning the
	 * parent.
	 */
	private int childIndex; // Child Index in his parent node

	/**
	 * Returns the byte offset of the parent entry whose page pointer equals this node's page
	 * number, preferring the cached childIndex and otherwise scanning from offset 0 in steps of
	 * entrySize; the result is stored back into childIndex.
	 */
	private final int findIndexInParent() throws SQLException {
		int childSize = ((DbfIndex) owner).entrySize;
		if (parent == null)
			throw SqlErrors.createSqlException(
					"Please reindex index expression " + owner.getTableName() + ": Failed to find his parent node for a child index node at:" + position,
					143360);
		IndexFilterNode parent2 = (IndexFilterNode) parent;
		// Page number of this node, for example byte position 2048 with 512-byte pages gives page
		// 4.
		final int recordPointer = (int) (position / pageSize);
		// The cached offset is kept only when it is in range and the parent still points to this
		// page there.
		if (childIndex > parent2.position2 || recordPointer != ByteCodec.readUnsignedLE(parent2.suffix, childIndex, parent2.getState()))
			for (int i = (childIndex = 0); i <= parent2.position2; i++) {
				if (ByteCodec.readUnsignedLE(parent2.suffix, childIndex, parent2.getState()) == recordPointer)
					return childIndex;
				childIndex += childSize;
			}
		else
			return childIndex;
		// Reached when no scanned slot of the parent points to this page.
		throw SqlErrors.createSqlException(
				"Please reindex index expression " + owner.getTableName() + ": Failed to find a child node at:" + position + " in his parent node.",
				143360);
	}

	/**
	 * Page geometry is set before reset, which sizes and fills the buffers from it.
	 */
	protected DbfIndexNode2(final DbfIndex owner, final int pageCount, final int pageSize) throws SQLException {
		super(owner);
		this.pageCount = pageCount;
		this.pageSize = pageSize;
		reset();
	}

	/**
	 * Pointers are page numbers, so page 7 with 512-byte pages is looked up at byte 3584; a node
	 * already in the owner's block cache is returned as is, otherwise a new one is read and
	 * cached.
	 */
	private static DbfIndexNode2 loadChild(DbfIndexNode2 parent, final long recordPointer, final int childIndex) throws SQLException {
		IndexFilterNode indexNode2 = (IndexFilterNode) parent.owner.findBlock(parent, recordPointer * parent.pageSize);
		if (indexNode2 == null) {
			indexNode2 = new DbfIndexNode2(parent, recordPointer, childIndex);
			parent.owner.putBlock(indexNode2);
		}
		return (DbfIndexNode2) indexNode2;
	}

	/**
	 * Copies the parent's page geometry before reset, which needs it to size the buffers.
	 */
	private DbfIndexNode2(final DbfIndexNode2 parent, final long recordPointer, final int childIndex) throws SQLException {
		super(parent, recordPointer * parent.pageSize);
		this.childIndex = childIndex;
		pageCount = parent.pageCount;
		pageSize = parent.pageSize;
		reset();
	}

	@Override
	protected void reset() throws SQLException {
		prefix = new byte[8];
		suffix = new byte[pageSize * pageCount - 8];
		((IndexedCommand) owner).getCurrentIndex().readPairAt(position, prefix, suffix);
		position2 = ByteCodec.readUnsignedLE(prefix, 0, 4);
		nextPage = ByteCodec.readUnsignedLE(prefix, 4, 4);

		int childSize = ((DbfIndex) owner).entrySize;

		// A count above maxKeys cannot be valid, so the node is read as an empty leaf.
		if (position2 > ((DbfIndex) owner).maxKeys) {
			position2 = 0;
			nodeKind = KIND_LEAF;
		} else if (position2 == ((DbfIndex) owner).maxKeys && position2 * childSize + getState() > suffix.length) {
			nodeKind = KIND_LEAF;
		} else if (ByteCodec.readUnsignedLE(suffix, position2 * childSize, getState()) == 0) {
			nodeKind = KIND_LEAF;
		} else {
			nodeKind = KIND_BRANCH;
			// A child page must start no later than one page before the index end, so its whole
			// page lies inside the file.
			final long fileLength = ((IndexedCommand) owner).getCurrentIndex().getEnd() - pageSize;
			// Checks all position2 + 1 pointers, the trailing one included.
			for (int i = position2; i >= 0; i--) {
				final int rp = ByteCodec.readUnsignedLE(suffix, i * childSize, getState());
				if (rp <= 0 || rp * pageSize > fileLength) {
					// an invalid child position turns this node into a leaf
					nodeKind = KIND_LEAF;
					// Zeroing the trailing pointer makes the next reset of this node classify it
					// as a leaf too.
					ByteCodec.writeIntLE(0, suffix, position2 * childSize, getState());
					return;
				}
			}
		}
	}

	@Override
	public void fetchRow(final LongSink sink, final byte[][] keys, final int off, final Object topLimit, final int branchCode) throws SQLException {
		IndexedCommand command = (IndexedCommand) owner;
		final int childSize = ((DbfIndex) command).entrySize;
		final boolean isBranch = nodeKind == KIND_BRANCH;
		int childIndex = 0;
		int matchResult;
		for (int i = 0; i < position2; i++) {
			// The key of each entry starts getState() bytes after the entry, past its page
			// pointer.
			matchResult = evaluateSegment(command, suffix, childIndex + getState(), branchCode, keys, off, topLimit, isBranch);
			int rp;
			// bit 4: don't descend, bit 2: stop, bit 1: matched
			if (((matchResult & 4) == 0) && isBranch) {
				rp = ByteCodec.readUnsignedLE(suffix, childIndex, getState());
				if (rp > 0)
					loadChild(this, rp, childIndex).fetchRow(sink, keys, off, topLimit, branchCode);
			}
			if ((matchResult & 2) != 0)
				return;
			// Add leaf node position to result set
			if ((matchResult & 1) != 0 && nodeKind == KIND_LEAF) {
				rp = ByteCodec.readUnsignedLE(suffix, childIndex, getState());
				if (rp > 0)
					sink.add(rp);
			}
			childIndex += childSize;
		}
		// Only reached when no entry set the stop bit; the branch's last child, in the trailing
		// slot at position2 * entrySize, is searched too.
		if (isBranch)
			loadChild(this, ByteCodec.readUnsignedLE(suffix, childIndex, getState()), childIndex).fetchRow(sink, keys, off, topLimit, branchCode);
	}

	@Override
	public void fetchRowWith(final LongSink sink, final ParamEncoder encoder, final KeyLayout analyser) throws SQLException {
		IndexedCommand command = (IndexedCommand) owner;
		final int childSize = ((DbfIndex) command).entrySize;
		final boolean isBranch = nodeKind == KIND_BRANCH;
		int childIndex = 0;
		int matchResult;
		for (int i = 0; i < position2; i++) {
			matchResult = evaluateRow(command, this.suffix, childIndex + getState(), encoder, analyser, isBranch);
			int rp;
			// bit 4: don't descend, bit 2: stop, bit 1: matched
			if (((matchResult & 4) == 0) && isBranch) {
				rp = ByteCodec.readUnsignedLE(this.suffix, childIndex, this.getState());
				if (rp > 0)
					loadChild(this, rp, childIndex).fetchRowWith(sink, encoder, analyser);
			}
			if ((matchResult & 2) != 0)
				return;
			// Add leaf node position to result set
			if ((matchResult & 1) != 0 && nodeKind == KIND_LEAF) {
				rp = ByteCodec.readUnsignedLE(this.suffix, childIndex, this.getState());
				if (rp > 0)
					sink.add(rp);
			}
			childIndex += childSize;
		}
		if (isBranch)
			loadChild(this, ByteCodec.readUnsignedLE(this.suffix, childIndex, this.getState()), childIndex).fetchRowWith(sink, encoder, analyser);
	}

	@Override
	public final void encodeInto(final LongList list) throws SQLException {
		final int cs = ((DbfIndex) owner).entrySize;
		int childIndex = 0;
		int rp;
		for (int i = 0; i < position2; i++) {
			rp = ByteCodec.readUnsignedLE(suffix, childIndex, getState());
			if (rp > 0)
				if (nodeKind == KIND_LEAF)
					list.add((long) rp);
				else
					loadChild(this, rp, childIndex).encodeInto(list);
			childIndex += cs;
		}
		if (nodeKind == KIND_BRANCH)
			loadChild(this, ByteCodec.readUnsignedLE(suffix, childIndex, getState()), childIndex).encodeInto(list);
	}

	@Override
	protected boolean decodeForward(final byte[] key, final long recordNumber) throws SQLException {
		IndexedCommand command = (IndexedCommand) owner;
		final int childSize = ((DbfIndex) command).entrySize;
		int mode;
		int childIndex = 0;
		int i = 0;
		for (; i < position2; i++) {
			mode = command.compareRange(suffix, childIndex + getState(), command.position, key);
			if (nodeKind == KIND_LEAF) {
				// Keys are sorted, so once a stored key compares greater no later entry can match.
				if (mode > 0)
					break;
				if (mode == 0 && ByteCodec.readUnsignedLE(suffix, childIndex, getState()) == recordNumber) {
					removeEntry(childIndex);
					return true;
				}
			} else if (mode >= 0) {
				// A branch tries every child whose separator compares greater or equal, because
				// equal keys can lie in more than one child; the first success ends the search.
				final int rp = ByteCodec.readUnsignedLE(suffix, childIndex, getState());
				if (rp > 0 && loadChild(this, rp, childIndex).decodeForward(key, recordNumber))
					return true;
			}
			childIndex += childSize;
		}
		// For a branch the loop only ends early by returning, so the trailing child is tried last.
		if (i == position2 && nodeKind == KIND_BRANCH)
			return loadChild(this, ByteCodec.readUnsignedLE(suffix, childIndex, getState()), childIndex).decodeForward(key, recordNumber);
		return false;
	}

	/**
	 * Removes the entry at byte offset childIndex and flushes this node; when the node is left
	 * empty, it is removed from its parent and its page is unlinked from the page chain.
	 */
	private void removeEntry(int childIndex) throws SQLException {
		IndexedCommand command = (IndexedCommand) owner;
		int childSize = ((DbfIndex) command).entrySize;
		// Shifts later entries and the trailing pointer one entry left; with entrySize 12,
		// getState() 4 and three keys, removing offset 12 moves 16 bytes from 24 to 12.
		ByteArrays.move(suffix, childIndex + childSize, childIndex, (position2 - 1) * childSize - childIndex + getState());
		// Clears the slot freed at the old end.
		ArrayUtil.clear(suffix, (position2 - 1) * childSize + getState(), childSize);
		// The node empties when a leaf loses its last key or a branch drops below zero keys; the
		// count written to the header never goes below 0.
		boolean rootOfTableOnly = ((--position2) == 0 && nodeKind == KIND_LEAF) || (position2 < 0);
		ByteCodec.writeIntLE(position2 >= 0 ? position2 : 0, prefix, 0, 4);
		if (rootOfTableOnly) {
			ArrayUtil.clear(suffix);
			position2 = 0;
			nodeKind = KIND_LEAF;
		}
		prefixPending = suffixPending = true;
		flushPending();
		// An emptied non-root node leaves the tree: its entry is removed from the parent, which
		// may empty in turn.
		if (rootOfTableOnly && parent != null) {
			childIndex = findIndexInParent();
			// An offset at or past the parent's key count is the trailing slot, which has no entry
			// to remove.
			if (childIndex < 0 || childIndex >= ((IndexFilterNode) parent).position2 * childSize)
				return;
			((DbfIndexNode2) parent).removeEntry(childIndex);
			command.setPosition((int) position);
			command.removeBlock(this);
			// Unlinks this page from the chain that starts at freeListOffset; when this page is
			// the head, the head simply moves to nextPage.
			if (((DbfIndex) command).freeListOffset != position / pageSize) {
				long freeLink = ((DbfIndex) command).freeListOffset;
				LongList blocks = new LongList(100L);
				// Visited pages are recorded so that a cycle in the chain ends the walk.
				blocks.add((long) ((int) position / pageSize));
				while (freeLink > 0 && !blocks.contains(freeLink)) {
					blocks.add(freeLink);
					DbfIndexNode2 node = loadChild(this, freeLink, 0);
					// Nodes created by this walk hang under this node, so they are dropped from
					// the block cache and are not found later with that parent.
					if (node.parent == this)
						command.removeBlock(node);
					// The predecessor takes over this page's link, which removes this page from
					// the chain.
					if (node.nextPage == position / pageSize) {
						node.nextPage = nextPage;
						ByteCodec.writeLongLE(node.nextPage, node.prefix, 4, 4);
						node.flushPending();
						if (((DbfIndex) command).rootOffset == position / pageSize)
							((DbfIndex) command).setRootOffset(freeLink);
						return;
					}
					freeLink = node.nextPage;
				}
			} else
				((DbfIndex) command).setFreeListOffset(nextPage);
		}
	}

	@Override
	protected boolean decodeBackward(final byte[] key, final long recordNumber) throws SQLException {
		IndexedCommand command = (IndexedCommand) owner;
		final int childSize = ((DbfIndex) command).entrySize;
		final int maxKeys = ((DbfIndex) command).maxKeys;
		int ret = -1;
		int childIndex = 0;
		int i = 0;
		// The scan stops at the first entry for which Condition.comparisonCode sets bit 1, with a
		// different mode for distinct-key indexes; childIndex is then the insertion offset, or
		// position2 * entrySize past the last key.
		int mode = command.isDistinctKey() ? 1033 : 1031;
		for (; i < position2; i++) {
			ret = command.compareRange(suffix, childIndex + getState(), command.position, key);
			if ((Condition.comparisonCode(ret, mode) & 1) != 0)
				break;
			childIndex += childSize;
		}
		int rp;
		if (nodeKind == KIND_LEAF) {
			// Integer.MAX_VALUE and Integer.MIN_VALUE from compareRange count as equal keys here.
			if (!(ret == 0 || ret == Integer.MAX_VALUE || ret == Integer.MIN_VALUE) || !command.isDistinctKey()) {
				if (maxKeys > position2) {
					insertEntry(childIndex, key, recordNumber);
					return true;
				}
				// A full leaf is split and the insert restarts from the parent, or from this node
				// when it was the root and has become a branch.
				splitNode(childIndex);
				return (parent == null ? this : (DbfIndexNode2) parent).decodeBackward(key, recordNumber);
			}
			// Duplicate mode 2 rejects the duplicate without an error.
			if (command.getDuplicateMode() == 2)
				return false;
			throw SqlErrors.createSqlException("Failed to insert a duplicate key of Record " + recordNumber, 143360);
		}
		rp = ByteCodec.readUnsignedLE(suffix, childIndex, getState());
		if (rp > 0) {
			DbfIndexNode2 child = loadChild(this, rp, childIndex);
			// Splitting a full child would push a separator into this node, so when this node has
			// at most one free slot it is split first and the insert restarts one level up.
			if (child.position2 == maxKeys || (child.nodeKind == KIND_BRANCH && child.position2 == maxKeys - 1))
				if (position2 >= maxKeys - 1) {
					rebalance(childIndex);
					return (parent == null ? this : (DbfIndexNode2) parent).decodeBackward(key, recordNumber);
				}
			return child.decodeBackward(key, recordNumber);
		} else
			return false;
	}

	/**
	 * Opens a slot at childIndex by shifting later entries and the trailing pointer one entry
	 * right, then writes the pointer followed by owner.position key bytes, and the header count
	 * grows by one.
	 */
	private void insertEntry(final int childIndex, final byte[] key, final long recordPointer) throws SQLException {
		int childSize = ((DbfIndex) owner).entrySize;
		ByteArrays.move(suffix, childIndex, childIndex + childSize, position2 * childSize + getState() - childIndex);
		ByteCodec.writeLongLE(recordPointer, suffix, childIndex, getState());
		ArrayUtil.copy(key, suffix, childIndex + getState(), owner.position);
		prefixPending = suffixPending = true;
		ByteCodec.writeIntLE((++position2), prefix, 0, 4);
		flushPending();
	}

	private void splitNode(final int childIndex) throws SQLException {
		IndexedCommand command = (IndexedCommand) owner;
		int childSize = ((DbfIndex) command).entrySize;
		// nextSize picks how many keys stay in the left part, from the insert offset and the key
		// count.
		final int nodeCount1 = IndexExprNode.nextSize(childIndex / childSize, position2);
		final int nodeCount2 = position2 - nodeCount1; // For the original node
		byte[] buf2 = new byte[suffix.length];
		// The original position keeps the left part, and the right part moves to the new position
		// from nextKey.
		final long recordPointer = this.position;
		command.removeAt(this.position);
		final long recordNumber = command.nextKey();
		// The left part stays at the original position
		ArrayUtil.copy(suffix, 0, buf2, 0, nodeCount1 * childSize);
		ByteCodec.writeIntLE(nodeCount1, prefix, 0, 4);
		command.getCurrentIndex().writePairAt(recordPointer, prefix, buf2);
		// This node keeps the right part
		ByteArrays.move(suffix, nodeCount1 * childSize, 0, nodeCount2 * childSize);
		ArrayUtil.clear(suffix, nodeCount2 * childSize, nodeCount1 * childSize);
		this.position2 = nodeCount2;
		ByteCodec.writeIntLE(this.position2, this.prefix, 0, 4);
		// The new page becomes the head of the chain, linked to the previous head.
		nextPage = ((DbfIndex) command).freeListOffset;
		ByteCodec.writeLongLE(this.nextPage, this.prefix, 4, 4);
		((DbfIndex) command).setFreeListOffset(recordNumber / pageSize);
		if (parent == null) {
			// The right part is written to the new position, this node becomes the new root
			command.getCurrentIndex().writePairAt(recordNumber, this.prefix, this.suffix);
			// The new root points left to the original page with the left part's last key as
			// separator, and right to the new page in the trailing slot.
			ByteCodec.writeLongLE(recordPointer / pageSize, this.suffix, 0, getState());
			ArrayUtil.copy(buf2, ((nodeCount1 - 1) * childSize) + getState(), this.suffix, getState(), command.position);
			ByteCodec.writeLongLE(recordNumber / pageSize, this.suffix, childSize, getState());
			ArrayUtil.clear(this.suffix, childSize + getState(), (this.position2 - 2) * childSize + command.position);
			// The root takes yet another fresh position, which is recorded through setNodeCount
			// and chained like the split page.
			this.position = command.nextKey();
			((DbfIndex) command).setNodeCount((int) this.position);
			this.position2 = 1;
			ByteCodec.writeIntLE(this.position2, this.prefix, 0, 4);
			this.nextPage = ((DbfIndex) command).freeListOffset;
			ByteCodec.writeLongLE(this.nextPage, this.prefix, 4, 4);
			((DbfIndex) command).setFreeListOffset((int) this.position / pageSize);
			nodeKind = KIND_BRANCH;
		} else {
			// The last key of the left part becomes the separator in the parent
			final byte[] key = ArrayUtil.copyRange(buf2, ((nodeCount1 - 1) * childSize) + getState(), command.position);
			// The parent entry that pointed to the original page is repointed to the new right
			// page, and insertEntry puts the separator with the left page before it; if offset 24
			// pointed to page 5 and the right part goes to page 9, offset 24 then holds page 5
			// with the separator and offset 36 holds page 9.
			final int parentIndex = findIndexInParent();
			this.position = recordNumber;
			ByteCodec.writeLongLE(this.position / pageSize, ((DbfIndexNode2) parent).suffix, parentIndex, getState());
			((DbfIndexNode2) parent).insertEntry(parentIndex, key, recordPointer / pageSize);
			int nextIndex = parentIndex + childSize;
		}
		// Writes the right part, which this object now represents.
		prefixPending = suffixPending = true;
		this.flushPending();
	}

	/**
	 * Splits this branch before a full child is split into it: the first nodeCount - 1 keys and
	 * the pointer after them stay at the original page, key nodeCount - 1 becomes the separator,
	 * and this object moves to a new page with the remaining keys.
	 */
	private void rebalance(final int childIndex) throws SQLException {
		IndexedCommand command = (IndexedCommand) owner;
		final int childSize = ((DbfIndex) command).entrySize;
		final int maxKeys = ((DbfIndex) command).maxKeys;
		long recordPointer, recordNumber;
		int nodeCount = IndexExprNode.nextSize(childIndex / childSize, position2);
		final int remainingKeys;
		if (nodeCount == 1)
			nodeCount = 2; // Split even keys into 2 nodes, not 1 vs maxkeys-1
		remainingKeys = position2 - nodeCount;
		byte[] buf2 = new byte[suffix.length];
		recordPointer = this.position;
		command.removeAt(this.position);
		recordNumber = command.nextKey();
		// The left part with nodeCount - 1 keys stays at the original position
		ArrayUtil.copy(suffix, 0, buf2, 0, (nodeCount - 1) * childSize + getState());
		ByteCodec.writeIntLE(nodeCount - 1, prefix, 0, 4);
		command.getCurrentIndex().writePairAt(recordPointer, this.prefix, buf2);
		this.nextPage = ((DbfIndex) command).freeListOffset;
		ByteCodec.writeLongLE(this.nextPage, this.prefix, 4, 4);
		((DbfIndex) command).setFreeListOffset(recordNumber / pageSize);
		// The node count follows this node to its new page when rowCount equals its old position.
		if (command.rowCount == this.position)
			((DbfIndex) command).setNodeCount(recordNumber);
		// This node moves to the new position
		if (parent != null) {
			int parentIndex = findIndexInParent();
			this.position = recordNumber;
			ByteCodec.writeLongLE(this.position / pageSize, ((DbfIndexNode2) parent).suffix, parentIndex, getState());
		} else
			this.position = recordNumber;
		// When the parent has room, the separator and a pointer to the left page go into the
		// parent just before this node's entry, so this node's cached offset moves one entry
		// right; with six keys and nodeCount 3, two keys stay left and three remain here.
		if (parent != null && ((IndexFilterNode) parent).position2 < maxKeys - 1 && findIndexInParent() >= 0) {
			buf2 = ArrayUtil.copyRange(suffix, (nodeCount - 1) * childSize + getState(), command.position);
			ByteArrays.move(suffix, nodeCount * childSize, 0, remainingKeys * childSize + getState());
			ArrayUtil.clear(suffix, remainingKeys * childSize + getState(), nodeCount * childSize);
			((DbfIndexNode2) parent).insertEntry(findIndexInParent(), buf2, recordPointer / pageSize);
			this.childIndex += childSize;
			this.position2 = remainingKeys;
		} else {
			// Otherwise this node keeps the separator itself as its first key, with a pointer to
			// the left page, followed by the remaining keys, for remainingKeys + 1 keys in all.
			ByteArrays.move(suffix, (nodeCount - 1) * childSize, 0, (remainingKeys + 1) * childSize + getState());
			ByteCodec.writeLongLE(recordPointer / pageSize, suffix, 0, getState());
			ArrayUtil.clear(suffix, (remainingKeys + 1) * childSize + getState(), (nodeCount - 1) * childSize);
			this.position2 = remainingKeys + 1;
		}
		ByteCodec.writeIntLE(this.position2, prefix, 0, 4);
		prefixPending = suffixPending = true;
		flushPending();
	}

}
