/*
 * Reads, searches and edits one page of a tree index. Each page holds an 8-byte header (entry
 * count, then a next-page link) followed by entries of keyCount2 bytes. Each entry is a
 * little-endian pointer of pointerSize bytes followed by a key of keyLength bytes, and branch
 * pages carry one extra trailing pointer. Leaf pointers are record numbers; branch pointers are
 * page numbers, which are multiplied by blockSize to give byte offsets. Children are loaded lazily
 * through the tag's node cache and keep a parent reference, which removal and splitting use to
 * patch the parent's pointers.
 */
package com.valsalia.sql.dbf;

import com.valsalia.bytes.BinaryCodec;
import com.valsalia.cache.BinaryExpr;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.IntList;
import com.valsalia.global.IntSink;
import com.valsalia.global.SQLState;
import com.valsalia.sql.ExpressionNode2;

import java.sql.SQLException;

class NtxIndexNode extends BaseIndexNode {
	static final int NODE_NONE = 0;
	private static final int NODE_LEAF = 1, NODE_BRANCH = 2;
	/**
	 * Stays NODE_NONE only until load() runs; every path through load ends as NODE_LEAF or
	 * NODE_BRANCH.
	 */
	private int nodeType = NODE_NONE;
	/**
	 * Byte offset, within the parent's data, of the pointer to this node; findChildIndex uses it
	 * as a hint and refreshes it.
	 */
	private int indexInParent;
	private int blockCount;
	private int blockSize;
	/**
	 * Page number from header bytes 4 to 7. Pages are chained through it starting at the tag's
	 * lastBlock, and splits push new pages onto the head of that chain.
	 */
	private int nextPage;

	/**
	 * Returns the byte offset in the parent's data of the pointer naming this page. It first tries
	 * indexInParent, then scans all count+1 parent pointers one entry apart, and throws with code
	 * 143360 when there is no parent or no match.
	 */
	private final int findChildIndex() throws SQLException {
		int count1 = ((NtxIndexTag) file).keyCount2;
		if (parent==null)
			throw SQLState.SQLException("Please reindex index expression "
					+ file.indexName
					+ ": Failed to find his parent node for a child index node at:" + offset, 143360);
		if (indexInParent <= parent.count
				&& (offset / blockSize == BinaryCodec.readIntLE(parent.data,
						indexInParent, parent.pointerSize)))
			return indexInParent;

		// The page number is encoded once so each pointer slot can be compared as raw bytes.
		byte[] nodeHead = BinaryCodec.intToBytes(offset / blockSize);
		indexInParent = 0;
		for (int i = 0; i <= parent.count; i++, indexInParent += count1)
			if (ArrayUtil.compareRange(parent.data, indexInParent, parent.pointerSize,
					nodeHead) == 0) {
				return indexInParent;
			}
		throw SQLState.SQLException("Please reindex index expression "
				+ file.indexName + ": Failed to find a child node at:" + offset
				+ " in his parent node.", 143360);
	}

	/**
	 * Loads the page at whatever offset the BaseIndexNode(tag) constructor sets.
	 */
	protected NtxIndexNode(NtxIndexTag tag, int blockCount, int blockSize) throws SQLException {
		super(tag);
		this.blockCount = blockCount;
		this.blockSize = blockSize;
		load();
	}

	/**
	 * A cached node at page*blockSize is reused when it hangs under parentNode. One whose parent
	 * object differs but sits at the same offset is re-linked to parentNode. Under any other
	 * parent it is ignored, and a fresh node is read and cached in its place.
	 */
	private static NtxIndexNode loadChild(NtxIndexNode parentNode, int page, int position) throws SQLException {
		BaseIndexNode nodeInCache0 = parentNode.file.getCachedNode(page * parentNode.blockSize);
		if (nodeInCache0 != null && nodeInCache0.parent != parentNode) {
			if (nodeInCache0.parent.offset == parentNode.offset)
				nodeInCache0.parent = parentNode;
			else {
				nodeInCache0 = null;
			}
		}
		if (nodeInCache0 == null) {
			nodeInCache0 = new NtxIndexNode(parentNode, page, position);
			parentNode.file.addCachedNode(nodeInCache0);
		}
		return (NtxIndexNode) nodeInCache0;
	}

