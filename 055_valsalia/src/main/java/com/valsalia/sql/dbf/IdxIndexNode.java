/*
 * Reads and changes one page of an on-disk B-tree index. Each page holds a 12-byte header (flags,
 * item count, left and right sibling offsets) and 500 bytes of fixed-size items, each a key of
 * keyLength bytes followed by a pointer. Flag 0x02 marks a leaf, whose pointers are record
 * numbers; in inner pages the pointers are child page offsets, and each item holds the last key of
 * its child, since splits and bulkLoad both push a page's last key up. Children are reached
 * through loadChild, which reuses the file's node cache. Lookups descend from the top node; insert
 * descends to a leaf, where insertEntry adds the item or splits the page, possibly rebalancing the
 * parent first. removeAt drops items and unlinks pages that become empty.
 */
package com.valsalia.sql.dbf;

import com.valsalia.bytes.BinaryCodec;
import com.valsalia.cache.BinaryExpr;
import com.valsalia.cache.RecordSpillBuffer;
import com.valsalia.concurrent.SpillBuffer;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtils;
import com.valsalia.global.IntList;
import com.valsalia.global.IntSink;
import com.valsalia.global.SQLState;
import com.valsalia.sql.ExpressionNode2;

import java.sql.SQLException;

class IdxIndexNode extends BaseIndexNode {
	protected static final int MATCH_EXACT = 0X00;
	protected static final int MATCH_PREFIX = 0X01;
	protected static final int MATCH_RANGE = 0X02;

	/**
	 * Bit 0x02 marks a leaf and bit 0x01 the root; stored in header bytes 0-1.
	 */
	private int nodeFlags = 0;
	/**
	 * Page offsets of the neighbours on the same level, with -1 meaning none, as writeHeader and
	 * initRootNode write it.
	 */
	private int leftSibling = 0;
	private int rightSibling = 0;
	/**
	 * Byte position of this node's item inside parent.data; findChildSlot treats it as a hint and
	 * re-checks it before use.
	 */
	private int childIndex;

	/**
	 * Returns the byte position in the parent of the item whose pointer equals this page's offset.
	 * The cached childIndex is tried first. Otherwise the parent's items are scanned in steps of
	 * keyLength plus pointerSize, and the hit is stored back into childIndex. It throws when there
	 * is no parent or no item points here.
	 */
	private final int findChildSlot() throws SQLException {
		if(parent == null) {
			throw SQLState.SQLException(
				"Please reindex index expression " + file.indexName
					+ ": Failed to find his parent node for a child index node at:"
					+ this.offset, 143360);
		}

		if(childIndex < parent.count
			&& offset == ByteUtils.readIntAt(parent.data, childIndex + file.keyLength, parent.pointerSize)) {
			return childIndex;
		}

		byte[] key = ByteUtils.toBytes(offset);
		childIndex = 0;
		for(int i = 0; i < parent.count; i++){
			if(ArrayUtil.compareRange(parent.data, childIndex + file.keyLength, parent.pointerSize, key)==0) {
				return childIndex;
			}
			childIndex += file.keyLength+parent.pointerSize;
		}
		throw SQLState.SQLException(
			"Please reindex index expression " + file.indexName
				+ ": Failed to find a child node at:" + this.offset + " in his parent node.",
			143360);
	}

	protected IdxIndexNode(IdxIndex atFile)throws SQLException{
		super(atFile);
		load();
	}

