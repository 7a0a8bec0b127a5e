/*
 * Reads and changes one 1024-byte page of a B-tree index kept in a paged file: two count bytes, a
 * table of two-byte slot offsets, then fixed-size entries that each hold a four-byte child
 * pointer, a four-byte record number and the key at byte 8. Child pages are loaded only when a
 * method reaches them, through the owning index's node cache, and each node keeps its parent and a
 * hint for its slot in that parent. Scans, forEach and key collection walk the tree in key order:
 * the child left of each entry comes first, then the entry, and the pointer in the extra slot
 * after the last entry comes at the end. Inserts go down to a leaf and split full pages upward,
 * pushing one entry into the parent, while the root keeps its address. Deletes replace an inner
 * entry by its in-order predecessor, then merge or rebalance under-full siblings through their
 * parent.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.DoublyLinkedList;
import com.dorlafen.global.IndexedList;
import com.dorlafen.global.IntVisitor;
import com.dorlafen.global.LongVisitor;
import com.dorlafen.global.SearchableNode;
import com.dorlafen.global.SqlExceptions;
import com.valsalia.sql.BaseIndexNode;
import com.valsalia.sql.IndexImpl;
import com.valsalia.sql.KeyRange;
import com.valsalia.sql.SearchBounds;

import java.sql.SQLException;

/**
 * 索引节点类，继承自BaseIndexNode
 */
class IndexNode extends BaseIndexNode implements SearchableNode{
	static final int DEFAULT_FLAGS = 0;
	/**
	 * Size of one node page; a child address must be a multiple of it and at least one page, and
	 * new page buffers are made this size.
	 */
	private static final int PAGE_SIZE = 1024;
	/**
	 * Hint for this node's slot in its parent, set when loaded; findChildIndex checks it against
	 * the parent's pointers and searches again when entries have moved.
	 */
	private int childIndex;
	protected IndexNode(NtxIndex table) throws SQLException {
		super(table);
		this.initNode();
	}
	/**
	 *根据一个指定的节点来加载子节点
	 *@param parent 索引父节点
	 *@param address 子节点的磁盘磁址
	 *@param childIndex 子节点在父节点的索引
	 */
	private static IndexNode loadChild(IndexNode parent,long address, int childIndex) throws SQLException {
		// The cache is asked with the parent and address, and a node it returns is reused instead
		// of reading the page again.
		BaseIndexNode node = (BaseIndexNode)parent.table.getCachedNode(parent, address);
		if (node == null) {
			node = new IndexNode(parent, address, childIndex);
			parent.table.cacheNode(node);
		}
		return (IndexNode)node;
	}
	private IndexNode(IndexNode parent, long address, int childIndex) throws SQLException {
		super(parent, address);
		// Any address that is not page-aligned, or that lies inside the first page, raises an
		// error asking for a reindex.
		if (address % PAGE_SIZE != 0 || address < PAGE_SIZE) {
			throw SqlExceptions.create("Please reindex index expression "+table.expression+": Failed to find a child node at:" + address + " in his parent node.", 143360);
		}
		this.childIndex = childIndex;
		this.initNode();
	}
	/**
	 * 重写此方法因为索引节点的个数词段为两个字节
	 */
	@Override
	protected void initNode() throws SQLException{
		// The page is read as two count bytes plus 1022 bytes of slots and entries, so offsets
		// stored in the page, which count from its first byte, need 2 subtracted before they index
		// data.
		this.countBytes = new byte[2];
		this.data = new byte[1022]; //total length 1024 including count of Nodes
		((IndexImpl)table).pageStore().readBlock(this.address, countBytes, data);
		this.entryCount = readEntryCount(countBytes);
	}
	