	/**
	 * position is the byte offset of the parent pointer that led here, kept as the findChildIndex
	 * hint.
	 */
	private NtxIndexNode(NtxIndexNode parentNode, int page, int position) throws SQLException {
		super(parentNode, page * parentNode.blockSize);
		indexInParent = position;
		blockCount = parentNode.blockCount;
		blockSize = parentNode.blockSize;
		load();
	}

	/**
	 * Reads header and body in one call, then classifies the page; anything that cannot be a valid
	 * branch is treated as a leaf.
	 */
	protected void load() throws SQLException {
		header = new byte[4 * 2];
		data = new byte[blockSize * blockCount - header.length];
		this.file.getFile().readPairAt(offset, header, data);
		count = BinaryCodec.readIntLE(header, 0, 4);
		nextPage = BinaryCodec.readIntLE(header, 4, 4);

		int keyWidth1 = ((NtxIndexTag) file).keyWidth, keyCount3 = ((NtxIndexTag) file).keyCount2;
		// A count above keyWidth is reset to 0, so the page reads as an empty leaf.
		if (count > keyWidth1) {
			count = 0;
			nodeType = NODE_LEAF;
		} else if (count == keyWidth1 && count * keyCount3 + pointerSize > data.length)
			nodeType = NODE_LEAF;
		else if (BinaryCodec.readIntLE(data, count * keyCount3, pointerSize) == 0)
			nodeType = NODE_LEAF;
		else {
			// Leaf stays the default unless every pointer passes the bounds check. With blockSize
			// 1024 and a 10240-byte file, max is 9216, so a pointer to page 10 (offset 10240)
			// makes the page a leaf.
			nodeType = NODE_LEAF;
			long max = file.getFile().getLength() - blockSize;
			// a node is a branch only if every child pointer lies inside the file
			for (int slot = count, pointer; slot >= 0; slot--)
				if ((pointer = BinaryCodec.readIntLE(data, slot * keyCount3, pointerSize)) <= 0 || pointer * blockSize > max) {
					// The trailing pointer is zeroed only in memory; the header and data are not
					// marked dirty here.
					BinaryCodec.writeIntLE(0, data, count * keyCount3, pointerSize);
					return;
				}
			nodeType = NODE_BRANCH;
		}
	}

	/**
	 * Walks the subtree in key order and feeds matching record numbers to sink. search compares
	 * each entry against keys[1] in branches and keys[0] in leaves, and returns bit flags.
	 */
	protected void collect(IntSink sink, BinaryExpr expr, byte keys[][], int searchMode) throws SQLException {
		int offset3 = 0, entrySize = ((NtxIndexTag) file).keyCount2;
		for (int i = 0; i < count; i++, offset3 += entrySize) {
			int result = search(file, data, offset3 + pointerSize, searchMode, keys, nodeType == NODE_BRANCH ? 1 : 0, expr);
			// When bit 4 is clear, the child to the left of this key is visited before the key
			// itself.
			if ((result & 4) == 0 && nodeType == NODE_BRANCH) {
				int childPage = BinaryCodec.readIntLE(data, offset3, pointerSize);
				if (childPage > 0)
					loadChild(this, childPage , offset3).collect(sink, expr, keys, searchMode);
			}
			// Bit 2 ends the scan, which also skips the trailing child below.
			if ((result & 2) != 0)
				return;
			if ((result & 1) != 0 && nodeType == NODE_LEAF) {
				result = BinaryCodec.readIntLE(data, offset3, pointerSize);
				if (result > 0)
					sink.add(result);
			}
		}
		// The pointer after the last key sits at offset3, which the loop left at count*entrySize.
		if (nodeType == NtxIndexNode.NODE_BRANCH)
			loadChild(this, BinaryCodec.readIntLE(data, offset3, pointerSize), offset3).collect(sink, expr, keys, searchMode);
	}