	/**
	 * A cached node whose parent is another object for the same page is re-bound to this parent,
	 * so later findChildSlot calls read current parent data. A cached node hung under a different
	 * page is ignored, and a freshly loaded node replaces it in the cache.
	 */
	private static IdxIndexNode loadChild(IdxIndexNode parent,int atOffset,int childIndex)
	throws SQLException{
		BaseIndexNode c=parent.file.getCachedNode(atOffset);

		if(c!=null&&c.parent!=parent){
			if(c.parent.offset==parent.offset){
				c.parent=parent;
			}else{
				c=null;
			}
		}
		if(c==null){
			c=new IdxIndexNode(parent,atOffset,childIndex);
			parent.file.addCachedNode(c);
		}
		return (IdxIndexNode)c;
	}
	private IdxIndexNode(IdxIndexNode node,int atOffset,int childIndex)
	throws SQLException{
		super(node,atOffset);
		this.childIndex=childIndex;
		load();
	}
	/**
	 * Reads the header and the data area in one call; the header fields are little-endian, with 2
	 * bytes each for flags and count and 4 bytes each for the two siblings.
	 */
	protected void load()throws SQLException{
		header=new byte[12];
		data=new byte[500];
		file.getFile().readPairAt(offset,header,data);

		nodeFlags=BinaryCodec.readIntLE(header,0,2);
		count=BinaryCodec.readIntLE(header,2,2);
		leftSibling=BinaryCodec.readIntLE(header,4,4);
		rightSibling=BinaryCodec.readIntLE(header,8,4);
	}
	/**
	 * Adds every positive record pointer of this subtree to the array in key order. A leaf reads
	 * its pointers directly, and an inner node recurses into each child from first to last.
	 */
	protected final void writeTo(IntList array)throws SQLException{
		int pos=0;
		if((nodeFlags&0X02)!=0){
			for(int i=0;i<count;i++){
				int value=ByteUtils.readIntAt(data,pos+file.keyLength,pointerSize);
				if(value>0) array.add(value);
				pos+=((IdxIndex)file).itemSize;
			}
		}else{
			for(int i=0;i<count;i++){
				loadChild(this,ByteUtils.readIntAt(data,pos+file.keyLength,pointerSize),pos).writeTo(array);
				pos+=((IdxIndex)file).itemSize;
			}
		}
	}
	/**
	 * The bits returned by search steer the walk. In a leaf, 0x02 ends the whole scan and 0x01
	 * adds the item's record pointer. In an inner node, 0x04 skips the child, and 0x02 stops after
	 * that child has been searched.
	 */
	protected void collect(IntSink output,BinaryExpr expression,byte[][] ccl,int matchMode)
	throws SQLException{
		int pos=0;
		if((nodeFlags&0X02)!=0){

			for(int i=0;i<count;i++){
				int keySize=search(file,data,pos,matchMode,ccl,0,expression);
				int value_offset=pos+file.keyLength;

				if((keySize&0x02)!=0) {return;}
				if((keySize&0x01)!=0){
					int value=ByteUtils.readIntAt(data,value_offset,pointerSize);
					if(value>0) output.add(value);
				}
				pos=value_offset+pointerSize;
			}
		}else{
			for(int i=0;i<count;i++){
				int keySize=search(file,data,pos,matchMode,ccl,1,expression);
				if((keySize&0X04)==0){
					loadChild(this,ByteUtils.readIntAt(data,pos+file.keyLength,pointerSize),pos).collect(output,expression,ccl,matchMode);
					if((keySize&0x02)!=0) break;
				}
				pos+=((IdxIndex)file).itemSize;
			}
		}
	}

	/**
	 * Leaves compare keys with pattern[0] and inner nodes with pattern[1]; the result is the first
	 * matching record pointer, or 0 when none is found. In an inner node every child whose last
	 * key is at least the pattern is searched, but the scan goes on to the next child only while
	 * the separator equals the pattern, since equal keys may span children. For example, with
	 * separators B, D, F and pattern C, child D is searched and the scan stops there.
	 */
	protected int lookupRecord(byte[][] pattern) throws SQLException {
		int pos = 0;
		if ((nodeFlags & 0X02) != 0) {
			for (int i = 0; i < count; i++) {
				int rc = ArrayUtil.compareRange(data, pos, file.keyLength, pattern[0]);
				int value_offset = pos + file.keyLength;
				if (rc > 0) break;
				if (rc == 0) return ByteUtils.readIntAt(data, value_offset, pointerSize);
				pos = value_offset + pointerSize;
			}
		} else {
			int itemsize = ((IdxIndex)file).itemSize;

			for (int i = 0; i < count; i++){
				int rc = ArrayUtil.compareRange(data, pos, file.keyLength, pattern[1]);
				if (rc >= 0) {
					int ptr = loadChild(this, ByteUtils.readIntAt(data, pos + file.keyLength, pointerSize), pos).lookupRecord(pattern);
					if (ptr > 0) return ptr;
					if (rc > 0) break;
				}
				pos += itemsize;
			}
		}
		return 0;
	}
	/**
	 * With room left, the items from pos onward move right by one itemSize, and the new key and
	 * pointer fill the gap. The leaf takes pattern[0] and an inner node pattern[1]. When the page
	 * is full, it is split and the insert restarts from the parent; a root restarts from itself
	 * because it stays at its offset.
	 */
	private void insertEntry(int pos, byte[][] pattern, final int atValue) throws
		SQLException {
		int itemSize = ((IdxIndex)file).itemSize;
		if (((IdxIndex)file).itemsPerBlock > this.count) {
			BinaryCodec.moveBytes(data, pos, pos + itemSize, count * itemSize - pos);
			ArrayUtil.copyFixed(pattern[ (nodeFlags & 0X02) != 0
							   ? 0 : 1], data, pos, file.keyLength);
			ByteUtils.writeIntAt(atValue, data, pos + file.keyLength, pointerSize);
			count++;
			BinaryCodec.writeIntLE(count, header, 2, 2);
			headerDirty = true;
			dataDirty = true;
			flush();
		}
		else {
			splitNode(pos);

			(parent == null ? this : (IdxIndexNode)parent).insert(pattern, atValue);
		}
	}

