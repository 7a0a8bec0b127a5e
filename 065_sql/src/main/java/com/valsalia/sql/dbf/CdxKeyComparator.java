/*
 * Maintains one page of a disk-based B-tree index over fixed-length keys. Leaf pages pack each
 * entry as a fixed-width block that holds a record number and two bit fields: bytes shared with
 * the previous key and trailing zero bytes. The remaining key bytes are stored from the page end
 * downward. Index pages hold plain entries of key, 4-byte record number and child page. Pages are
 * read by updateCase, shared through the table's node cache via getChild, and linked by parent
 * references and sibling page links. Lookups descend to leaves; removeKey inserts through
 * tryInsertLeaf and splitAndInsert, insertKey deletes through removeFromLeaf, and bulkLoad builds
 * the whole tree bottom-up.
 */
package com.valsalia.sql.dbf;

import com.valsalia.data.ByteCodec;
import com.valsalia.expression.Condition;
import com.valsalia.file.RecordBuffer;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.IntCodec;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.query.KeySource;
import com.valsalia.sql.OperatorCompare;

import java.sql.SQLException;

/**
 * Uses table, parent, offset, keyBytes (the header), nodeBytes (the entry area), blockSize, level
 * and the dirty flags from KeyNode. Here level always holds the number of entries in the page.
 */
class CdxKeyComparator extends KeyNode
{ 
   private static final int NODE_LIMIT = 4;
   /**
    * Byte position of this node's entry inside the parent's nodeBytes. findChildIndex uses it as a
    * hint and rescans when it no longer points at this page.
    */
   private int childIndex;
   /**
    * Header bits read at offset 0: 0x0002 marks a leaf and 0x0001 the root. Index pages that are
    * neither use 0.
    */
   private int flags = 0;
   /**
    * Sibling page offsets from header bytes 4 and 8. A value of -1 means there is no sibling on
    * that side.
    */
   private int prevPage = 0;
   private int nextPage = 0;
   /**
    * Leaf only: the bytes left between the end of the entry blocks and the start of the packed key
    * bytes. Every insert subtracts from it and every removal adds back.
    */
   private int freeSpace = 0;
   /**
    * Mask of the valueBits low bits of an entry block that form the record number; for 16 value
    * bits it is 0xFFFF.
    */
   private int recordMask = 0;
   /**
    * Bit masks of the prefix-count field and the trailing-zero-count field within an entry. Each
    * is two bytes long when its field crosses a byte boundary.
    */
   private byte[] firstMask = null;
   private byte[] secondMask = null;
   /**
    * The prefix-count field starts at byte valueBits/8, shifted by valueBits%8 bits. The
    * trailing-count field follows it after firstWidth bits.
    */
   private int firstByteOffset;
   private int firstBitShift;
   private int secondByteOffset;
   private int secondBitShift;
   /**
    * Number of low bits in each leaf entry that hold the record number; the two count fields sit
    * directly above them.
    */
   private int valueBits = 0;
   private int firstWidth=0;
   private int secondWidth=0;
   /**
    * Decode cache for readKeyAt. rowBuffer holds the last decoded key, cachedIndex its 1-based
    * position (88888 means empty), cachedOffset the start of its entry block and cachedPos the
    * start of its packed bytes. The cache is right only while nodeBytes is unchanged since it was
    * filled.
    */
   private transient byte rowBuffer[]=null;
   private transient int cachedIndex = 88888;
   private transient int cachedPos;
   private transient int cachedOffset;

   // This function searches for the keyOffset in the parent node. A very
   // simple linear search is used.

   private final int findChildIndex() throws SQLException {
      // Returns the byte position, within the parent's nodeBytes, of the entry whose child pointer
      // equals this page's offset. Parent entries are keyLength key bytes, a 4-byte record number,
      // then a blockSize-wide pointer. Throws code 143360 when there is no parent or no entry
      // matches.
      if(parent == null)throw SQLState.SQLException("Please reindex index expression "+table.expressionText+": Failed to find his parent node for a child index node at:"+offset,143360);

      // First we have a quick test to see if childIndex is still good
      if(childIndex < parent.level &&
         offset == IntCodec.readInt(parent.nodeBytes, childIndex+table.keyLength+4, parent.blockSize)){
         return childIndex;
      }

      // If not we perform a standard single level index scan
      byte[] offs = IntCodec.toBytes(offset);
      // The scan restarts at the first entry and steps one entry width (keyLength+4+blockSize) at
      // a time, comparing the pointer bytes with this page's offset. On a match the hint is left
      // there for the next call.
      childIndex = 0;
      for(int i=0; i < parent.level; i++) {
         if (ByteUtil.compareRange(parent.nodeBytes,childIndex+table.keyLength+4,parent.blockSize,offs)==0
            )return childIndex;
         childIndex = childIndex+(table.keyLength+4+parent.blockSize);
      }
      throw SQLState.SQLException("Please reindex index expression "+table.expressionText+": Failed to find a child node at:"+offset+" in his parent node.",143360);
   }

   /**
    * Position code passed to searchKey: decoded leaf keys use CHILD_FIRST, while index entries
    * pass 1, CHILD_MIDDLE's value.
    */
   protected static final int CHILD_FIRST=0;
   protected static final int CHILD_MIDDLE=1;
   protected static final int CHILD_LAST=2;

   /**
    * Reads this node's page right after KeyNode's constructor, because updateCase reads from
    * offset.
    */
   protected CdxKeyComparator(DBFTable table) throws SQLException {
      super(table);
      
      updateCase();
      
   }

   /**
    * Returns the node for the page at offset, reusing the table's cached node when it is the same
    * child. A cached node whose parent is another object at the same page is re-attached to cont.
    * One whose parent sits at a different page is discarded and reloaded. childIndex is the
    * entry's byte position in cont.
    */
   private static CdxKeyComparator getChild(CdxKeyComparator cont, int offset, int childIndex) throws SQLException {
      KeyNode child = cont.table.getCachedNode(offset);
      if((child != null) && (child.parent != cont)) {
         if(child.parent.offset == cont.offset) {
            child.parent = cont;
         } else {
            child = null;
         }
      }
      if(child == null) {
         child = new CdxKeyComparator(cont, offset, childIndex);
         cont.table.addCachedNode(child);
      }
      return(CdxKeyComparator) child;
   }

   /**
    * Loads a child page; childIndex seeds the findChildIndex hint.
    */
   private CdxKeyComparator(CdxKeyComparator parent, int offset, int childIndex) throws SQLException {
      super(parent,offset);
      this.childIndex = childIndex;
      updateCase();
   }
   
   /**
    * Reads the 2-byte flags first to learn the page kind, then reads the whole page into header
    * and entry buffers sized for it: 24+488 bytes for a leaf, 12+500 for an index page, 512 in
    * total either way. For a leaf it decodes the field layout. For example, 16 value bits with
    * 4-bit fields put the prefix count at byte 2, shift 0 (mask 0x0F), and the trailing count at
    * byte 2, shift 4 (mask 0xF0).
    */
   protected void updateCase() throws SQLException
   {// pls call it after this.offset set
      byte[] iskeynode=new byte[2];
      table.getFile().read(offset,iskeynode);
      flags = ByteCodec.getInt(iskeynode, 0, 2);
      boolean isleaf=(flags & 0x0002)!=0;
      if(isleaf){
         keyBytes = new byte[24]; 
         nodeBytes = new byte[488];  
      }else{
         keyBytes = new byte[12];  
         nodeBytes = new byte[500]; 
      } 
      table.getFile().readNode(offset,keyBytes,nodeBytes);
      // level is the number of entries stored in the page.
      level = ByteCodec.getInt(keyBytes, 2, 2);
      prevPage=ByteCodec.getInt(keyBytes, 4, 4);
      nextPage=ByteCodec.getInt(keyBytes, 8, 4);
      if(isleaf){
          freeSpace = ByteCodec.getInt(keyBytes, 12, 2);
          recordMask=ByteCodec.getInt(keyBytes, 14, 4);
          int firstBitMask = IntCodec.readInt(keyBytes, 18, 1);
          int secondBitMask = IntCodec.readInt(keyBytes, 19, 1);
          valueBits = ByteCodec.getInt(keyBytes, 20, 1);
          firstWidth = ByteCodec.getInt(keyBytes, 21, 1);
          secondWidth= ByteCodec.getInt(keyBytes, 22, 1);
          blockSize   = ByteCodec.getInt(keyBytes, 23, 1);
          firstByteOffset   = valueBits/8;
          firstBitShift     = valueBits % 8;
          // A field that starts at bit shift s and is w bits wide spills into the next byte when
          // s+w exceeds 8. The second mask byte then holds the bits shifted out of the first.
          firstMask = ((firstBitShift+firstWidth>8) ? new byte [2] : new byte [1]);
          firstMask[0] = (byte) (firstBitMask<<firstBitShift);
          if (firstMask.length==2) firstMask[1] = (byte) (firstBitMask>>>8-firstBitShift);
          secondByteOffset  = (valueBits+firstWidth)/8;
          secondBitShift    = (valueBits+firstWidth) % 8;
          secondMask = ((secondBitShift+secondWidth>8) ? new byte [2] : new byte [1]);
          secondMask[0]=(byte) (secondBitMask<<secondBitShift);
          if (secondMask.length==2) secondMask[1]=(byte) (secondBitMask>>>8-secondBitShift);
       }
   }
   
   /**
    * Counts zero bytes at the end of the key, which leaves do not store. For {5,0,0} it returns 2,
    * and for an all-zero key it returns the full length.
    */
   private static final int trailingZeroBytes(byte[] keyData) {
      int i = keyData.length-1;
      while (i >= 0 && keyData[i] == 0) i--;
      return (keyData.length-1-i);
   }