	/**
	 * Appends every positive leaf record number in the subtree to list in key order: each child
	 * before its separator, and the trailing child last.
	 */
	protected final void writeTo(IntList list) throws SQLException {
		int count1 = ((NtxIndexTag) file).keyCount2;
		int position = 0;
		for (int i = 0, pointer; i < count; i++, position += count1)
			if ((pointer = BinaryCodec.readIntLE(data, position, pointerSize)) > 0)
				if (nodeType == NtxIndexNode.NODE_LEAF)
					list.add(pointer);
				else
					loadChild(this, pointer, position).writeTo(list);
		if (nodeType == NtxIndexNode.NODE_BRANCH)
			loadChild(this, BinaryCodec.readIntLE(data, position, pointerSize), position).writeTo(list);
	}

	/**
	 * Removes the leaf entry whose key matches keyData and whose pointer bytes equal rn, returning
	 * true if one was removed.
	 */
	protected boolean find(byte[][] keyData, int rn) throws SQLException {
		return deleteFromNode(keyData, BinaryCodec.intToBytes(rn), rn);
	}

	/**
	 * In a leaf, the scan stops at the first larger key and removes an entry only when both key
	 * and record-number bytes match. In a branch, it tries each child whose separator compares >=
	 * 0, returns at the first success, and then tries the trailing child.
	 */
	private boolean deleteFromNode(byte[][] keyData, byte[] rnBytes, int rn) throws SQLException {
		int count1 = ((NtxIndexTag) file).keyCount2;
		int offset1 = 0;
		int i, cmp, childPage;
		for (i = 0; i < count; i++, offset1 += count1) {
			cmp = compareKey(file, data, offset1 + pointerSize, file.keyLength, keyData[nodeType == NODE_BRANCH ? 1 : 0]);
			if (nodeType == NODE_LEAF) {
				if (cmp > 0)
					break;
				if (cmp == 0 && ArrayUtil.compareAt(data, offset1, rnBytes) == 0) {
					removeEntry(offset1);
					return true;
				}
			} else if (cmp >= 0 && (childPage = BinaryCodec.readIntLE(data, offset1, pointerSize)) > 0 && loadChild(this, childPage, offset1).deleteFromNode(keyData, rnBytes, rn))
				return true;
		}
		if ((i == count) && (nodeType == NODE_BRANCH))
			return loadChild(this, BinaryCodec.readIntLE(data, offset1, pointerSize), offset1).deleteFromNode(keyData, rnBytes, rn);
		return false;
	}

