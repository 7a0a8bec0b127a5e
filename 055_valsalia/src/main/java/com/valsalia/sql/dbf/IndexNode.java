/*
 * Implements one node of a B-tree kept in fixed-size pages of a DBFTable file. A page holds a
 * 4-byte little-endian entry count followed by entries of fieldCount bytes each, every entry being
 * a child page number, a record number and the key. Children are reached through childAt, which
 * reuses cached nodes or loads and caches new ones. An insert descends to a leaf and splits full
 * nodes along the way, and a removal drops emptied nodes from their parent. buildFrom writes a
 * whole tree bottom-up from a RecordSpillBuffer, and each other change is written back at once
 * through flush.
 */
package com.valsalia.sql.dbf;

import com.valsalia.bytes.BinaryCodec;
import com.valsalia.cache.BinaryExpr;
import com.valsalia.cache.RecordSpillBuffer;
import com.valsalia.concurrent.SpillBuffer;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.IntList;
import com.valsalia.global.IntSink;
import com.valsalia.global.SQLState;
import com.valsalia.sql.ExpressionNode2;

import java.sql.SQLException;

class IndexNode extends BaseIndexNode {

	static final int NONE = 0;
	/**
	 * Page size in bytes. A node's byte offset is its page number times slotSize, and data takes
	 * all but the 4 header bytes.
	 */
	private int slotSize;
	private static final int LEAF = 1;
	private static final int BRANCH = 2;
	private int nodeType = NONE;
	/**
	 * Byte position of this node's entry in the parent's data as last seen; findChildSlot tries it
	 * before scanning.
	 */
	private int childOffset;

	/**
	 * Returns the parent entry whose child pointer equals this node's page number. The remembered
	 * childOffset is tried first. If the parent's entries have shifted, for example after an
	 * insert in front of this one, every parent entry is scanned. Fails with an SQLException when
	 * there is no parent or no entry matches.
	 */
	private final int findChildSlot() throws SQLException {
		int fieldCount = ((DBFTable) this.file).fieldCount, j = 0;
		if (this.parent == null)
			throw SQLState.SQLException("Please reindex index expression " + this.file.indexName + ": Failed to find his parent node for a child index node at:" + this.offset, 143360);
		if (childOffset < this.parent.count && (this.offset / this.slotSize == BinaryCodec.readIntLE(this.parent.data, childOffset,
				this.parent.pointerSize)))
			return childOffset;
		byte[] bptr = BinaryCodec.intToBytes(this.offset / this.slotSize);
		childOffset = 0;
		while (j < this.parent.count) {
			if (ArrayUtil.compareRange(this.parent.data, childOffset, this.parent.pointerSize, bptr) == 0)
				return childOffset;
			childOffset += fieldCount;
			j++;
		}
		throw SQLState.SQLException("Please reindex index expression " + this.file.indexName + ": Failed to find a child node at:" + this.offset + " in his parent node.", 143360);
	}
	
	/**
	 * Opens the root node. The offset comes from the base constructor and the page is read at
	 * once.
	 */
	protected IndexNode(DBFTable file, int slotSize) throws SQLException {
		super(file);
		this.slotSize = slotSize;
		load();
	}

	/**
	 * Here offset is a page number. A cached node reached earlier through another object for the
	 * same parent page is re-attached to this parent. A cached node under a different parent page
	 * is ignored, and a fresh node is loaded and cached instead.
	 */
	private final static IndexNode childAt(IndexNode parent, int offset, int childOffset) throws SQLException {
		int nodeOffset = offset * parent.slotSize;
		BaseIndexNode node = parent.file.getCachedNode(nodeOffset);
		if (node!=null && node.parent != parent) {
			if (node.parent.offset == parent.offset)
				node.parent = parent;
			else node = null;
		}
		if (node == null){
			node = new IndexNode(parent, offset, childOffset);
			parent.file.addCachedNode(node);
		}
		return (IndexNode)node;
	}
	private IndexNode(IndexNode parent, int offset, int childOffset) throws SQLException {
		super(parent, offset * parent.slotSize);
		this.childOffset = childOffset;
		this.slotSize = parent.slotSize;
		load();
	}
	