	/* 因为只读两字节，索引必须分开读出节点个数*/
	private static final int readEntryCount(byte[] countBytes) {
		return ByteUtil.readInt(countBytes, 0, 2);
	}
	/**
	 * Writes the count into the first two bytes of the given array; splits also call it on a whole
	 * new page buffer, where those bytes are the count field.
	 */
	protected static final void writeEntryCount(byte[] countBytes, int n) {
		ByteUtil.writeInt(n, countBytes, 0, 2);
	}
	private void setEntryCount(int n) {
		this.entryCount = n;
		IndexNode.writeEntryCount(this.countBytes, n);
		// The count bytes changed, so the header is flagged separately from the entry data.
		headerDirty = true;
	}
	// scan result bits: 4 = skip the child, 2 = stop scanning, 1 = accept the record
	@Override
	public void scan(IntVisitor callback,byte[][] patterns,int flags,Object qbeFilter,int searchFlags) throws SQLException {
		IndexImpl table = (IndexImpl)this.table;
		// On an inner node each entry is handled after its left child, and the child in slot
		// entryCount, right of the last key, is scanned last, which gives key order.
		if (hasChildren()) {
			int startIndex = 0,endIndex = entryCount;
	    	// With flags equal to 1036 the scan starts at the binary-search position of the first
	    	// pattern instead of slot 0; the offset passed, 8 less the two count bytes, is where
	    	// the key sits in an entry as seen from data.
	    	if (flags == 1036) {
				startIndex = table.descending[0] ?
						ArrayUtil.searchDescending(data, 8-countBytes.length, entryCount, this, patterns[0]):
							ArrayUtil.searchAscending(data, 8-countBytes.length, entryCount, this, patterns[0]);
				// A negative search result is turned into the insertion point -1 - result, so -4
				// becomes slot 3.
				if (startIndex < 0) {
					startIndex = -1 - startIndex;
				}
				//预置子索引上限
				if (table.isUnique() && startIndex < entryCount && table.keyLength == patterns[0].length) {
					endIndex = startIndex + 1;
				}
			}
			int i = startIndex;
			for (; i < endIndex; i++) {
				int offset = getSlot(i);
				if (offset != 0) {
					int pos = offset-countBytes.length;
					// The left child is scanned before this entry is accepted, so record numbers
					// reach the callback in index order.
					int rt = scanEntry(table, data, pos + 8, searchFlags, patterns, flags, qbeFilter, true);
					if ((rt & 4) == 0) {
						int child = readChildPointer(offset);
						if (child != 0) {
							loadChild(this, child, i).scan(callback, patterns, flags, qbeFilter, searchFlags);
						}
					}
					if ((rt & 2) != 0) {
						// This returns only from this node's scan; a parent call that descended
						// here goes on with its own remaining entries.
						return;
					}
					if ((rt & 1) != 0) {
						int recNo = readRecordNumber(offset);
						// Record numbers of zero or below are never passed to the callback.
						if (recNo > 0) {
							callback.visit(recNo);
						}
					}
				}
			}
			// After the loop i equals endIndex, so the pointer in that slot leads to the subtree
			// right of the last examined entry.
			int offset = getSlot(i);
			if (offset != 0) {
				int child = readChildPointer(offset);
				if (child != 0) {
					loadChild(this, child, i).scan(callback, patterns, flags, qbeFilter, searchFlags);
				}
			}
		} else {
			// The leaf branch uses the same start position and unique limit but has no children to
			// descend into.
			int startIndex = 0,endIndex = entryCount;
	    	if (flags == 1036) {
				startIndex = table.descending[0] ?
						ArrayUtil.searchDescending(data, 8-countBytes.length, entryCount, this, patterns[0]):
							ArrayUtil.searchAscending(data, 8-countBytes.length, entryCount, this, patterns[0]);
				if (startIndex < 0) {
					startIndex = -1 - startIndex;
				}
				//预置叶索引的上限
				if (table.isUnique() && startIndex < entryCount && table.keyLength == patterns[0].length) {
					endIndex = startIndex+1;
				}
			}
			for (int i = startIndex; i < endIndex; i++) {
				int offset = getSlot(i);
				if (offset != 0) {
					int pos = offset-countBytes.length;
					// Leaves pass false and never read child pointers; a stop bit just ends the
					// loop.
					int rt = scanEntry(table, data, pos + 8, searchFlags, patterns, flags, qbeFilter, false);
					if ((rt & 2) != 0) {
						break;
					}
					if ((rt & 1) != 0) {
						int recNo = readRecordNumber(offset);
						if (recNo > 0) {
							callback.visit(recNo);
						}
					}
				}
			}
		}
	}
	@Override
	public void scan(IntVisitor callback,KeyRange keyRange,SearchBounds searchFlags)throws SQLException {
		// Same traversal as the pattern scan, but it starts at slot 0 every time and
		// scanEntryRange decides each entry from the key range and bounds.
		IndexImpl table = (IndexImpl)this.table;
	    	if (hasChildren()) {
				int i = 0;
				for (; i < entryCount; i++) {
					int offset = getSlot(i);
					if (offset != 0) {
						int pos = offset-countBytes.length;
						int rt = scanEntryRange(table, this.data, pos + 8, keyRange, searchFlags, true);
						if ((rt & 4) == 0) {
							int child = readChildPointer(offset);
							if (child != 0) {
								loadChild(this, child, i).scan(callback,keyRange, searchFlags);
							}
						}
						if ((rt & 2) != 0) {
							return;
						}
						if ((rt & 1) != 0) {
							int recNo = readRecordNumber(offset);
							if (recNo > 0) {
								callback.visit(recNo);
							}
						}
					}
				}
				int offset = getSlot(i);
				if (offset != 0) {
					int child = readChildPointer(offset);
					if (child != 0) {
						loadChild(this, child, i).scan(callback, keyRange, searchFlags);
					}
				}
			} else {
				for (int i = 0; i < entryCount; i++) {
					int offset = getSlot(i);
					if (offset != 0) {
						int pos = offset-countBytes.length;
						int rt = scanEntryRange(table, this.data, pos + 8, keyRange, searchFlags, false);
						if ((rt & 2) != 0) {
							break;
						}
						if ((rt & 1) != 0) {
							int recNo = readRecordNumber(offset);
							if (recNo > 0) {
								callback.visit(recNo);
							}
						}
					}
				}
			}
	}
	@Override
	public final void forEach(LongVisitor callback) throws SQLException {
		// Visits each record number above zero in key order. hasChildren looks only at slot 0's
		// pointer, so a node whose first child pointer is zero is treated as a leaf.
		if (hasChildren()) {
			int i = 0;
			for (; i < entryCount; i++) {
				int offset = getSlot(i);
				if (offset != 0) {
					int child = readChildPointer(offset);
					if (child != 0) {
						loadChild(this, child, i).forEach(callback);
					}
					int recNo = readRecordNumber(offset);
					if (recNo > 0) {
						callback.visit(recNo);
					}
				}
			}
			int offset = getSlot(i);
			if (offset != 0) {
				int child = readChildPointer(offset);
				if (child != 0) {
					loadChild(this, child, i).forEach(callback);
				}
			}
		} else {
			for (int i = 0; i < entryCount; i++) {
				int offset = getSlot(i);
				if (offset != 0) {
					int recNo = readRecordNumber(offset);
					if (recNo > 0) {
						callback.visit(recNo);
					}
				}
			}
		}
	}
	protected IndexedList collectRecords() throws SQLException {
		// Gathers the key bytes of the whole subtree, not the record numbers, in key order into a
		// new list.
		IndexedList result = new DoublyLinkedList();
		collectInto(result);
		return result;
	}
	private final void collectInto(IndexedList result) throws SQLException {
		int i = 0;
		for (; i < entryCount; i++) {
			int offset = getSlot(i);
			if (offset != 0) {
				int child = readChildPointer(offset);
				if (child != 0) {
					loadChild(this, child, i).collectInto(result);
				}
				// Each key is copied out as keyLength bytes starting 8 bytes into the entry; on a
				// leaf the zero child pointers make this a plain loop.
				result.add(ArrayUtil.slice(data, offset-countBytes.length+8, table.keyLength));
			}
		}
		int offset = getSlot(i);
		if (offset != 0) {
			int child = readChildPointer(offset);
			if (child != 0) {
				loadChild(this, child, i).collectInto(result);
			}
		}
	}
	@Override
	protected boolean deleteKey(byte[] keyBytes, long recNo)
			throws SQLException {
		// recordLength is the size of one entry as copied between slots; copies of length
		// recordLength-4 move the record number and key but leave the child pointer.
		int recordSize = ((NtxIndex)table).recordLength;
		if (hasChildren()) {
			int idx = ((IndexImpl)table).descending[0] ?
					ArrayUtil.searchDescending(this.data, 8-this.countBytes.length, this.entryCount, this, keyBytes):
						ArrayUtil.searchAscending(this.data, 8-this.countBytes.length, this.entryCount, this, keyBytes);
		    	int uniqueTop = this.entryCount;
		    	if (idx < 0) {
		    		idx = -1 - idx;
		    	}
		    	// On a unique index only the entry at the search position can hold the key, so the
		    	// loop covers one entry; otherwise it runs on, since duplicates may follow.
		    	if (((IndexImpl)table).isUnique() && idx < this.entryCount) {
		    		uniqueTop = idx + 1;
		    	}
			int i = idx;
			for (; i < uniqueTop; i++) {
				int offset = getSlot(i);
				if (offset != 0) {
					int cmp = ((IndexImpl)table).compareKey(this.data, offset-countBytes.length+8, keyBytes);
					// use is true once the entry's key is at or past the search key in index
					// order; entries before that are skipped with their left subtrees.
					boolean use = !((IndexImpl)table).descending[0] && cmp >= 0
				    		|| ((IndexImpl)table).descending[0] && cmp <= 0;
				    	if(use) {
						int child = readChildPointer(offset);
						// A match needs both the key and the record number, so among duplicates
						// only the entry for recNo is removed.
						if (cmp == 0 && ByteUtil.readInt(this.data, offset-countBytes.length+4, getKeySize()) == recNo) {
							if (child == 0) {
								removeEntry(i);
							} else {
								// An inner entry cannot just be dropped, because its pointer
								// separates two subtrees; its left child is followed down
								// rightmost pointers to a leaf, whose last entry holds the
								// greatest key below this one.
								IndexNode sibling = loadChild(this, child, i);
								while(sibling.hasChildren()) {
									sibling = loadChild(sibling, sibling.readChildPointer(sibling.getSlot(sibling.entryCount)), sibling.entryCount);
								}
								// replace the deleted entry with the last entry of the rightmost leaf below it
								ArrayUtil.copyBytes(sibling.data, sibling.getSlot(sibling.entryCount-1)-sibling.countBytes.length + 4, data, offset - countBytes.length + 4, recordSize-4);
								// mark this node as changed
								dirty = true;
								markChanged();
								// Removing from the leaf afterward lets that leaf rebalance with
								// its siblings through the normal path.
								sibling.removeEntry(sibling.entryCount-1);
							}
							return true;
						} else {
							// Otherwise the key may be in this entry's left subtree; once the
							// entry's key is strictly past the search key, no later entry or
							// subtree can hold it.
							if (child != 0) {
								IndexNode node = loadChild(this, child, i);
								if (node.deleteKey(keyBytes, recNo)) {
									return true;
								}
							}
							if (!((IndexImpl)table).descending[0] && cmp > 0
							    		|| ((IndexImpl)table).descending[0] && cmp < 0) {
								break;
							}
						}
					}
				}
			}
			// When the loop ends without a break, i is one past the last examined entry. Example:
			// unique index with idx 2 gives uniqueTop 3, so the child in slot 3, right of entry 2,
			// is searched.
			int offset = getSlot(i);
			if (offset != 0) {
				int child = readChildPointer(offset);
				if (child != 0) {
					IndexNode node = loadChild(this, child, i);
					return node.deleteKey(keyBytes, recNo);
				}
			}
			return false;
		} else {

			int idx = ((IndexImpl)table).descending[0] ?
					ArrayUtil.searchDescending(this.data, 8-this.countBytes.length, this.entryCount, this, keyBytes):
						ArrayUtil.searchAscending(this.data, 8-this.countBytes.length, this.entryCount, this, keyBytes);
	    	int uniqueTop = this.entryCount;
	    if (idx < 0) {
	    	idx = -1 - idx;
	    }
	    	if (((IndexImpl)table).isUnique() && idx < this.entryCount) {
	    		uniqueTop = idx + 1;
	    	}
			for (int i = idx; i < uniqueTop; i++) {
				int offset = getSlot(i);
				if (offset != 0) {
					int cmp = ((IndexImpl)table).compareKey(this.data, offset-countBytes.length+8, keyBytes);
				    	// In a leaf the first entry past the key ends the search with false, since
				    	// keys are sorted.
				    	if (!((IndexImpl)table).descending[0] && cmp > 0
				    		|| ((IndexImpl)table).descending[0] && cmp < 0) {
				    		return false;
				    	}
				    	if (cmp == 0 && ByteUtil.readInt(this.data, offset-countBytes.length+4, getKeySize()) == recNo) {
						removeEntry(i);
						return true;
					}
				}
			}
			return false;
		}
	}
	private void removeEntry(int rowNo) throws SQLException {
		IndexImpl table = (IndexImpl)this.table;
		int recordSize = ((NtxIndex)table).recordLength;
		// halfFull holds branchFactor, the most entries a page takes (insertAt splits once
		// entryCount reaches it).
		int halfFull = ((NtxIndex)table).branchFactor;
		int entryOffset = getSlot(rowNo);
		// Slot offsets are fixed per page, so removal copies each later entry's bytes into the
		// previous slot; the 4-byte trailing pointer from slot entryCount then moves into the last
		// freed slot, which becomes the trailing slot.
		if (rowNo < entryCount) {
			for (int i = rowNo+1; i < entryCount; i++) {
				int offset = getSlot(i);
				ArrayUtil.copyBytes(this.data, offset-countBytes.length, this.data, entryOffset-countBytes.length, recordSize);
				entryOffset = offset;
			}
			int leftOffset = getSlot(entryCount);
			ArrayUtil.copyBytes(this.data, leftOffset-countBytes.length, this.data, entryOffset-countBytes.length, 4);
		} else {
			// Removing at entryCount drops the trailing pointer: its 4 bytes are cleared and slot
			// entryCount-1, with its child pointer, becomes trailing; redistribute relies on this
			// when the merged right node was the parent's last child.
			ArrayUtil.clearBytes(this.data, entryOffset-countBytes.length, 4);
		}
		setEntryCount(entryCount-1);
		dirty = true;
		markChanged();
		// A parent with no entries has only one child pointer, so this page is released and the
		// parent object takes this node's count and data arrays, which removes one level from the
		// tree.
		if (parent != null && ((BaseIndexNode)parent).entryCount == 0) {
			table.releaseBlock((int)address);
			table.releaseNode(this);
			((BaseIndexNode)parent).entryCount = this.entryCount;
			((BaseIndexNode)parent).countBytes = this.countBytes;
			((BaseIndexNode)parent).data = this.data;
			((BaseIndexNode)parent).dirty = true;
			((BaseIndexNode)parent).markChanged();
		} else if (entryCount < halfFull/2 && parent != null && ((BaseIndexNode)parent).entryCount > 0) {
        		// underflow, redistribute...
			IndexNode left, right;
			// Underflow means fewer than branchFactor/2 entries, e.g. below 20 when branchFactor
			// is 40. The right sibling is paired unless this node is the parent's last child, in
			// which case the left sibling is used.
			int leftIndex = findChildIndex();
			if (leftIndex == ((BaseIndexNode)parent).entryCount) {
				int siblingPointer = ((IndexNode)parent).readChildPointer(((IndexNode)parent).getSlot(leftIndex - 1));
	            		left = loadChild((IndexNode)parent, siblingPointer, leftIndex-1);
	            		right = this;
			} else {
				int siblingPointer = ((IndexNode)parent).readChildPointer(((IndexNode)parent).getSlot(leftIndex + 1));
	            		right = loadChild((IndexNode)parent, siblingPointer, leftIndex+1);
	            		left = this;
			}
	        	((IndexNode)parent).redistribute(left, right);
		}
		
	}
	private void redistribute(IndexNode left, IndexNode right) throws SQLException {
		int recordSize = ((NtxIndex)table).recordLength;
		int halfFull = ((NtxIndex)table).branchFactor;
		// combined counts both siblings plus the parent separator between them; if that fits in
		// one page, right is merged into left.
		int combined = left.entryCount
				+ 1 + right.entryCount;
	    	if (combined <= halfFull) {
			// separatorIndex is left's slot in this parent. The separator's record number and key
			// go into left's trailing slot, so left's old trailing pointer becomes that entry's
			// child; right's entries and its trailing pointer follow.
			int separatorIndex = left.findChildIndex();
			ArrayUtil.copyBytes(this.data, getSlot(separatorIndex)-countBytes.length + 4, left.data, left.getSlot(left.entryCount)-left.countBytes.length + 4,recordSize-4);
			for (int i = 0; i < right.entryCount; i++) {
				int offset = right.getSlot(i);
				ArrayUtil.copyBytes(right.data, offset-right.countBytes.length, left.data, left.getSlot(left.entryCount+1+i)-left.countBytes.length, recordSize);
			}
			int offset = right.getSlot(right.entryCount);
			ArrayUtil.copyBytes(right.data, offset-right.countBytes.length, left.data, left.getSlot(left.entryCount+1+right.entryCount)-left.countBytes.length, 4);
			left.setEntryCount(left.entryCount + 1 + right.entryCount);
			left.dirty = true;
			left.markChanged();
	            
	            
	            
			// Right sits one slot after the separator. Its key is copied over the separator, which
			// keeps the pointer to left, and removing right's slot drops the pointer to right. If
			// right was the trailing pointer, removeEntry(entryCount) drops it and the separator
			// slot becomes trailing.
			int index = right.findChildIndex();
			if (index < entryCount) {
				ArrayUtil.copyBytes(
						data,
						getSlot(index)-countBytes.length+4,
						data,
						getSlot(separatorIndex)-countBytes.length+4,
						recordSize-4);
			}
	            
			// This removal can underflow the parent in turn and rebalance further up.
			removeEntry(index);
	            
			((IndexImpl)table).releaseBlock((int)right.address);
			table.releaseNode(right);
		} else {

			// Left plus the separator should end at ceil(combined/2); offset is how many entries
			// left gives away, negative when it must take. Example: left 30 and right 10 give
			// combined 41, ceiling 21 and offset 31-21 = 10, ending at 20 and 20 with one
			// separator.
			int offset = (combined / 2);
			if ((combined % 2) != 0) {
				offset++;
			}
			offset = left.entryCount+1 - offset;
			if (offset == 0) {
				return;    // already balanced
			}
			if (offset > 0) {
				// redistribute from left to right

	            		// 1. start from the right

				// 1.1 make room for new entries from left
				
				ArrayUtil.copyBytes(right.data, right.getSlot(right.entryCount)-right.countBytes.length,
						right.data, right.getSlot(right.entryCount+offset)-right.countBytes.length, 4);
				// Copies run from the highest slot down so that no entry is overwritten before it
				// moves.
				for (int i = right.entryCount-1; i >= 0; i--) {
					int offset1 = right.getSlot(i);
					int offset2 = right.getSlot(i+offset);
					ArrayUtil.copyBytes(right.data, offset1-right.countBytes.length,
							right.data, offset2-right.countBytes.length, recordSize);
				}

				// 1.2 distribute everything to the right

				int intOffset = left.findChildIndex();
				// The old separator goes to right slot offset-1, just before right's old entries,
				// and left's last offset-1 entries fill slots 0 to offset-2; in the 30/10 example
				// left entries 21 to 29 go to slots 0 to 8 and the separator to slot 9.
				ArrayUtil.copyBytes(this.data, getSlot(intOffset)-countBytes.length+4, right.data, right.getSlot(offset-1)-right.countBytes.length+4, recordSize - 4);
				for (int i = 0; i < offset-1; i++) {
					int offset1 = left.getSlot(left.entryCount+1-offset+i);
					intOffset = right.getSlot(i);
					ArrayUtil.copyBytes(left.data, offset1-left.countBytes.length, right.data, intOffset-right.countBytes.length, recordSize);
				}
				intOffset = left.getSlot(left.entryCount);
				// Left's trailing pointer becomes the old separator's child, so it still covers
				// the keys between the moved entries and the separator.
				ArrayUtil.copyBytes(left.data, intOffset-left.countBytes.length, right.data, right.getSlot(offset-1)-right.countBytes.length, 4);

				// 2. update left
				intOffset = left.getSlot(left.entryCount - offset);
				// Left's entry at left.entryCount-offset (20 in the example) becomes the new
				// separator; only its bytes from 4 on are copied, and its child pointer stays
				// behind as left's trailing pointer once the count drops.
				ArrayUtil.copyBytes(left.data, intOffset-left.countBytes.length+4, this.data, getSlot(left.findChildIndex())-countBytes.length+4, recordSize - 4);
			}
			else {

				// Right gives entries here. Example: left 5, right 30: combined 36, ceiling 18,
				// offset 6-18 = -12, so 12 entries move.
				offset = -offset;

				// redistribute from right to left

				// 1. move the separator and the first entries of right to the left

				int offset2 = left.findChildIndex();
				// The separator fills left's trailing slot, keeping left's old trailing pointer as
				// its child; right's first offset-1 entries follow. Right entry offset-1 then
				// gives its child pointer as left's new trailing pointer and its key as the new
				// separator.
				ArrayUtil.copyBytes(this.data, getSlot(offset2)-countBytes.length+4, left.data, left.getSlot(left.entryCount)-left.countBytes.length+4, recordSize - 4);
				for (int i = 0; i < offset-1; i++) {
					int offset1 = right.getSlot(i);
					int offset3 = left.getSlot(left.entryCount+1+i);
					ArrayUtil.copyBytes(right.data, offset1-right.countBytes.length, left.data, offset3-left.countBytes.length, recordSize);
				}
				int offset1 = right.getSlot(offset-1);
				offset2 = left.getSlot(left.entryCount+offset);
				ArrayUtil.copyBytes(right.data, offset1-right.countBytes.length, left.data, offset2-left.countBytes.length, 4);
				
				offset1 = right.getSlot(offset-1);
				int intOffset = left.findChildIndex();
				ArrayUtil.copyBytes(right.data, offset1-right.countBytes.length+4, this.data, getSlot(intOffset)-countBytes.length+4, recordSize - 4);

				// 2. update right

				for (int i = 0; i < right.entryCount-offset; i++) {
					offset1 = right.getSlot(i+offset);
					offset2 = right.getSlot(i);
					ArrayUtil.copyBytes(right.data, offset1-right.countBytes.length, right.data, offset2-right.countBytes.length, recordSize);
				}
				// Right's remaining entries were moved to slot 0 onward, and its trailing pointer
				// now moves down by offset too.
				offset1 = right.getSlot(right.entryCount);
				offset2 = right.getSlot(right.entryCount - offset);
				ArrayUtil.copyBytes(right.data, offset1-right.countBytes.length, right.data, offset2-right.countBytes.length, 4);
				// offset is negated back so the count updates below add to left and take from
				// right: 5+12 = 17 and 30-12 = 18 in the example.
				offset = -offset;
			}
			left.setEntryCount(left.entryCount - offset);
			left.dirty = true;
			left.markChanged();
	
			right.setEntryCount(right.entryCount + offset);
			right.dirty = true;
			right.markChanged();
	        
			this.dirty = true;
			this.markChanged();
		}
	}
	protected static final void initKeyBuffer(byte[] keyBuffer,
			int branchFactor, int recordLength) {
		final int countLen = 2;
		// Fills a new page's slot table with branchFactor+1 two-byte offsets after the count, the
		// first entry starting right after the table. Example: branchFactor 10 and recordLength 20
		// give offsets 24, 44, up to 224, stored in page bytes 2 to 23.
		int offset = countLen + 2*branchFactor + 2;
		for (int i = 0; i <= 2 * branchFactor; i += 2) {
			ByteUtil.writeInt(offset, keyBuffer, countLen + i, 2);
			offset += recordLength;
		}
	}
	private static int entryOffset(byte[] keys, int entryNo) {
		// Reads slot n from a whole page buffer, so it skips the 2 count bytes; getSlot reads from
		// data, where the count is already removed. Both return offsets from the start of the
		// page.
		return ByteUtil.readInt(keys, 2+(entryNo << 1), 2);
	}
	@Override
	public int getSlot(int i) {
		return ByteUtil.readInt(this.data, i << 1, 2);
	}
	@Override
	public int compareKey(byte[] bytes, int offset, byte[] keyBytes) {
		return table.compareKey(bytes, offset, keyBytes);
	}
	private int readChildPointer(int offset) {
		// The child pointer is the entry's first 4 bytes; zero means no child.
		return ByteUtil.readInt(data,offset-countBytes.length  , 4);
	}