	/**
	 * Deletes the entry at byte offset position by shifting later entries left one entry and
	 * zeroing the freed tail; in a branch the shift carries the trailing pointer too.
	 */
	private void removeEntry(int position) throws SQLException {
		int count1 = ((NtxIndexTag) file).keyCount2;
		if (nodeType == NODE_LEAF) {
			BinaryCodec.moveBytes(data, position + count1, position, ((count - 1) * count1) - position);
			ArrayUtil.clearRange(data, (count - 1) * count1, count1);
		} else {
			BinaryCodec.moveBytes(data, position + count1, position, (((count - 1) * count1) - position) + pointerSize);
			ArrayUtil.clearRange(data, (count - 1) * count1 + pointerSize, count1);
		}
		count--;
		// count reaches -1 when a branch loses its only key; the header then stores 0.
		BinaryCodec.writeIntLE(count >= 0 ? count : 0, header, 0, 4);
		// A leaf with no entries, or a branch with no keys left, is wiped and becomes an empty
		// leaf.
		boolean isEmpty = (count == 0 && nodeType == NODE_LEAF) || count < 0;
		if (isEmpty) {
			ArrayUtil.clear(data);
			count = 0;
			nodeType = NODE_LEAF;
		}
		headerDirty = true;
		dataDirty = true;
		flush();
		// Removing the parent's entry can empty the parent as well, so removal cascades upward.
		if (isEmpty && parent != null) {
			int childIdx=findChildIndex();
			// Only a pointer that precedes a key is removed; a match in the parent's trailing
			// pointer slot leaves the parent untouched.
			if (childIdx>=0 && childIdx<parent.count*count1) {
				((NtxIndexNode)parent).removeEntry(childIdx);
				file.seekRecord(offset);
				file.evictNode(this);
				// Cuts this page out of the next-page chain. If it heads the chain, lastBlock
				// moves to its nextPage; otherwise the chain is walked from the head to find the
				// predecessor.
				if (((NtxIndexTag) file).lastBlock!=offset / blockSize) {
					int page = ((NtxIndexTag) file).lastBlock;
					// list records the pages already visited, so a cycle in the chain ends the
					// walk instead of looping.
					IntList list=new IntList(100);
					list.add(offset / blockSize);
					NtxIndexNode node;
				    while (page>0 && !list.contains(page)) {
				    	list.add(page);
				    	node=loadChild(this,page,0);
				    	// Nodes loaded only for this walk are dropped from the cache again.
				    	if (node.parent==this)
				    		file.evictNode(node);
				    	if (node.nextPage==offset/blockSize) {
				    		node.nextPage=nextPage;
				    		BinaryCodec.writeIntLE(node.nextPage, node.header, 4, 4);
				    		node.flush();
				    		// If this page was recorded as firstBlock, its predecessor takes that
				    		// role.
				    		if (((NtxIndexTag) file).firstBlock==offset/blockSize) {
				    			((NtxIndexTag) file).setFirstBlock(page);
				    		}
				    		return;
				    	} else
				    		page=node.nextPage;
				    }
				} else
					((NtxIndexTag) file).setLastBlock(nextPage);
			}
		}
	}

	/**
	 * Scans for the slot of key[0] until encodedSizeBig(cmp, compareMode) has its low bit set. The
	 * mode is 27 when duplicateMode is 1 and 29 otherwise. Full pages are split first, and the
	 * insert then restarts one level up.
	 */
	protected boolean insert(byte[][] key, int recno) throws SQLException {
		int count1 = ((NtxIndexTag) file).keyCount2, count2 = ((NtxIndexTag) file).keyWidth, childPage;
		int compareMode = file.duplicateMode != 1 ? 29 : 27;
		int offset1 = 0;
		int i, cmp = -1;
		for (i = 0; i < count; i++, offset1 += count1) {
			cmp = compareKey(file, data, offset1 + pointerSize, file.keyLength, key[0]);
			if ((ExpressionNode2.encodedSizeBig(cmp, compareMode) & 1) != 0)
				break;
		}
		if (nodeType == NODE_LEAF) {
			// cmp comes from the last key compared, or is -1 in an empty page. A value of 0 or
			// either Integer extreme counts as a duplicate: duplicateMode 2 returns false, and the
			// other rejecting modes throw.
			if (file.duplicateMode != 1 && (cmp == 0 || cmp == Integer.MAX_VALUE || cmp == Integer.MIN_VALUE))
				if (file.duplicateMode == 2)
					return false;
				else
					throw SQLState.SQLException("Failed to insert a duplicate key of Record " + recno, 143360);
			if (count2 > count)
				insertEntryAt(offset1, key[0], recno);
			else {
				// After a root split this object is the new root branch, so the retry starts here;
				// otherwise it starts at the parent, which now points at both halves.
				splitNode(offset1);
				return (parent == null ? this : ((NtxIndexNode) parent)).insert(key, recno);
			}
			return true;
		} else if ((childPage = BinaryCodec.readIntLE(data, offset1, pointerSize)) > 0) {
			NtxIndexNode child = loadChild(this, childPage, offset1);
			// A leaf child is full at keyWidth entries and a branch child at keyWidth-1 keys. A
			// full child is still entered when this page has fewer than keyWidth-1 keys, leaving
			// room for the separator its split adds here.
			if (child.count != count2 && (child.nodeType != NODE_BRANCH || child.count != count2 - 1) || count < count2 - 1)
				return child.insert(key, recno);
			else {
				// Otherwise this branch splits first, so the child's later split finds room above
				// it.
				splitNodeBalanced(offset1);
				return (parent == null ? this : ((NtxIndexNode) parent)).insert(key, recno);
			}
		} else
			return false;
	}