   /**
    * Counts leading bytes equal in both arrays, up to max. Callers pass the key length minus its
    * trailing zeros, so the shared prefix never runs into the unstored zero tail.
    */
   private static final int commonPrefix(byte[] node, byte[] key, int max) {
      int i;
      for(i = 0; i<max && node[i] == key[i]; i++) {;}
      return i;
   }

   /**
    * Writes a fresh leaf entry at dest[index]. The record number goes in least-significant byte
    * first, zero padding fills up to kr bytes (callers pass the block width), then the prefix
    * count llen and trailing-zero count slen are ORed in at their bit positions. The OR relies on
    * the bits above the record number being zero, which holds when the record number fits in
    * valueBits.
    */
   private static void packFields(byte[] dest, int index, int offset, int llen, int slen, int kr, byte[] firstMask, int firstByteOffset, int firstBitShift, byte[] secondMask, int secondByteOffset, int secondBitShift) {
      int i = 0;
      while(offset > 0) {
         dest[index+(i++)] = (byte)(offset & 0xff);
         offset >>>= 8;
      }
      for(; i < kr; i++) {
         dest[index+i] = 0;
      }
      dest[index+firstByteOffset] |= (byte)((llen << firstBitShift) & 0xff);
      if(firstMask.length==2) dest[index+firstByteOffset+1] |= (byte)(llen >>> 8-firstBitShift);
      dest[index+secondByteOffset] |= (byte)((slen << secondBitShift) & 0xff);
      if(secondMask.length==2) dest[index+secondByteOffset+1] |= (byte)(slen >>> 8-secondBitShift);
   }

   /**
    * Rewrites both count fields of an existing entry while keeping its record number. It clears
    * the prefix-count bits of the shared byte, zeroes every byte after it, then ORs in the new
    * counts.
    */
   private void writeFields(byte[] dest, int index, int llen, int slen) {
      dest[index+firstByteOffset] &= 0xff ^ firstMask[0];
      for(int i = firstByteOffset+1; i < blockSize; i++) {
         dest[index+i] = 0;
      }
      dest[index+firstByteOffset] |= (byte)((llen << firstBitShift) & 0xff);
      if(firstMask.length==2) dest[index+firstByteOffset+1] |= (byte)(llen >>> 8-firstBitShift);
      dest[index+secondByteOffset] |= (byte)((slen << secondBitShift) & 0xff);
      if(secondMask.length==2) dest[index+secondByteOffset+1] |= (byte)(slen >>> 8-secondBitShift);
   }

   /**
    * Widens every leaf entry by amount bytes so larger record numbers fit. Entries are rewritten
    * from last to first into the wider layout, copying backward because the new positions overlap
    * and lie above the old ones. The zero bytes go between the record number and the count fields.
    * Example: 3-byte entries with 16 value bits and amount 1 become 4-byte entries with 24 value
    * bits and mask 0xFFFFFF, costing level bytes of free space.
    */
   private void expandRecords(int amount) {
      int pos = (blockSize+amount)*level-1;
      if(firstBitShift == 0) {
         for(int index = (level-1)*blockSize; index >= 0; index -= blockSize) {
            for(int i = blockSize-1; i >= firstByteOffset; i--) {
               this.nodeBytes[pos--] = this.nodeBytes[index+i];
            }
            for(int i = 0; i < amount; i++) {
               nodeBytes[pos--] = 0;
            }
            for(int i = firstByteOffset-1; i >= 0; i--) {
               this.nodeBytes[pos--] = this.nodeBytes[index+i];
            }
         }
      } else {
         // When the count fields start mid-byte, that byte is split. Its low bits (record number)
         // stay below the inserted zeros and its high bits (counts) move above them, so one source
         // byte becomes amount+1 bytes.
         byte lowBits = (byte)((1<<firstBitShift)-1);
         byte highBits = (byte)( ~lowBits);
         for(int index = (level-1)*blockSize; index >= 0; index -= blockSize) {
            for(int i = blockSize-1; i > firstByteOffset; i--) {
               this.nodeBytes[pos--] = this.nodeBytes[index+i];
            }
            this.nodeBytes[pos--] = (byte)(this.nodeBytes[index+firstByteOffset] & highBits);
            for(int i = 0; i < amount-1; i++) {
               this.nodeBytes[pos--] = 0;
            }
            this.nodeBytes[pos--] = (byte)(this.nodeBytes[index+firstByteOffset] & lowBits);
            for(int i = firstByteOffset-1; i >= 0; i--) {
               this.nodeBytes[pos--] = this.nodeBytes[index+i];
            }
         }
      }
      freeSpace -= level*amount;
      ByteCodec.putInt(freeSpace, keyBytes, 12, 2);

      // Header byte 20 and the record mask change together with valueBits. The field offsets and
      // masks are then recomputed exactly as updateCase does.
      valueBits += amount*8;
      keyBytes[20] = (byte) valueBits;
      recordMask = -1>>>(valueBits >= 32 ? 0 : 32-valueBits);
      ByteCodec.putInt(recordMask, keyBytes, 14, 4);

      blockSize += amount;
      keyBytes[23]= (byte) blockSize;

      int firstBitMask = IntCodec.readInt(keyBytes, 18, 1);
      int secondBitMask = IntCodec.readInt(keyBytes, 19, 1);

      firstByteOffset   = valueBits/8;
      firstBitShift     = valueBits % 8;
      firstMask = ((firstBitShift+firstWidth>8) ? new byte [2] : new byte [1]);
      firstMask[0] = (byte) (firstBitMask<<firstBitShift);
      if (firstMask.length==2) firstMask[1] = (byte) (firstBitMask>>>8-firstBitShift);

      secondByteOffset  = (valueBits+firstWidth)/8;
      secondBitShift    = (valueBits+firstWidth) % 8;
      secondMask = ((secondBitShift+secondWidth>8) ? new byte [2] : new byte [1]);
      secondMask[0]=(byte) (secondBitMask<<secondBitShift);
      if (secondMask.length==2) secondMask[1]=(byte) (secondBitMask>>>8-secondBitShift);
   }

   /**
    * Marks the decode cache empty so the next readKeyAt starts again from the first entry. This is
    * needed after nodeBytes is rebuilt.
    */
   private void invalidateCache() {
      this.cachedIndex=88888;
   }

   /**
    * Returns where the packed bytes of 1-based entry i start, decoding up to that entry first when
    * the cache holds another one.
    */
   private int getCachedPos(int i) {
      if(this.cachedIndex != i) {
         readKeyAt(i);
      }
      return this.cachedPos;
   }

   /**
    * Decodes the key of 1-based entry i and returns a copy. Keys are prefix-compressed against
    * their predecessor, so decoding is sequential: a request before the cached entry restarts from
    * the top of the page, and a later one continues from the cached key. Each step reads both
    * counts from the entry block, moves cachedPos down by the stored byte count (keyLength minus
    * both counts), copies those bytes after the prefix and zero-fills the tail.
    */
   private byte[] readKeyAt(int i) {
      if(this.cachedIndex != i) {
         int index;
         if(i < this.cachedIndex) {
            index = i;
            this.cachedOffset = -blockSize;
            this.cachedPos = this.nodeBytes.length;
            if(this.rowBuffer == null)    this.rowBuffer   = new byte[this.table.keyLength];
         } else {
            index = i-this.cachedIndex;
            this.cachedOffset = (this.cachedIndex-1)*blockSize;
         }
         for(int key = 0; key < index; key++) {
            this.cachedOffset += blockSize;
            int firstLen = extractBits (firstMask, this.nodeBytes, cachedOffset+firstByteOffset, firstBitShift);
            int secondLen = extractBits (secondMask, this.nodeBytes, cachedOffset+secondByteOffset, secondBitShift);
            // Example with keyLength 8: prefix 3 and 2 trailing zeros leave 3 stored bytes, which
            // are copied to positions 3..5 while 6..7 are zeroed.
            int trail=this.table.keyLength-firstLen-secondLen;
            this.cachedPos -= trail;
            for(int x = 0; x < trail; x++) {
               this.rowBuffer[firstLen+x] = this.nodeBytes[this.cachedPos+x];
            }
            for(int x = firstLen+trail; x < this.rowBuffer.length; x++) {
               this.rowBuffer[x] = 0;
            }
         }
         this.cachedIndex = i;
      }
      byte[] key = new byte[this.rowBuffer.length];
      for(int x = 0; x < this.rowBuffer.length; x++) {
         key[x] = this.rowBuffer[x];
      }
      return key;
   }

   /**
    * Returns the record number of 1-based entry i. It takes the entry block's first
    * ceil(valueBits/8) bytes, at most 4, masked with recordMask. So 12 value bits read 2 bytes and
    * keep 0xFFF.
    */
   private int readPointer(int i) {
      if(this.cachedIndex != i) {
         readKeyAt(i);
      }
      int bytes = valueBits/8+(valueBits%8 == 0 ? 0 : 1);
      if(bytes > 4) bytes = 4;
      return ByteCodec.getInt(this.nodeBytes, this.cachedOffset, bytes) & this. recordMask;
   }