	/**
	 * Reads header and data in one call. A node with no entries, or whose first entry has a zero
	 * child pointer, counts as a leaf; the type is not stored on the page.
	 */
	protected void load() throws SQLException {
		this.header = new byte[4];
		this.data = new byte[this.slotSize - 4];
		this.file.getFile().readPairAt(this.offset, this.header, this.data);
		this.count = BinaryCodec.readIntLE(this.header, 0, 4);
		if (this.count == 0 || BinaryCodec.readIntLE(this.data, 0, this.pointerSize) == 0)
			this.nodeType = LEAF;
		else this.nodeType = BRANCH;
	}

	/**
	 * Keys start after the two pointers of each entry. Branches compare against the side 1 bounds
	 * and leaves against side 0. A leaf passes the record number of each entry flagged 1 to sink.
	 */
	protected void collect(IntSink sink, BinaryExpr expr, byte[][] keys, int keyCnt) 
			throws SQLException {

		int child, flags,
			fieldCount = ((DBFTable)this.file).fieldCount,
			pos = 0, i = 0;
		while (i < this.count) {
			flags = search(this.file, this.data, pos + this.pointerSize + this.pointerSize, keyCnt, keys, (this.nodeType == BRANCH?1:0), expr);
			// The child is visited before the stop test, because a branch entry carries its
			// child's last key, so the child of the stopping entry may still hold matches.
			if ((flags&4) == 0 && this.nodeType == BRANCH && (child = BinaryCodec.readIntLE(this.data, pos, this.pointerSize)) > 0)
				childAt(this, child, pos).collect(sink, expr, keys, keyCnt);
			if ((flags&2) != 0)
				break;
			if ((flags&1) != 0 && this.nodeType == LEAF && (child = BinaryCodec.readIntLE(this.data, pos+this.pointerSize, this.pointerSize)) > 0)
				sink.add(child);
			pos += fieldCount;
			i++;
		}
	}
	
	/**
	 * Appends the record numbers of every leaf entry in key order, depth first, skipping zero
	 * pointers.
	 */
	protected final void writeTo(IntList ib) throws SQLException {
		int child, fieldCount = ((DBFTable)this.file).fieldCount, pos = 0, i = 0;
		while (i < this.count) {
			if (this.nodeType == BRANCH) {
				if ((child = BinaryCodec.readIntLE(this.data, pos, this.pointerSize)) > 0)
					childAt(this, child, pos).writeTo(ib);
			}
			else if ((child = BinaryCodec.readIntLE(this.data, pos+this.pointerSize, this.pointerSize)) > 0)
				ib.add(child);
			pos += fieldCount;
			i++;
		}
	}
	
	/**
	 * Looks for the entry of one record and removes it; returns whether an entry was removed.
	 */
	protected boolean find(byte[][] keys, int record) throws SQLException {
		byte[] bytes = BinaryCodec.intToBytes(record);
		return findRecord(keys, bytes, record);
	}
	
	/**
	 * Descends into every branch entry whose key is not below the search key, because equal keys
	 * may span several children. The walk stops after the first key above it. In a leaf, an entry
	 * with an equal key and the same record bytes is removed.
	 */
	private boolean findRecord(byte[][] keys, byte[] bytes, int record) throws SQLException {
		int child, fieldCount = ((DBFTable)this.file).fieldCount, pos = 0, i=0, res;
		
		while (i < this.count) {
			res = ArrayUtil.compareBytes(this.data, pos + this.pointerSize + this.pointerSize, keys[(this.nodeType == BRANCH?1:0)]);
			if (res >= 0 && this.nodeType == BRANCH && (child = BinaryCodec.readIntLE(this.data, pos, this.pointerSize)) > 0 && 
					childAt(this, child, pos).findRecord(keys, bytes, record)) {
				return true;
			} 
			if (res > 0)
				break;
			if (res == 0 && ArrayUtil.compareBytes(this.data, pos + this.pointerSize, bytes) == 0){
				removeAt(pos);
				return true;
			}
			pos += fieldCount;
			i++;
		}
		return false;
	}
	