	/**
	 * Opens a one-entry gap at position and writes the pointer and key into it; the caller ensures
	 * count is below capacity. In a branch the trailing pointer shifts too, so the new pointer
	 * lands to the left of the one previously at position.
	 */
	private void insertEntryAt(int position, byte[] key, int rno) throws SQLException {
		int count1 = ((NtxIndexTag) file).keyCount2;
		if (nodeType == NODE_BRANCH)
			BinaryCodec.moveBytes(data, position, position + count1, (count1 * count + pointerSize) - position);
		else
			BinaryCodec.moveBytes(data, position, position + count1, (count1 * count) - position);
		BinaryCodec.writeIntLE(rno, data, position, pointerSize);
		ArrayUtil.copyFixed(key, data, position + pointerSize, file.keyLength);
		count++;
		BinaryCodec.writeIntLE(count, header, 0, 4);
		headerDirty = true;
		dataDirty = true;
		flush();
	}
	
	/**
	 * Splits a full leaf. The first leftCount entries are written back to the old page, and this
	 * object keeps the rest and moves to a newly allocated page.
	 */
	private void splitNode(int position) throws SQLException {
		int count1 = ((NtxIndexTag) file).keyCount2;
		// split is the entry index of the insertion point, then adjusted. With count 4, insertion
		// at entry 1 gives split 2 (two entries per half), and insertion at entry 0 gives split 1.
		int split = position / count1;
		if (split == 0)
			split++;
		else if (split == count)
			;
		else if (split < count - 1)
			split += 1;
		int leftCount = split, count2 = count - leftCount;
		byte[] leftData = new byte[data.length];
		int offset0 = offset;
		// The old offset leaves the cache before this object moves, so a later lookup of that page
		// reads the left half from disk.
		file.evictNodeAt(offset);
		int offset2 = file.allocatePage();
		ArrayUtil.copyBytes(data, 0, leftData, 0, leftCount * count1);
		BinaryCodec.writeIntLE(leftCount, header, 0, 4);
		file.getFile().writePairAt(offset0, header, leftData);
		BinaryCodec.moveBytes(data, leftCount * count1, 0, count2 * count1);
		ArrayUtil.clearRange(data, count2 * count1, leftCount * count1);
		count = count2;
		BinaryCodec.writeIntLE(count, header, 0, 4);
		// The new page is pushed onto the head of the next-page chain.
		nextPage = ((NtxIndexTag) file).lastBlock;
		BinaryCodec.writeIntLE(nextPage, header, 4, 4);
		((NtxIndexTag) file).setLastBlock(offset2 / blockSize);
		// A root stays the root. The right half is written to its own page, and this object is
		// rebuilt as a one-key branch pointing at both halves, using the left half's last key as
		// separator, on a third new page.
		if (parent == null) {
			file.getFile().writePairAt(offset2, header, data);
			BinaryCodec.writeIntLE(offset0 / blockSize, data, 0, pointerSize);
			ArrayUtil.copyBytes(leftData, (leftCount - 1) * count1 + pointerSize, data, pointerSize, file.keyLength);
			BinaryCodec.writeIntLE(offset2 / blockSize, data, count1, pointerSize);
			ArrayUtil.clearRange(data, count1 + pointerSize, (count - 2) * count1 + file.keyLength);
			offset = file.allocatePage();
			((NtxIndexTag) file).setRecordCount(offset);
			count = 1;
			BinaryCodec.writeIntLE(count, header, 0, 4);
			nextPage = ((NtxIndexTag) file).lastBlock;
			BinaryCodec.writeIntLE(nextPage, header, 4, 4);
			((NtxIndexTag) file).setLastBlock(offset / blockSize);
			nodeType = NODE_BRANCH;
		} else {
			byte[] separatorKey = ArrayUtil.copyRange(leftData, (leftCount - 1) * count1 + pointerSize, file.keyLength);
			// This must run before offset changes, since findChildIndex searches for the old page.
			int parentIndex = findChildIndex();
			offset = offset2;
			int newPage = offset / blockSize;
			// The parent's pointer to the old page now names the right half, and the left page
			// with its separator is inserted just before it.
			BinaryCodec.writeIntLE(newPage, ((NtxIndexNode) parent).data, parentIndex, pointerSize);
			((NtxIndexNode) parent).insertEntryAt(parentIndex, separatorKey, offset0 / blockSize);
			int nextIndex = parentIndex + count1;
		}
		headerDirty = true;
		dataDirty = true;
		flush();
	}

