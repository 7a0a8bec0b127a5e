/*
 * Reads, searches, inserts into, deletes from and bulk-builds the pages of a disk-based B-tree
 * index, each 512 bytes, with a 24-byte header on leaf pages (flag 0x2) and a 12-byte header on
 * branch pages; flag 0x1 marks the root. Branch pages hold fixed-width entries of key, 4-byte
 * big-endian record number and child page number. Leaf pages pack small bit-field entries at the
 * front of the data area and stack each key's distinct bytes downward from its end. Every
 * operation starts at the root and descends through loadChild, which reuses cached pages and fixes
 * their parent link; changed pages are marked with removePending and addPending and written
 * through flushPending. An insert that overflows a page splits it into a new sibling and pushes a
 * separator into the parent, which may split in turn, and a delete that empties a page unlinks it
 * and removes its parent entry.
 */
package com.valsalia.sql.dbf;

import com.valsalia.util.ArrayMover;
import com.valsalia.concurrent.RecordBuffer;
import com.valsalia.engine.JoinBlock;
import com.valsalia.e.OperatorExpr;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.ColumnIndexList;
import com.valsalia.global.DataLimit;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.ConditionNode;

import java.sql.SQLException;

/**
 * A page of a compact B-tree index. Leaf pages store each key compressed by a
 * count of bytes shared with the previous key and a count of trailing padding bytes.
 */
 class IndexPage extends ExprNode{
 /**
  * Width in bytes of the big-endian record number that follows the key in each branch entry; the
  * child page number comes after it in sizeBytes bytes.
  */
 private final static int POINTER_SIZE = 4;
 protected final static int KIND_ROOT = 0x0;
 protected final static int KIND_BRANCH = 0x1;
 protected final static int KIND_LEAF = 0x2;


 /**
  * Header flags: bit 0x2 selects the leaf layout on load, and bit 0x1 marks the root and is
  * cleared when a page splits.
  */
 private int flags = 0;
 private int prevPage = 0;
 private int nextPage = 0;
 private int freeSpace = 0;
 /**
  * Mask of the low firstFieldStart bits, ANDed with the little-endian read of a leaf entry to keep
  * only its record number, e.g. 0xFFFF when firstFieldStart is 16.
  */
 private int recordMask = 0;
 /**
  * Mask for the shared-prefix count field of a leaf entry, one byte long or two when the field
  * crosses a byte boundary; secondFieldBits does the same for the trailing-padding count.
  */
 private byte[] firstFieldBits = null;
 private byte[] secondFieldBits = null;
 /**
  * Byte offset of this page's entry in the parent's value, kept as a hint that findOffsetInParent
  * checks before scanning.
  */
 private int childOffset;

 /**
  * Byte within a leaf entry where the prefix-count field starts, and its bit shift inside that
  * byte.
  */
 private int firstFieldByte;
 private int firstFieldShift;
 /** Bit position of the first count field; the record number uses the bits below it. */
 private short firstFieldStart = 0;
 private int secondFieldShift;
 private int secondFieldByte;
 /**
  * Bit widths of the two count fields; initLeafHeader sets both to bitLength(keyLength).
  */
 private short firstFieldWidth = 0;

 private short secondFieldByteWidth = 0;

 /**
  * Returns the byte offset of the parent entry whose child pointer equals this page's number. The
  * stored childOffset is tried first; if entries have shifted, every parent entry is scanned and
  * childOffset is refreshed. Throws with code 143360 when there is no parent or no entry points
  * here.
  */
 private final int findOffsetInParent() throws SQLException {
   if (parent == null) throw SQLState.SQLException("Please reindex index expression " + table.expressionText + ": Failed to find his parent node for a child index node at:" + recordNo, 143360);
   // The hint is only trusted while it still lies inside the parent's used entries.
   if (childOffset < parent.counter) {
     if (recordNo == ByteUtil.readIntBE(parent.value, childOffset + table.keyLength + POINTER_SIZE, parent.sizeBytes)) return childOffset;
   }
   byte[] pointerBytes = ByteUtil.toBytes(recordNo);
   childOffset = 0;
   for (int index = 0; index < parent.counter; index++) {
     if (ArrayUtil.compareRange(parent.value, childOffset + table.keyLength + POINTER_SIZE, parent.sizeBytes, pointerBytes) == 0) return childOffset;
     childOffset += table.keyLength + POINTER_SIZE + parent.sizeBytes;
   }
   throw SQLState.SQLException("Please reindex index expression " + table.expressionText + ": Failed to find a child node at:" + recordNo + " in his parent node.", 143360);
 }

 /**
  * Root constructor: the page is read from the file at once.
  */
 protected IndexPage(DbfColumn table) throws SQLException {
 super(table);
 this.execute();
 }

 /**
  * Returns the child at the given page, reusing the table's cached object when possible. A cached
  * page whose parent is another object for the same parent page is re-attached to this parent, so
  * later parent lookups and splits reach the live parent object; a cached page under a different
  * parent page is ignored and reloaded. Newly loaded pages are cached.
  */
 private static IndexPage loadChild(IndexPage parent,int page,int childOffset) throws SQLException{
   ExprNode child=parent.table.getCachedEntry(page);
   if(child!=null&&child.parent!=parent){
     if(child.parent.recordNo==parent.recordNo)child.parent=parent;
       else child=null;
   }
   if(child==null){
     child=new IndexPage(parent,page,childOffset);
     parent.table.cacheEntry(child);
   }
   return (IndexPage)child;
 }

 /**
  * Child constructor: records the offset of its entry in the parent as a hint, then reads the
  * page.
  */
 private IndexPage(IndexPage parent,int page,int childOffset) throws SQLException{
   super(parent,page);
   this.childOffset=childOffset;
   this.execute();
 }

 /**
  * Loads this page: the two flag bytes choose the leaf layout (24-byte header, 488 data bytes) or
  * the branch layout (12-byte header, 500 data bytes), both 512 bytes in all. For leaves it
  * derives the count field positions; with start 16 and widths 4 the prefix count sits in byte 2
  * under mask 0x0F and the padding count in byte 2 under mask 0xF0.
  */
 @Override
protected void execute() throws SQLException{
     byte[] buffer2=new byte[2];
     table.getFile().readAt(recordNo, buffer2);
     flags=ByteUtil.readIntLE(buffer2, 0, 2);
     boolean newMode=((flags&0x2)!=0);
     if(newMode){
       key=new byte[24];
       value=new byte[488];
     }else{
       key=new byte[12];
       value=new byte[500];
     }
     table.getFile().readTwoArraysAt(recordNo,key,value);
     counter=ByteUtil.readIntLE(key, 2, 2);
     prevPage=ByteUtil.readIntLE(key, 4, 4);
     nextPage=ByteUtil.readIntLE(key, 8, 4);
     if(newMode){
       freeSpace=ByteUtil.readIntLE(key, 12, 2);
       recordMask=ByteUtil.readIntLE(key, 14, 4);
       short firstMask=ByteUtil.unsignedByte(key[18]);
       short secondMask=ByteUtil.unsignedByte(key[19]);
       firstFieldStart=ByteUtil.unsignedByte(key[20]);
       firstFieldWidth=ByteUtil.unsignedByte(key[21]);
       secondFieldByteWidth=ByteUtil.unsignedByte(key[22]);
       sizeBytes=ByteUtil.unsignedByte(key[23]);

       // The prefix count begins right after the firstFieldStart record bits; a field that crosses
       // a byte boundary gets a two-byte mask.
       firstFieldByte=firstFieldStart/8;
       firstFieldShift=firstFieldStart%8;
       if((firstFieldShift+firstFieldWidth)>8)firstFieldBits=new byte[2];
         else firstFieldBits=new byte[1];
       firstFieldBits[0]=(byte)(firstMask<<firstFieldShift);
       if(firstFieldBits.length==2)firstFieldBits[1]=(byte)(firstMask>>>(8-firstFieldShift));
       // The padding count starts immediately after the prefix count.
       secondFieldByte=(firstFieldStart+firstFieldWidth)/8;
       secondFieldShift=(firstFieldStart+firstFieldWidth)%8;
       if((secondFieldShift+secondFieldByteWidth)>8)secondFieldBits=new byte[2];
         else secondFieldBits=new byte[1];
       secondFieldBits[0]=(byte)(secondMask<<secondFieldShift);
       if(secondFieldBits.length==2)secondFieldBits[1]=(byte)(secondMask>>>(8-secondFieldShift));
     }
 }

 /**
  * Reads a bit field: the bytes under the mask are combined little-endian, masked and shifted
  * down. With mask {0xF0}, shift 4 and data byte 0x5A the result is 0x50>>>4 = 5.
  */
 private static final int extractBits(byte[] mask,byte[] data,int offset,int shift){
   int r=0;
   for(int i=mask.length-1;i>=0;i--){
    r<<=8;
    r|=(mask[i]&data[offset+i]&0xFF);
   }
   return r>>>shift;
 }

 /**
   * Adds the record numbers of all leaf entries below this page.
   */
 @Override
final protected void write(DataLimit limit) throws SQLException{
   int offset=0;
   if((flags&0x2)!=0){
   // Bytes holding the record number: firstFieldStart rounded up to whole bytes and capped at 4,
   // so 16 bits gives 2 and 20 bits gives 3; recordMask then drops any count bits sharing the last
   // byte.
   int bytes=firstFieldStart/8+((firstFieldStart%8)==0?0:1);
   if(bytes>4)bytes=4;
   for(int i=0;i<counter;i++){
     int c=ByteUtil.readIntLE(value, offset, bytes)&recordMask;
     // A zero record number is skipped.
     if(c>0)limit.add(c);
     offset+=sizeBytes;
   }
   }else for(int i=0;i<counter;i++){
   // The child pointer of a branch entry sits after its key and 4-byte record, and children are
   // visited in entry order.
   IndexPage child=loadChild(this,ByteUtil.readIntBE(value, offset+table.keyLength+POINTER_SIZE, sizeBytes),offset);
   child.write(limit);
   offset+=table.keyLength+POINTER_SIZE+sizeBytes;
   }
}

/**
 * Collects every leaf key under this page into a new list, in stored order.
 */
protected ColumnIndexList openCursor() throws SQLException{
  ObjectList r=new ObjectList();
  fillCursor(r);
  return r;
}

  /**
    * Collects the keys of all leaf entries below this page in order.
    */
private final void fillCursor(ColumnIndexList results) throws SQLException{
   if((flags&0x2)!=0){
   // Entries are walked from the front while key bytes are consumed from the end of value
   // backwards; keyResult keeps the previous key so its first prevLength bytes are reused. For
   // keyLength 5 with "AB" then "ABC": the first entry has prefix 0, padding 3 and stores 2 bytes,
   // the second has prefix 2, padding 2 and stores only 'C'.
   int base=-sizeBytes;
   byte[] keyResult = new byte[table.keyLength];
   int i=value.length;
   int m=0;
   int prevLength=0;
   int midLength=0;
   int bytes=firstFieldStart/8+((firstFieldStart%8)==0?0:1);
   if(bytes>4)bytes=4;
   for(int index=0;index<counter;index++){
     base+=sizeBytes;
     prevLength=extractBits(firstFieldBits,value,base+firstFieldByte,firstFieldShift);
     midLength=extractBits(secondFieldBits,value,base+secondFieldByte,secondFieldShift);
     m=table.keyLength-prevLength-midLength;
     // Counts that add up to more than keyLength mean the page is corrupt.
     if(m<0){
       throw SQLState.SQLException("Please reindex index expression "+table.expressionText+": Found some corrupted information at:"+recordNo,143360);
     }
     i-=m;
     for(int j=0;j<m;j++)
       keyResult[prevLength+j]=value[i+j];
     for(int j=prevLength+m;j<keyResult.length;j++)
       keyResult[j]=((DbfColumn)table).paddingByte;
     // A copy is added because keyResult is overwritten by the next entry.
     results.add(ArrayUtil.copyOf(keyResult));
   }
   }else for(int i=0;i<counter;i++){
   // The offset of branch entry i is i times the entry width.
   IndexPage child=loadChild(this,ByteUtil.readIntBE(this.value, i*(table.keyLength+POINTER_SIZE+sizeBytes)+table.keyLength+POINTER_SIZE, sizeBytes),i*(table.keyLength+POINTER_SIZE+sizeBytes));
   child.fillCursor(results);
   }
}

/**
  * Adds to the filter the record numbers of the leaf entries that match the given keys.
  */
 @Override
 protected void scan(DataLimit filter,OperatorExpr ope,byte[][] keys,int status) throws SQLException{
   if((flags&0x2)!=0){
   int base=-sizeBytes;
   byte[] keyResult = new byte[table.keyLength];
   int i=value.length;
   int m=0;
   int prevLength=0;
   int midLength=0;
   int bytes=firstFieldStart/8+((firstFieldStart%8)==0?0:1);
   if(bytes>4)bytes=4;
   for(int index=0;index<counter;index++){
     base+=sizeBytes;
     prevLength=extractBits(firstFieldBits,value,base+firstFieldByte,firstFieldShift);
     midLength=extractBits(secondFieldBits,value,base+secondFieldByte,secondFieldShift);
     m=table.keyLength-prevLength-midLength;
     i-=m;
     for(int j=0;j<m;j++)
       keyResult[prevLength+j]=value[i+j];
     for(int j=prevLength+m;j<keyResult.length;j++)
       keyResult[j]=((DbfColumn)table).paddingByte;
     int c=match(table,keyResult,0,status,keys,0,ope);
     // The match result is read bitwise: 0x2 ends the scan and 0x1 adds the entry's record
     // number.
     if((c&0x2)!=0)break;// stop
     if((c&0x1)!=0){
       // c is reused to hold the record number, read the same way as in write.
       c=ByteUtil.readIntLE(value, base, bytes)&recordMask;
       if(c>0)filter.add(c);
     }
   }
   }else{
   int p=0;
   int l=table.keyLength+POINTER_SIZE+sizeBytes;
   int i=0;
   int counter=this.counter;
   // For operator type 37 the walk starts at the first separator not below keys[1], found by
   // binary search with a negative result turned into its insertion point; for keys other than
   // type 1 with a full-length keys[1], only that one entry is visited.
   if(ope.operatorType==37){
     i=ArrayUtil.binarySearch(this.value, 0, this.counter, l, keys[1]);
     if(i<0)i=-1-i;
     if((table.keyType!=1)&&i<this.counter&&table.keyLength==keys[1].length)counter=i+1;
     p=i*l;
   }
   for(int index=i;index<counter;index++){
     // Bit 0x4 of the match result skips the child; otherwise the child is scanned, and bit 0x2
     // ends the walk after it.
     int c=match(table,this.value,p,status,keys,1,ope);
     if((c&0x4)==0){
       int pointer=ByteUtil.readIntBE(this.value, p+table.keyLength+POINTER_SIZE, sizeBytes);
       loadChild(this,pointer,p).scan(filter,ope,keys,status);
       if((c&0x2)!=0)break;
     }
     p+=l;
   }
   }
 }
 
 /**
   * Returns the record number stored for the key, or 0 if there is none.
   */
 protected int lookupRowId(byte[][] keys) throws SQLException{
   int ret=0;
   if((flags&0x2)!=0){
   int base=-sizeBytes;
   byte[] keyResult = new byte[table.keyLength];
   int i=value.length;
   int m=0;
   int prevLength=0;
   int midLength=0;
   int bytes=firstFieldStart/8+((firstFieldStart%8)==0?0:1);
   if(bytes>4)bytes=4;
   for(int index=0;index<counter;index++){
     base+=sizeBytes;
     prevLength=extractBits(firstFieldBits,value,base+firstFieldByte,firstFieldShift);
     midLength=extractBits(secondFieldBits,value,base+secondFieldByte,secondFieldShift);
     m=table.keyLength-prevLength-midLength;
     i-=m;
     for(int j=0;j<m;j++)
       keyResult[prevLength+j]=value[i+j];
     for(int j=prevLength+m;j<keyResult.length;j++)
       keyResult[j]=((DbfColumn)table).paddingByte;
     int c=ArrayUtil.compareRange(keyResult, 0, table.keyLength, keys[0]);
     // Leaf keys are in ascending order, so once a larger key is met the search key is absent.
     if(c>0)return ret;
     if(c==0){
       ret=ByteUtil.readIntLE(value, base, bytes)&recordMask;
       return ret;
     }
   }
   return ret;
   }else{
   // Binary search finds the first separator at or after keys[1]; for keys other than type 1 only
   // that entry is tried, while type 1 keys may repeat and can continue into later children.
   int l=table.keyLength+POINTER_SIZE+sizeBytes;
   int i=this.counter;
   int p=ArrayUtil.binarySearch(this.value, 0, this.counter, l, keys[1]);
   if(p<0)p=-1-p;
     if((table.keyType!=1)&&p<this.counter)i=p+1;
   int byteLength=p*l;
   for(int index=p;index<i;index++){
     int c=ArrayUtil.compareRange(this.value,byteLength,table.keyLength,keys[1]);
     // A child is entered only if its separator is not below keys[1], and the walk stops after the
     // first separator that is strictly greater.
     if(c>=0){
       ret=loadChild(this,ByteUtil.readIntBE(this.value, byteLength+table.keyLength+POINTER_SIZE, sizeBytes),byteLength).lookupRowId(keys);
       if(ret>0)return ret;
       if(c>0)break;
     }
     byteLength+=l;
   }
   return ret;
   }
   
}

 /**
  * Counts padding bytes at the end of v: "AB   " with space padding gives 3, an all-padding array
  * gives its length and an empty one 0.
  */
 private static final int countTrailingBytes(byte[] v,byte padding){
   int i=v.length-1;
   while(i>=0){
     if(v[i]!=padding)break;
     i--;
   }
   return v.length-1-i;
 }

 /**
  * Number of leading bytes, at most len, on which a and b agree.
  */
 private static final int commonPrefixLength(byte[] a,byte[] b,int len){
   int i=0;
   while(i<len){
     if(a[i]!=b[i])break;
     i++;
   }
   return i;
 }

 /**
  * Writes one leaf entry at offset: the record number little-endian in the low bytes, zeros up to
  * the entry size, then both counts ORed into their fields. The OR depends on the zero fill, so
  * the record number must fit below the count fields; in the start-16 layout record 300 becomes
  * bytes 2C 01, and counts 2 and 3 make byte 2 equal 0x32.
  */
 private static void writeLeafEntry(byte[] any,int offset,int recordNo_,int prevLength,int midLength,int sizeBytes2,byte[] firstFieldBits2,int firstFieldByte2,int firstFieldShift2,byte[] secondFieldBits2,int secondFieldByte2,int secondFieldShift2){
   int i=0;
   while(recordNo_>0){
     any[offset+i]=(byte)(recordNo_&0xFF);
     recordNo_>>>=8;
     i++;
   }
   while(i<sizeBytes2){
     any[offset+i]=(byte)0;
     i++;
   }
   any[offset+firstFieldByte2]|=(byte)((prevLength<<firstFieldShift2)&0xFF);
   if(firstFieldBits2.length==2)any[offset+firstFieldByte2+1]|=(byte)(prevLength>>>(8-firstFieldShift2));
   any[offset+secondFieldByte2]|=(byte)((midLength<<secondFieldShift2)&0xFF);
   if(secondFieldBits2.length==2)any[offset+secondFieldByte2+1]|=(byte)(midLength>>>(8-secondFieldShift2));
 }

 /**
  * Replaces the counts of an existing entry: clears the prefix-count bits of its first field byte
  * and zeroes every byte above it, keeping the record-number bits below firstFieldStart, then ORs
  * in the new counts.
  */
 private void writeChildBits(byte[] buf,int offset,int prevLength,int midLength){
   buf[offset+firstFieldByte]&=0xFF^firstFieldBits[0];
   for(int b1=firstFieldByte+1;b1<sizeBytes;b1++)
   buf[offset+b1]=(byte)0;
   buf[offset+firstFieldByte]|=(byte)((prevLength<<firstFieldShift)&0xFF);
   if(firstFieldBits.length==2)buf[offset+firstFieldByte+1]|=(byte)(prevLength>>>(8-firstFieldShift));
   buf[offset+secondFieldByte]|=(byte)((midLength<<secondFieldShift)&0xFF);
   if(secondFieldBits.length==2)buf[offset+secondFieldByte+1]|=(byte)(midLength>>>(8-secondFieldShift));
 }

 /**
   * Widens every leaf entry by the given number of bytes so that larger record numbers fit.
   */
 private void expandNode(int i){
   // Entries are rebuilt from the last one down into a region i bytes per entry wider, writing
   // backwards from its final byte; each destination lies at or past its source, so no entry is
   // overwritten before it is read. Key bytes at the end of value stay put, so the caller must
   // have at least counter*i free bytes.
   int byteLength=(sizeBytes+i)*counter-1;
   // With byte-aligned count fields, i zero bytes go between the record bytes and the count bytes,
   // so a 3-byte entry r0 r1 f becomes r0 r1 0 f.
   if(firstFieldShift==0){
     for(int b=(counter-1)*sizeBytes;b>=0;b-=sizeBytes){
       for(int b1=sizeBytes-1;b1>=firstFieldByte;b1--)
         value[byteLength--]=value[b+b1];
       for(int b1=0;b1<i;b1++)
         value[byteLength--]=(byte)0;
       for(int b1=firstFieldByte-1;b1>=0;b1--)
         value[byteLength--]=value[b+b1];
     }
   }else{
     // When the count fields start mid-byte, that byte is split: its low record bits stay with the
     // record bytes and its high count bits move up with the fields, with i-1 zero bytes between
     // them.
     byte headerMask = (byte)((1<<firstFieldShift)-1);
     byte maskComp = (byte)(~headerMask);
     for(int b=(counter-1)*sizeBytes;b>=0;b-=sizeBytes){
       for(int b1=sizeBytes-1;b1>firstFieldByte;b1--)
         value[byteLength--]=value[b+b1];
       value[byteLength--]=(byte)(value[b+firstFieldByte]&maskComp);
       for(int b1=0;b1<i-1;b1++)
         value[byteLength--]=(byte)0;
       value[byteLength--]=(byte)(value[b+firstFieldByte]&headerMask);
       for(int b1=firstFieldByte-1;b1>=0;b1--)
         value[byteLength--]=value[b+b1];
     }
   }
   // Each added byte gives 8 more record bits, e.g. firstFieldStart 16 becomes 24 and recordMask
   // 0xFFFF becomes 0xFFFFFF; the field positions and masks are then recomputed as in execute.
   freeSpace-=counter*i;
   ByteUtil.writeIntLE(freeSpace,key,12,2);
   firstFieldStart+=i*8;
   key[20]=(byte)firstFieldStart;
   recordMask=(-1)>>>(firstFieldStart<32?(32-firstFieldStart):0);
   ByteUtil.writeIntLE(recordMask,key,14,4);
   sizeBytes+=i;
   key[23]=(byte)sizeBytes;
   int firstMask=ByteUtil.readIntBE(key,18,1);
   int secondMask=ByteUtil.readIntBE(key,19,1);
   firstFieldByte=firstFieldStart/8;
   firstFieldShift=firstFieldStart%8;
   if((firstFieldShift+firstFieldWidth)>8)firstFieldBits=new byte[2];
     else firstFieldBits = new byte[1];
   firstFieldBits[0] = (byte)(firstMask<<firstFieldShift);
   if(firstFieldBits.length==2)firstFieldBits[1]=(byte)(firstMask>>>(8-firstFieldShift));
   secondFieldByte=(firstFieldStart+firstFieldWidth)/8;
   secondFieldShift=(firstFieldStart+firstFieldWidth)%8;
   if((secondFieldShift+secondFieldByteWidth)>8)secondFieldBits=new byte[2];
     else secondFieldBits=new byte[1];
   secondFieldBits[0]=(byte)(secondMask<<secondFieldShift);
   if(secondFieldBits.length==2)secondFieldBits[1]=(byte)(secondMask>>>(8-secondFieldShift));
 }

 // Index decoding cache — avoids re-scanning the delta stream for sequential access patterns

 private transient byte[] cacheBuffer=null;
 /**
  * Number of entries decoded so far; 88888 marks the cache empty and, being larger than the
  * positions asked for, makes decodeKeysAt restart from the first entry.
  */
 private transient int cachedIndex=88888;
 /**
  * Start in value of the stored key bytes of the last decoded entry, followed by that entry's own
  * offset.
  */
 private transient int cachedOffset;
 private transient int cachedScanPos;

 private void invalidateCache(){cachedIndex=88888;}
 /**
  * Returns where the key bytes of entry idx-1 start, decoding first if needed.
  */
 private int getCachedOffset(int idx){if(cachedIndex!=idx)decodeKeysAt(idx);return cachedOffset;}
 /**
  * Decodes the first position entries and returns a copy of the key of entry position-1. Moving
  * forward from the cached point decodes only the new entries, and moving back restarts from the
  * front, so decodeKeysAt(3) followed by decodeKeysAt(5) decodes three entries and then two more.
  */
 private byte[] decodeKeysAt(int position){
   if(cachedIndex!=position){
     int passes;
     if(position<cachedIndex){
       passes=position;
       cachedScanPos=-sizeBytes;
       cachedOffset=value.length;
       if(cacheBuffer==null)cacheBuffer=new byte[table.keyLength];
     }else{
       passes=position-cachedIndex;
       cachedScanPos=(cachedIndex-1)*sizeBytes;
     }
     for(int pass=0;pass<passes;pass++){
       cachedScanPos+=sizeBytes;
       int prevLength=extractBits(firstFieldBits,value,cachedScanPos+firstFieldByte,firstFieldShift);
       int midLength=extractBits(secondFieldBits,value,cachedScanPos+secondFieldByte,secondFieldShift);
       int m=table.keyLength-prevLength-midLength;
       cachedOffset-=m;
       for(int i=0;i<m;i++)cacheBuffer[prevLength+i]=value[cachedOffset+i];
       for(int i=prevLength+m;i<cacheBuffer.length;i++)cacheBuffer[i]=((DbfColumn)table).paddingByte;
     }
     cachedIndex=position;
   }
   byte[] ret=new byte[cacheBuffer.length];
   for(int i=0;i<cacheBuffer.length;i++)ret[i]=cacheBuffer[i];
   return ret;
 }
 /**
  * Record number of entry idx-1, read at the offset where the decoder stopped.
  */
 private int getRecordId(int idx){
   if(cachedIndex!=idx)decodeKeysAt(idx);
   int bytes=firstFieldStart/8+((firstFieldStart%8)==0?0:1);
   if(bytes>4)bytes=4;
   return ByteUtil.readIntLE(value,cachedScanPos,bytes)&recordMask;
 }

 /**
  * Inserts keys[0] with record number search into this leaf in key order. The loop decodes each
  * entry into temp and keeps the full previous key in prev, so on exit temp is the entry the new
  * key goes before and prev the one it follows. Returns false only for keyType 2 when compareKeys
  * reports 0, Integer.MAX_VALUE or Integer.MIN_VALUE; other key types except 1 throw with code
  * 143360 there.
  */
 private boolean insertLeaf(byte[][] keys,int search)throws SQLException{
   // A key longer than keyLength cannot be stored and is rejected with code 139264.
   if(keys[0].length>table.keyLength)throw SQLState.SQLException("An unknown error when insert: keyLength is "+table.keyLength+" but the value length is "+keys[0].length,139264);
   int check;
   if(table.keyType!=1)check=34;
   else check=34;
   int insertPoint=-1;
   byte[] prev=new byte[table.keyLength];
   int secondFieldWidthCur=0;
   byte[] temp=new byte[table.keyLength];
   int toCopy=-sizeBytes;
   int totalDataSize = value.length;
   int m=0;
   int prevLength=0;
   int midLength=0;
   int idx;
   for(idx=0;idx<counter;idx++){
     toCopy+=sizeBytes;
     prevLength=extractBits(firstFieldBits,value,toCopy+firstFieldByte,firstFieldShift);
     midLength=extractBits(secondFieldBits,value,toCopy+secondFieldByte,secondFieldShift);
     m = table.keyLength - prevLength - midLength;
     if(m<0){
       throw SQLState.SQLException("Please reindex index expression "+table.expressionText+": Found some corrupted information at:"+recordNo,143360);
     }
     totalDataSize-=m;
     for(int j=0;j<m;j++)
       temp[prevLength+j]=value[totalDataSize+j];
     for(int j=prevLength+m;j<temp.length;j++)
       temp[j]=((DbfColumn)table).paddingByte;
     int cmp=ArrayUtil.compareKeys(temp, keys[0]);
     // The loop stops at the first entry for which matchAscending with code 34 sets bit 1.
     if((ConditionNode.matchAscending(cmp,check)&1)!=0){
       if(table.keyType!=1&&(cmp==0||cmp==Integer.MAX_VALUE||cmp==Integer.MIN_VALUE)){
         if(table.keyType==2){
           return false;
         }
         throw SQLState.SQLException("Failed to insert a duplicate key of Record "+search,143360);
       }
       if(table.keyType!=1||cmp!=0)break;
       // equal keys are kept ordered by record number
       int w=firstFieldStart/8;
       int mod=firstFieldStart%8==0?0:1;
       if(search<(ByteUtil.readIntLE(value,toCopy,w+mod)&recordMask))break;
     }
     for(int j=0;j<m;j++)
       prev[prevLength+j]=temp[prevLength+j];
     // prev is kept equal to the full previous key: the m new bytes are copied, and where this key
     // has more trailing padding than the one before, that extra tail is set to padding.
     for(int j=0;j<midLength-secondFieldWidthCur;j++)
       prev[prevLength+m+j]=((DbfColumn)table).paddingByte;
     secondFieldWidthCur=midLength;
   }
   // Appending after the last entry: toCopy points at the next free slot, and zero counts mean
   // there is no following entry to adjust.
   if(idx==counter){
     toCopy+=sizeBytes;
     m=0;
     prevLength=0;
     midLength=0;
   }
   insertIntoNode(idx, keys, search, prev, temp, totalDataSize, toCopy, m, prevLength, midLength);
   removePending=true;
   addPending=true;
   return true;
}

 /**
  * Stores the new key in this leaf if space allows, otherwise splits the page and retries. The
  * entry needs sizeBytes plus the key bytes not shared with prev and not trailing padding; for
  * keyLength 5, prev "AB   " and new key "ABD  " that is 1 byte. totalDataSize is where the
  * following entry's key bytes start and toCopy is its slot.
  */
 private void insertIntoNode(int idx,byte[][] keys,int search,byte[] prev,byte[] temp,int totalDataSize,int toCopy,int dataLength,int prevLength,int midLength)throws SQLException{
   int trailing = countTrailingBytes(keys[0],((DbfColumn)table).paddingByte);
   int duplicate = idx==0?0:commonPrefixLength(prev,keys[0],keys[0].length-trailing);
   int m = keys[0].length - duplicate - trailing;
   if(m<0)throw SQLState.SQLException("Please reindex index expression "+table.expressionText+": Found some corrupted information at:"+recordNo,143360);
   int needSize = sizeBytes+m;
   // Each byte by which the record number exceeds firstFieldStart widens every entry by one byte,
   // costing counter+1 bytes (one per existing entry plus the new one); record 70000 needs 17
   // bits, so a 16-bit layout grows by a byte.
   int mLength=bitLength(search);
   int fLength=0;
   // widen all entries until the record number fits
   while(mLength>firstFieldStart){
     mLength-=8;
     fLength++;
     needSize += counter+1;
   }
   int charCount=0;
   if(idx<counter){
     // the following entry may now share more leading bytes with the new key
     charCount = commonPrefixLength(keys[0],temp,temp.length-midLength)-prevLength;
     // For prev "AB   ", new "ABD  " and a following "ABDE " stored with prefix 2, charCount is
     // 3-2 = 1: the following entry stores one byte fewer, which also lowers needSize.
     if(charCount!=0){
       prevLength+=charCount;
       dataLength-=charCount;
       needSize -= charCount;
     }
   }
   if(freeSpace>=needSize){
     // After widening, every earlier slot has moved up by fLength bytes, and expandNode already
     // took counter*fLength from freeSpace, leaving needSize for the new, wider entry.
     if(fLength>0){
       expandNode(fLength);
       toCopy+=idx*fLength;
       needSize -= counter*fLength;
     }
     // Opens a slot at toCopy, shifts the key bytes of later entries, from the data start at
     // freeSpace+counter*sizeBytes up to totalDataSize, by charCount-m, and rewrites the following
     // entry's shortened bytes so the new key's bytes fit right above them.
     if(idx<counter){
       if(charCount!=0)writeChildBits(value,toCopy,prevLength,midLength);
       ArrayMover.move(value,toCopy,toCopy+sizeBytes,counter*sizeBytes-toCopy);
       int b=freeSpace+counter*sizeBytes;
       ArrayMover.move(value,b,b+charCount-m,totalDataSize-b);
       ArrayUtil.copy(temp,prevLength,value,totalDataSize+charCount-m,dataLength);
     }
     writeLeafEntry(value,toCopy,search,duplicate,trailing,sizeBytes,firstFieldBits,firstFieldByte,firstFieldShift,secondFieldBits,secondFieldByte,secondFieldShift);
     // Key data stays in descending entry order from the end of value: the new key's bytes sit
     // directly above the following entry's.
     ArrayUtil.copy(keys[0],duplicate,value,totalDataSize+charCount-m+dataLength,m);
     counter++;
     ByteUtil.writeIntLE(counter,key,2,2);
     freeSpace -= needSize;
     ByteUtil.writeIntLE(freeSpace,key,12,2);
   }else{// split the page
     // Split index: 1 or counter-1 at the ends, otherwise moved to a third, a half or two thirds;
     // with 30 entries an insert at 25 splits at 20, at 15 splits at 15 and at 5 splits at 10.
     // Entries from split on go to buf.
     int split=idx;
     if(split==0)split++;else if(split==counter)split--;
       else if(split>(2*counter/3))split=(2*counter/3);
       else if(split>(counter/3))split=(counter/2);
       else split = counter/3;
     // left means the new key belongs below the split, so this page keeps the lower entries;
     // otherwise this page takes the upper entries and the lower ones go to the new page.
     int height = counter-split;
     boolean left = idx<split;
     byte[] buf = new byte[value.length];
     // decodeKeysAt(n) returns entry n-1, so these give the last lower entry, the first upper
     // entry and the last entry, with their key-data offsets and record numbers.
     byte[] midNode = decodeKeysAt(split);
     int search_mid = getRecordId(split);
     int offset_mid = getCachedOffset(split);
     byte[] leftNode = decodeKeysAt(split+1);
     int offset_left = getCachedOffset(split+1);
     int leftTrailing = countTrailingBytes(leftNode,((DbfColumn)table).paddingByte);
     byte[] rightNode = decodeKeysAt(counter);
     int offset_right = getCachedOffset(counter);
     int search_right = getRecordId(counter);
     invalidateCache();
     // The first upper entry loses its predecessor, so it is re-encoded with prefix 0: its full
     // key minus padding goes to the end of buf and its counts are rewritten, and the key bytes of
     // the other upper entries, between offset_right and offset_left, are copied just below it.
     int l=leftNode.length-leftTrailing;
     ArrayUtil.copy(leftNode, 0, buf, buf.length-l, l);
     ArrayUtil.copy(value, split*sizeBytes, buf, 0, height*sizeBytes);
     writeChildBits(buf,0,0,leftTrailing);
     ArrayUtil.copy(value,offset_right,buf,buf.length-l-(offset_left-offset_right),offset_left-offset_right);
     // next is the free space in buf; now is the free space left in value for the lower entries,
     // whose key data ends at offset_mid.
     int next=buf.length-height*sizeBytes-l-(offset_left-offset_right);
     int now=offset_mid-split*sizeBytes;
     int newPage=table.getFieldCount();
     int ownPage;
     // A splitting root keeps its page number and both halves go to other pages; any other page
     // keeps its number and is evicted from the cache.
     if(this.parent==null){
       ownPage=table.getFieldCount();
     }else{
       ownPage=recordNo;
       table.evict(recordNo);
     }
     // Neither half is the root after a split, so bit 0x1 is cleared.
     if((flags&0x1)!=0){
       flags&=0xfffe;
       ByteUtil.writeIntLE(flags,key,0,2);
     }
     if(left){
       // Lower entries stay in value and upper ones go to the new page, linked after this page;
       // the old next page's previous link is redirected to the new page.
       updatePointer(nextPage,newPage,true);
       ByteUtil.writeIntLE(height,key,2,2);
       ByteUtil.writeIntLE(ownPage,key,4,4);
       ByteUtil.writeIntLE(next,key,12,2);
       table.getFile().writeTwoArraysAt(newPage,key,buf);
       counter=split;
       ByteUtil.writeIntLE(counter,key,2,2);
       ByteUtil.writeIntLE(prevPage,key,4,4);
       nextPage=newPage;
       ByteUtil.writeIntLE(nextPage,key,8,4);
       freeSpace=now;
       ByteUtil.writeIntLE(freeSpace,key,12,2);
     }else{
       // Lower entries go to the new page, linked before this page; this page takes buf with the
       // upper entries, and the old previous page's next link points to the new page.
       updatePointer(prevPage,newPage,false);
       ByteUtil.writeIntLE(split,key,2,2);
       ByteUtil.writeIntLE(ownPage,key,8,4);
       ByteUtil.writeIntLE(now,key,12,2);
       table.getFile().writeTwoArraysAt(newPage,key,value);
       counter=height;
       ByteUtil.writeIntLE(counter,key,2,2);
       prevPage=newPage;
       ByteUtil.writeIntLE(prevPage,key,4,4);
       ByteUtil.writeIntLE(nextPage,key,8,4);
       freeSpace=next;
       ByteUtil.writeIntLE(freeSpace,key,12,2);
       value=buf;
     }
     if(this.parent==null){
       // the root leaf moves to a new page and this page becomes the new root
       insertLeaf(keys,search);
       // The key goes into whichever half this object now holds, which is then written to ownPage;
       // after the swap below, ownPage names the lower half's page and newPage the upper half's.
       table.getFile().writeTwoArraysAt(ownPage,key,value);
       if(!left){
         int swap=newPage;
         newPage=ownPage;
         ownPage=swap;
       }
       // Separators are the decoded last keys of the lower half and of the whole page; keys[1] and
       // search replace the first when idx equals split and the second when idx equals counter.
       if(idx==split){
         midNode=keys[1];
         search_mid=search;
       }else if(idx==counter){
         rightNode=keys[1];
         search_right=search;
       }
       // The root object turns into a two-entry branch over the two halves.
       initRootPage(this,midNode,0,search_mid,ownPage,rightNode,0,search_right,newPage);
     }else{
       // If this page holds the lower half, its parent entry takes the new lower separator and an
       // entry for the new upper page is inserted after it; otherwise an entry for the new lower
       // page is inserted before this page's entry. insertChildEntry may split the parent in turn.
       int pos=findOffsetInParent();
       if(left){
         if(idx==split){
           midNode=keys[1];
           search_mid=search;
         }
         ArrayUtil.copyInto(midNode,this.parent.value, pos, table.keyLength);
         ByteUtil.writeIntBE(search_mid, this.parent.value, pos+table.keyLength, POINTER_SIZE);
         ((IndexPage)this.parent).insertChildEntry(pos+table.keyLength+POINTER_SIZE+this.parent.sizeBytes, rightNode, search_right, newPage);
       }else{
         ((IndexPage)this.parent).insertChildEntry(pos,midNode,search_mid,newPage);
       }
       // After the parent is flushed the insert is retried on this page, which may split again.
       this.parent.flushPending();
       insertLeaf(keys,search);
     }
   }
 }
 
 /**
  * Inserts a branch entry of key, 4-byte record and child page at byte offset toCopy, shifting
  * later entries up. When the 500-byte area is full, the counter+1 entries are split by the leaf
  * rule, the upper part goes to a new page linked after this one, and the parent gets this page's
  * new last key plus an entry for the new page; a splitting root becomes the parent of two other
  * pages.
  */
 private void insertChildEntry(int toCopy,byte[] keyBytes,int recordPointer,int childPage)throws SQLException{
   int limit = table.keyLength+POINTER_SIZE+sizeBytes;
   // value.length/limit is how many entries fit, e.g. 500/24 = 20 for a 16-byte key.
   if(value.length/limit>counter){
     ArrayMover.move(value,toCopy,toCopy+limit,counter*limit-toCopy);
     ArrayUtil.copyInto(keyBytes,value, toCopy, table.keyLength);
     ByteUtil.writeIntBE(recordPointer,value, toCopy+table.keyLength, POINTER_SIZE);
     ByteUtil.writeIntBE(childPage, value, toCopy+table.keyLength+POINTER_SIZE, sizeBytes);
     counter++;
     ByteUtil.writeIntLE(counter,key,2,2);
   }else{// split the page
     byte[] buf = new byte[value.length];
     int split=toCopy/limit;
     if(split==0)split++;else if(split==counter)split--;
       else if(split>(2*counter/3))split=(2*counter/3);
       else if(split>(counter/3))split=(counter/2);
       else split = counter/3;
     int height = counter+1-split;
     boolean left = toCopy<(split*limit);
     // New entry in the lower part: entries from split-1 move out to buf, because the insert
     // pushes one more entry below the split.
     if(left){
       int byteLength=(split-1)*limit;
       ArrayUtil.copy(this.value, byteLength, buf, 0, height*limit);
       ArrayMover.move(this.value,toCopy,toCopy+limit,byteLength-toCopy);
       ArrayUtil.copyInto(keyBytes,value, toCopy, table.keyLength);
       ByteUtil.writeIntBE(recordPointer,this.value, toCopy+table.keyLength, POINTER_SIZE);
       ByteUtil.writeIntBE(childPage, this.value, toCopy+table.keyLength+POINTER_SIZE, sizeBytes);
     }else{
       // New entry in the upper part: buf receives the entries from split up to the insert point,
       // then the new entry, then the rest.
       int byteLength=split*limit;
       ArrayUtil.copy(this.value, byteLength, buf, 0, toCopy-byteLength);
       ArrayUtil.copyInto(keyBytes,buf, toCopy-byteLength, table.keyLength);
       ByteUtil.writeIntBE(recordPointer,buf, toCopy-byteLength+table.keyLength, POINTER_SIZE);
       ByteUtil.writeIntBE(childPage, buf, toCopy-byteLength+table.keyLength+POINTER_SIZE, sizeBytes);
       ArrayUtil.copy(this.value,toCopy,buf,toCopy-byteLength+limit, counter*limit-toCopy);
     }
     if((flags&0x1)!=0){
       flags&=0xfffe;
       ByteUtil.writeIntLE(flags,key,0,2);
     }
     int newPage=table.getFieldCount();
     int ownPage;
     if(this.parent==null){
       ownPage=table.getFieldCount();
     }else{
       ownPage=recordNo;
       table.evict(recordNo);
     }
     // The new page's header gets height entries, ownPage as its previous link and this page's old
     // next link.
     ByteUtil.writeIntLE(height,key,2,2);
     ByteUtil.writeIntLE(ownPage,key,4,4);
     table.getFile().writeTwoArraysAt(newPage,key,buf);
     updatePointer(nextPage,newPage,true);
     counter=split;
     ByteUtil.writeIntLE(counter,key,2,2);
     ByteUtil.writeIntLE(prevPage,key,4,4);
     nextPage=newPage;
     ByteUtil.writeIntLE(nextPage,key,8,4);
     // The previous page's next link is pointed at ownPage, where this half is stored.
     updatePointer(prevPage,ownPage,false);
     if(this.parent==null){
       table.getFile().writeTwoArraysAt(ownPage,key,value);
       // Separators are the last entries of the two halves, at index split-1 and height-1.
       int posLeft=(split-1)*limit;
       int leftRecord=ByteUtil.readIntBE(value, posLeft+table.keyLength, POINTER_SIZE);
       int posRight=(height-1)*limit;
       int rightRecord=ByteUtil.readIntBE(buf, posRight+table.keyLength, POINTER_SIZE);
       initRootPage(this,value,posLeft,leftRecord,ownPage,buf,posRight,rightRecord,newPage);
     }else{
       int posLeft=(split-1)*limit;
       int leftRecord=ByteUtil.readIntBE(value, posLeft+table.keyLength, POINTER_SIZE);
       int pos=findOffsetInParent();
       // This page's parent entry takes its new last key and record, and an entry for the new
       // page, keyed by buf's last key, is inserted after it.
       ArrayUtil.copy(value,posLeft, this.parent.value, pos, table.keyLength);
       ByteUtil.writeIntBE(leftRecord, this.parent.value, pos+table.keyLength, POINTER_SIZE);
       int posRight=(height-1)*limit;
       int rightRecord=ByteUtil.readIntBE(buf, posRight+table.keyLength, POINTER_SIZE);
       ((IndexPage)this.parent).insertChildEntry(pos+table.keyLength+POINTER_SIZE+this.parent.sizeBytes,ArrayUtil.copyOf(buf,posRight,table.keyLength),rightRecord,newPage);
     }
   }
   removePending=true;
   addPending=true;
   flushPending();
 }
 
 /**
   * Writes a sibling link into the header of the given page.
   * @return false if there is no such page
   */
 private boolean updatePointer(int offset,int pointer,boolean bool)throws SQLException{
   // The page number plus 4 reaches the previous-page link of its header and plus 8 the next-page
   // link; the cached copy is evicted so later loads see the change.
   if(offset==-1)return false;
   table.getFile().writeLittleEndianIntAt(offset+(bool?4:8),pointer);
   table.evict(offset);
   return true;
 }
 
 /**
  * Bits needed to write i in binary, e.g. 70000 gives 17; zero and negative values give 0.
  */
 protected static final int bitLength(int i){
   int length=0;
   while(i>0){
     length++;
     i/=2;
   }
   return length;
 }

 /**
  * Mask of the low i bits, e.g. 4 gives 0x0F.
  */
 private static final int lowBitMask(int i){
   int mask=0;
   for(int b=0;b<i;b++){
     mask<<=1;
     mask++;
   }
   return mask;
 }

 /**
  * Fills a leaf header: both count fields are fieldBits wide at the top of an entrySize-byte entry
  * and the record number takes the rest. With entrySize 3 and fieldBits 4 the record field is 24-8
  * = 16 bits, recordMask is 0xFFFF and both field masks are 0x0F.
  */
 protected static final void initLeafHeader(byte[] buf,int flags,int counter,int freeSpace,int prevPage,int nextPage,int fieldBits,int entrySize){
   writeHeaderFields(buf,flags,counter,prevPage,nextPage);
   ByteUtil.writeIntLE(freeSpace,buf,12,2);
   buf[20]=(byte)(entrySize*8-fieldBits*2);
   buf[21]=(byte)fieldBits;
   buf[22]=buf[21];
   buf[23]=(byte)entrySize;
   ByteUtil.writeIntLE((-1)>>>(buf[20]>=32?0:(32-buf[20])),buf,14,4);
   buf[18]=(byte)lowBitMask(fieldBits);
   buf[19]=buf[18];
 }

 /**
  * Makes root a branch with exactly two entries and no siblings, first switching a leaf object to
  * the branch layout with 4-byte child pointers. Each entry is a key copied from its array at the
  * given offset, then the record number and the page.
  */
 private static final void initRootPage(IndexPage root,byte[] leftKey,int leftOffset,int leftRecord,int leftPage,byte[] rightKey,int rightOffset,int rightRecord,int rightPage){
   if(root.key.length==24){// a leaf page turns into a branch page
   root.key=new byte[12];
   root.value=new byte[500];
   root.freeSpace=0;
   root.recordMask=0;
   root.firstFieldStart=0;
   root.firstFieldWidth=0;
   root.secondFieldByteWidth=0;
   root.firstFieldByte=0;
   root.firstFieldShift=0;
   root.secondFieldByte=0;
   root.secondFieldShift=0;
   root.firstFieldBits=null;
   root.secondFieldBits=null;
   root.sizeBytes=4;
   }
   root.flags=1;
   ByteUtil.writeIntLE(root.flags,root.key,0,2);
   root.counter=2;
   ByteUtil.writeIntLE(root.counter,root.key,2,2);
   root.prevPage=-1;
   ByteUtil.writeIntLE(root.prevPage,root.key,4,4);
   root.nextPage=-1;
   ByteUtil.writeIntLE(root.nextPage,root.key,8,4);
   int offset=0;
   ArrayUtil.copy(leftKey,leftOffset,root.value,offset,root.table.keyLength);
   int recordAt=offset+root.table.keyLength;
   ByteUtil.writeIntBE(leftRecord,root.value,recordAt,POINTER_SIZE);
   int pageAt=recordAt+POINTER_SIZE;
   ByteUtil.writeIntBE(leftPage,root.value,pageAt,root.sizeBytes);
   int rightAt=pageAt+root.sizeBytes;
   ArrayUtil.copy(rightKey,rightOffset,root.value,rightAt,root.table.keyLength);
   int rightRecordAt=rightAt+root.table.keyLength;
   ByteUtil.writeIntBE(rightRecord,root.value,rightRecordAt,POINTER_SIZE);
   ByteUtil.writeIntBE(rightPage,root.value,rightRecordAt+POINTER_SIZE,root.sizeBytes);
 }

 /**
  * Writes the fields shared by both header layouts: flags, entry count and the previous and next
  * page links at bytes 0, 2, 4 and 8.
  */
 protected static final void writeHeaderFields(byte[] buf,int flags_,int counter_,int prevPage_,int nextPage_){
   ByteUtil.writeIntLE(flags_,buf,0,2);
   ByteUtil.writeIntLE(counter_,buf,2,2);
   ByteUtil.writeIntLE(prevPage_,buf,4,4);
   ByteUtil.writeIntLE(nextPage_,buf,8,4);
 }

 /**
  * Creates an empty leaf at a new page number: flag 0x2, no entries, 488 free bytes, no siblings
  * and 3-byte entries with count fields sized for keyLength.
  */
 private IndexPage createChildPage(int childOffset)throws SQLException{
   byte[] childBytes=new byte[512];
   initLeafHeader(childBytes,2,0,488,-1,-1,bitLength(table.keyLength),3);
   int page=table.getFieldCount();
   table.getFile().writeAt(page,childBytes);
   return loadChild(this,page,childOffset);
 }

 protected void buildFromTable(JoinBlock ndx) throws SQLException{
   bulkBuild(((DbfColumn)table).paddingByte,this,ndx,table.keyLength);
   table.findNext(false);
 }

 /**
   * Writes the sorted keys of the source as a chain of leaf pages and then builds
   * branch levels above them until a single root page remains.
   */
 private static final void bulkBuild(byte padding,IndexPage root,JoinBlock source,int keyLength) throws SQLException{
   // Staging entry of key, record number and page; separators for each branch level are collected
   // in parentEntries in this format.
   byte[] entry=new byte[keyLength+8];
   RecordBuffer parentEntries=new RecordBuffer(entry.length,source.bufferSize(),500);
   int flags=2;
   int bits=bitLength(keyLength);
   int minSize;
   // minSize is the smallest entry size leaving at least 6 record bits after the two count fields;
   // with keyLength 10 each field takes 4 bits, so minSize is 2 and the layouts cover sizes 2 to 6
   // with 8, 16, 24, 32 and 40 record bits.
   for(minSize=2;minSize*8-bits*2<6;minSize++){}
   // one leaf layout per entry size, each a byte wider than the previous one
   byte[][] pages=new byte[7-minSize][];
   byte[][] firstMasks=new byte[pages.length][];
   byte[][] secondMasks=new byte[pages.length][];
   int[] entrySizes=new int[pages.length];
   int[] recordBits=new int[pages.length];
   int[] firstBytes=new int[pages.length];
   int[] firstShifts=new int[pages.length];
   int[] secondBytes=new int[pages.length];
   int[] secondShifts=new int[pages.length];
   // Each layout's header is built once and its field positions and masks derived as execute does.
   for(int level=0;level<pages.length;level++){
     pages[level]=new byte[512];
     initLeafHeader(pages[level],flags,0,488,-1,-1,bits,minSize+level);
     byte[] header=pages[level];
     ByteUtil.readIntLE(header,14,4);
     short firstMask=ByteUtil.unsignedByte(header[18]);
     short secondMask=ByteUtil.unsignedByte(header[19]);
     short start=ByteUtil.unsignedByte(header[20]);
     short firstWidth=ByteUtil.unsignedByte(header[21]);
     short secondWidth=ByteUtil.unsignedByte(header[22]);
     short entrySize=ByteUtil.unsignedByte(header[23]);
     int firstByte=start/8;
     int firstShift=start%8;
     byte[] firstBits;
     if(firstShift+firstWidth>8)firstBits=new byte[2];
       else firstBits=new byte[1];
     firstBits[0]=(byte)(firstMask<<firstShift);
     if(firstBits.length==2)firstBits[1]=(byte)(firstMask>>>(8-firstShift));
     int secondByte=(start+firstWidth)/8;
     int secondShift=(start+firstWidth)%8;
     byte[] secondBits;
     if(secondShift+secondWidth>8)secondBits=new byte[2];
       else secondBits=new byte[1];
     secondBits[0]=(byte)(secondMask<<secondShift);
     if(secondBits.length==2)secondBits[1]=(byte)(secondMask>>>(8-secondShift));
     firstMasks[level]=firstBits;
     secondMasks[level]=secondBits;
     entrySizes[level]=entrySize;
     recordBits[level]=start;
     firstBytes[level]=firstByte;
     firstShifts[level]=firstShift;
     secondBytes[level]=secondByte;
     secondShifts[level]=secondShift;
   }
   int prevPageNo=-1;
   int nextPageNo=-1;
   byte[] prevKey=new byte[keyLength];
   byte[] curKey=new byte[keyLength];
   int lastRecord=0;
   int count=0;
   int free=488;
   int level=0;
   for(int index=0;index<source.size();index++){
     source.readKey(index,curKey);
     source.readRecord(index,entry);
     // The record number is the first four bytes of the source record, big-endian.
     int record=ByteUtil.readIntBE(entry,0,4);
     int needBits=bitLength(record);
     if(needBits>recordBits[level]){
       // switch to a wider entry layout and refill the current page
       do{
         level++;
       }while(recordBits[level]<needBits);
       free=488;
       // If the page already holds entries, index moves back to its first entry and the page is
       // refilled, so all entries on it use the same width.
       if(count>0){
         ArrayUtil.clear(pages[level],24,488);
         index-=count;
         index--;
         count=0;
         continue;
       }
     }
     // Same compression as insertIntoNode: the prefix shared with the previous key and the
     // trailing padding are not stored, and the first key on a page shares nothing.
     int trailing=countTrailingBytes(curKey,padding);
     int duplicate=count==0?0:commonPrefixLength(prevKey,curKey,curKey.length-trailing);
     int dataLength=curKey.length-duplicate-trailing;
     if(free>=entrySizes[level]+dataLength){
       writeLeafEntry(pages[level],24+count*entrySizes[level],record,duplicate,trailing,entrySizes[level],firstMasks[level],firstBytes[level],firstShifts[level],secondMasks[level],secondBytes[level],secondShifts[level]);
       // Key bytes stack down from the end of the 512-byte page buffer while entries grow up from
       // byte 24.
       ArrayUtil.copy(curKey,duplicate,pages[level],24+count*entrySizes[level]+free-dataLength,dataLength);
       free-=entrySizes[level]+dataLength;
       count++;
       // Swapping the buffers makes the key just written the new prevKey without a copy.
       byte[] swap=prevKey;
       prevKey=curKey;
       curKey=swap;
       lastRecord=record;
     }else{
       // page is full: write it and keep its last key for the branch level
       int page;
       // The first full page gets a fresh number; later pages use the number reserved as the
       // previous page's next link, and any cached copy of it is evicted.
       if(nextPageNo==-1){
         page=root.table.getFieldCount();
       }else{
         page=nextPageNo;
         root.table.evict(page);
       }
       nextPageNo=root.table.getFieldCount();
       initLeafHeader(pages[level],flags,count,free,prevPageNo,nextPageNo,bits,entrySizes[level]);
       root.table.getFile().writeAt(page,pages[level]);
       prevPageNo=page;
       ArrayUtil.clear(pages[level],24,488);
       // Separator for the parent level: the page's last key, its record number and the page
       // number.
       System.arraycopy(prevKey,0,entry,0,keyLength);
       ByteUtil.writeIntBE(lastRecord,entry,keyLength,4);
       ByteUtil.writeIntBE(page,entry,keyLength+4,4);
       parentEntries.add(entry);
       count=0;
       free=488;
       level=0;
       // Layout returns to the narrowest, and the current key is retried on the emptied page.
       index--;
     }
   }
   int lastPage;
   // If no page was written, the single leaf goes to the root's own page with the root flag;
   // otherwise the last leaf takes the reserved number and gets a separator as well.
   if(nextPageNo==-1){
     lastPage=root.recordNo;
     flags|=1;
   }else{
     lastPage=nextPageNo;
     nextPageNo=-1;
     System.arraycopy(prevKey,0,entry,0,keyLength);
     ByteUtil.writeIntBE(lastRecord,entry,keyLength,4);
     ByteUtil.writeIntBE(lastPage,entry,keyLength+4,4);
     parentEntries.add(entry);
   }
   initLeafHeader(pages[level],flags,count,free,prevPageNo,nextPageNo,bits,entrySizes[level]);
   root.table.getFile().writeAt(lastPage,pages[level]);
   if(parentEntries.size()>0){
     int branchFlags=0;
     byte[] branchBuf=new byte[512];
     writeHeaderFields(branchBuf,branchFlags,0,-1,-1);
     // Number of staging entries that fit in a branch page's 500 data bytes, e.g. 500/24 = 20 for
     // keyLength 16.
     int perPage=500/entry.length;
     int end;
     // each pass builds one branch level until a single page remains as root
     for(int start=0;(end=parentEntries.size())>start;start=end){
       int prevBranch=-1;
       int nextBranch=-1;
       int used=0;
       ArrayUtil.clear(branchBuf,12,500);
       // Entries from start to end form one level; separators for the branch pages written here
       // are appended after end and form the next level.
       for(int index=start;index<end;index++){
         parentEntries.get(index,entry);
         if(perPage>used){
           ArrayUtil.copy(entry,0,branchBuf,12+used*entry.length,entry.length);
           used++;
         }else{
           int page;
           if(nextBranch==-1){
             page=root.table.getFieldCount();
           }else{
             page=nextBranch;
             root.table.evict(page);
           }
           nextBranch=root.table.getFieldCount();
           writeHeaderFields(branchBuf,branchFlags,used,prevBranch,nextBranch);
           root.table.getFile().writeAt(page,branchBuf);
           prevBranch=page;
           ArrayUtil.clear(branchBuf,12,500);
           parentEntries.get(index-1,entry);
           ByteUtil.writeIntBE(page,entry,keyLength+4,4);
           parentEntries.add(entry);
           used=0;
           index--;
         }
       }
       int branchPage;
       // A level that fits in one page is written to the root's page with the root flag and
       // appends nothing, so the size stops growing and the loop ends.
       if(nextBranch==-1){
         branchPage=root.recordNo;
         branchFlags|=1;
       }else{
         branchPage=nextBranch;
         nextBranch=-1;
         ByteUtil.writeIntBE(branchPage,entry,keyLength+4,4);
         parentEntries.add(entry);
       }
       writeHeaderFields(branchBuf,branchFlags,used,prevBranch,nextBranch);
       root.table.getFile().writeAt(branchPage,branchBuf);
     }
   }
   parentEntries.close();
 }

 @Override
protected boolean lookup(byte[][] keys,int search)throws SQLException{
   if((flags&0x2)!=0)return insertLeaf(keys,search);
   int limit = table.keyLength+POINTER_SIZE+sizeBytes;
   int initIndex=0;
   int i=0;
   byte[] keyBytes;
   if(table.keyType!=1){
     keyBytes=keys[1];
     i = ArrayUtil.binarySearch(this.value, 0, counter, limit, keyBytes);
   }else{
     keyBytes=ArrayUtil.resize(keys[1],0,keys[1].length,limit);
     ByteUtil.writeIntBE(search, keyBytes, table.keyLength,POINTER_SIZE);
     i = ArrayUtil.binarySearch(this.value, 0, counter, limit, keyBytes);
     initIndex = 1;
   }
   // A miss gives the insertion point, the first separator above the probe.
   if(i<0){
     i=-1-i;
     initIndex = 1;
   }
   int byteLength=i*limit;
   // An empty branch gets a new leaf child holding the key and one entry pointing to it.
   if(counter==0){
     IndexPage base=createChildPage(0);
     base.lookup(keys,search);
     base.flushPending();
     insertChildEntry(byteLength,keys[1],search,base.recordNo);
     return true;
   }
   if(i==counter&&initIndex==0){
     // the new key becomes the last key of this page
     i--;
     byteLength-=limit;
     ByteUtil.writeIntBE(search,this.value,byteLength+table.keyLength,POINTER_SIZE);
     addPending=true;
     flushPending();
   }
   IndexPage page;
   // A key past every separator follows the last entry of each page downward, raising that entry's
   // key and record to the new ones, until a leaf or an empty page is reached; otherwise the child
   // under the first separator not below the key is used.
   if(i>=counter){
     page=this;
     while(true){
       // raise the last key of each page on the way down
       int ofLeft=page.counter-1;
       ofLeft*=table.keyLength+POINTER_SIZE+page.sizeBytes;
       ArrayUtil.copyInto(keys[1],page.value ,ofLeft,page.table.keyLength);
       ByteUtil.writeIntBE(search,page.value,ofLeft+table.keyLength,POINTER_SIZE);
       page.addPending=true;
       page.flushPending();
       page=loadChild(page,ByteUtil.readIntBE(page.value,ofLeft+table.keyLength+POINTER_SIZE,page.sizeBytes),ofLeft);
       if(page.counter<=0)break;
       if((page.flags&0x2)!=0)break;
     }
   }else page=loadChild(this,ByteUtil.readIntBE(value,byteLength+table.keyLength+POINTER_SIZE,this.sizeBytes),byteLength);
   boolean r=page.lookup(keys,search);
   page.flushPending();
   return r;
 }
 
 /**
  * Removes the entry whose key equals keys[0] and whose record number is search, returning false
  * if none exists; keys are in ascending order, so the scan ends at the first greater key. The
  * entry after the removed one was stored relative to the removed key, so it is decoded in full
  * and re-encoded against the key before it.
  */
 private boolean deleteFromLeaf(byte[][] keys,int search)throws SQLException{
   int check=table.keyType!=1?34:32;
   int insertPoint=-1;
   byte[] prev=new byte[table.keyLength];
   int secondFieldWidthCur=0;
   byte[] temp=new byte[table.keyLength];
   int toCopy=-sizeBytes;
   int totalDataSize = value.length;
   int m=0;
   int prevLength=0;
   int midLength=0;
   int bytes=firstFieldStart/8+((firstFieldStart%8)==0?0:1);
   if(bytes>4)bytes=4;
   int idx;
   for(idx=0;idx<counter;idx++){
     toCopy+=sizeBytes;
     prevLength=extractBits(firstFieldBits,value,toCopy+firstFieldByte,firstFieldShift);
     midLength=extractBits(secondFieldBits,value,toCopy+secondFieldByte,secondFieldShift);
     m=table.keyLength-prevLength-midLength;
     totalDataSize-=m;
     for(int j=0;j<m;j++)
       temp[prevLength+j]=value[totalDataSize+j];
     for(int j=prevLength+m;j<temp.length;j++)
       temp[j]=((DbfColumn)table).paddingByte;
     int cmp=ArrayUtil.compareKeys(temp, keys[0]);
     if(cmp>0)return false;
     if(cmp==0&&(ByteUtil.readIntLE(value,toCopy,bytes)&recordMask)==search)break;
     for(int j=0;j<m;j++)
       prev[prevLength+j]=temp[prevLength+j];
     for(int j=0;j<midLength-secondFieldWidthCur;j++)
       prev[prevLength+m+j]=((DbfColumn)table).paddingByte;
     secondFieldWidthCur=midLength;
   }
   if(idx==counter)return false;
   // gap counts the key bytes released; for the last entry it is just its own stored bytes, which
   // border the free space.
   int gap=m;
   if(idx<(counter-1)){
     // the following entry takes the place of the removed one and is re-encoded against the previous key
     int removedLength=m;
     int removedEnd=totalDataSize;
     ArrayMover.move(value,toCopy+sizeBytes,toCopy,(counter-idx-1)*sizeBytes);
     ArrayUtil.clear(value,(counter-1)*sizeBytes,sizeBytes);
     // temp still holds the removed key, so placing the next entry's bytes after its prefix length
     // yields the next full key.
     prevLength=extractBits(firstFieldBits,value,toCopy+firstFieldByte,firstFieldShift);
     midLength=extractBits(secondFieldBits,value,toCopy+secondFieldByte,secondFieldShift);
     int nextLength=table.keyLength-prevLength-midLength;
     int nextStart=totalDataSize-nextLength;
     for(int j=0;j<nextLength;j++)
       temp[prevLength+j]=value[nextStart+j];
     for(int j=prevLength+nextLength;j<temp.length;j++)
       temp[j]=((DbfColumn)table).paddingByte;
     int duplicate;
     if(idx==0){
       duplicate=0;
     }else{
       duplicate=commonPrefixLength(prev,temp,temp.length-midLength);
     }
     // For keyLength 5, removing "ABC" between "AB" and "ABD": the next entry had prefix 2 and 1
     // byte "D", still shares 2 bytes with "AB", so grown is 1+1 = 2, newLength 1 and gap 1.
     int grown=gap+nextLength;
     int newLength=table.keyLength-duplicate-midLength;
     gap=grown-newLength;
     // Key data of later entries, together with the free area below it, moves up by gap, and the
     // re-encoded bytes go to the top of the two entries' old region.
     ArrayMover.move(value,counter*sizeBytes,counter*sizeBytes+gap,nextStart-counter*sizeBytes);
     ArrayUtil.copy(temp,duplicate,value,removedEnd+removedLength-newLength,newLength);
     writeChildBits(value,toCopy,duplicate,midLength);
   }
   // The page regains the released key bytes plus one entry slot.
   int released=gap+sizeBytes;
   counter--;
   ByteUtil.writeIntLE(counter,key,2,2);
   freeSpace+=released;
   ByteUtil.writeIntLE(freeSpace,key,12,2);
   if(parent!=null&&this.counter==0){
     // unlink the empty page and drop it from the parent
     updatePointer(prevPage,nextPage,false);
     updatePointer(nextPage,prevPage,true);
     int mid=findOffsetInParent();
     table.seekRecord(recordNo);
     table.evictEntry(this);
     ((IndexPage)parent).removeEntry(mid);
     parent.flushPending();
   }
   removePending=true;
   addPending=true;
   return true;
 }


 /**
  * Removes the branch entry at the byte offset by shifting later entries down; an emptied non-root
  * page is unlinked from its siblings and removed from its parent the same way as an empty leaf,
  * which can cascade toward the root.
  */
 private void removeEntry(int offset)throws SQLException{
   int limit = table.keyLength+POINTER_SIZE+sizeBytes;
   int byteLength=(counter-1)*limit-offset;
   ArrayMover.move(value,offset+limit,offset,byteLength);
   counter--;
   ByteUtil.writeIntLE(counter,key,2,2);
   if(parent!=null&&counter==0){
     // unlink the empty page and drop it from the parent
     updatePointer(prevPage,nextPage,false);
     updatePointer(nextPage,prevPage,true);
     int mid=findOffsetInParent();
     table.seekRecord(recordNo);
     table.evictEntry(this);
     ((IndexPage)parent).removeEntry(mid);
     parent.flushPending();
   }
   removePending=true;
   addPending=true;
 }

 /**
  * Deletes the entry for keys with record number maybe.
  */
 @Override
protected boolean lookupNext(byte[][] keys,int maybe) throws SQLException{
   return deleteFromSubtree(keys,ByteUtil.toBytes(maybe),maybe);
 }

 /**
  * Searches as lookupRowId does: binary search on keys[1], one candidate child for keys other than
  * type 1, otherwise each child from the first separator not below keys[1] up to the first
  * strictly greater one. The first child that reports a deletion is flushed and true is returned.
  */
 private boolean deleteFromSubtree(byte[][] keys,byte[] searchBytes,int maybe)throws SQLException{
   if((flags&0x2)!=0)return deleteFromLeaf(keys,maybe);
   int limit = table.keyLength+POINTER_SIZE+sizeBytes;
   int p=0;
   int byteLength=ArrayUtil.binarySearch(this.value, 0, this.counter, limit, keys[1]);
   int i=counter;
   if(byteLength<0)byteLength=-1-byteLength;
   if(table.keyType!=1&&byteLength<counter){
     i=byteLength+1;
   }
   p=byteLength*limit;
   for(int index=byteLength;index<i;index++){
     int c=ArrayUtil.compareAt(value,p,keys[1]);
     if(c>=0){
       IndexPage child=loadChild(this,ByteUtil.readIntBE(this.value, p+table.keyLength+POINTER_SIZE, sizeBytes),p);
       if(child.deleteFromSubtree(keys,searchBytes,maybe)){
         child.flushPending();
         return true;
       }
       if(c>0)return false;
     }
     p+=limit;
   }
   return false;
 }
 }
