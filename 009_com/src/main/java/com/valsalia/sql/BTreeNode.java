/*
 * Stores one page of a B-tree index and runs the recursive tree operations on it: exact lookup,
 * range and segment visits, full row enumeration, insertion with page splitting, deletion that
 * drops emptied pages, and bottom-up bulk building from sorted rows. Each page has a 12-byte
 * header (flags, entry count, previous and next sibling links) and then fixed-size entries of key
 * bytes followed by a pointer. When the KIND_INTERNAL bit is set, the pointers are row offsets;
 * otherwise they are child pages, and each one is keyed by that child's largest key. Children are
 * reached through getChild, which reuses the index's node cache, and each child keeps its parent
 * and its entry position there. This lets splits and removals rewrite the parent's entries.
 * Mutations edit head and tail in memory, set both dirty flags and then call flushPending.
 */
package com.valsalia.sql;

import com.dorlafen.cache.RecordBuffer;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.LongArrayList;
import com.dorlafen.global.LongVisitor;
import com.valsalia.aggregate.RecordSorter;
import com.valsalia.common.ArrayShifter;
import java.sql.SQLException;

public class BTreeNode
      extends ChunkedWriter {

   /**
    * Flag bits in header bytes 0-1. Bit 2 marks pages whose pointers are row offsets. Bit 1 is set
    * on the page kept at the top page offset (initRoot, and the last single page of a level in
    * fillFrom) and cleared by splitAt. KIND_ROOT is the zero flags value given to upper-level
    * pages in fillFrom.
    */
   protected static final int KIND_ROOT=0;
   protected static final int KIND_LEAF=1;
   protected static final int KIND_INTERNAL=2;

   /**
    * Byte offset, within the parent's tail, of the entry that points to this page. It is cached so
    * findChildOffset can usually skip a scan, and rebalance may move it.
    */
   private int childOffset;
   /**
    * Decoded from header bytes 0-1 by resetState. Only bits 1 and 2 are tested.
    */
   private int flags=0;
   /**
    * Page links read from header bytes 4-7 and 8-11. A value of -1 means no neighbour, and
    * relinkSibling does nothing for it.
    */
   private int prevSibling=0;
   private int nextSibling=0;

   // Locates the entry in the parent node that points to this node's page.
   private final int findChildOffset() throws SQLException {
      // Only the top node has no parent, so reaching it here means the tree links are
      // inconsistent.
      if(parent == null) {
         throw ErrorFactory.create("Please reindex index expression " + index.expression
               + ": Failed to find his parent node for a child index node at:" + pageOffset,143360);
      }
      ChunkedWriter parentNode=(ChunkedWriter) parent;
      int page=(int) pageOffset;
      // Fast path: the cached position is reused while the pointer stored there still names this
      // page.
      if(childOffset < parentNode.offset && page == ByteUtils.readInt(parentNode.tail,childOffset + index.keySize,parentNode.getLength())) {
         return childOffset;
      }
      childOffset=0;
      // Linear scan over all parent entries, stepping by key plus pointer width and comparing each
      // pointer with this page number.
      for(int i=0; i < parentNode.offset; i++) {
         if(ByteUtils.readInt(parentNode.tail,childOffset + index.keySize,parentNode.getLength()) == page) {
            return childOffset;
         }
         childOffset+=index.keySize + parentNode.getLength();
      }
      throw ErrorFactory.create("Please reindex index expression " + index.expression + ": Failed to find a child node at:"
            + pageOffset + " in his parent node.",143360);
   }

   /**
    * Builds the node for the index's own page and reads that page immediately, so flags, count and
    * links are valid on return.
    */
   protected BTreeNode(TreeConfig index) throws SQLException {
      super(index);
      resetState();
   }

   /**
    * Returns the cached node for the child page if there is one; otherwise it reads the page and
    * caches the new node. Repeated descents then share one instance and its dirty state.
    */
   private static BTreeNode getChild(BTreeNode node,int offset,int childOffset) throws SQLException {
      ChunkedWriter cached = (ChunkedWriter) node.index.findCached(node,offset);
      if(cached == null) {
         cached = new BTreeNode(node,offset,childOffset);
         node.index.cacheNode(cached);
      }
      return (BTreeNode) cached;
   }

   /**
    * Child node: records its parent and the byte position of its parent entry before reading the
    * page.
    */
   private BTreeNode(BTreeNode parent,int pageOffset,int childOffset) throws SQLException {
      super(parent,pageOffset);
      this.childOffset=childOffset;
      resetState();
   }

   @Override
   protected void resetState() throws SQLException {
      // Splits the page into the 12-byte header and the entry area. The header fields are then
      // decoded little-endian: flags (2 bytes), entry count into offset (2), prev (4), next (4).
      head=new byte[12];
      tail=new byte[index.pageSize()-head.length];
      ((BaseIndex) index).pageStore().readPage(pageOffset,head,tail);
      flags=ByteUtils.readIntLE(head,0,2);
      offset=ByteUtils.readIntLE(head,2,2);
      prevSibling=ByteUtils.readIntLE(head,4,4);
      nextSibling=ByteUtils.readIntLE(head,8,4);
   }

   /**
    * Appends, in stored order, every positive row offset reachable from this node. Row pages add
    * their pointers directly; other pages recurse into each child in turn.
    */
   @Override
   public final void serialize(LongArrayList rowids) throws SQLException {
      final int entrySize=((TreeConfig) index).entrySize;
      int keyOffset=0;
      // Zero or negative row pointers are skipped here, as they are in every visit method.
      if((flags & KIND_INTERNAL) != 0) {
         for(int i=0; i < offset; i++) {
            int rowOffset=ByteUtils.readInt(tail,keyOffset + index.keySize,getLength());
            if(rowOffset > 0) {
               rowids.add((long) rowOffset);
            }
            keyOffset+=entrySize;
         }
      }
      else {
         for(int i=0; i < offset; i++) {
            BTreeNode node=getChild(this,ByteUtils.readInt(tail,keyOffset + index.keySize,getLength()),keyOffset);
            node.serialize(rowids);
            keyOffset+=entrySize;
         }
      }
   }

   /**
    * Reports to consumer the row offsets whose entries evalColumn accepts. evalColumn's result
    * bits drive the walk: 1 means report the row, 2 means stop the scan, and 4 means skip this
    * child.
    */
   @Override
   public void bindRow(LongVisitor consumer,byte[][] ranges,int operator,Object key,int thisRowid) throws SQLException {
      final BaseIndex tree=(BaseIndex) index;
      final int esize=((TreeConfig) tree).entrySize;
      int keyOffset=0;
      if((flags & KIND_INTERNAL) != 0) {
         int idx0=0;
         int idx1=offset;
         // For operator 1036 the scan starts at the binary-search position of ranges[0] rather
         // than at entry 0. A negative result encodes the insertion point, so -3 becomes 2.
         if(operator == 1036) {
            idx0=ArrayUtil.binarySearch(tail,0,offset,esize,ranges[0]);
            if(idx0 < 0) {
               idx0=-1 - idx0;
            }
            // With a unique index and a search key as long as a whole key, at most one entry can
            // match, so the scan is limited to that single slot.
            if(tree.isUniqueKey() && idx0 < offset && tree.keySize == ranges[0].length) {
               idx1=idx0 + 1;
            }
            keyOffset+=idx0 * esize;
         }
         for(int i=idx0; i < idx1; i++) {
            int r=evalColumn(tree,tail,keyOffset,thisRowid,ranges,operator,key,false);
            int keyOffset2=keyOffset + tree.keySize;
            // Stop is checked before the match bit, so an entry flagged with both bits 2 and 1 is
            // not reported.
            if((r & 2) != 0) {
               break;
            }
            if((r & 1) != 0) {
               int rowOffset=ByteUtils.readInt(tail,keyOffset2,getLength());
               if(rowOffset > 0) {
                  consumer.visit(rowOffset);
               }
            }
            keyOffset=keyOffset2 + getLength();
         }
      }
      else {
         int idx0=0;
         int idx1=offset;
         if(operator == 1036) {
            idx0=ArrayUtil.binarySearch(tail,0,offset,esize,ranges[0]);
            if(idx0 < 0) {
               idx0=-1 - idx0;
            }
            if(tree.isUniqueKey() && idx0 < offset && tree.keySize == ranges[0].length) {
               idx1=idx0 + 1;
            }
            keyOffset=idx0 * esize;
         }
         for(int i=idx0; i < idx1; i++) {
            int r=evalColumn(tree,tail,keyOffset,thisRowid,ranges,operator,key,true);
            // In child pages the stop bit is honoured only after a child has been searched. A
            // child flagged with bit 4 is skipped and its stop bit is ignored.
            if((r & 4) == 0) {
               BTreeNode node=getChild(this,ByteUtils.readInt(tail,keyOffset + tree.keySize,getLength()),keyOffset);
               node.bindRow(consumer,ranges,operator,key,thisRowid);
               if((r & 2) != 0) {
                  break;
               }
            }
            keyOffset+=esize;
         }
      }
   }

   /**
    * Same walk as bindRow, but it always scans every entry from the first, and evalSegments
    * decides with the same result bits.
    */
   @Override
   public void bindColumns(LongVisitor consumer,KeyCursor ranges,ColumnIndex key) throws SQLException {
      final BaseIndex tree=(BaseIndex) index;
      final int esize=((TreeConfig) tree).entrySize;
      int keyOffset=0;
      if((flags & KIND_INTERNAL) != 0) {
         for(int i=0; i < offset; i++) {
            int r=evalSegments(tree,tail,keyOffset,ranges,key,false);
            int keyOffset2=keyOffset + tree.keySize;
            if((r & 2) != 0) {
               break;
            }
            if((r & 1) != 0) {
               int rowOffset=ByteUtils.readInt(tail,keyOffset2,getLength());
               if(rowOffset > 0) {
                  consumer.visit(rowOffset);
               }
            }
            keyOffset=keyOffset2 + getLength();
         }
      }
      else {
         for(int i=0; i < offset; i++) {
            int r=evalSegments(tree,tail,keyOffset,ranges,key,true);
            if((r & 4) == 0) {
               BTreeNode node=getChild(this,ByteUtils.readInt(tail,keyOffset + tree.keySize,getLength()),keyOffset);
               node.bindColumns(consumer,ranges,key);
               if((r & 2) != 0) {
                  break;
               }
            }
            keyOffset+=esize;
         }
      }
   }

   /**
    * Exact-key lookup that returns the stored row offset, or 0 when no entry matches.
    */
   @Override
   public int onData(byte[] key) throws SQLException {
      int keyOffset=0;
      if((flags & KIND_INTERNAL) != 0) {
         int esize=((TreeConfig) index).entrySize;
         int idx0=0;
         int idx1=offset;
         int idx2=ArrayUtil.binarySearch(tail,0,offset,esize,key);
         if(idx2 < 0) {
            idx2=-1 - idx2;
         }
         // As in bindRow, a unique index needs to examine only the insertion slot.
         if(index.isUniqueKey() && idx2 < this.offset) {
            idx1=idx2 + 1;
         }
         keyOffset+=idx2 * esize;
         idx0=idx2;
         for(int i=idx0; i < idx1; i++) {
            int r=index.compareKey(tail,keyOffset,index.keySize,key);
            int keyOffset2=keyOffset + index.keySize;
            // Entries are in ascending order, so a key greater than the search key ends the scan
            // without a match.
            if(r > 0) {
               break;
            }
            if(r == 0) {
               return ByteUtils.readInt(tail,keyOffset2,getLength());
            }
            keyOffset=keyOffset2 + getLength();
         }
         return 0;
      }
      else {
         int esize=((TreeConfig) index).entrySize;
         int idx0=0;
         int idx1=offset;
         int idx2=ArrayUtil.binarySearch(tail,0,offset,esize,key);
         if(idx2 < 0) {
            idx2=-1 - idx2;
         }
         if(index.isUniqueKey() && idx2 < offset) {
            idx1=idx2 + 1;
         }
         keyOffset+=idx2 * esize;
         idx0=idx2;
         for(int i=idx0; i < idx1; i++) {
            int r=index.compareKey(tail,keyOffset,index.keySize,key);
            // A child whose largest key is below the search key cannot hold it.
            if(r < 0) {
               keyOffset+=esize;
               continue;
            }
            int res=getChild(this,ByteUtils.readInt(tail,keyOffset + index.keySize,getLength()),keyOffset).onData(key);
            // With duplicate keys, equal separators may span several children, so the scan goes on
            // while r is 0. It stops after the first child whose largest key exceeds the search
            // key.
            if(res > 0) {
               return res;
            }
            else if(r > 0) {
               break;
            }
            keyOffset+=esize;
         }
      }
      return 0;
   }

   /**
    * Inserts a key and pointer at byte position offset, which must fall on an entry boundary. A
    * full page is split instead, and the insert is then retried from the parent, or from this node
    * when it is the top, because the split may move the target slot into another page.
    */
   private void insertAt(int offset,byte[] key,long rowOffset) throws SQLException {
      final int esize=((TreeConfig) index).entrySize;
      if(((TreeConfig) index).maxEntries > this.offset) {
         // Moves the entries from offset to the end of the used area up by one entry. For example,
         // with 3 entries of 12 bytes and offset 12, the 24 bytes of entries 1-2 shift to start at
         // 24.
         ArrayShifter.shift(tail,offset,offset + esize,(this.offset * esize) - offset);
         ArrayUtil.copyInto(key,tail,offset,index.keySize);
         ByteUtils.writeLong(rowOffset,tail,offset + index.keySize,getLength());
         this.offset++;
         ByteUtils.writeIntLE(this.offset,head,2,2);
         headDirty=true;
         tailDirty=true;
         flushPending();
      }
      else {
         splitAt(offset);
         ((BTreeNode) (parent == null ? this : parent)).fetchTail(key,rowOffset);
      }
   }

   /**
    * Splits this page at the entry index derived from byte position pos. The upper part goes to a
    * new sibling page, and the parent gains an entry for it; a top node is instead turned into a
    * new two-entry root over both halves.
    */
   private void splitAt(int pos) throws SQLException {
      BaseIndex tree=(BaseIndex) index;
      final int esize=((TreeConfig) tree).entrySize;
      final int msize=((TreeConfig) tree).maxEntries;
      // The local index shadows the field from here on; the field is reached through tree.
      int index=MathUtil.splitPoint(pos / esize,offset);
      int len0=(offset - index);
      byte[] sibling=new byte[tail.length];
      ArrayUtil.copy(tail,index * esize,sibling,0,len0 * esize);
      ArrayUtil.zeroRange(tail,index * esize,len0 * esize);
      // Bit 1 is cleared before the header is reused for the sibling, so neither half carries it.
      boolean isLeaf=(flags & KIND_LEAF) != 0;
      if(isLeaf) {
         flags&=0xfffe;
         ByteUtils.writeIntLE(flags,head,0,2);
      }
      // The index's record count is used as the new sibling's page offset.
      long siblingOffset=tree.getRecordCount();
      long myOffset;
      if(parent == null) {
         myOffset=tree.getRecordCount();
      }
      else {
         myOffset=(int) pageOffset;
         tree.touch(pageOffset);
      }
      // The head buffer is temporarily rewritten as the sibling's header: count len0, prev is this
      // page, and next keeps this page's old next link.
      ByteUtils.writeIntLE(len0,head,2,2);
      ByteUtils.writeLongLE(myOffset,head,4,4);
      tree.pageStore().writeSplit(siblingOffset,head,sibling);
      // The old next neighbour's back link is pointed at the new sibling.
      relinkSibling(nextSibling,siblingOffset,true);
      offset=index;
      ByteUtils.writeIntLE(offset,head,2,2);
      ByteUtils.writeIntLE(prevSibling,head,4,4);
      nextSibling=(int) siblingOffset;
      ByteUtils.writeIntLE(nextSibling,head,8,4);
      // When this node's entries moved to another page (the top-node case), the previous
      // neighbour's forward link must follow them.
      if(myOffset != pageOffset) {
         relinkSibling(prevSibling,myOffset,false);
      }
      // A full parent could not take another entry, so the parent is split first around this
      // node's entry, and the entry's new position is kept.
      if(parent != null && msize == ((BTreeNode) parent).offset) {
         childOffset=((BTreeNode) parent).rebalance(findChildOffset());
      }
      // The top page keeps its offset: its lower half is written to myOffset, and the in-memory
      // page becomes a two-entry root keyed by the last key of each half.
      if(parent == null) {
         tree.pageStore().writeSplit(myOffset,head,tail);
         initRoot(this,KIND_LEAF,tail,(index - 1) * esize,myOffset,sibling,(len0 - 1) * esize,siblingOffset);
      }
      headDirty=true;
      tailDirty=true;
      flushPending();
      // The separator for this node becomes its new last key, and the sibling's last key and page
      // go right after it in the parent.
      if(parent != null) {
         int myChildOffset=findChildOffset();
         ArrayUtil.copy(tail,(index - 1) * esize,((BTreeNode) parent).tail,myChildOffset,tree.keySize);
         byte[] key=ArrayUtil.copyRange(sibling,(len0 - 1) * esize,tree.keySize);
         ((BTreeNode) parent).insertAt(myChildOffset + esize,key,siblingOffset);
      }
   }

   /**
    * Makes room in this full page around the child entry at byte position pos by moving one side
    * of the entries into a new page. It returns the child entry's byte position after the move,
    * which splitAt stores as its childOffset.
    */
   private int rebalance(int pos) throws SQLException {
      BaseIndex tree=(BaseIndex) index;
      final int esize=((TreeConfig) tree).entrySize;
      final int msize=((TreeConfig) tree).maxEntries;
      int offset=pos / esize;
      byte[] sibling=new byte[tail.length];
      long nextPage=tree.getRecordCount();
      int prevLink=-1;
      int nextLink=-1;
      int nextLen1;
      // If the child entry sits in the lower half, the entries after it move to the new page.
      if(offset < this.offset / 2) {
         int splitPos=offset + 1;
         int splitLen=this.offset - splitPos;
         ArrayUtil.copy(tail,splitPos * esize,sibling,0,splitLen * esize);
         ArrayUtil.zeroRange(tail,splitPos * esize,splitLen * esize);
         nextLen1=splitLen;
         // With no parent, or a full parent, this page keeps an entry for the new page (the
         // sibling's last key plus nextPage) instead of giving one to the parent, so the count is
         // splitPos + 1.
         if(parent == null || msize == ((BTreeNode) parent).offset) {
            ArrayUtil.copy(sibling,(splitLen - 1) * esize,tail,splitPos * esize,index.keySize);
            ByteUtils.writeLong(nextPage,tail,(splitPos * esize) + index.keySize,getLength());
            this.offset=splitPos + 1;
         }
         else {
            // Otherwise this node's separator in the parent becomes its new last key, and the new
            // page is inserted after it in the parent.
            ArrayUtil.copy(tail,(splitPos - 1) * esize,((BTreeNode) parent).tail,findChildOffset(),tree.keySize);
            byte[] key=ArrayUtil.copyRange(sibling,(splitLen - 1) * esize,tree.keySize);
            ((BTreeNode) parent).insertAt(findChildOffset() + esize,key,nextPage);
            this.offset=splitPos;
         }
      }
      else {
         // If the child entry sits in the upper half, entries 0..splitPos-1 move to the new page
         // and the rest shift to the front.
         int splitPos=offset;
         int splitLen=this.offset - offset;
         ArrayUtil.copy(tail,0,sibling,0,splitPos * esize);
         nextLen1=splitPos;
         if(parent == null || msize == ((BTreeNode) parent).offset) {
            // Entry splitPos-1 is kept as the first entry, and its pointer is replaced by
            // nextPage. Its key is the new page's last key, so the child entry moves to position 1
            // (pos = esize).
            ArrayShifter.shift(tail,(splitPos - 1) * esize,0,(splitLen + 1) * esize);
            ArrayUtil.zeroRange(tail,(splitLen + 1) * esize,(splitPos - 1) * esize);
            ByteUtils.writeLong(nextPage,tail,index.keySize,getLength());
            this.offset=splitLen + 1;
            pos=esize;
         }
         else {
            // The new page holds the lower keys, so its entry goes before this node's entry in the
            // parent, and the child entry becomes the first one (pos 0).
            ArrayShifter.shift(tail,(splitPos * esize),0,splitLen * esize);
            ArrayUtil.zeroRange(tail,splitLen * esize,splitPos * esize);
            this.offset=splitLen;
            pos=0;
            byte[] key=ArrayUtil.copyRange(sibling,(splitPos - 1) * esize,tree.keySize);
            ((BTreeNode) parent).insertAt(findChildOffset(),key,nextPage);
         }
      }
      // The head buffer is used for the new page's header (flags 0, no links) and then restored
      // with this node's own fields; the order matters because the buffer is shared.
      ByteUtils.writeIntLE(0,head,0,2);
      ByteUtils.writeIntLE(nextLen1,head,2,2);
      ByteUtils.writeIntLE(prevLink,head,4,4);
      ByteUtils.writeIntLE(nextLink,head,8,4);
      tree.pageStore().writeSplit(nextPage,head,sibling);
      ByteUtils.writeIntLE(flags,head,0,2);
      ByteUtils.writeIntLE(this.offset,head,2,2);
      ByteUtils.writeIntLE(prevSibling,head,4,4);
      ByteUtils.writeIntLE(nextSibling,head,8,4);
      headDirty=true;
      tailDirty=true;
      flushPending();
      return pos;
   }

   /**
    * Writes newOffset 4 or 8 bytes past the given page offset, which is the back or forward link
    * in a header, and touches that page. It returns false and writes nothing for -1.
    */
   private boolean relinkSibling(long offset,long newOffset,boolean next) throws SQLException {
      if(offset == -1L) {
         return false;
      }
      ((BaseIndex) index).pageStore().writeOffset(offset + (next ? 4 : 8),newOffset);
      index.touch(offset);
      return true;
   }

   /**
    * Resets node into a two-entry page with no siblings. Each entry copies a key from the given
    * buffer position and stores the page it points to.
    */
   private static final void initRoot(BTreeNode node,int flags,byte[] key0,int pos0,long left,byte[] key1,int pos1,long right) {
      node.flags=flags;
      ByteUtils.writeIntLE(node.flags,node.head,0,2);
      node.offset=2;
      ByteUtils.writeIntLE(node.offset,node.head,2,2);
      node.prevSibling=-1;
      ByteUtils.writeIntLE(node.prevSibling,node.head,4,4);
      node.nextSibling=-1;
      ByteUtils.writeIntLE(node.nextSibling,node.head,8,4);
      int offset=0;
      ArrayUtil.copy(key0,pos0,node.tail,offset,node.index.keySize);
      offset+=node.index.keySize;
      ByteUtils.writeLong(left,node.tail,offset,node.getLength());
      offset+=node.getLength();
      ArrayUtil.copy(key1,pos1,node.tail,offset,node.index.keySize);
      offset+=node.index.keySize;
      ByteUtils.writeLong(right,node.tail,offset,node.getLength());
   }

   /**
    * Encodes the 12-byte header little-endian: flags and count take 2 bytes each; prev and next
    * take 4 bytes each.
    */
   protected static final void writeHeader(byte[] head,int flags,int offset,long prev,long next) {
      ByteUtils.writeIntLE(flags,head,0,2);
      ByteUtils.writeIntLE(offset,head,2,2);
      ByteUtils.writeLongLE(prev,head,4,4);
      ByteUtils.writeLongLE(next,head,8,4);
   }

   /**
    * Replaces the tree content with a bulk build from the sorted rows and then positions the index
    * at its first entry.
    */
   protected void bulkLoad(RecordSorter headers) throws SQLException {
      fillFrom(this,headers,index.keySize);
      ((BaseIndex) index).seekFirst(false);
   }

   // Builds the tree bottom-up from sorted keys, level by level.
   private static final void fillFrom(BTreeNode node,RecordSorter data,int keyLen) throws SQLException {
      final TreeConfig index=(TreeConfig) node.index;
      final short rowlen=node.index.rowLength();
      // key holds one entry: keyLen key bytes followed by rowlen pointer bytes. headers collects
      // the separator entries for the next level up.
      byte[] key=new byte[keyLen + rowlen];
      RecordBuffer headers=new RecordBuffer(key.length,data.getTable(),1000);
      try {
      int flags=KIND_INTERNAL;
      int offset=0;
      // Entries per page: for example, a 4096-byte page with 20-byte entries gives (4096 - 12) /
      // 20 = 204.
      final int msize=(index.pageSize() - 12) / key.length;
      long leftNode=-1;
      long rightNode=-1;
      byte[] page=new byte[node.index.pageSize()];
      writeHeader(page,flags,offset,leftNode,rightNode);
      byte[] old=null;
      if(node.index.isDescending()) {
         old=new byte[512];
      }
      for(int i=0; i < data.rowCount(); i++) {
         // Descending indexes build the key from fetchRow, cut to keyLen or padded with
         // paddingByte. readData then fills the part after the key.
         if(node.index.isDescending()) {
            int len=data.fetchRow(i,old,0);
            if(len > keyLen) {
               len=keyLen;
            }
            else if(len < keyLen) {
               ArrayUtil.fillBytes(key,len,keyLen - len,node.index.paddingByte());
            }
            System.arraycopy(old,0,key,0,len);
            data.readData(i,key,keyLen);
         }
         else {
            data.loadRow(i,key);
         }
         if(msize > offset) {
            ArrayUtil.copy(key,0,page,12 + (offset * key.length),key.length);
            offset++;
         }
         else {
            long offset2;
            // The first page of a level takes the record count as its offset; later pages reuse
            // the offset reserved as rightNode by the previous page, and that page is touched.
            if(rightNode == -1) {
               offset2=node.index.getRecordCount();
            }
            else {
               offset2=rightNode;
               node.index.touch(offset2);
            }
            rightNode=node.index.getRecordCount();
            writeHeader(page,flags,offset,leftNode,rightNode);
            ((BaseIndex) node.index).pageStore().writeRaw(offset2,page);
            leftNode=offset2;
            // Only the entry area is cleared; the header is rewritten before each write.
            ArrayUtil.zeroRange(page,12,page.length - 12);
            if(node.index.isDescending()) {
               int len=data.fetchRow(i - 1,old,0);
               if(len > keyLen) {
                  len=keyLen;
               }
               else if(len < keyLen) {
                  ArrayUtil.fillBytes(key,len,keyLen - len,node.index.altPaddingByte());
               }
               System.arraycopy(old,0,key,0,len);
            }
            else {
               data.loadRow(i - 1,key);
            }
            // The separator pairs the page's last key with the page's offset.
            ByteUtils.writeLong(offset2,key,keyLen,rowlen);
            headers.add(key);
            offset=0;
            i--;
         }
      }
      // The last page of the level. If it is the only one, it becomes the top page at
      // node.pageOffset with bit 1 added. With no rows at all, this writes an empty page with
      // flags 3.
      long offset2;
      if(rightNode == -1) {
         offset2=(int) node.pageOffset;
         flags|=KIND_LEAF;
      }
      else {
         // Otherwise it uses the reserved offset, has no forward link, and its last key (still in
         // key) goes to headers.
         offset2=rightNode;
         rightNode=-1;
         ByteUtils.writeLong(offset2,key,keyLen,rowlen);
         headers.add(key);
      }
      writeHeader(page,flags,offset,leftNode,rightNode);
      ((BaseIndex) node.index).pageStore().writeRaw(offset2,page);
      // Upper levels are built from the separators in headers, window by window. Each pass appends
      // the next level's separators after size, and the loop ends when a level fits in one page,
      // because that pass adds no separators.
      if(headers.size() > 0) {
         flags=KIND_ROOT;
         int offset3=0;
         int size;
         while((size=headers.size()) > offset3) {
            offset=0;
            leftNode=-1;
            rightNode=-1;
            ArrayUtil.zeroRange(page,12,page.length - 12);
            for(int ii=offset3; ii < size; ii++) {
               headers.get(ii,key);
               if(msize > offset) {
                  ArrayUtil.copy(key,0,page,12 + (offset * key.length),key.length);
                  offset++;
               }
               else {
                  // Same page-filling scheme as the bottom level, but the entries are separators
                  // read back from headers.
                  long levelPage=rightNode;
                  if(levelPage == -1) {
                     levelPage=node.index.getRecordCount();
                  }
                  else {
                     node.index.touch(rightNode);
                  }
                  rightNode=node.index.getRecordCount();
                  writeHeader(page,flags,offset,leftNode,rightNode);
                  ((BaseIndex) node.index).pageStore().writeRaw(levelPage,page);
                  leftNode=levelPage;
                  ArrayUtil.zeroRange(page,12,page.length - 12);
                  headers.get(ii - 1,key);
                  ByteUtils.writeLong(levelPage,key,keyLen,rowlen);
                  headers.add(key);
                  offset=0;
                  ii--;
               }
            }
            long lastLevelPage;
            if(rightNode == -1) {
               lastLevelPage=(int) node.pageOffset;
               flags|=KIND_LEAF;
            }
            else {
               lastLevelPage=rightNode;
               rightNode=-1;
               ByteUtils.writeLong(lastLevelPage,key,keyLen,rowlen);
               headers.add(key);
            }
            writeHeader(page,flags,offset,leftNode,rightNode);
            ((BaseIndex) node.index).pageStore().writeRaw(lastLevelPage,page);
            // The next pass reads only the separators added by this pass.
            offset3=size;
         }
      }
      }
      finally {
         // The separator buffer is closed even if a page write fails.
         headers.close();
      }
   }

   /**
    * Writes a fresh page with at most one entry at the offset given by the record count, and
    * returns that offset.
    */
   private long writeNewPage(int flags,byte[] key,long rowOffset,int prev,int next) throws SQLException {
      byte[] head=new byte[index.pageSize()];
      writeHeader(head,flags,(key==null) ? 0 : 1,prev,next);
      if(key != null) {
         ArrayUtil.copyInto(key,head,12,index.keySize);
         ByteUtils.writeLong(rowOffset,head,12 + index.keySize,getLength());
      }
      long newOffset=((BaseIndex) index).getRecordCount();
      ((BaseIndex) index).pageStore().writeRaw(newOffset,head);
      return newOffset;
   }

   /**
    * Removes the entry at byte position offset. For example, with 3 entries of 12 bytes, removing
    * at 12 shifts the 12 bytes at 24 down to 12.
    */
   private void removeAt(int offset) throws SQLException {
      int esize=((TreeConfig) index).entrySize;
      ArrayShifter.shift(tail,offset + esize,offset,((this.offset - 1) * esize) - offset);
      this.offset--;
      ByteUtils.writeIntLE(this.offset,head,2,2);
      // A non-top page left empty is unlinked from both neighbours and released, and its entry in
      // the parent is removed. The parent entry is located before release, and removal can cascade
      // upward.
      if(parent != null && this.offset == 0) {
         relinkSibling(prevSibling,nextSibling,false);
         relinkSibling(nextSibling,prevSibling,true);
         int childOffset=findChildOffset();
         ((BaseIndex) index).seek((int) pageOffset);
         index.releaseNode(this);
         ((BTreeNode) parent).removeAt(childOffset);
         ((ChunkedWriter) parent).flushPending();
      }
      headDirty=true;
      tailDirty=true;
      flushPending();
   }

   /**
    * Deletes the entry with key row and pointer rowid. It returns true only when one was removed.
    */
   @Override
   protected boolean fetchHead(byte[] row,long rowid) throws SQLException {
      BaseIndex tree=(BaseIndex) index;
      final int esize=((TreeConfig) tree).entrySize;
      boolean isInternal=(flags & KIND_INTERNAL) != 0;
      int keyOffset=0;
      int idx2=ArrayUtil.binarySearch(tail,0,offset,esize,row);
      int subOffset=0;
      int idx1=offset;
      if(idx2 < 0) {
         idx2=-1 - idx2;
      }
      if(tree.isUniqueKey() && idx2 < offset) {
         idx1=idx2 + 1;
      }
      keyOffset+=idx2 * esize;
      subOffset=idx2;
      // Row pages match both key and row offset, since equal keys may belong to different rows.
      if(isInternal) {
         for(int ii=subOffset; ii < idx1; ii++) {
            int cmp=tree.compareRow(tail,keyOffset,row);
            // Keys past the search key cannot match, so the search ends.
            if(cmp > 0) {
               return false;
            }
            else if(cmp == 0) {
               int rowOffset=ByteUtils.readInt(tail,keyOffset + tree.keySize,getLength());
               if(rowOffset == rowid) {
                  removeAt(keyOffset);
                  return true;
               }
            }
            keyOffset+=esize;
         }
         return false;
      }
      else {
         // As in onData, children below the key are skipped, equal separators are all searched,
         // and the search stops after the first greater one.
         for(int ii=subOffset; ii < idx1; ii++) {
            int cmp=tree.compareRow(tail,keyOffset,row);
            if(cmp < 0) {
               keyOffset+=esize;
               continue;
            }
            int rowOffset=ByteUtils.readInt(tail,keyOffset + tree.keySize,getLength());
            if(getChild(this,rowOffset,keyOffset).fetchHead(row,rowid)) {
               return true;
            }
            else if(cmp > 0) {
               return false;
            }
            keyOffset+=esize;
         }
         return false;
      }
   }

   /**
    * Inserts key with rowOffset, descending to the row page whose range covers the key. It returns
    * false only for an ignored duplicate.
    */
   @Override
   protected boolean fetchTail(byte[] key,long rowOffset) throws SQLException {
      final int esize=((TreeConfig) index).entrySize;
      boolean isInternal=(flags & KIND_INTERNAL) != 0;
      int offset;
      int noDeepLeaf;
      // noDeepLeaf is 0 when a unique index found the key already present, and nonzero otherwise.
      // Non-unique indexes never treat a key as a duplicate.
      if(index.isUniqueKey()) {
         offset=ArrayUtil.findUniqueSlot(tail,0,this.offset,esize,key);
         noDeepLeaf=0;
      }
      else {
         offset=ArrayUtil.findSlot(tail,0,this.offset,esize,key);
         noDeepLeaf=1;
      }
      if(offset < 0) {
         offset=-1 - offset;
         noDeepLeaf=1;
      }
      int len=this.offset;
      final int offset2=offset * esize;
      int idx3=-1;
      // With the slot past the end, the comparison with the last entry decides whether the key
      // duplicates it.
      if(offset > 0 && index.isUniqueKey()) {
         idx3=index.compareKey(tail,offset2 - esize,index.keySize,key);
         if(offset == len) {
            noDeepLeaf=idx3;
         }
      }
      if(isInternal) {
         // A comparison result of zero, or either int extreme, counts as a duplicate for a unique
         // index.
         if(((noDeepLeaf == 0) || (noDeepLeaf == Integer.MAX_VALUE) || (noDeepLeaf == Integer.MIN_VALUE)) && index.isUniqueKey()) {
            // Key mode 2 skips the duplicate silently; any other mode raises error 143360.
            if(index.keyMode() == 2) {
               return false;
            }
            else {
               throw ErrorFactory.create("Failed to insert a duplicate key of Record " + rowOffset,143360);
            }
         }
         else {
            insertAt(offset2,key,rowOffset);
            return true;
         }
      }
      else if(len == 0) {
         insertAt(offset2,key,writeNewPage(BTreeNode.KIND_INTERNAL,key,rowOffset,-1,-1));
         return true;
      }
      else {
         BTreeNode node;
         int offset3=offset2;
         // The key equals the last separator, so the insert goes into the last child instead of
         // past the end.
         if(offset == len && noDeepLeaf == 0) {
            offset--;
            offset3=offset * esize;
         }
         // The key exceeds every separator, so each last separator down the rightmost path is
         // raised to the key until a row page or an empty page is reached.
         if(offset >= len) {
            node=this;
            do {
               int offset4=(node.offset - 1) * (index.keySize + node.getLength());
               ArrayUtil.copyInto(key,node.tail,offset4,index.keySize);
               node.tailDirty=true;
               node.flushPending();
               node=getChild(node,ByteUtils.readInt(node.tail,offset4 + index.keySize,node.getLength()),offset4);
            }
            while(((node.offset > 0) && (((node.flags & KIND_INTERNAL) == 0))));
         }
         else {
            node=getChild(this,ByteUtils.readInt(tail,offset3 + index.keySize,getLength()),offset3);
            // When the previous separator equals the key but this child's first key is larger, the
            // key belongs in the previous child.
            if((noDeepLeaf > 0) && (idx3 == 0) && (index.compareKey(node.tail,0,index.keySize,key) > 0)) {
               int offset4=offset3 - esize;
               node=getChild(this,ByteUtils.readInt(tail,offset4 + index.keySize,getLength()),offset4);
            }
         }
         return node.fetchTail(key,rowOffset);
      }
   }
}