	/**
	 * Shifts the later entries down one slot and clears the freed last slot. For example, with
	 * count 3 and removal at the first entry, entries two and three move down and slot three is
	 * zeroed.
	 */
	private void removeAt(int offset) throws SQLException {
		int fieldCount = ((DBFTable)this.file).fieldCount,
			size = fieldCount;
		BinaryCodec.moveBytes(this.data, offset + size, offset, (this.count - 1) * fieldCount - offset);
		ArrayUtil.clearRange(this.data, (this.count - 1) * fieldCount, size);
		this.count--;
		BinaryCodec.writeIntLE(this.count, this.header, 0, 4);
		this.headerDirty = true;
		this.dataDirty = true;
		this.flush();
		// An emptied non-root node is passed to seekRecord and dropped from the cache, and its
		// slot is then removed from the parent. This can repeat up to the root.
		if (this.count == 0) {
			this.nodeType = LEAF;
			if (this.parent != null) {
				this.file.seekRecord(this.offset);
				this.file.evictNode(this);
				((IndexNode)this.parent).removeAt(findChildSlot());
			}
		}
	}
	
	/**
	 * Rebuilds the tree below this root from the buffer's entries, then calls file.seekNext().
	 */
	protected void buildFrom(RecordSpillBuffer buffer) throws SQLException {
		int fieldCount = ((DBFTable)this.file).fieldCount, fieldDescSize = ((DBFTable)this.file).fieldDescSize;
		rebuildChildren(this, buffer, this.file.keyLength, fieldCount, fieldDescSize);
		this.file.seekNext();
	}
	
	/**
	 * Fills leaf pages in buffer order, up to fieldDescSize entries each. Each full page goes to a
	 * newly allocated page, and a branch entry holding its page number and last key is spilled to
	 * sp. Upper levels are built from sp the same way, each pass reading entries from start up to
	 * limit. A level that fits in one page is written over the root's page.
	 */
	private final static void rebuildChildren(IndexNode root, RecordSpillBuffer buffer, int keyLen, int fieldCount, int fieldDescSize) throws SQLException {
		int i = 0, cnt = 0, off = 0;
		byte[] tmp = new byte[fieldCount],
			newData = new byte[root.slotSize];
		SpillBuffer sp = new SpillBuffer(tmp.length, buffer.getFile(), 500);
		for (i = 0; i < buffer.getPosition(); i++) {
			// The record value is read to offset 4 and the key to offset 8 of tmp, matching the
			// entry layout.
			buffer.readKeysAt(i, tmp, 8);
			buffer.readValuesAt(i, tmp, 4);
			ArrayUtil.convertRange(tmp, 4, 4);
			if (fieldDescSize <= cnt) {
				// node full: write it out and remember its last key for the upper level
				BinaryCodec.writeIntLE(cnt, newData, 0, 4);
				off = root.file.allocatePage();
				root.file.getFile().writeAt(off, newData);
				ArrayUtil.clear(newData);
				buffer.readKeysAt(i-1, tmp, 8);
				BinaryCodec.writeIntLE(off / root.slotSize, tmp, 0, 4);
				BinaryCodec.writeIntLE(0, tmp, 4, 4);
				sp.append(tmp);
				cnt = 0;
				// The buffer entry that found the page full is read again, so it becomes the first
				// entry of the emptied page.
				i--;
			} else {
				// The 4-byte count comes first in newData. The entry's child pointer is left at 0,
				// which load later reads as a leaf.
				ArrayUtil.copyBytes(tmp, 4, newData, 4 + (cnt++ * fieldCount) + 4, tmp.length - 4);
			}
		}
		// When no leaf page overflowed, the single leaf is written over the root's own page and
		// the cached root is evicted.
		if (sp.getCount() == 0) {
			off = root.offset; 
			root.file.evictNodeAt(off);
		} else {
			off = root.file.allocatePage();
			BinaryCodec.writeIntLE(off / root.slotSize, tmp, 0, 4);
			BinaryCodec.writeIntLE(0, tmp, 4, 4);
			sp.append(tmp);
		}
		BinaryCodec.writeIntLE(cnt, newData, 0, 4);
		root.file.getFile().writeAt(off, newData);
		if (sp.getCount() > 0) {
			// build the upper levels until a single root remains
			int limit;
			for (int start = 0; (limit = sp.getCount()) > start; start = limit) {
				cnt = 0;
				ArrayUtil.clear(newData);
				for (int j = start; j < limit; j++) {
					sp.read(j, tmp);
					if (fieldDescSize <= cnt) {
						BinaryCodec.writeIntLE(cnt, newData, 0, 4);
						off = root.file.allocatePage();
						root.file.getFile().writeAt(off, newData);
						ArrayUtil.clear(newData);
						sp.read(j-1, tmp);
						BinaryCodec.writeIntLE(off / root.slotSize, tmp, 0, 4);
						sp.append(tmp);
						cnt = 0;
						j--;
					} else {
						ArrayUtil.copyBytes(tmp, 0, newData, 4 + (cnt * fieldCount), tmp.length);
						cnt++;
					}
				}
				// A pass that appended no entries fits in one page. It is written to the root's
				// offset and the loop ends.
				if (limit == sp.getCount()) {
					off = root.offset; 
					root.file.evictNodeAt(off);
				} else {
					off = root.file.allocatePage();
					BinaryCodec.writeIntLE(off / root.slotSize, tmp, 0, 4);
					BinaryCodec.writeIntLE(0, tmp, 4, 4);
					sp.append(tmp);
				}
				BinaryCodec.writeIntLE(cnt, newData, 0, 4);
				root.file.getFile().writeAt(off, newData);
			}
		}
		sp.close();
	}