   /**
    * Reads one count field: masks the one or two bytes that hold it, combines them with
    * ByteCodec.getInt and shifts the field down to bit 0.
    */
   final private static int extractBits (byte [] mask, byte [] bytes, int offset, int bitShift)
   {   
      byte obj[]=new byte[mask.length];
      for (int i=0;i<mask.length;i++)
         obj[i] = (byte) (bytes[offset+i] & mask[i]);
      return ByteCodec.getInt(obj,0,obj.length)>>>bitShift;
   }

      
   /**
    * Adds the record number of every leaf entry below this node to set, visiting children in entry
    * order; a record number of 0 is not added. Index entries are walked by their full width of
    * keyLength+4+blockSize bytes.
    */
   protected final void writeKey(IntList set) throws SQLException {
       int pos = 0;
       if((flags&2)!=0){ // leaf
           int bytes = valueBits/8+(valueBits%8 == 0 ? 0 : 1);
           if(bytes > 4) bytes = 4;
           for(int x=0;x<level;x++){
               int useBytes= ByteCodec.getInt(nodeBytes, pos , bytes) & recordMask;
               if (useBytes>0)set.add(useBytes);
               pos = pos+ blockSize;
           }
       }else{
           for(int i = 0; i < level; i++) {
               CdxKeyComparator leaf=getChild(this, IntCodec.readInt(nodeBytes, pos+table.keyLength+4, blockSize), pos);
               leaf.writeKey(set);
               pos = pos + table.keyLength+4 + blockSize;
           }
       }
   }
   
   /**
    * Returns the decoded keys of all leaves under this node, in page order.
    */
   protected ObjectList collectKeys() throws SQLException {
      ObjectList map = new ObjectList();
      collectKeysInto(map);
      return map;
   }

   /**
    * Decodes each leaf entry the same way readKeyAt does, but with local state, so this node's
    * decode cache is left untouched.
    */
   private final void collectKeysInto(ObjectList map) throws SQLException {
      int pos = 0;
      if((flags&2)!=0){
         byte rowBuffer[] = new byte[this.table.keyLength];
         int cachedOffset = -blockSize;
         int cachedPos = this.nodeBytes.length;
         int firstLen;
         int secondLen;
         int trail;
         int bytes = valueBits/8+(valueBits%8 == 0 ? 0 : 1);
         if(bytes > 4) bytes = 4;
         for(int x=0;x<level;x++){
            cachedOffset += blockSize;
            firstLen = extractBits (firstMask, this.nodeBytes, cachedOffset+firstByteOffset, firstBitShift);
            secondLen = extractBits (secondMask, this.nodeBytes, cachedOffset+secondByteOffset, secondBitShift);
            trail=this.table.keyLength-firstLen-secondLen;
            // A stored byte count below zero means the two counts exceed the key length, so the
            // page data cannot be decoded.
            if (trail<0)throw SQLState.SQLException("Please reindex index expression "+table.expressionText+": Found some corrupted information at:"+offset,143360);
            cachedPos -= trail;
            for(int i = 0; i < trail; i++) {
               rowBuffer[firstLen+i] = this.nodeBytes[cachedPos+i];
            }
            for(int i = firstLen+trail; i < rowBuffer.length; i++) {
               rowBuffer[i] = 0;
            }
            map.add(ByteUtil.wrap(rowBuffer));
         }
      }else{
         for(int i = 0; i < level; i++) {
            CdxKeyComparator leaf=getChild(this, IntCodec.readInt(nodeBytes, pos+table.keyLength+4, blockSize), pos);
            leaf.collectKeysInto(map);
            pos = pos + table.keyLength+4 + blockSize;
         }
      }
   }

   /**
    * Gathers into hb the record numbers of entries under this node that match criteria. In a leaf
    * each decoded key is passed to searchKey: result bit 1 adds the entry's record number and bit
    * 2 ends the scan of this leaf. In an index page each entry's key also goes to searchKey. Bit 4
    * skips that child; otherwise the child is searched, and bit 2 stops the scan after it.
    */
   protected void collectKeys(IntList hb, Condition criteria, byte[][] keyContainer, int recNo) throws SQLException {
      int pos = 0;
      if((flags&2)!=0){
         byte rowBuffer[] = new byte[this.table.keyLength];
         int cachedOffset = -blockSize;
         int cachedPos = this.nodeBytes.length;
         int firstLen;
         int secondLen;
         int trail;
         int bytes = valueBits/8+(valueBits%8 == 0 ? 0 : 1);
         if(bytes > 4) bytes = 4;
         for(int x=0;x<level;x++){
            cachedOffset += blockSize;
            firstLen = extractBits (firstMask, this.nodeBytes, cachedOffset+firstByteOffset, firstBitShift);
            secondLen = extractBits (secondMask, this.nodeBytes, cachedOffset+secondByteOffset, secondBitShift);
            trail=this.table.keyLength-firstLen-secondLen;
            cachedPos -= trail;
            for(int i = 0; i < trail; i++) {
               rowBuffer[firstLen+i] = this.nodeBytes[cachedPos+i];
            }
            for(int i = firstLen+trail; i < rowBuffer.length; i++) {
               rowBuffer[i] = 0;
            }

            // recNo and keyContainer are forwarded unchanged to searchKey, whose result is read as
            // a set of bits.
            int diff = searchKey(this.table, rowBuffer, 0, recNo, keyContainer, CHILD_FIRST, criteria);

            if((diff & 2) != 0) break;
            if((diff & 1) != 0) { // value is useful
               int useBytes= ByteCodec.getInt(nodeBytes, cachedOffset , bytes) & recordMask;
               if (useBytes>0)hb.add(useBytes);
            }  
         }
      }else{ 
         // Width of one index entry: key bytes, 4-byte record number and the child pointer.
         int keyLength = table.keyLength + 4 + blockSize ;
         int from = 0;
         int to = level;
         if(criteria.operator == 25) { // we have a bracket, let's be much faster
            // For operator 25 a binary search on keyContainer[1] picks the first entry to try
            // instead of entry 0. A negative result encodes an insertion point as -1-point, so -3
            // becomes entry 2. For table types other than 1, when keyContainer[1] is as long as an
            // entry, only that one entry is visited.
            from = ByteUtil.searchEntries (nodeBytes, 0, level, keyLength, keyContainer[1]);
            if(from < 0)from = -1 -from; //if negative
            if((this.table.type!=1) && (from < level)&&(keyLength == keyContainer[1].length)) to = from+ 1;
            pos = from * keyLength;
         }

         for(int i = from; i < to; i++) {
            int c = searchKey(this.table, this.nodeBytes, pos, recNo,keyContainer, 1, criteria);
            if((c & 4) == 0) { // check the range
               CdxKeyComparator leaf=getChild(this, IntCodec.readInt(this.nodeBytes, pos+table.keyLength+4, blockSize), pos);
               leaf.collectKeys(hb, criteria, keyContainer, recNo);
               if((c & 2) != 0) break;
            }
            pos = pos + table.keyLength+ 4 + blockSize;
         }
      }
   }
   /**
    * Returns the record number stored with a key equal to key[0] (leaf form) below this node, or 0
    * when there is none; index pages are searched with key[1]. A leaf scan stops at the first
    * larger key, relying on entries being kept in ascending order.
    */
   protected int lookupRecord(byte[][] key) throws SQLException{
	   int retVal=0;
	   int pos = 0;
	   if((flags&2)!=0){
		   byte rowBuffer[] = new byte[this.table.keyLength];
		   int cachedOffset = -blockSize;
		   int cachedPos = this.nodeBytes.length;
		   int firstLen;
		   int secondLen;
		   int trail;
		   int bytes = valueBits/8+(valueBits%8 == 0 ? 0 : 1);
		   if(bytes > 4) bytes = 4;
		   for(int x=0;x<level;x++){
			   cachedOffset += blockSize;
			   firstLen = extractBits (firstMask, this.nodeBytes, cachedOffset+firstByteOffset, firstBitShift);
			   secondLen = extractBits (secondMask, this.nodeBytes, cachedOffset+secondByteOffset, secondBitShift);
			   trail=this.table.keyLength-firstLen-secondLen;
			   cachedPos -= trail;
			   for(int i = 0; i < trail; i++) {
				   rowBuffer[firstLen+i] = this.nodeBytes[cachedPos+i];
			   }
			   for(int i = firstLen+trail; i < rowBuffer.length; i++) {
				   rowBuffer[i] = 0;
			   }
			   int diff = ByteUtil.compareRange(rowBuffer, 0, this.table.keyLength, key[0]);          
			   if(diff > 0) {
				   retVal =0;
				   break;
			   } else if(diff == 0) {
				   retVal=ByteCodec.getInt(this.nodeBytes, cachedOffset , bytes) & recordMask;
				   break;
			   }  
		   }
	   }else {
		   int keyLength = table.keyLength + 4 + blockSize ;
		   int to = level;
		   // Index entries carry the last key of their child, as bulkLoad and the split code set
		   // them. The search therefore starts at the first entry not below key[1]. For table
		   // types other than 1 only that child is tried; tryInsertLeaf refuses duplicate keys for
		   // those types.
		   int from = ByteUtil.searchEntries (nodeBytes, 0, level, keyLength, key[1]);
		   if(from < 0)from = -1 -from;
		   if((this.table.type!=1) && (from < level)) to = from + 1;
		   pos = from * keyLength;

		   for(int i = from; i < to; i++) {
			   int diff = ByteUtil.compareRange(this.nodeBytes, pos, table.keyLength, key[1]);
			   // Entries below key[1] are skipped. A child whose last key equals key[1] may hold
			   // only some copies, so the scan goes on into the next child. After a strictly
			   // larger entry without a hit, nothing later can match.
			   if(diff >= 0) { // check the range
				   CdxKeyComparator leaf=getChild(this, IntCodec.readInt(this.nodeBytes, pos+table.keyLength+4, blockSize), pos);
				   int subRecNo=leaf.lookupRecord(key);
				   if(subRecNo > 0){
					   retVal= subRecNo; 
					   break;
				   }else if(diff > 0) {
					   retVal= 0;
					   break;
				   }
			   }  
			   pos = pos + table.keyLength + 4 + blockSize;
		   }  
	   }
	   return retVal;   
   }
   // This function will calculate the amount of bits necessary to hold value