	/**
	 * Picks the split item from the insert position, so the half that will receive the new key
	 * keeps free space. Position 0 becomes 1, the end becomes count-1, and other positions snap to
	 * count/3, count/2 or 2count/3. For example, count 20 and insert at item 15 gives 15 > 40/3 =
	 * 13, so idx 13, and items 13 to 19 move to the new page.
	 */
	private void splitNode(final int pos)
	throws SQLException {
		int itemSize = ((IdxIndex)file).itemSize;
		int itemsPerBlock=((IdxIndex)file).itemsPerBlock;
		int idx = pos / itemSize;

		if (idx == 0)
			idx++;
		else if (idx == count)
			idx--;
		else if (idx > count * 2 / 3)
			idx = count * 2 / 3;
		else if (idx > count / 3)
			idx = count / 2;
		else
			idx = count / 3;

		int bottomItemCount = count - idx;
		byte[] bottomBuf = new byte[data.length];
		ArrayUtil.copyBytes(data, idx * itemSize, bottomBuf, 0, bottomItemCount * itemSize);
		ArrayUtil.clearRange(data, idx * itemSize,	bottomItemCount * itemSize);

		boolean isRootNode = (nodeFlags & 0X01) != 0;
		if (isRootNode) {
			nodeFlags &= 0xFFFE;
			BinaryCodec.writeIntLE(nodeFlags, header, 0, 2);
		}
		// The moved upper items go to a new page btmPtr, which sits to the right of this node.
		int btmPtr = file.allocatePage();

		// a root keeps its offset, so its upper half moves to a new page
		int keyFilePtr;
		if (parent != null) {
			keyFilePtr = this.offset;
			// The cached copy is evicted so that later loads see the rewritten page rather than
			// the old full one.
			file.evictNodeAt(keyFilePtr);
		}
		else
			keyFilePtr = file.allocatePage();

		// The shared header is reused for the new page: it gets the moved count and this node as
		// its left sibling, and bytes 8-11 still carry the old right sibling. That old neighbour's
		// left link is then repointed to btmPtr.
		BinaryCodec.writeIntLE(bottomItemCount, header, 2, 2);
		BinaryCodec.writeIntLE(keyFilePtr, header, 4, 4);
		file.getFile().writePairAt(btmPtr, header, bottomBuf);
		updateSibling(rightSibling, btmPtr, true);

		count = idx;
		BinaryCodec.writeIntLE(count, header, 2, 2);
		BinaryCodec.writeIntLE(leftSibling,header, 4, 4);
		rightSibling = btmPtr;
		BinaryCodec.writeIntLE(rightSibling,header, 8, 4);
		// True only for a split root. Its left neighbour is relinked to the page that now holds
		// the lower half; updateSibling skips a -1 offset.
		if (keyFilePtr != offset)
			updateSibling(leftSibling, keyFilePtr, false);

		if (parent != null) {
			// A full parent is split by rebalanceNode first so that it has room for the new
			// separator, and this node's slot in it may move.
			if (itemsPerBlock == ((IdxIndexNode)parent).count) {
				childIndex=((IdxIndexNode)parent).rebalanceNode(findChildSlot());
			}
		}

		// For a root, the lower half is written to its new page. This node is then rewritten in
		// memory as a two-item inner root whose keys are the last key of each half.
		if (parent == null) {
			file.getFile().writePairAt(keyFilePtr, header, data);
			initRootNode(this, 0X01, data, (idx - 1) * itemSize, keyFilePtr,	bottomBuf, (bottomItemCount - 1) * itemSize,	btmPtr);
		}

		dataDirty= headerDirty=true;
		flush();

		// For a non-root, the parent's key for this node becomes its new last key, and an item for
		// btmPtr, keyed with the last moved key, goes right after it.
		if (parent != null) {
			int pos0 = findChildSlot();
			ArrayUtil.copyBytes(data,(idx - 1) * itemSize,((IdxIndexNode)parent).data, pos0,file.keyLength);
			byte[][] keys = new byte[2][];
			keys[0] = keys[1] = ArrayUtil.copyRange(bottomBuf,(bottomItemCount - 1) * itemSize, file.keyLength);
			((IdxIndexNode)parent).insertEntry(pos0+itemSize,	keys,	btmPtr);
		}
	}