	/**
	 * Scans for the first entry whose compare result has bit 1 set by ExpressionNode2 under code
	 * 27 or 29, chosen by duplicateMode. That entry gives the insert position, or the end when
	 * none does.
	 */
	protected boolean insert(byte[][] keys, int record) throws SQLException {
		
		int fieldCount = ((DBFTable)this.file).fieldCount, fieldDescSize = ((DBFTable)this.file).fieldDescSize;
		int child, pos = 0, t = this.file.duplicateMode == 1?27:29, i = 0, v = -1;
		while (i < this.count) {
			v = ArrayUtil.compareRange(this.data, pos + this.pointerSize + this.pointerSize, this.file.keyLength, keys[(this.nodeType == BRANCH?1:0)]);
			if ((ExpressionNode2.encodedSizeBig(v, t)&1) != 0)
				break;
			pos += fieldCount;
			i++;
		}
		if (this.nodeType == LEAF){
			// A result of 0, Integer.MAX_VALUE or Integer.MIN_VALUE counts as a duplicate unless
			// duplicateMode is 1. Mode 2 returns false; other modes throw.
			if (this.file.duplicateMode != 1 && (v == 0 || v == Integer.MAX_VALUE || v == Integer.MIN_VALUE)) {
				if (this.file.duplicateMode == 2)
					return false;
				throw SQLState.SQLException("Failed to insert a duplicate key of Record " + record, 143360);
			}
			insertAt(pos, keys, record);
			return true;
		}

		// In a branch, a key above every entry goes to the last child. That entry's key is first
		// raised to the new key, so it stays the child's last key.
		if (i == this.count) {
			i--;
			pos -= fieldCount;
			if (v != 0) {
				ArrayUtil.copyFixed(keys[1], this.data, pos + this.pointerSize + this.pointerSize, this.file.keyLength);
				this.dataDirty = true;
				this.flush();
			}
		}
		if ((child = BinaryCodec.readIntLE(this.data, pos, this.pointerSize)) > 0) {
			IndexNode chd = childAt(this, child, pos);
			// When both the child and this node are full, this node is split first so the child's
			// later split has room in it. The insert then restarts one level up.
			if (chd.count == fieldDescSize && fieldDescSize <= this.count) {
				splitRight(pos);
				return (this.parent == null?this:(IndexNode) this.parent).insert(keys, record);
			} 
			return chd.insert(keys, record);
		}
		return false;
	}