   protected static final int bitWidth(int value) {
      // Zero and negative values need 0 bits; 5 needs 3 and 255 needs 8.
      int bits = 0;
      while(value > 0) {
         value /= 2;
         bits++;
      }
      return bits;
   }
   /**
    * Returns a value with the low bitWidth bits set; for example, 4 gives 15. It supplies the
    * count-field masks stored in header bytes 18 and 19.
    */
   private static final int bitMask(int bitWidth) {
      int mask = 0;
      for(int i = 0; i < bitWidth; i++) {
         mask *= 2;
         mask++;
      }
      return mask;
   }
   // initialize the header properly

   protected static final void initHeader(byte[] dest, int flags, int nodes, int freeSpace, int prevLink, int nextLink, int valueBits, int blockSize) {
      // The valueBits parameter here is the width of each count field. Header byte 20 gets the
      // record-number width left over in the block. Example: blockSize 3 and 7-bit counts give
      // 24-14 = 10 record bits, mask 0x3FF and count mask 127.
      writeLinks(dest, flags, nodes, prevLink, nextLink);
      ByteCodec.putInt(freeSpace, dest, 12, 2);
      dest[20] = (byte) (blockSize*8-valueBits*2);
      dest[21] = (byte) valueBits;
      dest[22] = dest[21];
      dest[23] = (byte) blockSize;
      ByteCodec.putInt(-1>>>(dest[20] >= 32 ? 0 : 32-dest[20]), dest, 14, 4);

      dest[18] = (byte) bitMask(valueBits);
      dest[19] = dest[18];
   }

   /**
    * Turns cont into an index root with exactly two entries, each made of key bytes, a 4-byte
    * record number and a child page offset. A former leaf first gets index-sized buffers and
    * 4-byte child pointers, and its leaf-only layout fields are cleared.
    */
   private static final void initRootNode(CdxKeyComparator cont, byte[] key1, int key1Offset, int key1Rec, int key1Offset2, byte[] key2, int key2Offset, int key2Rec, int key2Offset2) {
      if(cont.keyBytes.length==24){ //previous is a leaf node, now change to an index node
          cont.keyBytes    = new byte[12]; // no freespace, rec mask, first byte offset, first bit shift, second byte offset, second bit shift, value bits, widths and masks for an index node
          cont.nodeBytes         = new byte[500]; 
          cont.freeSpace=0;
          cont.recordMask=0;
          cont.valueBits=0;
          cont.firstWidth=0;
          cont.secondWidth=0;
          cont.firstByteOffset   =0;
          cont.firstBitShift     =0;
          cont.secondByteOffset  =0;
          cont.secondBitShift    =0;
          cont.firstMask=null;
          cont.secondMask=null;
          cont.blockSize =4;
      }
      // Flags 1 marks a root index page; with no siblings, both links are -1.
      cont.flags = 1;
      ByteCodec.putInt(cont.flags, cont.keyBytes, 0, 2);
      cont.level = 2;
      ByteCodec.putInt(cont.level, cont.keyBytes, 2, 2);
      cont.prevPage = -1;
      ByteCodec.putInt(cont.prevPage, cont.keyBytes, 4, 4);
      cont.nextPage = -1;
      ByteCodec.putInt(cont.nextPage, cont.keyBytes, 8, 4);
      int pos = 0;
      ByteUtil.copyBytes(key1, key1Offset, cont.nodeBytes, pos, cont.table.keyLength);
      pos += cont.table.keyLength;
      IntCodec.writeInt(key1Rec, cont.nodeBytes, pos, 4);
      pos += 4;
      IntCodec.writeInt(key1Offset2, cont.nodeBytes, pos, cont.blockSize);
      pos += cont.blockSize;
      ByteUtil.copyBytes(key2, key2Offset, cont.nodeBytes, pos, cont.table.keyLength);
      pos += cont.table.keyLength;
      IntCodec.writeInt(key2Rec, cont.nodeBytes, pos, 4);
      pos += 4;
      IntCodec.writeInt(key2Offset2, cont.nodeBytes, pos, cont.blockSize);
   }

   // This function will write the flags, the level and the prevPage,nextPage
   // links of a container to a destination byte array.

   protected static final void writeLinks(byte[] dest, int flags, int level, int prevLink, int nextLink) {
      // These 12 bytes are the header shared by leaf and index pages, matching the reads in
      // updateCase.
      ByteCodec.putInt(flags, dest, 0, 2);
      ByteCodec.putInt(level, dest, 2, 2);
      ByteCodec.putInt(prevLink, dest, 4, 4);
      ByteCodec.putInt(nextLink, dest, 8, 4);
   }

   /**
    * Creates an empty leaf page on disk with 488 free bytes, 3-byte entries and count fields as
    * wide as the key length needs. Returns its node attached to this node; the caller must still
    * add the entry pointing to it.
    */
   private CdxKeyComparator createChildNode(int childIndex) throws SQLException {
      byte[] dest = new byte[512];
      initHeader(dest, 2, 0, 488, -1, -1, bitWidth(table.keyLength), 3);

      int newOffset = table.allocatePage();
      table.getFile().write(newOffset, dest);
      return getChild(this, newOffset, childIndex);
   }


   /**
    * Rebuilds the tree at this node's page from every key of hndler, then calls
    * table.seekIndex(false).
    */
   protected void loadRecords(KeySource hndler) throws SQLException
   {
       bulkLoad( this,  hndler,  table.keyLength);
       table.seekIndex(false);
   }
   