	/**
	 * Moves part of this full inner node to a new page without sibling links and returns the byte
	 * position where item pos now lies. If pos is in the first half, the items after pos move;
	 * otherwise the items before it move. For example, count 10 and pos at item 3 moves items 4 to
	 * 9. When the grandparent has room, the new page is added there. Otherwise it stays a child of
	 * this node, with an item keyed by its last key.
	 */
	private int rebalanceNode(int pos) throws SQLException {
		int itemSize = ((IdxIndex)file).itemSize;
		int itemsPerBlock=((IdxIndex)file).itemsPerBlock;
		int idx=pos/itemSize;
		byte[] topBuf = new byte[this.data.length];
		int topPtr = file.allocatePage();
		int topCount = -1,
		topLeafSib = -1,
		topRightSib = -1;

		if (idx < count/2) {
			idx++;
			int btmItmCnt = count - idx;
			ArrayUtil.copyBytes(data, idx *	itemSize,	topBuf, 0,	btmItmCnt * itemSize);
			ArrayUtil.clearRange(data, idx *	itemSize,		btmItmCnt * itemSize);
			topCount = btmItmCnt;
			if (parent != null && itemsPerBlock != ((IdxIndexNode)parent).count) {
				ArrayUtil.copyBytes(data,(idx-1)	* itemSize, this.parent.data,findChildSlot(),file.keyLength);
				byte[][]keys=new byte[2][];
				keys[0] = keys[1] = ArrayUtil.copyRange(topBuf,(btmItmCnt	- 1) * itemSize, file.keyLength);
				((IdxIndexNode)parent).insertEntry(findChildSlot() + itemSize,keys,topPtr);
				count = idx;
			}
			else {
				ArrayUtil.copyBytes(topBuf,(btmItmCnt - 1) * itemSize,data,idx * itemSize, file.keyLength);
				ByteUtils.writeIntAt(topPtr, data, idx * itemSize+file.keyLength,pointerSize);
				count = idx + 1;
			}
		}
		else {
			int btmItmCnt = count - idx;
			ArrayUtil.copyBytes(data, 0,	topBuf, 0,	idx * itemSize);

			topCount = idx;
			if (parent != null && itemsPerBlock != ((IdxIndexNode)parent).count) {
				BinaryCodec.moveBytes(data, (idx) * itemSize, 0,	btmItmCnt * itemSize);
				ArrayUtil.clearRange(data, btmItmCnt * itemSize,		idx * itemSize);
				count = btmItmCnt;
				pos = 0;
				byte[][]keys=new byte[2][];
				keys[0] = keys[1] = ArrayUtil.copyRange(topBuf,(idx - 1) * itemSize, file.keyLength);
				((IdxIndexNode)parent).insertEntry(findChildSlot(),keys,topPtr);
			}
			else {
				BinaryCodec.moveBytes(data, (idx - 1) * itemSize, 0,	(btmItmCnt + 1) * itemSize);
				ArrayUtil.clearRange(data, (btmItmCnt + 1) * itemSize,		(idx - 1) * itemSize);

				ByteUtils.writeIntAt(topPtr,data, 0+file.keyLength,pointerSize);
				count = btmItmCnt + 1;
				pos = itemSize;
			}
		}
		// The moved-off page is written as an inner page (flags 0) with both siblings -1.
		writeHeader(header, 0X00, topCount, topLeafSib, topRightSib);
		file.getFile().writePairAt(topPtr, header, topBuf);

		writeHeader(header, this.nodeFlags, this.count, this.leftSibling,
				this.rightSibling);
		this.dataDirty = this.headerDirty = true;
		flush();

		return pos;
	}