	/**
	 * With room, the entries from pos on shift one slot right. A leaf writes the record number
	 * into the record field, while a branch writes it as the child page number. A full node is
	 * split instead, and the insert restarts from the parent, or from this node when it is the
	 * root.
	 */
	private void insertAt(int pos, byte[][] keys, int record) throws SQLException {
		int fieldCount = ((DBFTable)this.file).fieldCount, fieldDescSize = ((DBFTable)this.file).fieldDescSize;
		int offset = (this.nodeType == LEAF?4:0);
		if (fieldDescSize > this.count) {
			BinaryCodec.moveBytes(this.data, pos, pos + fieldCount, this.count * fieldCount - pos);
			BinaryCodec.writeIntLE(record, this.data, pos + offset, this.pointerSize);
			ArrayUtil.copyFixed(keys[(this.nodeType == LEAF?0:1)], this.data, pos + this.pointerSize + this.pointerSize, this.file.keyLength);
			this.count++;
			BinaryCodec.writeIntLE(this.count, this.header, 0, 4);
			this.headerDirty = true;
			this.dataDirty = true;
			this.flush();
		} else {
			splitLeft(pos);
			(this.parent == null?this:(IndexNode) this.parent).insert(keys, record);
		}
	}

	/**
	 * Chooses a split point that leaves entries on both sides. Position 0 splits after the first
	 * entry, the end position splits before the last, and a position before the last moves one
	 * further. For example, count 10 with pos at entry 4 splits at 5 and moves 5 entries to a new
	 * page.
	 */
	private void splitLeft(int pos) throws SQLException {
		int fieldCount = ((DBFTable)this.file).fieldCount, 
			off = pos / fieldCount;
			
		if (off == 0)
			off++;
		else if (off == (this.count))
			off--;
		else if (off < (this.count) - 1)
			off++;
		int cnt = ((this.count) - off);
		byte[] bytes = new byte[this.data.length];
		ArrayUtil.copyBytes(this.data, off * fieldCount, bytes, 0, cnt * fieldCount);
		BinaryCodec.writeIntLE(cnt, this.header, 0, 4);
		int page = this.file.allocatePage();
		this.file.getFile().writePairAt(page, this.header, bytes);
		ArrayUtil.clearRange(this.data, off * fieldCount, cnt * fieldCount);
		if (this.parent == null) {
			// root split: move the left part out and turn this node into a branch over both parts
			BinaryCodec.writeIntLE(off, this.header, 0, 4);
			int idx = this.file.allocatePage();
			this.file.getFile().writePairAt(idx, this.header, this.data);
			this.count = 2;
			this.nodeType = BRANCH;
			BinaryCodec.writeIntLE(idx / this.slotSize, this.data, 0, this.pointerSize);
			BinaryCodec.writeIntLE(0, this.data, this.pointerSize, this.pointerSize);
			// Slot 0 takes the left part's last key while the left entries are still in data,
			// before slot 1 is written.
			ArrayUtil.copyBytes(this.data, (off-1) * fieldCount + this.pointerSize+this.pointerSize, 
					this.data, this.pointerSize + this.pointerSize, this.file.keyLength);
			BinaryCodec.writeIntLE(page / this.slotSize, this.data, fieldCount, this.pointerSize);
			BinaryCodec.writeIntLE(0, this.data, fieldCount + this.pointerSize, this.pointerSize);
			ArrayUtil.copyBytes(bytes, (cnt-1) * fieldCount + this.pointerSize + this.pointerSize, 
					this.data, fieldCount + this.pointerSize + this.pointerSize, this.file.keyLength);
			// Clears the left entries that still lie past the two new slots.
			ArrayUtil.clearRange(this.data, 2 * fieldCount, Math.max(0, off-2) * fieldCount);
		}else {
			// update this node's key in the parent and add an entry for the new right node
			int idx = findChildSlot();
			// This node keeps the lower entries, so its parent entry takes its new last key. The
			// new right page is then inserted just after it with the last key of the moved
			// entries.
			ArrayUtil.copyBytes(this.data, (off-1) * fieldCount + this.pointerSize+this.pointerSize, 
					this.parent.data, idx + this.pointerSize + this.pointerSize, this.file.keyLength);
			this.parent.dataDirty = true; 
			this.parent.flush();

			byte[][] keys = new byte[2][];
			keys[0] = keys[1] = ArrayUtil.copyRange(bytes, (cnt-1) * fieldCount + this.pointerSize+this.pointerSize, this.file.keyLength);
			((IndexNode) this.parent).insertAt(idx + fieldCount, keys, page / this.slotSize);
			this.count = off;
		}
		BinaryCodec.writeIntLE(this.count, this.header, 0, 4);
		this.headerDirty = true;
		this.dataDirty = true;
		this.flush();
	}
	