   /**
    * Builds the tree bottom-up from hndler's keys. Leaves are filled in order and written when
    * full, and each written leaf adds a parent entry (key, last record number, page) to
    * containers. Those entries are then packed level by level into index pages until one page
    * holds them all, and that page is written at hh.offset as the root. Prefix compression against
    * the previous key, and using a page's last key as its parent key, both assume keys arrive in
    * ascending order.
    */
   private static final void bulkLoad(CdxKeyComparator hh, KeySource hndler,int keyLengthP) throws SQLException{

      // buffer holds one parent entry: keyLengthP key bytes, the 4-byte record number and the
      // 4-byte page offset.
      byte[] buffer=new byte[keyLengthP+8];
      RecordBuffer containers = new RecordBuffer(buffer.length, hndler.getBufferLimit(), 500);
      int flags = 2;
      // valueBits here is the width of each count field, and the block grows until at least 6
      // record bits remain. Example: keyLength 100 needs 7-bit counts; 2 bytes leave 2 record bits
      // and 3 bytes leave 10, so blocksize is 3.
      int valueBits=bitWidth(keyLengthP);
      int blocksize=2;
      while (blocksize*8-valueBits*2<6)blocksize++;
      
      // Prepares one page image per block width from blocksize up to 4, each with its decoded
      // field layout. A leaf can then switch to a wider layout when a record number does not fit.
      // For blocksize 3 there are two images, of widths 3 and 4.
      byte [][] dests = new byte[5 - blocksize][];
      byte[][] firstMasks = new byte[dests.length][];
      byte[][] secondMasks = new byte[dests.length][];
      int [] widthz=new int[dests.length];
      int [] valueBitsz=new int[dests.length];
      int [] firstByteOffsets=new int [dests.length];
      int [] firstBitShifts=new int [dests.length];
      int [] secondByteOffsets=new int[dests.length];
      int[] secondBitShifts=new int[dests.length];
      
      for (int i=0;i<dests.length;i++){
         dests[i]=new byte[512];
         initHeader(dests[i], flags, 0, 488, -1, -1, valueBits, blocksize + i);
         
          byte[] nodeBytes=dests[i];
          int recordMask=ByteCodec.getInt(nodeBytes, 14, 4);
          int firstBitMask = IntCodec.readInt(nodeBytes, 18, 1);
          int secondBitMask = IntCodec.readInt(nodeBytes, 19, 1);
          int valueBits2 = ByteCodec.getInt(nodeBytes, 20, 1);
          int firstWidth= ByteCodec.getInt(nodeBytes, 21, 1);
          int secondWidth= ByteCodec.getInt(nodeBytes, 22, 1);
          int blockSize   = ByteCodec.getInt(nodeBytes, 23, 1);
          int firstByteOffset   = valueBits2/8;
          int firstBitShift     = valueBits2 % 8;
          byte [] firstmask2= ((firstBitShift+firstWidth>8) ? new byte [2] : new byte [1]);
          firstmask2[0] = (byte) (firstBitMask<<firstBitShift);
          if (firstmask2.length==2) firstmask2[1] = (byte) (firstBitMask>>>8-firstBitShift);
          int secondByteOffset  = (valueBits2+firstWidth)/8;
          int secondBitShift    = (valueBits2+firstWidth) % 8;
          byte[] secondmask2 = ((secondBitShift+secondWidth>8) ? new byte [2] : new byte [1]);
          secondmask2[0]=(byte) (secondBitMask<<secondBitShift);
          if (secondmask2.length==2) secondmask2[1]=(byte) (secondBitMask>>>8-secondBitShift);
          firstMasks[i]=firstmask2;
          secondMasks[i]=secondmask2;
          widthz[i]=blockSize;
          valueBitsz[i]=valueBits2;
          firstByteOffsets[i]=firstByteOffset;
          firstBitShifts[i]=firstBitShift;
          secondByteOffsets[i]=secondByteOffset;
          secondBitShifts[i]=secondBitShift;
      }
      
      // level counts entries in the open leaf, prevOffset is the page reserved for the next leaf,
      // and curOffset is the last page written.
      int level = 0;
      int curOffset = -1;
      int prevOffset = -1;
      byte[] lastKey = new byte[keyLengthP];
      byte[] actKey = new byte[keyLengthP];
      int pos = 0;
      int count,lastRec=0;
      int kr=0;
      int freeSpace = 488;
      int actsize = 0;
      
      for(int i = 0; i < hndler.size(); i++) {
         hndler.getKey(i,actKey); 
         hndler.getEntry(i,buffer);
         int recN= IntCodec.readInt(buffer, 0, 4);
         // When the record number needs more bits than the current layout offers, the next wider
         // layout is chosen. Entries already packed in the open leaf are cleared, and i moves back
         // by level+1 so that continue and i++ restart at the leaf's first key.
         int kRecord= bitWidth(recN);
         if(kRecord > valueBitsz[actsize]) { // be sure that it will fit the page
            do {
                actsize++;
            } while(valueBitsz[actsize] < kRecord);
            freeSpace = 488;
            if(level > 0) { // the container isn't empty, so refill it with the wider layout
               ByteUtil.clear(dests[actsize],24, 488);
               i -= level+1;
               level = 0;
               continue;
            }
         }
         // The new entry stores only the bytes after its shared prefix with the previous key and
         // before its trailing zeros; the first key in a leaf shares nothing.
         kr = trailingZeroBytes(actKey);
         count = ((level == 0) ? 0 : commonPrefix(lastKey, actKey, actKey.length-kr));
         int diff =actKey.length-count-kr;

         // and sufficient free space
         if(freeSpace >= widthz[actsize]+diff) {
            // The entry block goes after the existing blocks at 24+level*width. The key bytes go
            // just below the data already packed at the page end, because 24+level*width+freeSpace
            // is where that data starts. Example: for the first key, width 3 and 5 bytes to store,
            // the block is at 24, the bytes at 507..511, and 480 bytes remain free.
            packFields(dests[actsize], 24+level*widthz[actsize], recN, count, kr, widthz[actsize], firstMasks[actsize], firstByteOffsets[actsize], firstBitShifts[actsize], secondMasks[actsize], secondByteOffsets[actsize], secondBitShifts[actsize]);
            ByteUtil.copyBytes(actKey, count, dests[actsize], 24+level*widthz[actsize]+freeSpace-diff, diff);
            freeSpace = freeSpace-(widthz[actsize]+diff);
            level++;
            // Swapping the arrays makes the key just packed the comparison base for the next one
            // without copying.
            byte[] swap = lastKey;
            lastKey = actKey;
            actKey = swap;
            lastRec = recN;
         } else { // make a separation
            // The first full leaf takes a fresh page; later ones take the page reserved by the
            // previous split, and that page's stale cached node is dropped. A page is then
            // reserved for the following leaf, so this leaf's next link can be written now.
            if(prevOffset == -1) {
               pos = hh.table.allocatePage();
            } else { // only a single link necessary
               pos = prevOffset; // take the offset
               hh.table.removeCachedOffset(pos);
            } 
            prevOffset = hh.table.allocatePage();
            initHeader(dests[actsize], flags, level, freeSpace, curOffset, prevOffset, valueBits, widthz[actsize]);
            hh.table.getFile().write(pos, dests[actsize]);  
            curOffset=pos;

            ByteUtil.clear(dests[actsize],24, 488);
            // The parent entry for the written leaf is its last key in transformed form, the last
            // record number and the leaf's page.
            System.arraycopy(hh.table.transformKey(lastKey),0,buffer,0,keyLengthP);
            IntCodec.writeInt(lastRec, buffer, keyLengthP, 4);
            IntCodec.writeInt(pos, buffer, keyLengthP+4, 4);
            containers.add(buffer); // and take the record

            level = 0;
            freeSpace = 488;
            actsize = 0;
            // Decrementing i retries the key that did not fit, now in a new empty leaf that starts
            // again at the narrowest layout.
            i--;
         }
      }
      // When everything fit in one leaf, it is written at hh.offset with the root bit. Otherwise
      // the final leaf takes the reserved page, gets no next link and adds its own parent entry.
      if(prevOffset == -1) {// we haven't created a node yet
         pos = hh.offset;
         flags |= 0x0001; // yeah, it's root
      } else {
         pos = prevOffset;
         prevOffset = -1 ;
         System.arraycopy(hh.table.transformKey(lastKey),0,buffer,0,keyLengthP);
         IntCodec.writeInt(lastRec, buffer, keyLengthP, 4);
         IntCodec.writeInt(pos, buffer, keyLengthP+4, 4);
         containers.add(buffer);
      }
      initHeader(dests[actsize], flags, level, freeSpace, curOffset, prevOffset, valueBits, widthz[actsize]);
      hh.table.getFile().write(pos, dests[actsize]);

      // all right, the main part is finished, so we have to handle the higher
      // levels. The loop runs until only one single container is necessary.
      if(containers.size() > 0) {
         // The upper levels use containers as a growing list. Each pass packs entries [nodeLevel,
         // containersSize) into index pages and appends one entry per written page. A pass whose
         // entries fit in a single page writes it at hh.offset as root and appends nothing, which
         // ends the loop.
         int checkTemp = 0;
         byte[] dest = new byte[512];
         writeLinks(dest, checkTemp, 0, -1, -1);
         flags = checkTemp;
         // Index entries here are keyLength+8 bytes with 4-byte child pointers, so for keyLength
         // 10 one page holds 500/18 = 27 entries.
         int perNode = 500/buffer.length;
         int containersSize;
         for(int nodeLevel = 0; (containersSize = containers.size()) > nodeLevel ; nodeLevel = containersSize) {
            curOffset = -1;
            prevOffset = -1;
            level = 0;
            ByteUtil.clear(dest, 12, 500);
            for(int i = nodeLevel; i < containersSize; i++) {
               containers.get(i, buffer);
               if(perNode > level) {
                  ByteUtil.copyBytes(buffer, 0, dest, 12+level*buffer.length, buffer.length);
                  level++;
               } else { // make a separation
                  if(prevOffset == -1) {
                     pos = hh.table.allocatePage();
                  } else { // only a single link is necessary
                     pos = prevOffset; // take the offset
                     hh.table.removeCachedOffset(pos);
                  }
                  prevOffset = hh.table.allocatePage();
                  writeLinks(dest, flags, level, curOffset, prevOffset);
                  hh.table.getFile().write(pos, dest);
                  curOffset = pos;
                  ByteUtil.clear(dest, 12, 500);
                  // The full page's parent entry reuses its last entry, with the child pointer
                  // replaced by the page just written; i-- then retries the entry that did not
                  // fit.
                  containers.get(i-1, buffer); // take the last entry
                  IntCodec.writeInt(pos, buffer, keyLengthP+4, 4); // change the offset
                  containers.add(buffer); // write the record back
                  level = 0;
                  i--;
               }
            }
            if(prevOffset == -1) {// again the same procedure, do we need an extra node?
               pos = hh.offset;
               flags |= 0x0001;
            } else {
               pos = prevOffset;
               prevOffset = -1;
               IntCodec.writeInt(pos, buffer, keyLengthP+4, 4);
               containers.add(buffer);
            }
            writeLinks(dest, flags, level, curOffset, prevOffset);
            hh.table.getFile().write(pos, dest);
         }
      }
      containers.close();
   }
    

   /**
    * Inserts key with recNo into the subtree; key[0] is the leaf form and key[1] the index form. A
    * leaf inserts through tryInsertLeaf, and an index page picks a child, recurses and then
    * flushes the child. Returns false only when a leaf declines a duplicate for table type 2.
    */
   protected boolean removeKey(byte[][] key, int recNo) throws SQLException {
       if((flags&2)!=0){// leaf
           return tryInsertLeaf(key, recNo);
       }else{
           int keyLength = table.keyLength +4+ blockSize ;
           // A negative position is an insertion point encoded as -1-point; it also sets check to
           // 1.
           int from = (table.type==1) ? ByteUtil.findEntry (nodeBytes, 0, level, keyLength, key[1])
                                            : ByteUtil.findInsertPoint (nodeBytes, 0, level, keyLength, key[1]);
           int check=(table.type==1) ? 1 : 0;
           if (from<0){from=-1-from;check=1;}
           int offset=from*keyLength;
           int diff=-1;
           // For type 1 the previous entry's key is compared with key[1], and past the last entry
           // that comparison becomes check.
           if((from>0)&&(table.type==1)){// go on ,check it 
               diff=ByteUtil.compareRange(nodeBytes,offset-keyLength, table.keyLength, key[1]);
              if (from==level)check=diff;
           }
          // An index page with no entries gets a fresh leaf holding just this key, plus one entry
          // pointing at that leaf.
          if(level == 0) {// pls create leaf node
             CdxKeyComparator leaf=createChildNode(0);
             leaf.removeKey(key,recNo);
             leaf.flushPending();
             insertChildAt(offset, key[1], recNo, leaf.offset);
             return true;
          } else if(from==level&&check==0) {
             from=from-1;
             offset=offset-keyLength;
             IntCodec.writeInt(recNo, this.nodeBytes, offset+table.keyLength, 4);
             nodeDirty = true;
             flushPending();
          }
          CdxKeyComparator leaf;
          // The key is larger than every entry, so it becomes the new maximum along the rightmost
          // path. Each index page's last entry gets key[1] and recNo before the loop descends to
          // its last child, until a leaf is reached.
          if(from >= level) {
             leaf=this;
             do {
                // we take the last known leaf
                from=leaf.level-1;
                keyLength = table.keyLength +4+ leaf.blockSize ;
                offset=from*keyLength;
                ByteUtil.putBytes(key[1], leaf.nodeBytes, offset, leaf.table.keyLength);
                IntCodec.writeInt(recNo, leaf.nodeBytes, offset+table.keyLength, 4);
                leaf.nodeDirty=true;
                leaf.flushPending();
                leaf=getChild(leaf, IntCodec.readInt(leaf.nodeBytes, offset+table.keyLength+4, leaf.blockSize), offset);
             } while((leaf.level > 0)&&(!((leaf.flags&0x0002)!=0)));
          } else {
             leaf=getChild(this, IntCodec.readInt(nodeBytes, offset+table.keyLength+4, blockSize), offset);
             // With duplicates, an equal previous entry means the key may belong at the end of the
             // previous child. When the chosen child's first keyLength bytes compare greater than
             // key[1], that previous child is used instead.
             if(check > 0 && diff==0) {
                if(ByteUtil.compareRange(leaf.nodeBytes, 0, table.keyLength, key[1]) > 0) {
                   // it is the last dword in the previous leaf
                   offset=offset-keyLength;
                   leaf=getChild(this, IntCodec.readInt(nodeBytes, offset+table.keyLength+4, blockSize), offset);
                }
             }
          }
          boolean inserted=leaf.removeKey(key,recNo);
          leaf.flushPending();
          return inserted;
       }
   
   }