	/**
	 * Writes the new offset straight into the neighbour's on-disk header and evicts its cached
	 * copy. isRight means the neighbour lies to the right, so its left link at +4 is set;
	 * otherwise its right link at +8 is set. A position of -1 means there is no neighbour and
	 * nothing is written.
	 */
	private boolean updateSibling(int position, int updation, final boolean isRight)
		throws SQLException {
		if (position == -1) {
			return false;
		}
		final int sibPtr = position + (isRight ? 4 : 8);
		file.getFile().writeAt(sibPtr, BinaryCodec.intToBytes(updation));
		file.evictNodeAt(position);
		return true;
	}

	protected boolean insert(final byte[][] pattern, final int atValue)
		throws SQLException {
		int pos = 0;
		int itemSize = ((IdxIndex)file).itemSize;
		boolean isLeafNode = (nodeFlags & 0X02) != 0;
		int cmp = -1;

		// duplicateMode 1 allows duplicate keys, 2 silently skips them, any other rejects them
		int matchMode2 = (file.duplicateMode != 1) ? 29 : 27;
		int lsCmp = -1;
		int i;
		// Stops at the first item for which the encoded comparison has bit 0x01 set; lsCmp keeps
		// the comparison of the item before.
		for (i = 0; i < count; i++, pos += itemSize,lsCmp = cmp) {
			cmp = ArrayUtil.compareRange(data, pos, file.keyLength,
							 (isLeafNode ? pattern[0] : pattern[1]));
			if ((ExpressionNode2.encodedSizeBig(cmp, matchMode2)&0x01)!=0) {
				break;
			}
		}

		if (isLeafNode) {
			// A comparison of Integer.MAX_VALUE or MIN_VALUE is treated as an equal key as well.
			if (file.duplicateMode != 1
				&& (cmp == 0 || cmp == Integer.MAX_VALUE
					|| cmp == Integer.MIN_VALUE)) {
				if (file.duplicateMode == 2) {
					return false;
				}
				else {
					throw SQLState.SQLException(
						"Failed to insert a duplicate key of Record " +
						atValue, 143360);
				}
			}
			this.insertEntry(pos, pattern, atValue);
			return true;
		}

		// An empty inner node gets a new leaf page already holding this key and record, which
		// completes the insert.
		if (count == 0) {
			int leftChild = appendNode(0X02, pattern[0],atValue, -1, -1);
			this.insertEntry(pos, pattern, leftChild);
			return true;
		}

		// When the key equals the last separator, the insert steps back to that last item so it
		// descends into the child that already holds the equal keys.
		if (i == count && cmp == 0) {
			i--;
			pos -= itemSize;
		}

		IdxIndexNode ndef;
		// The key is above every separator, so at each inner level down the rightmost path the
		// last separator becomes the new key, keeping each separator as its child's largest key.
		// The walk stops at a leaf or an empty page.
		if (i >= count) {
			ndef = this;
			do {
				int idk = ((ndef.count) - 1) *	(file.keyLength	+ ndef.pointerSize);
				ArrayUtil.copyFixed(pattern[1], ndef.data, idk, ndef.file.keyLength);
				ndef.dataDirty = true;
				ndef.flush();
				ndef = loadChild(ndef,ByteUtils.readIntAt(ndef.data, idk + file.keyLength, ndef.pointerSize),idk);
			} while (ndef.count > 0 && (ndef.nodeFlags & 0X02) == 0);
		}
		else {
			ndef = loadChild(this,ByteUtils.readIntAt(data, pos + file.keyLength, pointerSize),pos);
			// Just after a run of separators equal to the key, if the chosen child's first key is
			// already larger, the previous child is used so duplicates stay together.
			if (cmp > 0 && lsCmp == 0 && ArrayUtil.compareRange(ndef.data, 0,
					file.keyLength, pattern[1]) > 0) {
				int pos0 = pos - itemSize;
				ndef = loadChild(this,ByteUtils.readIntAt(data, pos0 + file.keyLength, pointerSize),pos0);
			}
		}

	return ndef.insert(pattern, atValue);
  }