	/**
	 * Splits a full branch around the child at position. If the child's slot is above two thirds
	 * of count, leftCount is count*2/3; above one third, it is count/2; otherwise count/3, with 1
	 * raised to 2. Count 9 with slot 7 gives 6.
	 */
	private void splitNodeBalanced(int position) throws SQLException {
		int count1 = ((NtxIndexTag) file).keyCount2, count2 = ((NtxIndexTag) file).keyWidth, slot;
		slot = position / count1;
		int leftCount = slot > count * 2 / 3 ? count * 2 / 3 : slot > count / 3 ? count / 2 : count / 3;
		if (leftCount == 1)
			leftCount = 2;
		int count3 = count - leftCount;
		byte[] leftData = new byte[data.length];
		int offset0 = offset;
		file.evictNodeAt(offset);
		int offset2 = file.allocatePage();
		// The left page gets leftCount-1 keys with their leftCount pointers, and key number
		// leftCount-1 becomes the separator.
		ArrayUtil.copyBytes(data, 0, leftData, 0, (leftCount - 1) * count1 + pointerSize);
		BinaryCodec.writeIntLE(leftCount - 1, header, 0, 4);
		file.getFile().writePairAt(offset0, header, leftData);
		nextPage = ((NtxIndexTag) file).lastBlock;
		BinaryCodec.writeIntLE(nextPage, header, 4, 4);
		((NtxIndexTag) file).setLastBlock(offset2 / blockSize);
		// When file.keyCount holds this page's offset, it is moved to the new page.
		if (file.keyCount == offset)
			((NtxIndexTag) file).setRecordCount(offset2);
		if (parent != null) {
			int parentIndex = findChildIndex();
			offset = offset2;
			int newPage = offset / blockSize;
			BinaryCodec.writeIntLE(newPage, ((NtxIndexNode) parent).data, parentIndex, pointerSize);
		} else
			offset = offset2;
		// When the parent has room, the separator moves up and this page keeps the count3 keys
		// after it. indexInParent advances because the inserted entry pushes this pointer right by
		// one entry.
		if (parent != null && parent.count < count2 - 1 && findChildIndex() >= 0) {
			byte[] separatorKey = ArrayUtil.copyRange(data, (leftCount - 1) * count1 + pointerSize, file.keyLength);
			BinaryCodec.moveBytes(data, leftCount * count1, 0, count3 * count1 + pointerSize);
			ArrayUtil.clearRange(data, count3 * count1 + pointerSize, leftCount * count1);
			((NtxIndexNode) parent).insertEntryAt(findChildIndex(), separatorKey,
					offset0 / blockSize);
			indexInParent = indexInParent + count1;
			count = count3;
		} else {
			BinaryCodec.moveBytes(data, (leftCount - 1) * count1, 0, (count3 + 1) * count1 + pointerSize);
			BinaryCodec.writeIntLE(offset0 / blockSize, data, 0, pointerSize);
			ArrayUtil.clearRange(data, (count3 + 1) * count1 + pointerSize, (leftCount - 1) * count1);
			count = count3 + 1;
		}
		BinaryCodec.writeIntLE(count, header, 0, 4);
		headerDirty = true;
		dataDirty = true;
		flush();
	}

}
