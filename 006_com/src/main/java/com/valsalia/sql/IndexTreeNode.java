/*
 * Maintains a paged B-tree index in which each node holds a 12-byte header (flags, entry count,
 * left and right sibling pages) and a body of fixed-size entries, each a key followed by a
 * pointer. In leaf nodes (flag bit 2) the pointer is a record number; in branch nodes it is a
 * child page, and branch keys are kept as the largest key of the child subtree, so lookup, scan,
 * insert and removeKey descend into the first entry whose key is not below the search key. Child
 * nodes come from getOrCreateChild and live in the block's cache, remembering their parent and
 * their entry offset in it. Inserts split full nodes, splitting a full parent first through
 * redistribute, and changed nodes are written back through flush; bulkLoad instead builds the
 * whole tree bottom-up from sorted keys.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.RecordSpool;
import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.Indexable;
import com.valsalia.data.ByteWriter;
import com.valsalia.data.RowSource;

import java.sql.SQLException;

// B-tree node of an index file.
class IndexTreeNode extends TreeNode {

	protected byte[] header;		// page header
	protected boolean headerDirty = false;		// is header dirty?
	protected byte[] body;			// record blocks
	protected boolean bodyDirty = false;		// is body dirty?
	
	/**
	 * Number of used entries, mirrored in header bytes 2-3; every change also writes it there so
	 * flush persists it.
	 */
	protected int entryCount = 0;
	/**
	 * Width in bytes of the pointer stored after each key; every read and write of an entry
	 * pointer uses it.
	 */
	protected short pointerWidth = 4;
	
	protected static final int NODE_KIND_NONE = 0;
	protected static final int NODE_KIND_LEAF = 1;
	protected static final int NODE_KIND_BRANCH = 2;
	/**
	 * Byte offset of this node's entry in its parent's body, as passed by getOrCreateChild;
	 * locateInParent refreshes it when the parent has changed.
	 */
	private int slot;
	/**
	 * Decoded header fields: flag bit 1 marks the root and bit 2 a leaf; leftPage and rightPage
	 * link sibling pages, with -1 meaning none.
	 */
	private int flags = 0;
	private int leftPage = 0;
	private int rightPage = 0;
	
	/**
   	 * Writes all dirty header and block of records to the disk.
   	 * Return true if really flush something, otherwise false.
   	 */
	protected final boolean flush() throws SQLException {
     	// The index persists its own header first, told whether this node has anything to write;
     	// its result is kept when nothing below is written.
     	TableHeader index = (TableHeader)block;
     	boolean ret = index.flushHeader(headerDirty || bodyDirty);
    	// When both parts are dirty one page write covers them; otherwise only the dirty part is
    	// written, the body starting header.length bytes after position.
    	if (headerDirty && bodyDirty) {
			index.storage().writePage(position, header, body);
			headerDirty = bodyDirty = false;
			ret = true;
		} else if(headerDirty) {
			index.storage().writeAt(position, header);
			headerDirty = false;
			ret = true;
		} else if (bodyDirty) {
			index.storage().writeAt(position + header.length, body);
			bodyDirty = false;
			ret = true;
		}
    	return ret;
     }
     private final int locateInParent() throws SQLException {
    	// A node without a parent cannot be located, so this is reported with the same error code
    	// as a missing entry.
    	if (parent == null) throw ErrorFactory.create(new StringBuffer().append("Please reindex index expression ").append(block.name).append(": Failed to find his parent node for a child index node at:").append(position).toString(), 143360);
     	IndexTreeNode p = (IndexTreeNode)parent;
     	// Fast path: the remembered slot still points at this node's page number in the parent's
     	// entry.
     	if (slot < p.entryCount && position == ByteUtils.getIntSwapped(p.body, slot + block.keyLength, p.pointerWidth)) {
     		return slot;
     	}
		// Otherwise the parent entries are scanned for a pointer whose bytes match this page
		// number; slot is left as the byte offset of the match, so later calls hit the fast path.
		byte[] tmp = ByteUtils.toBytes((int)position);
		slot = 0;
		for (int i = 0; i < p.entryCount; i++) {
		    if (ByteArrayUtil.compare(p.body, slot + block.keyLength, p.pointerWidth, tmp) == 0)
			return slot;
		    slot += block.keyLength + p.pointerWidth;
		}
		// Reaching here means the parent has no entry for this page, and the index has to be
		// rebuilt.
		throw ErrorFactory.create(new StringBuffer().append("Please reindex index expression ").append(block.name).append(": Failed to find a child node at:").append(position).append(" in his parent node.").toString(), 143360);
     }
    
     protected IndexTreeNode(TableHeader index) throws SQLException {
	// The root has no parent; its page position is taken from index.recordCount, and the page is
	// read at once.
	super(index, null, index.recordCount);
	loadPage();
    }
	private static IndexTreeNode getOrCreateChild(final IndexTreeNode node, final int pageNo, final int slot) throws SQLException {
		// Reuses the cached node for this page so callers share one in-memory copy and its dirty
		// state; only on a miss is the page read and cached.
		IndexTreeNode child = (IndexTreeNode) node.block.lookupCached(node, pageNo);
		if (child == null) {
		    child = new IndexTreeNode(node, pageNo, slot);
		    node.block.putCached(child);
		}
		return child;
	}
    	
    private IndexTreeNode(IndexTreeNode parent, int pageNo, int slot) throws SQLException {
		super(parent.block, parent, pageNo);
		// slot is the byte offset of the parent entry that points here, used by locateInParent.
		this.slot = slot;
		loadPage();
    }
     protected void loadPage() throws SQLException {
    	// Header layout: flags (2 bytes at 0), entry count (2 at 2), left sibling (4 at 4) and
    	// right sibling (4 at 8); the body takes the rest of the block.
    	this.header = new byte[12];
    	body = new byte[block.getBlockSize() - header.length];
    	((TableHeader)block).storage().readPage(position, header, body);
    	this.flags = ByteUtils.getIntSwapped(header, 0, 2);
    	this.entryCount = ByteUtils.getIntSwapped(header, 2, 2);
    	this.leftPage = ByteUtils.getIntSwapped(header, 4, 4);
    	this.rightPage = ByteUtils.getIntSwapped(header, 8, 4);
    }
     protected static final int search(TableHeader index, byte[] key, int koff,
			int klen, byte[][] keys, RowSource cond, boolean descend) throws SQLException {
		// Starts the bounded search over the whole keys array; e.g. with two keys it begins at mid
		// 0 with first 0 and last 1.
		return searchRange(index, key, koff, klen, keys, cond, (keys.length - 1) / 2, 0, keys.length - 1, descend);
	}
    // Returns a bit set: 1 visits the entry, 2 means the bound is reached, 4 skips the subtree.
    private static final int searchRange(TableHeader index, byte[] key,
			int koff, int klen, byte[][] keys, RowSource cond, int mid,
			int first, int last, boolean descend) throws SQLException {
		// Operator 1093 visits every entry.
		if (cond.operator == 1093) return 1;
		// Operator 1091: branches always descend; in leaves keys[mid] holds the last key visited,
		// so an entry equal to it returns 0 and only the first of each run of equal keys is
		// visited.
		if (cond.operator == 1091) {
			if (descend) return 1;
			if (keys[mid] == null) {
			    keys[mid] = ByteArrayUtil.copyRange(key, koff, klen);
			} else {
			    if (index.compareRange(key, koff, klen, keys[mid]) == 0)
				return 0;
			    ByteArrayUtil.copy(key, koff, keys[mid], 0, klen);
			}
			return 1;
		}
		// An Integer.MAX_VALUE result from compareRange is handled like 0 below, as a match.
		int cmp = index.compareRange(key, koff, klen, keys[mid]);
		switch (cond.operator) {
		// Operator 1081 binary-searches keys for the entry key: a match is visited, otherwise the
		// range narrows until it is empty or the midpoint repeats. With three keys, a key above
		// keys[1] moves to mid 2 and, if also above keys[2], returns 2; a key below keys[1] and
		// keys[0] ends at mid 0 and returns 4.
		case 1081:
		    if (cmp == 0 || cmp == Integer.MAX_VALUE) {
			return 1;
		    }
		    if (cmp > 0) {
			first = mid + 1;
		    } else {
			last = mid - 1;
		    }

		    int n = (first + last) / 2;
		    if (first > last || n == mid) {
			if (cmp > 0) {
			    if (mid >= keys.length - 1) return 2;
			    else return 0;
			} else {
			    if (mid <= 0)
				return 4;
			    return 0;
			}
		    }
		    return searchRange(index, key, koff, klen, keys, cond, n, first,
				    last, descend);
		case 1071:
		    // Only a full-length equal key is visited directly. Otherwise the key gets a trailing
		    // zero byte, and RowSource.evaluate against the condition's pattern and escape decides.
		    if (cmp == 0 && klen == index.keyLength)
				return 1;
		    // Any other comparison decides without the pattern test: a greater key stops with 2, a
		    // smaller one skips with 4.
		    if (cmp != 0 && cmp != Integer.MAX_VALUE) {
			if (cmp > 0) return 2;
			return 4;
		    }
			key = ByteArrayUtil.copyRange(key, koff, klen);
			key = ByteArrayUtil.wrap(key, (byte) 0);
			Object result = RowSource.evaluate(key,
					    new Object[]{cond.operand, cond.escape}, 96, null);
			// A non-Boolean or false result returns 0, so the entry is neither visited nor treated
			// as a stop.
			if (result instanceof Boolean && ((Boolean) result).booleanValue()) {
			    return 1;
			}
		    return 0;
		// Operator 1078 treats keys[mid] and later keys as a window: with two keys, a key below
		// keys[0] returns 4, one above it moves to mid 1, one above keys[1] returns 2 and one
		// below it is visited with 1.
		case 1078:
		    if (cmp == 0 || cmp == Integer.MAX_VALUE) {
			return 1;
		    }
		    if (mid < last) {
			if (cmp >= 0) {
			    return searchRange(index, key, koff, klen, keys, cond,
					    mid + 1, first, last, descend);
			}
			return 4;
		    }
		    if (cmp > 0) {
			return 2;
		    }
		    return 1;
		default:
		    // Other operators map the single comparison result to the bit set through
		    // ColumnCondition.compareCode.
		    return ColumnCondition.compareCode(cmp, cond.operator);
		}
    } 
    
    /**
     * Adds every record number below this node in entry order: leaves add each positive pointer,
     * branches recurse into every child.
     */
    protected final void collectRows(Indexable collector) throws SQLException {
    	int entrySize = ((TableHeader) block).recordSize;
    	int offset = 0;
    	if ((flags & 2) != 0) {
    	    for (int i = 0; i < entryCount; i++, offset += entrySize) {
	    			int pageNo = ByteUtils.getIntSwapped(body, offset + block.keyLength, pointerWidth);
	    			if (pageNo > 0)
	    			    collector.add(pageNo);
    	    }
    	} else {
	    for (int i = 0; i < entryCount; i++, offset += entrySize) {
		int pageNo = ByteUtils.getIntSwapped(body, offset + block.keyLength, pointerWidth);
		IndexTreeNode child = getOrCreateChild(this, pageNo, offset);
		child.collectRows(collector);
	    }
    	}
    }
    /**
     * Adds to result the record numbers of leaf entries the condition accepts, descending only
     * into children whose entries searchRange does not mark with bit 4.
     */
    protected void scan(Indexable result, RowSource cond, byte[][] keys) throws SQLException {
    	TableHeader index = (TableHeader) block;
    	int entrySize = index.recordSize;
    	int offset = 0;
    	int start = 0;
    	int end = entryCount;
    	if ((flags & 2) != 0) {
    	    // Operator 1036 starts at the binary-search position of keys[0], turning a negative
    	    // result into its insertion point; a unique index with a full-length key can match at
    	    // most one entry, so only that one is checked.
    	    if (cond.operator == 1036) {
			start = ByteArrayUtil.binarySearch(body, 0, entryCount, entrySize, keys[0]);
			if (start < 0) start = -1 - start;
			if (index.isUnique() && start < entryCount && index.keyLength == keys[0].length) end = start + 1;
			offset += start * entrySize;
	    }
    	    for (int i = start; i < end; i++) {
    			// Leaves search with descend false, so operator 1091 can skip repeated keys here.
    			int ret = search(index, body, offset, index.keyLength, keys, cond, false);
    			// The pointer follows the key, so offset moves past the key before the pointer is
    			// read and past the pointer afterwards.
    			offset += index.keyLength;
    			if ((ret & 2) != 0) return;	// has arrived bound.
    			if ((ret & 1) != 0) {
	    			int pageNo = ByteUtils.getIntSwapped(body, offset, pointerWidth);
	    			if (pageNo > 0) result.add(pageNo);
    			}
    			offset += pointerWidth;
    	    }
    	} else {
    	    	if (cond.operator == 1036) {
			start = ByteArrayUtil.binarySearch(body, 0, entryCount, entrySize, keys[0]);
			if (start < 0) start = -1 - start;
			if (index.isUnique() && start < entryCount && index.keyLength == keys[0].length) end = start + 1;
			offset = start * entrySize;
	    }
    	    for (int i = start; i < end; i++) {
	    			// Branches search with descend true; a child is scanned unless bit 4 says its
	    			// subtree lies below the range, and bit 2 stops this branch after that child,
	    			// since later children hold larger keys.
	    			int ret = search(index, body, offset, index.keyLength, keys, cond, true);
	    			if ((ret & 4) == 0) {
	    			    	int pageno = ByteUtils.getIntSwapped(body, offset + index.keyLength, pointerWidth);
	    			    	getOrCreateChild(this, pageno, offset).scan(result, cond, keys);
	    			    	if ((ret & 2) != 0) return;	// has arrived bound.
	    			}
	    			offset += entrySize;
    	    }
    	}
     }
     /**
      * Returns the pointer stored with the first leaf entry equal to key, or 0 when there is none.
      */
     protected int lookup(byte[] key) throws SQLException {
     	int offset = 0;
     	if ((flags & 2) != 0) {
	    int entrySize = ((TableHeader)block).recordSize;
	    int start = 0, end = entryCount;
	    start = ByteArrayUtil.binarySearch(body, 0, entryCount, entrySize, key);
	    if (start < 0) start = -1 - start;
	    // A unique index holds at most one equal key, so only the entry at the search position is
	    // compared.
	    if (block.isUnique() && start < entryCount) end = start + 1;
	    offset += start * entrySize;
	    for (int i = start; i < end; i++) {
			int ret = block.compareRange(body, offset, block.keyLength, key);
			offset += block.keyLength;
			// Entries are sorted, so a greater key means no match in this leaf.
			if (ret > 0) break;
			if (ret == 0) {
			    return ByteUtils.getIntSwapped(body, offset, pointerWidth);
			}
			offset += pointerWidth;
	    }
	} else {
	    int entrySize = ((TableHeader)block).recordSize;
	    int start = 0, end = entryCount;
	    start = ByteArrayUtil.binarySearch(body, 0, entryCount, entrySize, key);
	    if (start < 0) start = -1 - start;
	    if (block.isUnique() && start < entryCount) end = start + 1;
	    offset += start * entrySize;
	    for (int i = start; i < end; i++) {
			int ret = block.compareRange(body, offset, block.keyLength, key);
			// The first branch entry at or above key covers it; if that child finds nothing and
			// the entry is exactly equal, the next child is tried too, since equal keys can
			// continue into it, while a greater entry ends the search.
			if (ret >= 0) {
			    int pageno = ByteUtils.getIntSwapped(body, offset + block.keyLength, pointerWidth);
			    pageno = getOrCreateChild(this, pageno, offset).lookup(key);
			    if (pageno > 0) return pageno;
			    if (ret > 0) break;
			}
			offset += entrySize;
	    }
	}
        return 0;
     }
     
	/**
	 * offset is a byte offset in body; callers pass the insertion point found for key.
	 */
	private void insertEntry(final int offset, byte[] key, int recordNo) throws SQLException {
		int entrySize = ((TableHeader) block).recordSize;
		// A full node is split and the insert restarts at the parent, or at this node when it is
		// the root, because the split moves entries and the target may now be another node.
		if (((TableHeader) block).recordsPerBlock <= entryCount) {
			splitNode(offset);
			(parent == null? this: (IndexTreeNode) parent).insert(key, recordNo);
		} else {
		    // Shifts the entries from offset to the end one entry right, e.g. 5 entries of 12
		    // bytes with offset 24 move 36 bytes, then stores the key and its pointer in the gap.
		    ByteArrayUtil.copy(body, offset, body, offset + entrySize, entryCount * entrySize - offset);
		    ByteArrayUtil.copyInto(key, body, offset, block.keyLength);
		    ByteUtils.writeInt(recordNo, body, offset + block.keyLength, pointerWidth);
		    entryCount++;
		    ByteUtils.writeInt(entryCount, header, 2, 2);
		    headerDirty = bodyDirty = true;
		    // Each insert is written to disk at once, header and body together.
		    flush();
		}
    }	
    /**
     * Moves the entries from pivot on into a new right sibling page and keeps the rest here; the
     * cut point comes from TreeNode.splitPoint with the insert position.
     */
    private void splitNode(int offset) throws SQLException {
		TableHeader index = (TableHeader) block;
		int entrySize = index.recordSize;
		int maxCount = index.recordsPerBlock;
		int pivot = TreeNode.splitPoint(offset / entrySize, entryCount);
		int rightCount = entryCount - pivot;
		byte[] rightBuffer = new byte[body.length];
		ByteArrayUtil.copy(body, pivot * entrySize, rightBuffer, 0, rightCount * entrySize);
		ByteArrayUtil.clear(body, pivot * entrySize, rightCount * entrySize);
		// The root bit is cleared before the header is reused for the new right page.
		boolean isRoot = (flags & 1) != 0;	
		if (isRoot) {
		    flags &= 0xfffe;	// the split-off part is no root.
		    ByteUtils.writeInt(flags, header, 0, 2);
		}
		int newRight = index.allocateRecordSlot();
		// Splitting the root needs a second new page for the left half, since this node's own page
		// stays the root; otherwise the left half keeps this position.
		int newRoot = parent == null? index.allocateRecordSlot(): (int) position;
		if (parent != null) index.removeCachedAt(position);
		// Header of the new right page: rightCount entries, left link to the left half's page,
		// right link still holding this node's old right sibling.
		ByteUtils.writeInt(rightCount, header, 2, 2);
		ByteUtils.writeInt(newRoot, header, 4, 4);
		index.storage().writePage(newRight, header, rightBuffer);
		// The old right sibling's left link now points at the new right page, keeping the sibling
		// chain whole.
		writePointer(rightPage, newRight, true);
		ByteUtils.writeInt(entryCount = pivot, header, 2, 2);
		ByteUtils.writeInt(leftPage, header, 4, 4);
		ByteUtils.writeInt(rightPage = newRight, header, 8, 4);
		// After a root split the old left sibling's right link must point at the page that now
		// holds the left half.
		if (newRoot != position) writePointer(leftPage, newRoot, false);
		// A full parent cannot take another entry, so it is split first; redistribute returns the
		// new offset of this node's entry, kept in slot.
		if (parent != null && maxCount == ((IndexTreeNode) parent).entryCount) {
		    slot = ((IndexTreeNode) parent).redistribute(locateInParent());
		}
		// For the root, the left half goes to its new page and this node becomes a two-entry node
		// whose keys are the last keys of the two halves.
		if (parent == null) {
		    index.storage().writePage(newRoot, header, body);
		    initRoot(this, 1, body, (pivot - 1) * entrySize,
			    newRoot, rightBuffer, (rightCount - 1) * entrySize,
			    newRight);
		}
		
		bodyDirty = headerDirty = true;
		flush();
		
		// In the parent, this node's key becomes the left half's last key, and a new entry with
		// the right half's last key and page goes right after it.
		if (parent != null) {
		    	int slotOffset = locateInParent();
		    	ByteArrayUtil.copy(body, (pivot - 1) * entrySize, ((IndexTreeNode) parent).body, slotOffset, index.keyLength);
		    	byte[] separator = ByteArrayUtil.copyRange(rightBuffer, (rightCount - 1) * entrySize, index.keyLength);
		    	((IndexTreeNode) parent).insertEntry(slotOffset + entrySize, separator, newRight);
		}
    }
    /**
     * Splits this branch so it can take a new entry for the child at byte offset offset; entries
     * on the far side of that child move to a new page, and the child's new entry offset is
     * returned.
     */
    private int redistribute(int offset) throws SQLException {
		TableHeader index = (TableHeader) block;
		int entrySize = index.recordSize;
		int maxCount = index.recordsPerBlock;
		int pivot = offset / entrySize;
		byte[] newBlock = new byte[body.length];
		int newPageNo = index.allocateRecordSlot();
		int newLeft = -1;
		int newRight = -1;
		int newCount;
		// Child in the lower half: entries after it move to the new page. E.g. with 10 entries and
		// the child at entry 2, pivot becomes 3 and entries 3 to 9 move.
		if (pivot < entryCount / 2) { 
	    	pivot++;
	    	int restCount = entryCount - pivot;
            ByteArrayUtil.copy(body, pivot * entrySize, newBlock, 0, restCount * entrySize);
    	    ByteArrayUtil.clear(body, pivot * entrySize, restCount * entrySize);
    	    newCount = restCount;
			// When the grandparent has room the new page becomes a sibling of this node with its
			// own entry there; otherwise it becomes one more entry of this node, keyed by its last
			// key.
			if (parent != null && maxCount != ((IndexTreeNode) parent).entryCount) {
			    ByteArrayUtil.copy(body, (pivot - 1) * entrySize, ((IndexTreeNode) parent).body, locateInParent(), index.keyLength);
            	    byte[] separator = ByteArrayUtil.copyRange(newBlock, (restCount - 1) * entrySize, index.keyLength);
            	    ((IndexTreeNode) parent).insertEntry(locateInParent() + entrySize, separator, newPageNo);
            	    entryCount = pivot;
            } else {
			    ByteArrayUtil.copy(newBlock, (restCount - 1) * entrySize, body, pivot * entrySize, index.keyLength);
			    ByteUtils.writeInt(newPageNo, body, pivot * entrySize + index.keyLength, pointerWidth);
			    entryCount = pivot + 1;
            }
		} else {
	    	// Child in the upper half: the entries before it go to the new page and the remaining
	    	// run shifts to the front.
	    	int restCount = entryCount - pivot;
	        ByteArrayUtil.copy(body, 0, newBlock, 0, pivot * entrySize);
	        newCount = pivot;
			if (parent != null && maxCount != ((IndexTreeNode) parent).entryCount) {
			    ByteArrayUtil.copy(body, pivot * entrySize, body, 0, restCount * entrySize);
			    ByteArrayUtil.clear(body, restCount * entrySize, pivot * entrySize);
			    entryCount = restCount;
			    // The child's entry is now first, so its offset becomes 0.
			    offset = 0;
			    byte[] copy = ByteArrayUtil.copyRange(newBlock, (pivot - 1) * entrySize, index.keyLength);
			    ((IndexTreeNode) parent).insertEntry(locateInParent(), copy, newPageNo);
			} else {
			    // Without room above, entry pivot-1, whose key is the new page's last key, stays
			    // first and is repointed at the new page, so the child's entry sits at offset
			    // entrySize.
			    ByteArrayUtil.copy(body, (pivot - 1) * entrySize, body, 0, (restCount + 1) * entrySize);
			    ByteArrayUtil.clear(body, (restCount + 1) * entrySize, (pivot - 1) * entrySize);
			    ByteUtils.writeInt(newPageNo, body, index.keyLength, pointerWidth);
			    entryCount = restCount + 1;
			    offset = entrySize;
			}
		}
		
		// The header buffer is reused: first filled for the new page (flags 0, no siblings), then
		// restored to this node's values before the flush.
		ByteUtils.writeInt(0, header, 0, 2);
		ByteUtils.writeInt(newCount, header, 2, 2);
		ByteUtils.writeInt(newLeft, header, 4, 4);
		ByteUtils.writeInt(newRight, header, 8, 4);
		index.storage().writePage(newPageNo, header, newBlock);
		ByteUtils.writeInt(flags, header, 0, 2);
		ByteUtils.writeInt(entryCount, header, 2, 2);
		ByteUtils.writeInt(leftPage, header, 4, 4);
		ByteUtils.writeInt(rightPage, header, 8, 4);
		bodyDirty = headerDirty = true;
		flush();
		return offset;
    }
    
    private boolean writePointer(long pageNo, int value, boolean left) throws SQLException {
		// Updates a sibling page on disk, its left link 4 bytes past pageNo or its right link 8
		// bytes past; -1 means no sibling and nothing is written, and the cached copy is dropped
		// so it is reread with the new link.
		if (pageNo == -1) return false;
		((TableHeader) block).storage().writeIntSwappedAt(pageNo + (left? 4: 8), value);
		block.removeCachedAt(pageNo);
		return true;
    }
    private static final void initRoot(IndexTreeNode node, int flags, byte[] key1, int offset1, long pageNo1, byte[] key2, int offset2, long pageNo2) {
		// Turns node into a two-entry node with the given flags and no siblings, each entry a key
		// copied from its buffer followed by its page number.
		node.flags = flags;
		ByteUtils.writeInt(node.flags, node.header, 0, 2);
		ByteUtils.writeInt(node.entryCount = 2, node.header, 2, 2);
		ByteUtils.writeInt(node.leftPage = -1, node.header, 4, 4);
		ByteUtils.writeInt(node.rightPage = -1, node.header, 8, 4);
		int p = 0;
		
		// 拷贝key(node.body)
		ByteArrayUtil.copy(key1, offset1, node.body, p, node.block.keyLength);
		p += node.block.keyLength;
		ByteUtils.writeInt(pageNo1, node.body, p, node.pointerWidth);
		p += node.pointerWidth;
		ByteArrayUtil.copy(key2, offset2, node.body, p, node.block.keyLength);
		p += node.block.keyLength;
		ByteUtils.writeInt(pageNo2, node.body, p, node.pointerWidth);
    }
    protected static final void writeHeader(byte[] header, int flags, int entryCnt, int leftPage, int rightPage) {
    	// Packs the 12-byte header into the start of header in the layout loadPage reads.
    	ByteUtils.writeInt(flags, header, 0, 2);
    	ByteUtils.writeInt(entryCnt, header, 2, 2);
    	ByteUtils.writeInt(leftPage, header, 4, 4);
    	ByteUtils.writeInt(rightPage, header, 8, 4);
    }
    
    // Builds the tree bottom-up from the sorted keys: first the leaf blocks, then
    // one level of branch blocks per pass over the spilled separators until the root is written.
	protected static final void bulkLoad(IndexTreeNode root, ByteWriter keys, final int keyLen) throws SQLException {
		final TableHeader index = (TableHeader) root.block;
		// Each entry is keyLen key bytes plus a 4-byte pointer.
		byte[] keybuf = new byte[keyLen + 4];
		// Holds the separator entries of each finished level; each pass below reads one level's
		// entries and appends the next level's after them.
		RecordSpool spillOver = new RecordSpool(keybuf.length, keys.getBufferSize(), 500);
		int hdrFlags = 2;
		int entryCount = 0;
		// Entries per block, e.g. a 512-byte block with 8-byte keys fits (512 - 12) / 12 = 41.
		int blockRecords = (index.getBlockSize() - 12) / keybuf.length;
		// Page of the last written block and page reserved for the next one; -1 while there is
		// none.
		int curMinorBlockNo = -1;
		int nextMinorBlockNo = -1;
		byte[] bodyBuf = new byte[512];
		byte[] body = new byte[index.getBlockSize()];
		writeHeader(body, hdrFlags, entryCount, curMinorBlockNo, nextMinorBlockNo);
		for (int i = 0; i < keys.getCount(); ) { 
	    	int len = keys.readKey(i++, bodyBuf);
	    	// Keys longer than keyLen are cut and shorter ones padded with padByte; the entry's row
	    	// number follows the key.
	    	if (len > keyLen) len = keyLen;
	    	else if (len < keyLen) 
	    		ByteArrayUtil.fill(keybuf, len, keyLen - len, index.padByte);
	    	System.arraycopy(bodyBuf, 0, keybuf, 0, len);
	    	keys.readEntry(i - 1, keybuf, keyLen);
	    	if (blockRecords > entryCount) {
				ByteArrayUtil.copy(keybuf, 0, body, 12 + entryCount * keybuf.length, keybuf.length);
				entryCount++;
	    	} else {
		    	int curMajorBlockNo;
		    	// Each full block goes to the page reserved as the previous block's right link, so
		    	// the chain stays linked; only the first block takes a freshly allocated page.
		    	if (nextMinorBlockNo == -1) {
	    			curMajorBlockNo = index.allocateRecordSlot();
		    	} else 
		    		index.removeCachedAt(curMajorBlockNo = nextMinorBlockNo);
		    	nextMinorBlockNo = index.allocateRecordSlot();
		    	writeHeader(body, hdrFlags, entryCount, curMinorBlockNo, nextMinorBlockNo);
		    	index.storage().writeAt(curMajorBlockNo, body);
				curMinorBlockNo = curMajorBlockNo;
				entryCount = 0;
				ByteArrayUtil.clear(body, 12, body.length - 12);
				// Stepping i back puts the current key into the fresh block on the next pass; the
				// entry before it, the full block's last key, is spilled with the block's page as
				// its separator.
				i--;
				int len2 = keys.readKey(i - 1, bodyBuf);
				if (len2 > keyLen) len2 = keyLen;
		    	else if (len2 < keyLen) 
		    		ByteArrayUtil.fill(keybuf, len2, keyLen - len2, index.padByte);
		    	System.arraycopy(bodyBuf, 0, keybuf, 0, len2);
	    		ByteUtils.writeInt(curMajorBlockNo, keybuf, keyLen, 4);
				spillOver.append(keybuf);
	    	}
		} 
		int lastBlockNo;
		// If no block was ever written, all keys fit one leaf, which becomes the root at
		// root.position; otherwise the last leaf goes to the reserved page and its last key is
		// spilled too.
		if (nextMinorBlockNo == -1) {
			lastBlockNo = (int) root.position;
    		hdrFlags |= 1;
		} else {
			lastBlockNo = nextMinorBlockNo;
			nextMinorBlockNo = -1;
			ByteUtils.writeInt(lastBlockNo, keybuf, keyLen, 4);
			spillOver.append(keybuf);
		}
		writeHeader(body, hdrFlags, entryCount, curMinorBlockNo, nextMinorBlockNo);
		index.storage().writeAt(lastBlockNo, body);
		if (spillOver.size() > 0) {
	    	hdrFlags = 0;
	    	int curPageNo;
	    	int size = 0;
	    	// Each pass reads entries from start up to the size at pass start, and entries
	    	// appended meanwhile form the next level; a pass that fits one block writes it as the
	    	// root and appends nothing, so the loop ends.
	    	for (int start = 0; (size = spillOver.size()) > start; start = size) {
	    	    	int prevPageNo = -1;
	    			nextMinorBlockNo = -1;
	    			entryCount = 0;
	    			ByteArrayUtil.clear(body, 12, body.length - 12);
	    			for (int i = start; i < size; i++) {
	    			    	spillOver.get(i, keybuf);
		    			if (blockRecords > entryCount) {
				    			ByteArrayUtil.copy(keybuf, 0, body, 12 + entryCount * keybuf.length, keybuf.length);
		    			    entryCount++;
		    			} else {
			    			// Same rollover as for leaves, with prevPageNo as the left link and
			    			// the full block's last entry spilled with its page.
			    			if (nextMinorBlockNo == -1) {
			    			    curPageNo = index.allocateRecordSlot();
				    	    } else 
				    		index.removeCachedAt(curPageNo = nextMinorBlockNo);
		    			    nextMinorBlockNo = index.allocateRecordSlot();
		    			    writeHeader(body, hdrFlags, entryCount, prevPageNo, nextMinorBlockNo);
		    			    index.storage().writeAt(curPageNo, body);
		    			    prevPageNo = curPageNo;
		    			    ByteArrayUtil.clear(body, 12, body.length - 12);
		    			    spillOver.get(i - 1, keybuf);
		    			    ByteUtils.writeInt(curPageNo, keybuf, keyLen, 4);
		    			    spillOver.append(keybuf);
		    			    entryCount = 0;
		    			    i--;
				}
	    			}
	    			if (nextMinorBlockNo == -1) {
				    	curPageNo = (int) root.position;
				    	hdrFlags |= 1;
		    	} else {
					    curPageNo = nextMinorBlockNo;
					    nextMinorBlockNo = -1;
					    ByteUtils.writeInt(curPageNo, keybuf, keyLen, 4);
					    spillOver.append(keybuf);
		    	}
		    	writeHeader(body, hdrFlags, entryCount, prevPageNo, nextMinorBlockNo);
		    	index.storage().writeAt(curPageNo, body);
	    	}
		}
		spillOver.close();
    }
    
    /**
     * Allocates a new block in the index file, holding the given entry
     * if a key is given, and writes it.
     * 
     * @param flag      control flag of block
     * @param key       key of the entry in this block, or null for an empty block
     * @param recordNo  pointer stored with the key
     * @param first     block no written as left neighbour
     * @param last      block no written as right neighbour
     * @return block no of the new allocated block.
     */
    private int allocateBlock(int flag, byte[] key, int recordNo, int first, int last) throws SQLException {
		TableHeader index = (TableHeader) block;
		byte[] body = new byte[index.getBlockSize()];
		// The entry count is 1 with a key and 0 without; the key sits right after the 12-byte
		// header, followed by its pointer.
		writeHeader(body, flag, key == null? 0: 1, first, last);
		if (key != null) {
		    ByteArrayUtil.copyInto(key, body, 12, index.keyLength);
		    ByteUtils.writeInt(recordNo, body, 12 + index.keyLength, pointerWidth);
		}
		int ret = index.allocateRecordSlot();
		index.storage().writeAt(ret, body);
		return ret;
    }
    
     protected boolean insert(byte[] key, int recordNo) throws SQLException {
       	// Inserts key with its record number below this node, returning false only for a duplicate
       	// when tableType is 2 and throwing for other duplicates.
       	int entrySize = ((TableHeader)block).recordSize;
       	int pos = 0;
       	boolean isLeaf = (flags & 2) != 0;
       	int cmp;
       	// Unique indexes use binarySearchUpper with cmp 0, non-unique ones binarySearch with cmp
       	// 1; a negative result becomes its insertion point and sets cmp to 1.
       	if (block.isUnique()) {
       		pos = ByteArrayUtil.binarySearchUpper(body, 0, entryCount, entrySize, key);
	       	cmp = 0;
       	} else {
       		pos = ByteArrayUtil.binarySearch(body, 0, entryCount, entrySize, key);
       		cmp = 1;
       	}
       	if (pos < 0) {
	    		pos = -1 - pos;
	    		cmp = 1;
       	}
       	int offset = pos * entrySize;
		int ret = -1;
       	// For unique indexes ret compares the previous entry's key with key; at the end of the
       	// node that result becomes cmp.
       	if (pos > 0 && block.isUnique()) {
	    		ret = block.compareRange(body, offset - entrySize, block.keyLength, key);
	    		if (pos == entryCount) cmp = ret;
       	}
       	if (isLeaf) {
	    	// A leaf inserts unless the index is unique and cmp is 0, Integer.MAX_VALUE or
	    	// Integer.MIN_VALUE.
	    	if ((cmp != 0 && 
				cmp != Integer.MAX_VALUE &&
				cmp != Integer.MIN_VALUE) || !block.isUnique()) {
				insertEntry(offset, key, recordNo);
				return true;
	    	} else {
				if (block.tableType == 2) return false;
				throw ErrorFactory.create(new StringBuffer().append("Failed to insert a duplicate key of Record ").append(recordNo).toString(), 143360);
	    	}
		}
		// An empty branch gets a new leaf block that already holds the key.
		if (entryCount == 0) {
	    	int childPageNo = allocateBlock(2, key, recordNo, -1, -1);
	    	insertEntry(offset, key, childPageNo);
	    	return true;
		}
		// An equal key past the last entry belongs to the last child.
		if (pos == entryCount && cmp == 0) {
	    	pos--;
	    	offset -= entrySize;
		}
		IndexTreeNode branch, child;
		// A key above every branch key goes to the last child on each level; that entry's key is
		// raised to key on the way down so it stays the subtree maximum.
		if (pos >= entryCount) {
	    	branch = this;
	    	do {
	    			offset = (branch.entryCount - 1) * (block.keyLength + branch.pointerWidth);
				ByteArrayUtil.copyInto(key, branch.body, offset, branch.block.keyLength);
				branch.bodyDirty = true;
				branch.flush();
				// offset to child page
				offset += block.keyLength;
	    			child = getOrCreateChild(branch, ByteUtils.getIntSwapped(
					    branch.body, offset, branch.pointerWidth), offset - block.keyLength);
				branch = child;
		    } while (branch.entryCount > 0 && (branch.flags & 2) == 0);
	    } else {
			offset += block.keyLength;
	    		child = getOrCreateChild(this, ByteUtils.getIntSwapped(
			    this.body, offset, pointerWidth), offset - block.keyLength);
			// In a unique index whose previous key equals key, the child's first key is checked;
			// when it compares above key the previous entry's child is used instead.
			if (cmp > 0 && ret == 0) {
			    int len = block.compareRange(child.body, 0,		// check the first key
			    		block.keyLength, key);
			    if (len > 0) {
					// the new key is greater than the first key in node.
					offset -= entrySize;
					branch = getOrCreateChild(this, ByteUtils.getIntSwapped(
				    	    this.body, offset, pointerWidth), offset - block.keyLength);	// try to insert to prior
					child = branch;
			    }
			}
	    }
	    // Recursion ends at a leaf; splits inside insertEntry may rerun insert from a parent.
	    return child.insert(key, recordNo);
    }
	private void removeEntry(final int offset) throws SQLException {
		// Removes the entry at byte offset offset by shifting later entries left; e.g. 5 entries
		// of 12 bytes with offset 24 move 24 bytes.
		int entrySize = ((TableHeader) block).recordSize;
		ByteArrayUtil.copy(body, offset + entrySize, body, offset, entryCount * entrySize - offset - entrySize);
		entryCount--;
		ByteUtils.writeInt(entryCount, header, 2, 2);
		// An emptied non-root node is unlinked from its siblings, its page becomes the free list
		// head, it leaves the cache, and its entry is removed from the parent, which may cascade
		// upward.
		if (parent != null && entryCount == 0) {
			// all child node freed, so remove this node from parent.
			writePointer(leftPage, rightPage, false);
			writePointer(rightPage, leftPage, true);
			int slot = locateInParent();
			((TableHeader)block).setFreeListHead((int)position);
			block.removeCached(this);
		    ((IndexTreeNode) parent).removeEntry(slot);
			((IndexTreeNode) parent).flush();
		}
		bodyDirty = headerDirty = true;
	    flush();
    }
     protected boolean remove(byte[] key, int recordNo) throws SQLException {
	// The record number is turned into bytes with ByteUtils.toBytes and compared raw against
	// stored pointers.
	int value = recordNo;
	byte[] ptrBytes = ByteUtils.toBytes(value);
	return removeKey(key, ptrBytes, recordNo);
    }
     private boolean removeKey(byte[] key, byte[] p, int recNo) throws SQLException {
     	// Removes the leaf entry with this key and pointer bytes p, returning true when one was
     	// removed.
     	TableHeader index = (TableHeader)block;
     	int offset = 0;
     	boolean isLeaf = (flags & 2) != 0;
     	int entrySize = index.recordSize;
    	int pos = ByteArrayUtil.binarySearch(body, 0, entryCount, entrySize, key);
    	int end = entryCount;
    	if (pos < 0) pos = -1 - pos;
    	// A unique index can hold key only at the search position, so one entry is checked.
    	if (index.isUnique() && pos < entryCount) end = pos + 1;
    	offset += pos * entrySize;
    	for (int i = pos; i < end; i++, offset += entrySize) {
    		int ret = index.compareFrom(body, offset, key);
    		if (isLeaf) {
    			// In a leaf a greater key means the pair is absent; an equal key with another
    			// record number is passed over.
    			if (ret > 0) return false;
    			if (ret == 0 && ByteArrayUtil.compare(body, offset + index.keyLength, p.length, p) == 0) {
    				removeEntry(offset);
    				return true;
    			}
    		} else if (ret >= 0) {
    			// Branches try each child whose key is not below key; a greater entry is the last
    			// child that can hold it.
    			int pageNo = ByteUtils.getIntSwapped(body, offset + index.keyLength, pointerWidth);
    			if (getOrCreateChild(this, pageNo, offset).removeKey(key, p, recNo)) return true;
    			if (ret > 0) return false;
    		}
    	}
    	return false;
     }
}