  /**
   * Closes the gap at pos. A non-root page that becomes empty is unlinked from both siblings and
   * dropped from the cache, and its item is removed from the parent, which can empty the parent in
   * turn.
   */
  private void removeAt(int pos) throws SQLException {
    int itemSize = ((IdxIndex)file).itemSize;
    BinaryCodec.moveBytes(data, pos + itemSize, pos, (count - 1) * itemSize - pos);
    count--;
    BinaryCodec.writeIntLE(count, header, 2, 2);

    if (parent != null && count == 0) {
      updateSibling(leftSibling, rightSibling, false);
      updateSibling(rightSibling, leftSibling, true);
      int idx = findChildSlot();
      file.seekRecord(offset);
      file.evictNode(this);
      ((IdxIndexNode)parent).removeAt(idx);
      ((IdxIndexNode)parent).flush();
    }
    this.dataDirty= headerDirty = true;
    this.flush();
  }

    /**
     * Returns true after removing the leaf item whose key matches and whose pointer bytes equal
     * atRecord's bytes.
     */
    protected boolean find(final byte[][] pattern,final int atRecord)
    throws SQLException{
      return findEntry(pattern,ByteUtils.toBytes(atRecord),atRecord);
    }


    /**
     * Follows the same descent rule as lookupRecord, but a match also needs the stored pointer to
     * equal atBuf, and the match is removed.
     */
    private boolean findEntry(final byte[][] pattern,final byte[] atBuf,final int atRecord)throws SQLException{
      int itemSize = ((IdxIndex) file).itemSize;
      boolean isLeafNode = (nodeFlags & 0X02) != 0;
      int pos = 0;
      for (int i = 0; i < count; i++) {
        int cmp = ArrayUtil.compareBytes(data, pos,pattern[(isLeafNode ? 0 : 1)]);
        if (isLeafNode) {
          if (cmp > 0)
            return false;
          if (cmp == 0
              && ArrayUtil.compareBytes(data,pos + file.keyLength, atBuf) ==
              0){
           	removeAt(pos);
            return true;
          }
        }
        else {
          if (cmp >= 0) {
        	    IdxIndexNode node=loadChild(this,
                ByteUtils.readIntAt(data, pos +file.keyLength,
                                    pointerSize),pos);
            if (node.findEntry(pattern, atBuf, atRecord)) return true;
            if (cmp > 0)
              return false;
          }
        }
        pos+=itemSize;
      }
      return false;
    }


    /**
     * Builds a 512-byte page image with the header at bytes 0-11 and, when a key is given, one
     * item at byte 12. The image is written to a newly allocated page, whose offset is returned.
     */
    private int appendNode(final int atBit,byte[] keyBuf,	int atPtr,	int atLeft,int atRight)throws SQLException{
    	byte[] data = new byte[512];
    	this.writeHeader(data, atBit, (keyBuf!=null?1:0), atLeft, atRight);
        if (keyBuf != null) {
	      ArrayUtil.copyFixed(keyBuf, data, 12, file.keyLength);
	      ByteUtils.writeIntAt(atPtr, data, 12 + file.keyLength, pointerSize);
	    }
	    int retPtr = file.allocatePage();
	    file.getFile().writeAt(retPtr,	data);
	    return retPtr;
	}

	/**
	 * Only updates the node in memory; the caller flushes it afterwards.
	 */
	private final static void initRootNode(final IdxIndexNode newRoot, int atBit,byte[] leftContent,int	leftPos,	int leftPtr,	byte[]	rightContent,	int rightPos,	int atRight){
		newRoot.nodeFlags=atBit;
		BinaryCodec.writeIntLE(newRoot.nodeFlags,newRoot.header, 0,2);
		newRoot.count=2;
		BinaryCodec.writeIntLE(newRoot.count,newRoot.header, 2,2);
		newRoot.leftSibling=-1;
		BinaryCodec.writeIntLE(newRoot.leftSibling,newRoot.header, 4,4);
		newRoot.rightSibling=-1;
		BinaryCodec.writeIntLE(newRoot.rightSibling,newRoot.header,8,4);
		int pos=0;
		ArrayUtil.copyBytes(leftContent, leftPos, newRoot.data, pos, newRoot.file.keyLength);
		pos += newRoot.file.keyLength;
		ByteUtils.writeIntAt(leftPtr,newRoot.data, pos, newRoot.pointerSize);
		pos += newRoot.pointerSize;
		ArrayUtil.copyBytes(rightContent, rightPos, newRoot.data, pos, newRoot.file.keyLength);
		pos += newRoot.file.keyLength;
		ByteUtils.writeIntAt(atRight,newRoot.data, pos, newRoot.pointerSize);
	}