   // This function removes a key from the leaf
   private boolean removeFromLeaf(byte[][] key, int recNo) throws SQLException {
      // Looks for the entry whose key equals key[0] and whose record number is recNo. Returns
      // false when a larger key comes first or the page ends. lastKey is kept as the decoded key
      // before the current one, because the entry after the removed one must be recompressed
      // against it.
      int check=(table.type!=1) ? 29 : 27;
      int lastIndex = -1;
      byte[] lastKey = new byte[table.keyLength];
      int lastSecondLen = 0;
      byte[] actKey = new byte[table.keyLength];
      int cachedOffset = -blockSize;
      int cachedPos = nodeBytes.length;
      int trail = 0;
      int bytes = valueBits/8+(valueBits%8 == 0 ? 0 : 1);
      if(bytes > 4) bytes = 4;
      int part;
      for(part = 0; part < level; part++) {
         cachedOffset += blockSize;
         int firstLen = extractBits (firstMask, nodeBytes, cachedOffset+firstByteOffset, firstBitShift);
         int secondLen = extractBits (secondMask, nodeBytes, cachedOffset+secondByteOffset, secondBitShift);
         trail=table.keyLength-firstLen-secondLen;
         cachedPos -= trail;
         for(int i = 0; i < trail; i++) {
            actKey[firstLen+i] = nodeBytes[cachedPos+i];
         }
         for(int i = firstLen+trail; i < actKey.length; i++) {
            actKey[i] = 0;
         }
         int diff = ByteUtil.compareKeys(actKey, key[0]);
         if(diff > 0) return false;
         if(diff == 0 && (ByteCodec.getInt(nodeBytes, cachedOffset, bytes) & recordMask) == recNo) break;
         for(int i = 0; i < trail; i++) {
            lastKey[firstLen+i] = actKey[firstLen+i];
         }
         for(int i = 0; i < secondLen-lastSecondLen; i++) {
            lastKey[firstLen+trail+i] = 0;
         }
         lastSecondLen = secondLen;
      }
      if(part == level) return false;
      // Removing the last entry frees just its block and stored bytes. Otherwise the next entry,
      // which shared a prefix with the removed key, must be re-encoded against lastKey.
      int removed = trail;
      if(part < level-1) {
         int oldTrail = trail;
         int oldPos = cachedPos;
         // move the following pointers over the removed one
         ByteCodec.shift(nodeBytes, cachedOffset+blockSize, cachedOffset, (level-part-1)*blockSize);
         // After the shift, the next entry's block sits at cachedOffset. Its key is rebuilt using
         // the removed key, still in actKey, as its prefix.
         int firstLen = extractBits (firstMask, nodeBytes, cachedOffset+firstByteOffset, firstBitShift);
         int secondLen = extractBits (secondMask, nodeBytes, cachedOffset+secondByteOffset, secondBitShift);
         int nextTrail = table.keyLength-firstLen-secondLen;
         int nextPos = cachedPos-nextTrail;
         for(int i = 0; i < nextTrail; i++) {
            actKey[firstLen+i] = nodeBytes[nextPos+i];
         }
         for(int i = firstLen+nextTrail; i < actKey.length; i++) {
            actKey[i] = 0;
         }
         int newCount;
         if(part == 0) {
            newCount = 0;
         } else {
            newCount = commonPrefix(lastKey, actKey, actKey.length-secondLen);
         }
         // The bytes freed are the two keys' stored bytes minus what the next key now needs.
         // Example with 2-byte keys AB, AC, AD: removing AC frees its 1 byte, and AD keeps prefix
         // 1 against AB with 1 stored byte, so removed is 1.
         int total = removed+nextTrail;
         int newTrail = table.keyLength-newCount-secondLen;
         removed = total-newTrail;
         // The data from the end of the entry blocks up to the next key's bytes moves up by
         // removed. The next key's bytes are then rewritten just below the removed key's old
         // bytes, and its counts are updated.
         ByteCodec.shift(nodeBytes, level*blockSize, level*blockSize+removed, nextPos-level*blockSize);
         ByteUtil.copyBytes(actKey, newCount, nodeBytes, oldPos+oldTrail-newTrail, newTrail);
         writeFields(nodeBytes, cachedOffset, newCount, secondLen);
      }
      int released = removed+blockSize;
      level--;
      ByteCodec.putInt(level, keyBytes, 2, 2);
      freeSpace += released;
      ByteCodec.putInt(freeSpace, keyBytes, 12, 2);
      // An emptied non-root leaf is unlinked from its siblings, dropped from the cache and removed
      // from the parent. That may empty and remove the parent in turn.
      if(parent != null && level == 0) {
         updatePageLink(prevPage, nextPage, false);
         updatePageLink(nextPage, prevPage, true);
         int pos = findChildIndex();
         table.setRecordCount(offset);
         table.removeCachedNode(this);
         ((CdxKeyComparator) parent).removeChildAt(pos);
         parent.flushPending();
      }
      keyDirty = true;
      nodeDirty = true;
      return true;
   }

   // This function removes the entry at the given position from this index node
   private void removeChildAt(int pos) throws SQLException {
      // pos is the entry's byte position, and the entries after it move down one entry width. An
      // index page left empty is unlinked and removed from its own parent, the same way an empty
      // leaf is.
      int keyLength = table.keyLength + 4 + blockSize;
      ByteCodec.shift(nodeBytes, pos+keyLength, pos, (level-1)*keyLength-pos);
      level--;
      ByteCodec.putInt(level, keyBytes, 2, 2);
      if(parent != null && level == 0) {
         updatePageLink(prevPage, nextPage, false);
         updatePageLink(nextPage, prevPage, true);
         int parentPos = findChildIndex();
         table.setRecordCount(offset);
         table.removeCachedNode(this);
         ((CdxKeyComparator) parent).removeChildAt(parentPos);
         parent.flushPending();
      }
      keyDirty = true;
      nodeDirty = true;
   }