	private int readRecordNumber(int offset) {
		return ByteUtil.readInt(data,offset-countBytes.length+4 , 4);
	}

	private boolean hasChildren() {
		// Leaf entries are written with child pointer 0 by insertAt, so a non-zero first pointer
		// marks an inner node.
		return readChildPointer(getSlot(0)) != 0;
	}
	@Override
    protected boolean insert(byte[] keyBytes,long recNo) throws SQLException {

    	if (hasChildren()) {

			// node contains pointers to child nodes
			int insertAt = table.isUnique() ? (table.descending[0] ? 
					ArrayUtil.searchUniqueDescending(this.data, 8-this.countBytes.length, this.entryCount, this, keyBytes):
						ArrayUtil.searchUniqueAscending(this.data, 8-this.countBytes.length, this.entryCount, this, keyBytes)) :
					(table.descending[0] ? 
						ArrayUtil.searchDescendingDup(this.data, 8-this.countBytes.length, this.entryCount, this, keyBytes):
							ArrayUtil.searchAscendingDup(this.data, 8-this.countBytes.length, this.entryCount, this, keyBytes));
	    	// unique here means the key may be added: it starts true for non-unique indexes, so
	    	// duplicates are allowed there, and on a unique index only a negative, not-found
	    	// search result sets it.
	    	boolean unique = !table.isUnique();
	    	if (insertAt < 0) {
	    		insertAt = -1 - insertAt;
	    		unique = true;
	    	}
	    	if (!unique && table.isUnique()) {
				throw SqlExceptions.create("Failed to insert a duplicate key of Record "+recNo, 143360);
			}
			long child = readChildPointer(getSlot(insertAt));
			// A zero pointer at the insertion slot gets a freshly formatted empty page so the
			// descent can go on; the new key is stored only once a node without children is
			// reached.
			if (child == 0) {

				// create a new child
				byte[] buf = new byte[PAGE_SIZE];
				IndexNode.initKeyBuffer(buf, ((NtxIndex)table).branchFactor, ((NtxIndex)table).recordLength);
				long filePos = ((IndexImpl)table).allocateBlock();
				((IndexImpl)table).pageStore().writeBlock(filePos, buf);
				ByteUtil.writeLong(filePos, data, getSlot(insertAt) - countBytes.length, 4);
				dirty = true;
				markChanged();
				child = filePos;
			}
			return loadChild(this, child, insertAt).insert(keyBytes,recNo);
    	}
    	else {

	    	int insertAt = table.isUnique() ? (table.descending[0] ? 
					ArrayUtil.searchUniqueDescending(this.data, 8-this.countBytes.length, this.entryCount, this, keyBytes):
						ArrayUtil.searchUniqueAscending(this.data, 8-this.countBytes.length, this.entryCount, this, keyBytes)) :
					(table.descending[0] ? 
						ArrayUtil.searchDescendingDup(this.data, 8-this.countBytes.length, this.entryCount, this, keyBytes):
							ArrayUtil.searchAscendingDup(this.data, 8-this.countBytes.length, this.entryCount, this, keyBytes));
	    	boolean unique = !table.isUnique();
	    	if (insertAt < 0) {
	    		insertAt = -1 - insertAt;
	    		unique = true;
	    	}
	    	if (!unique && table.isUnique()) {
				throw SqlExceptions.create("Failed to insert a duplicate key of Record "+recNo, 143360);
			}
			insertAt(insertAt, keyBytes,recNo);
			return true;
    	}
	}
    private void insertAt(int position, byte[] keyBytes,long recNo) throws SQLException {
    	int recordSize = ((NtxIndex)table).recordLength;
    	// There is room while entryCount is below branchFactor. The trailing pointer moves first
    	// to slot entryCount+1, then entries shift up one slot from the top down, freeing slot
    	// position for an entry with child pointer 0.
    	if (((NtxIndex)table).branchFactor > entryCount) {
    		//1.Ensure extra pointer
    		ArrayUtil.copyBytes(data, getSlot(entryCount) - countBytes.length, data, getSlot(entryCount+1) - countBytes.length, 4);
    		//2.copy data
    		for (int i = entryCount - 1; i >= position; i--) {
    			ArrayUtil.copyBytes(data, getSlot(i) - countBytes.length, data, getSlot(i+1) - countBytes.length, recordSize);
			}
		int offset = getSlot(position);
		ByteUtil.writeInt(0,data,offset-countBytes.length,4);
		ByteUtil.writeLong(recNo,data,offset-countBytes.length+4,4);
		ArrayUtil.copyKey(keyBytes, data, offset-countBytes.length+8);
		setEntryCount(entryCount+1);
		dirty = true;
		markChanged();		
    	} else {
    		splitAndInsert(position, keyBytes,recNo);
    	}
    }