	/**
	 * Frees room in a full node by moving one side to a new page and leaving a single entry that
	 * points to it. Which side moves depends on whether pos lies in the first half. For example,
	 * count 10 with pos at entry 2 moves entries 3 to 9 out and leaves 4 entries.
	 */
	private void splitRight(int pos) throws SQLException {
		int fieldCount = ((DBFTable)this.file).fieldCount, 
			off = pos / fieldCount,
			cnt = 0;
		
		if (off < (this.count) / 2) {
			// move the entries after the position into a new node referenced by one slot
			off++;
			cnt = ((this.count) - off);
			byte[] bytes = new byte[this.data.length];
			ArrayUtil.copyBytes(this.data, off * fieldCount, bytes, 0, cnt * fieldCount);
	        BinaryCodec.writeIntLE(cnt, this.header, 0, 4);
	        int page = this.file.allocatePage();
	        this.file.getFile().writePairAt(page, this.header, bytes);
			ArrayUtil.clearRange(this.data, off * fieldCount, cnt * fieldCount);
			// The freed slot at off now points to the new page and carries its last key, so that
			// key bounds the moved subtree.
			BinaryCodec.writeIntLE(page / this.slotSize, this.data, off * fieldCount, this.pointerSize);
			BinaryCodec.writeIntLE(0, this.data, off * fieldCount + this.pointerSize, this.pointerSize);
			ArrayUtil.copyBytes(bytes, (cnt-1) * fieldCount + this.pointerSize + this.pointerSize, this.data, off * fieldCount + this.pointerSize + this.pointerSize, this.file.keyLength);
			this.count = (off + 1);
		} else {
			// move the entries before the position into a new node referenced by the first slot
			cnt = (this.count) - off;
			byte[] bytes = new byte[this.data.length];
			ArrayUtil.copyBytes(this.data, 0, bytes, 0, off * fieldCount);
	        BinaryCodec.writeIntLE(off, this.header, 0, 4);
	        int page = this.file.allocatePage();
	        this.file.getFile().writePairAt(page, this.header, bytes);
			// The remaining entries shift to start at slot 1, leaving slot 0 for the new page. For
			// example, count 10 with pos at entry 6 moves 6 entries out and leaves 5.
			BinaryCodec.moveBytes(this.data, off * fieldCount, fieldCount, cnt * fieldCount);
			ArrayUtil.clearRange(this.data, (cnt+1) * fieldCount, (off-1) * fieldCount);
	        BinaryCodec.writeIntLE(page / this.slotSize, this.data, 0, this.pointerSize);
	        BinaryCodec.writeIntLE(0, this.data, this.pointerSize, this.pointerSize);
	        ArrayUtil.copyBytes(bytes, (off-1) * fieldCount + this.pointerSize + this.pointerSize, this.data, this.pointerSize + this.pointerSize, this.file.keyLength);
			this.count = cnt + 1;
		}
        BinaryCodec.writeIntLE(this.count, this.header, 0, 4);
        this.headerDirty = true;
        this.dataDirty = true;
        this.flush();
		
	}
	
}