   // This function inserts a key into the leaf, splitting it when it is full
   private void splitAndInsert(int part, byte[][] key, int recNo, byte[] lastKey, byte[] actKey, int pos, int offset, int kr, int count, int diff) throws SQLException {
       // pos and offset are the packed-byte start and block start of the entry at part: the one
       // the new key goes before, or the slot after the last entry. kr is that entry's stored byte
       // count, count its prefix count and diff its trailing-zero count. The new key's own values
       // are kr2 (trailing zeros), count2 (prefix shared with lastKey) and diff2 (bytes to store).
       int kr2 = trailingZeroBytes(key[0]);
       int count2 = ((part == 0) ? 0 : commonPrefix(lastKey, key[0], key[0].length-kr2));
       int diff2 =key[0].length-count2-kr2 ;
       if(diff2<0)throw SQLState.SQLException("Please reindex index expression "+table.expressionText+": Found some corrupted information at:"+this.offset,143360);
       // First we examine how much needs to be added
       int sl = blockSize+diff2;
       // Each extra byte of record-number width costs one byte for every existing entry plus the
       // new one. Example: 10 value bits and recNo 3000 (12 bits) give one extra byte, so sl grows
       // by level+1.
       int rNumberBits = bitWidth(recNo);
       int valueCount = 0;

       while(rNumberBits > valueBits) { // we need to increase pWidth
           rNumberBits -= 8;
           valueCount++;
           sl = sl+level + 1;
       }

       // Let's check if the last key is different from the key to be inserted in
       // length
       int sDiff = 0;
       // The entry after the new key may share more leading bytes with the new key than with its
       // old predecessor. It then stores sDiff fewer bytes, and sl shrinks by sDiff.
       if(part < level) {
           sDiff = commonPrefix(key[0], actKey, actKey.length-diff) - count;
           // and if so, update the parameters
           if(sDiff != 0) {
               count += sDiff;
               kr -= sDiff;
               sl = sl-sDiff;
           }
       }

       if(freeSpace >= sl) {
           // After widening, the block offset moves by one byte per earlier entry. sl drops by the
           // level*valueCount bytes that expandRecords already took from freeSpace.
           if(valueCount > 0) { // first we expand the values
               expandRecords(valueCount);
               offset += part*valueCount;
               sl = sl-level*valueCount;
           }
           // When inserting before an existing entry, its counts are rewritten if sDiff changed
           // them, and the blocks from offset up move one block right. The packed bytes between
           // the free area and pos move by sDiff-diff2, making room for the following key's
           // shortened bytes and the new key's bytes; earlier keys sit at higher addresses.
           if(part < level) {
               if(sDiff != 0) {
                   writeFields(nodeBytes, offset, count, diff);
               }
               ByteCodec.shift(nodeBytes, offset, offset+blockSize, level*blockSize-offset);
               int pos2 = freeSpace+level*blockSize;
               ByteCodec.shift(nodeBytes, pos2, pos2+sDiff-diff2, pos-pos2); // then we move the dwords,to create space
               ByteUtil.copyBytes(actKey, count, nodeBytes, pos+sDiff-diff2, kr);
           }

           // The new entry's stored bytes go directly above the following key's bytes, at
           // pos+sDiff-diff2+kr. When appending, kr and sDiff are 0, so the bytes land just below
           // the last key's bytes.
           packFields(nodeBytes, offset, recNo, count2, kr2, blockSize, firstMask, firstByteOffset, firstBitShift, secondMask, secondByteOffset, secondBitShift);
           ByteUtil.copyBytes(key[0], count2, nodeBytes, pos+sDiff-diff2+kr, diff2);
           level++;
           ByteCodec.putInt(level, keyBytes, 2, 2);
           freeSpace -= sl;
           ByteCodec.putInt(freeSpace, keyBytes, 12, 2);

       } else { // We need to split the node
           // change the items, to better split distribution
           int newcont = part;
           // Split point: an insert at the front keeps 1 entry on the left, and one at the end
           // keeps level-1. Past two thirds uses two thirds, the middle third uses half, and the
           // first third uses one third. Example with level 30: part 25 gives 20, part 15 gives
           // 15, and part 5 gives 10.
           if(newcont == 0) newcont++;
           else if(newcont == level) {
               newcont--;
           } else if(newcont > level*2/3) {
               newcont=level*2/3;
           } else if(newcont > level/3) {
               newcont=level/2;
           } else {
               newcont=level/3;
           }
           // rem entries form the right half. When after is true the key belongs in the left half:
           // this node keeps the left half and the new page takes the right. Otherwise the new
           // page takes the left half and this node becomes the right half.
           int rem = level-newcont;
           boolean after = (part <= newcont);
           byte[] dest = new byte[nodeBytes.length];

           // Before anything changes, the decode cache supplies three keys with their record
           // numbers and packed-byte positions. These are the last left key (kc1), the first right
           // key (which must be stored in full on its new page) and the page's last key (kc3).
           // splitFields returns an array whose [1] element is used in parent entries.
           byte[][] kc1 = ((DBFTable) table).splitFields(readKeyAt(newcont));
           int dWord1 = readPointer(newcont);
           int offset1 = getCachedPos(newcont);
           byte[] writeKey2 = readKeyAt(newcont+1);
           int offset2 = getCachedPos(newcont+1);
           int kr3 = trailingZeroBytes(writeKey2);

           byte[][] kc3 = ((DBFTable) table).splitFields(readKeyAt(level));
           int offset3 = getCachedPos(level);
           int dWord3 = readPointer(level);

           invalidateCache();

           // The right half's first key is written uncompressed, minus its trailing zeros, at the
           // end of dest with counts 0 and kr3. The packed bytes of the keys after it, from
           // offset3 up to offset2, are copied directly below it.
           int cnt = writeKey2.length-kr3;
           ByteUtil.copyBytes(writeKey2, 0, dest, dest.length-cnt, cnt);
           ByteUtil.copyBytes(nodeBytes, newcont*blockSize, dest, 0, rem*blockSize);

           writeFields(dest, 0, 0, kr3);

           ByteUtil.copyBytes(nodeBytes, offset3, dest, dest.length-cnt-(offset2-offset3), offset2-offset3);
           // split the content
           int rSum = dest.length-rem*blockSize-cnt-(offset2-offset3);
           // rSum and lSum are the free bytes of the right and left halves: the page minus its
           // blocks and packed bytes. The left half's data ends where the last left key's bytes
           // start.
           int lSum = offset1-newcont*blockSize;

           int newOffset = table.allocatePage();
           int parentOffset;
           // This node's half is written at parentOffset. That is a fresh page when splitting the
           // root, because the root keeps this page; otherwise it is this node's own page, whose
           // cached copy is dropped.
           if(parent == null) { // a parent at the top is necessary
              parentOffset = table.allocatePage();
           } else {
              parentOffset = this.offset;
              table.removeCachedOffset(this.offset);
           }
           if((flags&1)!=0) { // this node was root
              flags &= 0xfffe;
              ByteCodec.putInt(flags, keyBytes, 0, 2);
           }
           // The new page copies this node's header with its count, link and free space patched.
           // As the right half, its prev link is the page at parentOffset; as the left half, its
           // next link is. The neighbour on the far side is repointed to the new page.
           if(after) {
              updatePageLink(nextPage, newOffset, true); // update the remaining links
              ByteCodec.putInt(rem, keyBytes, 2, 2);
              ByteCodec.putInt(parentOffset, keyBytes, 4, 4);
              ByteCodec.putInt(rSum, keyBytes, 12, 2);
              table.getFile().writeNode(newOffset, keyBytes, dest);

              level = newcont;
              ByteCodec.putInt(level, keyBytes, 2, 2);
              ByteCodec.putInt(prevPage, keyBytes, 4, 4);
              nextPage = newOffset;
              ByteCodec.putInt(nextPage, keyBytes, 8, 4);
              freeSpace = lSum;
              ByteCodec.putInt(freeSpace, keyBytes, 12, 2);

           } else { // new will have the offset
              updatePageLink(prevPage, newOffset, false);
              ByteCodec.putInt(newcont, keyBytes, 2, 2);
              ByteCodec.putInt(parentOffset, keyBytes, 8, 4);
              ByteCodec.putInt(lSum, keyBytes, 12, 2);
              table.getFile().writeNode(newOffset, keyBytes, nodeBytes);

              level = rem;
              ByteCodec.putInt(level, keyBytes, 2, 2);
              prevPage = newOffset;
              ByteCodec.putInt(prevPage, keyBytes, 4, 4);
              ByteCodec.putInt(nextPage, keyBytes, 8, 4);
              freeSpace = rSum;
              ByteCodec.putInt(freeSpace, keyBytes, 12, 2);
              nodeBytes = dest;
           }

           // Now we must update the parent nodes
           if(parent == null) { // if we are at top we have to create a new root
              // The key is inserted into whichever half this node now holds before that half is
              // written to its page. After the swap, parentOffset is the left page and newOffset
              // the right, and this node becomes the two-entry root over them.
              tryInsertLeaf(key, recNo);
              table.getFile().writeNode(parentOffset,keyBytes,nodeBytes);
              if(!after) {
                 int swap = newOffset;
                 newOffset = parentOffset;
                 parentOffset = swap;
              }
              // A new key inserted at the split point is the left half's last key, so it becomes
              // that half's parent key.
              if(part == newcont) { // create a new entry
                 kc1 = key;
                 dWord1 = recNo;
              } else if(part == level) {
                 kc3 = key;
                 dWord3 = recNo;
              }
              initRootNode(this, kc1[1], 0, dWord1, parentOffset, kc3[1], 0, dWord3, newOffset);
           } else {
              // When this node keeps the left half, its parent entry gets the left half's last key
              // and the new right page is entered after it. When this node keeps the right half,
              // its entry stays and the new left page is entered before it.
              int pos3 = findChildIndex();
              if(after) {// the entry was changed correctly before, we have to change the next
                 if(part == newcont) {
                    kc1 = key;
                    dWord1 = recNo;
                 }
                 ByteUtil.putBytes(kc1[1], parent.nodeBytes, pos3, table.keyLength);
                 IntCodec.writeInt(dWord1, parent.nodeBytes, pos3+table.keyLength, 4);
                 ((CdxKeyComparator) parent).insertChildAt(pos3+table.keyLength+4+parent.blockSize, kc3[1], dWord3, newOffset);
              } else {
                 ((CdxKeyComparator) parent).insertChildAt(pos3, kc1[1], dWord1, newOffset);
              }
              parent.flushPending();
              tryInsertLeaf(key, recNo);
           }
       }

    }