	private void splitAndInsert(int insertAt, byte[] keyBytes, long recNo) throws SQLException {
		IndexImpl table = (IndexImpl)this.table;
		int recordSize = ((NtxIndex)table).recordLength;
		int halfFull = ((NtxIndex)table).branchFactor;
		byte[] buffer = new byte[IndexNode.PAGE_SIZE];
		IndexNode.initKeyBuffer(buffer, halfFull, recordSize);
		byte[] pushedData;
		// Runs when this node is full. Writing h for branchFactor/2, the upper entries go to a new
		// page and one entry is pushed to the parent. Example: branchFactor 10, insert at 3:
		// entries 5 to 9 move, entry 4 is pushed, and this node drops to 4 before taking the new
		// key.
		if (insertAt <= (halfFull / 2)) {
			for (int i = 0; i < (halfFull / 2); i++) {
				int oldOffset = getSlot(halfFull / 2 + i);
				ArrayUtil.copyBytes(data, oldOffset-countBytes.length, buffer, entryOffset(buffer, i+0), recordSize);
			}
            
			// When the new key falls exactly at the split point, the key itself is pushed up,
			// built as a record whose child pointer is filled in later.
			if (insertAt == (halfFull / 2)) {
				pushedData = new byte[recordSize];
				ByteUtil.writeLong(recNo, pushedData, 4, 4);
				ArrayUtil.copyInto(keyBytes, pushedData, 8, keyBytes.length);
				setEntryCount(halfFull / 2);
				dirty = true;
				markChanged();
			} else {
				int offset = getSlot(halfFull / 2 - 1);
				pushedData = ArrayUtil.slice(data, offset-countBytes.length, recordSize);
				// The count is cut to h-1 before insertAt, which then has room and brings it back
				// to h.
				entryCount = (halfFull / 2) - 1;
				insertAt(insertAt, keyBytes, recNo);
			}
		} else {// the new key goes into the new node; the middle entry is pushed up
			// Example: branchFactor 10, insert at 8: entry 5 is pushed and newStart is 8-6 = 2, so
			// entries 6 and 7 fill new slots 0 and 1, the key slot 2, and entries 8 and 9 slots 3
			// and 4.
			int pushIndex = (halfFull / 2);
			int dataStartIndex = (halfFull / 2)+1;
			int offset = getSlot(pushIndex);
			pushedData = ArrayUtil.slice(data, offset-countBytes.length, recordSize);
	            
			int newStart = insertAt - dataStartIndex;
			if (newStart > 0) {
				for (int i = 0; i < newStart; i++) {
					int src = getSlot(dataStartIndex + i);
					ArrayUtil.copyBytes(data, src-countBytes.length, buffer, entryOffset(buffer, i+0), recordSize);
				}
			}
			int b = entryOffset(buffer, newStart+0);
			ByteUtil.writeInt(0,buffer,b,4);
			ByteUtil.writeLong(recNo, buffer, b + 4, 4);
			ArrayUtil.copyKey(keyBytes, buffer, b + 8);
			for (int i = 0; i < (halfFull / 2)-1-newStart; i++) {
				int src = getSlot(dataStartIndex + newStart + i);

				ArrayUtil.copyBytes(data, src-countBytes.length, buffer, entryOffset(buffer, newStart+1+i), recordSize);
			}
			setEntryCount((halfFull / 2));
			dirty = true;
			markChanged();
		}
		// The count goes into the new page's first two bytes before the page is written to a newly
		// allocated block.
		writeEntryCount(buffer, (halfFull / 2));
		long pushedPos = table.allocateBlock();
		((IndexImpl)table).pageStore().writeBlock(pushedPos, buffer);
		// For the root, its current contents move to another new block, and the root page is
		// rewritten with one entry, the pushed entry pointing at that block, plus the new page in
		// its trailing slot; the root keeps its address.
		if (parent == null) {

            // this node stays the root: its old content moves to a new block
			long fpos = table.allocateBlock();
			table.pageStore().createBlock(fpos, countBytes, data);
			ByteUtil.writeLong(fpos, pushedData, 0,4);
			// we'll have to copy the data because "this" must stay the root...
			int entryOffset = getSlot(0);
			ArrayUtil.copyInto(pushedData, data, entryOffset-countBytes.length, recordSize);
			setEntryCount(1);
			int ptrOffset = getSlot(entryCount);
			ByteUtil.writeLong(pushedPos, data, ptrOffset - countBytes.length, 4);
			dirty = true;
			markChanged();
		} else {
			// Otherwise the parent slot that pointed here is repointed at the new page and the
			// pushed entry, pointing at this node, is inserted before it, so (this, K) becomes
			// (this, P) then (new, K); this can split the parent in turn.
			int index = findChildIndex();
			ByteUtil.writeLong(pushedPos, ((BaseIndexNode)parent).data, ((IndexNode)parent).getSlot(index)-countBytes.length, 4);
			ByteUtil.writeLong(this.address, pushedData, 0, 4);
			((IndexNode)parent).insertRawAt(index, pushedData);
		}
	}