	protected final static void writeHeader(byte[] buf, int atBit,int count,int left, int right){
		BinaryCodec.writeIntLE(atBit, buf, 0, 2);
		BinaryCodec.writeIntLE(count, buf, 2, 2);
		BinaryCodec.writeIntLE(left, buf, 4, 4);
		BinaryCodec.writeIntLE(right, buf, 8, 4);
	}

	protected void buildFromTable(RecordSpillBuffer toc)throws SQLException{
		bulkLoad(this,toc,file.keyLength);
		file.seekNext();
	}

	/**
	 * Entries are a key plus a 4-byte pointer, so a page holds 500/(pk+4) of them; for example, pk
	 * 10 gives 35. Each full page is written either to a new page or to the page reserved as the
	 * previous page's right neighbour, and a further page is reserved as its right link. The
	 * page's last entry, now pointing at that page, is spilled into next. Then i-- re-reads the
	 * current entry into the emptied buffer.
	 */
	private static final void bulkLoad(IdxIndexNode parent,RecordSpillBuffer input,int pk)
	throws SQLException{
		byte[] entry=new byte[pk+4];
		SpillBuffer next=new SpillBuffer(entry.length,input.getFile(),500);

		int atBit=0X02;
		int count=0;
		int itemsPerBlock=500/entry.length;
		int left=-1,right=-1;

		byte[] buf=new byte[512];
		parent.writeHeader(buf,atBit,count,left,right);

		// leaf level: fill linked pages from the sorted entries; the last key of each full page goes up a level
		for(int i=0;i<input.getPosition();i++){
			input.readRecord(i,entry);
			ByteUtils.readIntAt(entry,pk,4);

			if(itemsPerBlock>count){
				ArrayUtil.copyBytes(entry,0,buf,12+count*entry.length,entry.length);
				count++;
			}
			else{
				int page;
				if(right==-1){
					page=parent.file.allocatePage();
				}else{
					page=right;
					parent.file.evictNodeAt(page);
				}
				right=parent.file.allocatePage();
				parent.writeHeader(buf,atBit,count,left,right);
				parent.file.getFile().writeAt(page,buf);
				left=page;
				ArrayUtil.clearRange(buf,12,500);
				input.readRecord(i-1,entry);
				ByteUtils.writeIntAt(page,entry,pk,4);
				next.append(entry);
				count=0;
				i--;
			}
		}
		int node;
		// When no page ever filled, the single leaf is written at this node's own offset as the
		// root. Otherwise the last page goes to the reserved page, and its last entry is spilled
		// upward.
		if(right==-1){
			node=parent.offset;
			atBit|=0X01;
		}else{
			node=right;
			right=-1;
			ByteUtils.writeIntAt(node,entry,pk,4);
			next.append(entry);
		}
		parent.writeHeader(buf,atBit,count,left,right);
		parent.file.getFile().writeAt(node,buf);

		if(next.getCount()>0){
			int levelBit=0X00;
			int end;
			// each pass builds one upper level from the keys spilled by the pass before, until the root is written
			for(int index=0;(end=next.getCount())>index;index=end){
				int levelLeft=-1,levelRight=-1,count2=0;
				ArrayUtil.clearRange(buf,12,500);
				for(int i=index;i<end;i++){
					next.read(i,entry);
					if(itemsPerBlock>count2){
						ArrayUtil.copyBytes(entry,0,buf,12+count2*entry.length,entry.length);
						count2++;
					}
					else{
						int page;
						if(levelRight==-1){
							page=parent.file.allocatePage();
						}else{
							page=levelRight;
							parent.file.evictNodeAt(page);
						}
						levelRight=parent.file.allocatePage();
						parent.writeHeader(buf,levelBit,count2,levelLeft,levelRight);
						parent.file.getFile().writeAt(page,buf);
						levelLeft=page;
						ArrayUtil.clearRange(buf,12,500);
						next.read(i-1,entry);
						ByteUtils.writeIntAt(page,entry,pk,4);
						next.append(entry);
						count2=0;
						i--;
					}
				}
				int levelNode;
				if(levelRight==-1){
					levelNode=parent.offset;
					levelBit|=0X01;
				}else{
					levelNode=levelRight;
					levelRight=-1;
					ByteUtils.writeIntAt(levelNode,entry,pk,4);
					next.append(entry);
				}
				parent.writeHeader(buf,levelBit,count2,levelLeft,levelRight);
				parent.file.getFile().writeAt(levelNode,buf);
			}
		}
		next.close();
	}
}