   // This function inserts a new entry into this index node, splitting it when it is full
   private void insertChildAt(int pos, byte[] dest, int pWord, int childIndex) throws SQLException {
      // pos is a byte position in nodeBytes, and each entry is key bytes, a 4-byte record number
      // and a blockSize-wide child pointer. Capacity is nodeBytes.length divided by the entry
      // width; for example, keyLength 10 with 4-byte pointers gives 500/18 = 27 entries.
      int keyLength = table.keyLength + 4 + blockSize;
      if((nodeBytes.length/keyLength) > level) { // we have enough space in this node
         ByteCodec.shift(nodeBytes, pos, pos+keyLength, (level)*keyLength-pos);//向右移

         ByteUtil.putBytes(dest, nodeBytes, pos, table.keyLength);
         IntCodec.writeInt(pWord, nodeBytes, pos+table.keyLength, 4);
         IntCodec.writeInt(childIndex, nodeBytes, pos+table.keyLength+4, blockSize);
         level++;
         ByteCodec.putInt(level, keyBytes, 2, 2);
      } else { // the node must be split
         byte[] dest2 = new byte[nodeBytes.length];
         // When the page is full, the split point follows the same rule as for leaves, and rem
         // counts the right half including the new entry.
         int newcont = pos/keyLength;
         if(newcont == 0) {
            newcont++;
         } else if(newcont == level) { // the usual case
            newcont--;
         } else if(newcont > level*2/3) {
            newcont=level*2/3;
         } else if(newcont > level/3) {
            newcont=level/2;
         } else {
            newcont=level/3;
         }
         int rem = level+1-newcont;

         // Inserting into the left half: the entries from newcont-1 on move to dest2 first, then
         // the left entries from pos shift right to make room.
         if(pos < newcont*keyLength) {   //左分枝
            int start=(newcont-1)*keyLength;
            ByteUtil.copyBytes(nodeBytes, start, dest2, 0, rem*keyLength);
            ByteCodec.shift(nodeBytes, pos, pos+keyLength, start-pos);

            ByteUtil.putBytes(dest, nodeBytes, pos, table.keyLength);
            IntCodec.writeInt(pWord, nodeBytes, pos+table.keyLength, 4);
            IntCodec.writeInt(childIndex, nodeBytes, pos+table.keyLength+4, blockSize);
         } else {      //右分枝
            // Inserting into the right half: dest2 gets the entries from newcont up to pos, then
            // the new entry, then the rest.
            int start=newcont*keyLength;
            ByteUtil.copyBytes(nodeBytes, start, dest2, 0, pos-start);

            ByteUtil.putBytes(dest, dest2, pos-start, table.keyLength);
            IntCodec.writeInt(pWord, dest2, pos-start+table.keyLength, 4);
            IntCodec.writeInt(childIndex, dest2, pos-start+table.keyLength+4, blockSize);
            ByteUtil.copyBytes(nodeBytes, pos, dest2, pos-start+keyLength, level*keyLength-pos);
         }

         if((flags&1)!=0) { // this node was root
            flags &= 0xfffe;
            ByteCodec.putInt(flags, keyBytes, 0, 2);
         }
         int newOffset=table.allocatePage();
         int parentOffset;
         if(parent == null) {
            parentOffset = table.allocatePage();
         } else {
            parentOffset = offset;
            table.removeCachedOffset(offset);
         }
         // The right half goes to the new page under this header, with its prev link pointing to
         // parentOffset. This node keeps the left half with newcont entries, and its next link
         // points to the new page.
         ByteCodec.putInt(rem, keyBytes, 2, 2);
         ByteCodec.putInt(parentOffset, keyBytes, 4, 4);
         table.getFile().writeNode(newOffset, keyBytes, dest2);

         updatePageLink(nextPage, newOffset, true);
         level = newcont;
         ByteCodec.putInt(level, keyBytes, 2, 2);
         ByteCodec.putInt(prevPage, keyBytes, 4, 4);
         nextPage = newOffset;
         ByteCodec.putInt(nextPage, keyBytes, 8, 4);

         updatePageLink(prevPage, parentOffset, false);

         // Splitting the root writes the left half to the fresh page and makes this node a
         // two-entry root keyed by each half's last entry. Otherwise this node's parent entry
         // takes the left half's last key and the right page is entered after it, which may split
         // the parent in turn.
         if(parent == null) {
            table.getFile().writeNode(parentOffset,keyBytes,nodeBytes);
            int lastPos=(newcont-1)*keyLength;
            int dWord1 = IntCodec.readInt(nodeBytes, lastPos+table.keyLength, 4);

            int lastPos2=(rem-1)*keyLength;
            int dWord2 = IntCodec.readInt(dest2, lastPos2+table.keyLength, 4);

            initRootNode(this, nodeBytes, lastPos, dWord1, parentOffset, dest2, lastPos2, dWord2, newOffset);
         } else {
            int lastPos=(newcont-1)*keyLength;
            int dWord1 = IntCodec.readInt(nodeBytes, lastPos+table.keyLength, 4);
            int parentPos=findChildIndex();
            ByteUtil.copyBytes(nodeBytes, lastPos, parent.nodeBytes, parentPos, table.keyLength);
            IntCodec.writeInt(dWord1, parent.nodeBytes, parentPos+table.keyLength, 4);

            int lastPos2=(rem-1)*keyLength;
            int dWord2 = IntCodec.readInt(dest2, lastPos2+table.keyLength, 4);
            ((CdxKeyComparator) parent).insertChildAt(parentPos+table.keyLength+4+parent.blockSize, ByteUtil.subArray(dest2,lastPos2,table.keyLength), dWord2, newOffset);
         }
      }
      keyDirty = true;
      nodeDirty = true;
      flushPending();
   }

   // This function will update the prevPage link or the nextPage link of a node
   private boolean updatePageLink(int noff, int offset, boolean withNext) throws SQLException {
      // Writes offset into a 4-byte link of page noff: at +4 (its prev link) when withNext is
      // true, at +8 (its next link) otherwise. It then drops the cached copy so the page is
      // reread. A noff of -1 means there is no such page, and nothing is written.
      if(noff == -1) return false;
      table.getFile().write(noff+(withNext ? 4 : 8), ByteCodec.intBytes(offset));
      table.removeCachedOffset(noff);
      return true;
   }
   
   
   /**
    * Refuses a key longer than keyLength with code 139264. Otherwise it scans for the first entry
    * at which OperatorCompare.ascendingResult, with code 29 (type not 1) or 27, sets bit 1,
    * keeping lastKey as the decoded predecessor. That position goes to splitAndInsert.
    */
   private boolean tryInsertLeaf(byte[][] key, int recNo) throws SQLException
   {// try insert leaf
      if(key[0].length > table.keyLength)throw SQLState.SQLException("An unknown error when insert: keyLength is "+table.keyLength+" but the value length is "+key[0].length,139264);
      int check=(table.type!=1) ? 29 : 27;
      int lastIndex = -1;
      byte[] lastKey = new byte[table.keyLength];
      int lastSecondLen = 0;
      byte[] actKey = new byte[table.keyLength];
      int cachedOffset = -blockSize;
      int cachedPos = nodeBytes.length;
      int trail = 0;
      int firstLen = 0;
      int secondLen = 0;
      int part = 0;
      while(part < level) {
         cachedOffset += blockSize;
         firstLen = extractBits (firstMask, nodeBytes, cachedOffset+firstByteOffset, firstBitShift);
         secondLen = extractBits (secondMask, nodeBytes, cachedOffset+secondByteOffset, secondBitShift);
         trail=table.keyLength-firstLen-secondLen;
         if(trail<0)throw SQLState.SQLException("Please reindex index expression "+table.expressionText+": Found some corrupted information at:"+offset,143360);
         cachedPos -= trail;
         for(int i = 0; i < trail; i++) {
            actKey[firstLen+i] = nodeBytes[cachedPos+i];
         }
         for(int i = firstLen+trail; i < actKey.length; i++) {
            actKey[i] = 0;
         }
         int diff = ByteUtil.compareKeys(actKey, key[0]);
         if((OperatorCompare.ascendingResult(diff, check) & 1) == 0) {
            for(int i = 0; i < trail; i++) {
               lastKey[firstLen+i] = actKey[firstLen+i];
            }
            for(int i = 0; i < secondLen-lastSecondLen; i++) {
               lastKey[firstLen+trail+i] = 0;
            }
            lastSecondLen = secondLen;
            part++;
            continue;
         }
         // For types other than 1 an equal key is a duplicate: type 2 skips it by returning false,
         // and the others throw. A diff of Integer.MAX_VALUE or MIN_VALUE is treated as equal here
         // as well.
         if(table.type!=1 && (diff == 0 || diff == Integer.MAX_VALUE || diff == Integer.MIN_VALUE)) {
            if(table.type == 2) return false;
            throw SQLState.SQLException("Failed to insert a duplicate key of Record "+recNo,143360);
         }
         break;
      }
      // When appending after the last entry, the block offset moves to the free slot and the
      // counts passed on are 0, while cachedPos stays at the last key's bytes.
      if(part == level) {
         cachedOffset += blockSize;
         trail = 0;
         firstLen = 0;
         secondLen = 0;
      }
      splitAndInsert(part, key, recNo, lastKey, actKey, cachedPos, cachedOffset, trail, firstLen, secondLen);
      keyDirty = true;
      nodeDirty = true;
      return true;
   }
   
   
   /**
    * Removes the entry for key with record number recNo, going down through insertIntoSubtree to
    * removeFromLeaf, and returns whether an entry was removed.
    */
   protected boolean insertKey(byte[][] key, int recNo) throws SQLException {// insert index
      return insertIntoSubtree(key, IntCodec.toBytes(recNo), recNo);
   }

   /**
    * Descends to the leaves that may hold key and removes the matching entry. As in lookupRecord,
    * the search starts at the first entry not below key[1], and types other than 1 try only one
    * child. After a strictly larger entry without a removal it stops with false; a child that
    * removed the entry is flushed.
    */
   private boolean insertIntoSubtree(byte[][] key, byte[] rbuf, int recno) throws SQLException {
       if((this.flags&2)!=0){// leaf
           return removeFromLeaf(key,recno);
       }else{
           int curLen = table.keyLength + 4 + blockSize;
          int from = 0;
          int to = ByteUtil.searchEntries(this.nodeBytes, 0, this.level, curLen, key[1]);
          int high = this.level;
          if(to < 0)to = -1-to; //if negative
          if((this.table.type!=1) && (to < this.level)) high = to + 1;
          int offset = to*curLen;
   
          for(int i = to; i < high; i++) {
             int diff = ByteUtil.compareAt(this.nodeBytes, offset, key[1]);
             if(diff >= 0) { // check the range
                CdxKeyComparator child = getChild(this, IntCodec.readInt(this.nodeBytes, offset+table.keyLength+4, blockSize), offset);
                if(child.insertIntoSubtree(key, rbuf, recno)) {
                   child.flushPending();
                   return true;
                } else if(diff > 0) {
                   return false;
                }
             }
             offset += curLen;
          }
          return false;
       }
      
   }
  
}