	private final int findChildIndex()throws SQLException{
		if (parent == null) {
			throw SqlExceptions.create("Please reindex index expression "+table.expression+": Failed to find its parent node for a child index node at:" + this.address, 143360);
		}
		// The cached childIndex is used only if it lies within the parent's slots and that slot
		// still holds this address; otherwise slots 0 through entryCount, trailing pointer
		// included, are searched.
		int offset = ((IndexNode)parent).getSlot(childIndex);
		int addrInt = (int)this.address;
		if (childIndex > ((BaseIndexNode)parent).entryCount || 
				this.address != ByteUtil.readInt(((BaseIndexNode)parent).data, offset-countBytes.length  , 4)) {
			childIndex = 0;
			for (; childIndex <= ((BaseIndexNode)parent).entryCount; childIndex++) {
				offset = ((IndexNode)parent).getSlot(childIndex);
				int n = ByteUtil.readInt(((BaseIndexNode)parent).data, offset-countBytes.length  , 4);
				if (n == addrInt) {
					return childIndex;
				}
			}
			throw SqlExceptions.create("Please reindex index expression "+table.expression+": Failed to find a child node at:" + this.address + " in his parent node.", 143360);
        	}
    		return childIndex;
    	}
    private void insertRawAt(int position, byte[] keyBytes) throws SQLException {
		int recordSize = ((NtxIndex)table).recordLength;
    	// Same shifting as insertAt, but the entry is copied as given, child pointer included,
    	// which entries pushed up from a split need.
    	if (((NtxIndex)table).branchFactor > entryCount) {
    		ArrayUtil.copyBytes(data, getSlot(entryCount) - countBytes.length, data, getSlot(entryCount+1) - countBytes.length, 4);
    		for (int i = entryCount - 1; i >= position; i--) {
    			ArrayUtil.copyBytes(data, getSlot(i) - countBytes.length, data, getSlot(i+1) - countBytes.length, recordSize);
			}
    		ArrayUtil.copyKey(keyBytes, data, getSlot(position)-countBytes.length);
    		setEntryCount(entryCount+1);
    		dirty = true;
    		markChanged();
    	} else {
    		splitAndInsertRaw(position, keyBytes);
    	}
    }
	private void splitAndInsertRaw(int insertAt, byte[] keyBytes) throws SQLException {
		int recordSize = ((NtxIndex)table).recordLength;
		int halfFull = ((NtxIndex)table).branchFactor;
		byte[] buffer = new byte[IndexNode.PAGE_SIZE];
		IndexNode.initKeyBuffer(buffer, halfFull, recordSize);

		byte[] pushedEntry;
		// Inner-node form of splitAndInsert: besides the entries, the trailing pointer in slot
		// branchFactor is copied to the new page's slot h so that its last child stays reachable.
		if (insertAt <= (halfFull / 2)) {
			for (int i = 0; i < (halfFull / 2); i++) {
				int offset = getSlot(halfFull / 2 + i);
				ArrayUtil.copyBytes(data, offset-countBytes.length, buffer, entryOffset(buffer, i+0), recordSize);
			}
			int offset = getSlot(halfFull);
			ArrayUtil.copyBytes(data, offset-countBytes.length, buffer, entryOffset(buffer, (halfFull / 2)), 4);
            
			if (insertAt == (halfFull / 2)) {
				pushedEntry = keyBytes;
				// The pushed entry's child pointer becomes this node's trailing pointer in slot h,
				// since those keys stay on this side.
				ArrayUtil.copyBytes(pushedEntry, 0,data, getSlot((halfFull / 2))-countBytes.length, 4);
				setEntryCount((halfFull / 2));
				dirty = true;
				markChanged();
			} else {
				offset = getSlot(halfFull / 2 - 1);
				pushedEntry = ArrayUtil.slice(data, offset-countBytes.length, recordSize);
			// At count h-1, slot h-1 becomes trailing and keeps the pushed entry's left child as
			// this node's last child.
			entryCount = (halfFull / 2) - 1;
				insertRawAt(insertAt, keyBytes);
			}
		} else {
			int pushIndex = (halfFull / 2);
			int tmp = pushIndex+1;
			int offset = getSlot(pushIndex);
			// The pushed entry's child pointer stays in slot h, which is this node's trailing slot
			// once the count is h.
			pushedEntry = ArrayUtil.slice(data, offset-countBytes.length, recordSize);
            
			int newStart = insertAt - tmp;
			if (newStart > 0) {
				for (int i = 0; i < newStart; i++) {
					offset = getSlot(tmp + i);
					ArrayUtil.copyBytes(data, offset-countBytes.length, buffer, entryOffset(buffer, 0 + i), recordSize);
				}
			}
			// The new entry is copied whole, child pointer included.
			ArrayUtil.copyInto(keyBytes, buffer, entryOffset(buffer, newStart + 0), recordSize);
			for (int i = 0; i < (halfFull / 2)- 1 - newStart; i++) {
				offset = getSlot(tmp + newStart + i);
				ArrayUtil.copyBytes(data, offset-countBytes.length, buffer, entryOffset(buffer, newStart + 1 + i), recordSize);
			}
			offset = getSlot(halfFull);
			ArrayUtil.copyBytes(data, offset-countBytes.length, buffer, entryOffset(buffer, (halfFull / 2)), 4);
			setEntryCount((halfFull / 2));
			dirty = true;
			markChanged();
		}
		writeEntryCount(buffer, (halfFull / 2));
		long pushedPos = ((IndexImpl)table).allocateBlock();
		((IndexImpl)table).pageStore().writeBlock(pushedPos, buffer);
        
		// Root and parent handling is the same as in splitAndInsert.
		if (parent == null) {
			long fpos = ((IndexImpl)table).allocateBlock();
			((IndexImpl)table).pageStore().createBlock(fpos, countBytes, data);
			ByteUtil.writeLong(fpos, pushedEntry, 0,4);
			// we'll have to copy the data because "this" must stay the root...
			int entryOffset = getSlot(0);
			ArrayUtil.copyInto(pushedEntry, data, entryOffset-countBytes.length, recordSize);
			setEntryCount(1);
			int ptrOffset = getSlot(entryCount);
			ByteUtil.writeLong(pushedPos, data, ptrOffset - countBytes.length, 4);
			dirty = true;
			markChanged();
		} else {
			int index = findChildIndex();

			ByteUtil.writeLong(pushedPos, ((BaseIndexNode)parent).data, ((IndexNode)parent).getSlot(index)-countBytes.length, 4);
			ByteUtil.writeLong(this.address, pushedEntry, 0, 4);
			((IndexNode)parent).insertRawAt(index, pushedEntry);
		}
	}
}
