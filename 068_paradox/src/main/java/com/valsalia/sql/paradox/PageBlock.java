/*
 * Holds one fixed-size block of an index or record file in memory: a six-byte header of next link,
 * previous link and last-record offset, followed by records of recordSize bytes packed from slot
 * 0. readHeader loads and validates the block, the record methods change data and recordCount in
 * memory, and writeBlock re-encodes the header and writes the block back at blockNumber. The tree
 * walks (traverse, insertIndexed, removeEntry, updateEntry) treat each record as a key followed by
 * a two-byte child reference and pick a child by comparing against the next record's key. They
 * recurse through index.getBlock with a level count that drops by one per step, and at level 1
 * hand off to index.parent. KeyHeader objects carry a block's first record, number and count back
 * up so each level can rebuild its entry for the child.
 */
package com.valsalia.sql.paradox;

import com.valsalia.concurrent.FileHandle;
import com.valsalia.global.SQLState;
import com.valsalia.global.ByteCodec;
import com.valsalia.global.IntList;
import com.valsalia.global.BlockBase;
import com.valsalia.global.ArrayUtil;
import com.valsalia.sql.Comparator;
import com.valsalia.sql.Condition;
import com.valsalia.util.ArrayMover;

import java.sql.SQLException;

// \u7d22\u5f15\u6587\u4ef6\u76ee\u5f55\u6216\u8bb0\u5f55\u5757\u5934(\u4e3b\u952e\u7d22\u5f15\u6587\u4ef6\u52a8\u6001\u533a\u4f7f\u7528\u76f8\u540c\u7ed3\u6784)
class PageBlock extends BlockBase {
    
    /**
     * Two bytes each for next link, previous link and last-record offset, so record n starts at
     * byte 6 + n*recordSize.
     */
    static final int HEADER_SIZE = 6;
    /**
     * The whole block, blockSize bytes; readHeader fills it from the file and writeBlock stores it
     * back.
     */
    byte[] data;
    int nextBlock;
    int prevBlock;
    /**
     * Kept only in memory while the block is edited; the header's offset field is refreshed from
     * it by writeBlock.
     */
    int recordCount;
    int recordSize;
    
    int unusedIndex = -1;
    int blockNumber = 0;
    
    /**
     * blockNumber stays 0 until a caller sets it, and readHeader and writeBlock both use it.
     */
    PageBlock(int blockSize,int recordSize) {
        // The buffer starts zeroed and recordCount starts at 0, so the block is empty until
        // readHeader or a record method runs.
        this.data = new byte[blockSize];
        this.recordSize = recordSize;
    }
    
    private SQLException createException(ParadoxIndex index,String message) throws SQLException {
        // Returns the exception rather than throwing it, so every caller writes throw; the message
        // gives the block's byte position from the file header and the table.
        return SQLState.SQLException(message+" at position "+index.header.blockOffset(blockNumber)+" of "+index.table,139264);
    }
    
    // reads the whole block and checks the header values
    protected void readHeader(ParadoxIndex index) throws SQLException {
        // \u8bfb\u53d6
        if (index.header.readBlock(blockNumber,data,index.store)<1024){
            // A read result below 1024 is rejected before any header field is parsed.
            throw createException(index,"An invalid data block");
        }
        // \u91c7\u7528\u5c0f\u7aef\u5b57\u8282\u5e8f \u6700\u9ad8\u4f4d\u662f\u7b26\u53f7\u4f4d
        nextBlock = ByteCodec.readLittleEndian(data,0,2);
        // Both links are read as unsigned 16-bit values.
        prevBlock = ByteCodec.readLittleEndian(data,2,2);
        // offset of the last record, negative for an empty block
        short nb = (short) ByteCodec.readLittleEndian(data,4,2);
        // The count comes from the offset of the last record. With recordSize 10, nb 20 gives 3
        // records, and nb -10 gives 0, which is what buildHeader and writeBlock store for an
        // empty block.
        recordCount = nb / recordSize + 1;
        
        // The block is accepted only if the count lies between 0 and recordsPerBlock, the offset
        // is a whole multiple of recordSize, both links stay within blockCount, neither link
        // points back at this block, and the links differ unless both are 0. With recordSize 10,
        // an offset of 15 fails the multiple test.
        if (recordCount >= 0 && recordCount <= index.header.recordsPerBlock && nb % recordSize ==0 &&
            prevBlock <= index.header.blockCount &&
        	nextBlock <= index.header.blockCount &&
        	blockNumber != prevBlock &&
        	blockNumber != nextBlock &&
        	(prevBlock != nextBlock || prevBlock == 0))
            return;
    	// The header fields have already been overwritten when this throws, so the object no
    	// longer holds its earlier values.
    	throw createException(index,"An invalid data block");
    }
    
    // \u8bfb\u53d6\u6307\u5b9a\u5757\u5185\u6307\u5b9a\u4f4d\u7f6e\u8bb0\u5f55\u5230\u63d0\u4f9b\u7684\u6570\u7ec4\u67d0\u4e00\u6307\u5b9a\u5904\u5e76\u8fd4\u56de\u5b9e\u9645\u8bfb\u53d6\u7684\u8bb0\u5f55\u6570
    protected int readRecords(int record,byte data[][],int n,int count) {
        // Copies at most count records starting at slot record into data[n], data[n+1] and so on.
        // With recordCount 5, record 3 and count 10, two records are copied and 2 is returned; a
        // record at or past recordCount copies nothing and returns 0.
        int read = recordCount - record;
        if (read<=0) {
            read = 0;
        } else {
            if (read>count)
                read = count;
            // Each destination array must hold at least recordSize bytes.
            for (int i =0,ip = HEADER_SIZE+record*recordSize; i<read; i++,ip+=recordSize)
                System.arraycopy(this.data,ip,data[n+i],0,recordSize);
        }
        return read;
    }
    
    // builds an empty block
    protected final static byte[] buildHeader(FileHeader header) throws SQLException {
        // The zeroed buffer leaves both links at 0, and the offset field is set to -recordSize,
        // which readHeader turns into a count of 0.
        byte[] data = new byte[header.blockSize];
        ByteCodec.writeLittleEndian(-header.recordSize,data,4,2); // \u8d1f\u53f7\u6ce8\u610f
        return data;
    }
    
    protected void appendRecord(byte[] tempRecord_b8) {
        // Writes into slot recordCount without a bounds check, so the caller must make sure the
        // block still has room.
        ArrayUtil.copy(tempRecord_b8,0,data,HEADER_SIZE+(recordCount)*recordSize,recordSize);
        recordCount++;
    }
    
    /**
    * \u5c06\u63d0\u4f9b\u7684\u8bb0\u5f55\u63d2\u5165\u5230\u5757\u5185\u7684\u6307\u5b9a\u4f4d\u7f6e
    */
    protected void insertRecord(int p1_i,byte[] tempRecord_b8) {
        // Shifts slots p1_i to the end one slot right to open slot p1_i. With recordCount 4 and
        // p1_i 1, three records move from slot 1 to slot 2; p1_i equal to recordCount moves
        // nothing and simply appends.
        int p1 = HEADER_SIZE+p1_i*recordSize,
        p2 = p1+recordSize,
        n = (recordCount-p1_i)*recordSize;
        ArrayMover.move(data,p1,p2,n);
        ArrayUtil.copy(tempRecord_b8,0,data,p1,recordSize);
        recordCount++;
    }

	/**
	 * n is a hint: slot n is tried first, then every slot from 0 is scanned; the first slot whose
	 * first keyLength bytes match is removed. A negative n skips the hint, and null means no
	 * match. The result is a bare byte[] or, when prefetch is set, an Object[] of record and
	 * KeyHeader.
	 */
	protected Object findRecord(ParadoxIndex index,int n,byte tempKey[],final int keyLength, boolean prefetch) {
        if(n>=0) {
           int p = HEADER_SIZE+n*recordSize;
           if (ArrayUtil.compare(tempKey,0,keyLength,data,p,keyLength)==0)
               return removeRecord(index,this,n,p,prefetch);
        }
        for (int m =0,p = HEADER_SIZE; m<recordCount; m++,p+=recordSize) {
            if (ArrayUtil.compare(tempKey,0,keyLength,data,p,keyLength)==0)
                return removeRecord(index,this,m,p,prefetch);
        }
        return null;
    }
    
    /**
     * Always passes true to removeRecord, so a hit returns the removed record together with a
     * KeyHeader.
     */
    protected Object[] findRecordValues(ParadoxIndex index,byte tempKey[],final int keyLength) {
        for (int m =0,p = HEADER_SIZE; m<recordCount; m++,p+=recordSize) {
            if (ArrayUtil.compare(tempKey,0,keyLength,data,p,keyLength)==0)
                return (Object[]) removeRecord(index,this,m,p,true);
        }
        return null;
    }
    
    /**
     * When keepBlockHeader is set, the KeyHeader is taken before removal so previousFirstRecord
     * keeps the block's old first record. The tail is then shifted left, the freed last slot is
     * zeroed and the count drops. For recordCount 3 and n 0, slots 1 and 2 move to 0 and 1 and
     * slot 2 is cleared. Nothing is written to the file here.
     */
    private static Object removeRecord(ParadoxIndex index,PageBlock block,int n,int p,boolean keepBlockHeader) {
        KeyHeader keyHeader = keepBlockHeader?createBlock(block):null;
        byte b[] = new byte[block.recordSize];
        System.arraycopy(block.data,p,b,0,block.recordSize);
        ArrayMover.move(block.data,p+block.recordSize,p,(block.recordCount-n-1)*block.recordSize);
        ArrayUtil.clear(block.data,p+(block.recordCount-n-1)*block.recordSize,block.recordSize);
        block.recordCount--;
        if (keepBlockHeader) {
            fillBlock(keyHeader,block,FileHeader.hasAuxFields(index.header.fileType));
        }
        // Callers cast the result according to the keepBlockHeader flag they passed.
        return keepBlockHeader ? new Object[]{b,keyHeader} : (Object) b;
    }

    /**
     * Overwrites slot n in place; recordCount is unchanged, so n must already hold a record.
     */
    protected void setRecord(int n,byte b[]) {
        ArrayUtil.copy(b,0,data,HEADER_SIZE+n*recordSize,recordSize);
    }
    
    protected void writeBlock(FileHandle store,FileHeader header) throws SQLException {
        ByteCodec.writeLittleEndian(nextBlock,data,0,2);
        ByteCodec.writeLittleEndian(prevBlock,data,2,2);
        // The stored offset is that of the last record: 3 records of size 10 give 20, and 0
        // records give -recordSize, the same value buildHeader writes.
        ByteCodec.writeLittleEndian((recordCount-1)*recordSize,data,4,2);
        header.writeBlock(blockNumber,data,store);
    }
    
    /**
    * \u5c06\u6307\u5b9a\u8282\u70b9\u5185\u7684\u8bb0\u5f55\u8f6c\u79fb\u81f3\u63d0\u4f9b\u5757\u7684\u6570\u636e\u533a
    */
    protected void moveTail(int index,PageBlock target) {
        // Moves slots index through the end to the start of target, replacing whatever target
        // held. With recordCount 7 and index 4, records 4 to 6 become target slots 0 to 2, the
        // vacated source bytes are zeroed, and the source keeps 4 records. An index at or past
        // recordCount just sets the target count to 0 without touching its bytes.
        int c = recordCount-index;
        if (c>0) {
            int fromIndex = HEADER_SIZE+(recordCount-c)*recordSize;
            ArrayUtil.copy(data,fromIndex,target.data,PageBlock.HEADER_SIZE,c*recordSize);
            ArrayUtil.clear(data,fromIndex,c*recordSize);
            target.recordCount = c;
            recordCount -= c;
        } else {
            target.recordCount = 0;
        }
    }
    
    /**
    * @return 0: no match, 1: match, 2: beyond the searched range, 4: before the searched range
    */
    private static final int searchKey( boolean descending,byte[] tempIndexBlockKeyOfsset,int offset,final int len,byte[][] k,int op,Object key) throws SQLException {
        // The search starts at the middle key and covers all of k; for 5 keys point is 2 and the
        // range is 0 to 4.
        return search( descending,tempIndexBlockKeyOfsset,offset,len,k,op,key,(k.length-1)/2,0,k.length-1); 
    }
    
    final private static int search(final boolean invAsc,final byte[] tempIndexBlockKeyOfsset,final int keyOfs,final int len,final byte[][] keys,final int op,final Object key,final int point,int offset,int maxi) throws SQLException {
        // This operator code returns a match without comparing anything.
        if (op==96)
            return 1;
        
        // A positive match moves the search toward higher key indexes, a negative one toward
        // lower.
        int match = ArrayUtil.compareKey(tempIndexBlockKeyOfsset,keyOfs,len,keys[point]);
        switch (op) {
            case 36 : {
                // A definite mismatch is reported as past or before the range by its sign, with
                // the two codes swapped for descending indexes. A zero or Integer.MAX_VALUE result
                // falls through to evaluating the decoded column value against the operand array.
                if (match!=0&&match!=Integer.MAX_VALUE) {
                    if (match>0) return invAsc?4:2;
                    return invAsc?2:4;
                }
                Boolean status = com.valsalia.expression.Evaluator.evaluate(ArrayUtil.toValue(tempIndexBlockKeyOfsset,keyOfs,len),(Object[])key,32,null);
                // The instanceof test also rejects a null result.
                if (status instanceof Boolean && status.booleanValue()) return 1;
                return 0;
            }
            case 38:{
                if (match==0) return 1;
                // binary search over the sorted keys
                if (match>0) offset = point+1;
                else maxi = point-1;
                // Each step narrows offset and maxi around point and recurses on their midpoint;
                // it stops once the range is empty or the midpoint repeats. For 5 keys, a positive
                // match at point 2 sets offset 3 and maxi 4 and moves on to point 3.
                int next = (offset+maxi)/2;
                if (offset<=maxi && next!=point)
                    return search(invAsc,tempIndexBlockKeyOfsset,keyOfs,len,keys,op,key,next,offset,maxi);
                // With no equal key, the value is past the range only if the last compared key was
                // the final one and it was smaller; the same holds in reverse for the first key.
                if (match>0) {
                    if (point>=keys.length-1) return invAsc?4:2;
                    return 0;
                }
                if (point<=0) return invAsc?2:4;
                return 0;
            }
            case 39 : {
                if (match==0) return 1;
                // Walks upward one key at a time from the starting point while the value sorts
                // after the key; a value below a key before the last gives the before-range code.
                if (point<maxi) {
                    if (match>=0) {
                        return search(invAsc,tempIndexBlockKeyOfsset,keyOfs,len,keys,op,key,point+1,offset,maxi);
                    }
                    return invAsc?2:4;
                }
                // At the last key, a value below it counts as a match and a value above it as past
                // the range.
                if (match<=0) return 1;
                return invAsc?4:2;
            }
            default:
                return invAsc?Comparator.descendingStatus(match,op):Comparator.ascendingStatus(match,op);
        }
    }
    
    /**
     * Starts with bit 1 set; only the column mapped to column 0 ORs its range bits 2 and 4 into
     * the result. The first column that fails clears bit 1 and stops the loop, and a part with bit
     * 2 also stops it. A first column returning 2 gives 1|2 = 3, then the failure subtracts 1,
     * leaving 2.
     */
    private static int matchFilter(byte[] col,int ofs,ParadoxIndex index,final Condition c) throws SQLException {
        int match = 1;
        for (int i = 0;i<c.columnIndexes.length;i++) {
            int key = index.fieldToColumn[c.columnIndexes[i]];
            ParadoxColumn cx = index.header.columns[key];
            // The column's bytes are read at ofs plus cx.length, for getColumnSize bytes.
            int part = searchKey(index.header.descending, col,ofs+cx.length,cx.getColumnSize(),
            c.valueBytes[i],c.operators[i],c.operands[i]);
            if (key==0) match |= part; // first column
            if ((part&1)==0) {
                if ((match&1)!=0) match--;
                break;
            } else if ((part&2)!=0) break;
        }
        return match;
    }
    
    protected void scanMatching(Object visitor,ParadoxIndex index,final Condition c) throws SQLException {
        // Records are scanned in slot order, and the first one whose status carries bit 2 ends the
        // scan, so no later records are tested.
        for (int ofs = HEADER_SIZE,i = 0;i<recordCount;i++,ofs += recordSize) {
            int match = matchFilter(data,ofs,index,c);
            if ((match&2)!=0)
                break;   
            else if ((match&1)!=0) {
                // With no parent the visitor is a RecordList and gets a key built from slot i;
                // otherwise it is an IntList and gets the child block number stored after the key.
                if (index.parent==null)
                	((com.valsalia.util.RecordList) visitor).add(ParadoxIndex.buildKey(this,i,index.header.keyLength));
                else {
                    int blockNumber = readPageRef(data,ofs+index.header.keyLength);
                    ((IntList)visitor).add(blockNumber);
                }
            }
        }
    }
    
    // stored with the sign bit flipped
    private static final int readPageRef(byte[] data,int ofs) {
        // If the top bit is set it is cleared, otherwise it is set: bytes 0x80 0x05 read as 5.
        if (data[ofs]<0) return ByteCodec.readBigEndian(data,ofs,2) & Short.MAX_VALUE;
        else return ByteCodec.readBigEndian(data,ofs,2)|0x8000;
    }
    
    protected final static void writePageRef(int blockNumber,byte[] data,int ofs) {
        // Writing 5 first stores 0x00 0x05, then the top bit is flipped to give 0x80 0x05, which
        // readPageRef turns back into 5.
        ByteCodec.writeBigEndian(blockNumber,data,ofs,2);
        if (data[ofs]>=0) data[ofs] |= Byte.MIN_VALUE;
        else data[ofs] &= Byte.MAX_VALUE;
    }
    
    private final static byte[] firstRecord(PageBlock block) {
        byte[] data = new byte[block.recordSize];
        // Copies slot 0 even when recordCount is 0, in which case the bytes are whatever that slot
        // holds.
        System.arraycopy(block.data,HEADER_SIZE,data,0,data.length);
        return data;
    }
        
    protected final static KeyHeader createBlock(PageBlock block) {
        // Only the old first record is captured, as a snapshot taken before a change; fillBlock
        // fills in the rest once the change is done.
        KeyHeader keyHeader = new KeyHeader();
        keyHeader.previousFirstRecord = firstRecord(block);
        return keyHeader;
    }
    
    protected final static KeyHeader createBlockKeyed(PageBlock block,boolean primaryKey) {
        KeyHeader keyHeader = new KeyHeader();
        keyHeader.firstRecord = firstRecord(block);
        keyHeader.blockNumber = block.blockNumber;
        // The count is the number of records for a primary-key block, otherwise the sum of child
        // counts stored in its records.
        if (primaryKey)
            keyHeader.count = block.recordCount;
        else
            keyHeader.count = sumChildRefs(block);
        return keyHeader;
    }
    
    protected final static void fillBlock(KeyHeader keyHeader,PageBlock block,boolean primaryKey) {
        keyHeader.firstRecord = firstRecord(block);
        keyHeader.blockNumber = block.blockNumber;
        if (primaryKey)
            keyHeader.count = block.recordCount;
        else
            keyHeader.count = sumChildRefs(block);
    }
    
    protected final static int sumChildRefs(PageBlock block) {
        // Reads a two-byte reference that starts 4 bytes before the end of each record; with
        // recordSize 12 that is bytes 8 and 9 of every slot.
        int ofs = HEADER_SIZE+block.recordSize-4;
        int count = 0;
        for (int i = 0;i<block.recordCount;i++,ofs += block.recordSize) count += readPageRef(block.data,ofs);
        return count;
    }
    
    protected void traverse(Object visitor,ParadoxIndex index,int n,final Condition c) throws SQLException {
        if (this.recordCount==0) return;
        int i, j;
        // n is the number of levels left. Child i is visited unless the filter reports the next
        // record's key as still before the range, in which case child i holds only keys below it.
        // A status with bit 2 on the next key ends the walk after child i, and the last child is
        // visited whenever the loop finishes.
        for (i = 0,j = HEADER_SIZE;i<recordCount-1;i++,j += recordSize) {
            int match = matchFilter(data,j+recordSize,index,c);
            
            if ((match&4)==0)
                descend(readPageRef(data,j+index.header.keyLength),visitor,index,n,this,c);
            if ((match&2)!=0)
                return;
        }
        descend(readPageRef(data,j+index.header.keyLength),visitor,index,n,this,c);
    }
    
    private static void descend(int i,Object visitor,ParadoxIndex index,int n,PageBlock block,final Condition c) throws SQLException {
        // A child number of 0 or less marks a broken block. Above level 1 the walk continues in
        // the child index block; at level 1 the parent table reports the data block's records.
        if (i>0) {
            if (n>1)
                index.getBlock(i).traverse(visitor,index,n-1,c);
            else {
                index.parent.writeRecord(i,visitor,c);
            }
        } else throw block.createException(index,"An invalid index data block");
    }
    
    protected Object[] insertIndexed(ParadoxIndex index,int levels,byte[] tempRecord_b8,final int keyLength,ParadoxIndex[] mode) throws SQLException {
        int n,i;
        
            n= 0;
            i= HEADER_SIZE;
            
            if (recordCount==0) {
                // An empty index block is accepted only as the single-level root of an empty
                // table; it is seeded with one entry pointing at the parent's first block.
                if (index.parent.header.recordCount >0 || index.header.recordCount >0 || levels >1)
                    throw createException(index,"An invalid index data block");
                
                writePageRef(index.parent.header.firstBlock,data,i+keyLength);
                recordCount++;
                index.header.recordCount ++;
            }
            
            // Advances while the next entry's key is at most the new key. For keys 10, 20 and 30
            // and new key 25 it stops at n 1; a key below 10 stays at entry 0.
            for (;n<recordCount-1 && ArrayUtil.compare(data,i+recordSize,keyLength,tempRecord_b8,0,keyLength)<=0;i+=recordSize,n++)
            ;
            
            int childBlockNumber = readPageRef(data,i+keyLength);
            return insertIntoChild(childBlockNumber,index,levels,this,n,tempRecord_b8,keyLength,mode);
    }
        
    private static Object[] insertIntoChild(int childBlockNumber,ParadoxIndex index,int n,PageBlock block,int i,byte[] r,final int keyLength,ParadoxIndex[] mode) throws SQLException {
        Object[] key;
        if (childBlockNumber>0) {
            if (n>1)
                key = index.getBlock(childBlockNumber).insertIndexed(index,n-1,r,keyLength,mode);
            else
                key = index.parent.readBlockRecords(childBlockNumber,r,keyLength,mode);
        } else throw block.createException(index,"An invalid index data block");
        
        // After the child returns, key[1] describes the child's new state and replaces entry i;
        // this block is written before any new entry is added.
        block.setRecord(i,ParadoxIndex.buildHeader((KeyHeader)key[1],keyLength));
        block.writeBlock(index.store,index.header);
        // A non-null key[2] describes an extra block whose entry is placed at slot i+1, and the
        // KeyHeaders from that call replace key[1] and key[2] for the caller. Otherwise key[1]
        // becomes a fresh header for this block, with its count summed from child references.
        if (key[2]!=null) {
            Object[] object = (Object[])index.readBlockRecord(block,i+1,ParadoxIndex.buildHeader((KeyHeader)key[2],keyLength),mode,true);
            key[1]=object[1];
            key[2]=object[2];
        } else {
            KeyHeader keyHeader = createBlock(block);
            fillBlock(keyHeader,block,false);
            key[1]=keyHeader;
        }
        return key;
    }

    protected Object[] findInsertPosition(ParadoxIndex index,byte[] tempRecord_b8,final int keyLength,ParadoxIndex[] col) throws SQLException {
        int i = HEADER_SIZE;
        int n;
        for (n = 0;n<recordCount;n++,i += recordSize) {
            int t =  ArrayUtil.compare(data,i,keyLength,tempRecord_b8,0,keyLength);
            // Stops at the first key greater than the new one, so a duplicate lands after equal
            // keys; plain file types reject an equal key instead.
            if (t>0) break;
            else if (t==0 && FileHeader.isPlainType(index.header.fileType))
                throw createException(index,"Failed to insert new data for primary key violation ");
        }
        return (Object[])index.readBlockRecord(this,n,tempRecord_b8,col,true);
    }
    
    protected Object[] removeEntry(ParadoxIndex index,int n,byte[] tempCompareBuffer,final int keyLength) throws SQLException {
        if (recordCount==0) return null;
        int i,j;
        // Stops at entry i, the last entry whose key is at most the search key (entry 0 if it is
        // below all of them), and leaves j at that entry's byte offset.
        for (i = 0,j = HEADER_SIZE;i<recordCount-1;i++,j += recordSize) {
            if (ArrayUtil.compare(data,j+recordSize,keyLength,tempCompareBuffer,0,keyLength)>0)
                break;
        }

        int childBlockNumber = readPageRef(data,j+keyLength);
        return removeFromChild(childBlockNumber,index,n,this,i,j,tempCompareBuffer,keyLength);
    }
    
    private static Object[] removeFromChild(int childBlockNumber,ParadoxIndex index,int n,PageBlock block,int i,int j,byte[] r,final int keyLength) throws SQLException {
        Object[] key;
        if (childBlockNumber>0) {
            if (n>1)
                key = index.getBlock(childBlockNumber).removeEntry(index,n-1,r,keyLength);
            else {
                if (FileHeader.isPlainType(index.parent.header.fileType))
                    key = (Object[]) index.parent.getRecord(childBlockNumber,r,true);
                else
                    key = index.parent.getRecords(childBlockNumber,r);
            }
        } else throw block.createException(index,"An invalid index data block");
        
        // A null from the child means nothing was removed, and this block is left as it is.
        if (key==null) return null;
        
        KeyHeader keyHeader = (KeyHeader) key[1];
        // If the child still counts anything, entry i is rebuilt and written. Otherwise the entry
        // is dropped, releaseBlock is called with this block and the index record count drops; at
        // 0 or below, tableFlag is set to 1 before the header is committed.
        if (keyHeader.count >0) {
            block.setRecord(i,ParadoxIndex.buildHeader(keyHeader,keyLength));
            block.writeBlock(index.store,index.header);
            keyHeader = createBlock(block);
            fillBlock(keyHeader,block,false);
            key[1] = keyHeader;
        } else {
            key[1] = ((Object[])removeRecord(index,block,i,j,true))[1];
            index.releaseBlock(block);
            index.header.recordCount --;
            if (index.header.recordCount <=0)
                index.header.tableFlag=1;
            index.commitHeader();
        }
        return key;
    }
    
    protected byte[] replaceRecord(ParadoxIndex index,int nrecord,byte[] tempKey,final int keyLength,byte[] b) {
        // Same lookup order as findRecord: hint slot first, then a full scan; the whole record is
        // replaced with b and its key returned, or null on no match.
        if (nrecord>=0) {
            int i = HEADER_SIZE+nrecord*recordSize;
            if (ArrayUtil.compare(tempKey,0,keyLength,data,i,keyLength)==0) {
                setRecord(nrecord,b);
                return ParadoxIndex.buildKey(this,nrecord,keyLength);
            }
        }
        for (int n = 0,i = HEADER_SIZE;n<recordCount;n++,i += recordSize) {
            if (ArrayUtil.compare(tempKey,0,keyLength,data,i,keyLength)==0) {
                setRecord(n,b);
                return ParadoxIndex.buildKey(this,n,keyLength);
            }
        }
        return null;
    }
    
    protected static byte[] findMatchingRecord(PageBlock block,byte[] b,final int keyLength) {
        // The key searched for is the first keyLength bytes of b itself, and the matching slot is
        // overwritten with b.
        for (int n = 0,i = HEADER_SIZE;n<block.recordCount;n++,i += block.recordSize) {
            if (ArrayUtil.compare(b,0,keyLength,block.data,i,keyLength)==0) {
                block.setRecord(n,b);
                return ParadoxIndex.buildKey(block,n,keyLength);
            }
        }
        return null;
    }
    
    protected byte[] updateEntry(ParadoxIndex index,int n,byte[] tempCompareBuffer,final int keyLength,byte[] b) throws SQLException {
        if (recordCount==0) return null;
        int i ,jofs;
        // Picks the child the same way removeEntry does.
        for (i = 0,jofs = HEADER_SIZE;i<recordCount-1;i++,jofs += recordSize) {
            if (ArrayUtil.compare(data,jofs+recordSize,keyLength,tempCompareBuffer,0,keyLength)>0)
                break;
        }
        
        int childBlockNumber = readPageRef(data,jofs+keyLength);
        return updateChild(childBlockNumber,index,n,this,i,jofs,tempCompareBuffer,keyLength,b);
    }
    
    private static byte[] updateChild(int childBlockNumber,ParadoxIndex index,int n,PageBlock block,int i,int j,byte[] tempRecord,final int keyLength,byte[] newRecord) throws SQLException {
       if (childBlockNumber>0) {
           if (n>1)
                return index.getBlock(childBlockNumber).updateEntry(index,n-1,tempRecord,keyLength,newRecord);
           else if (FileHeader.isPlainType(index.parent.header.fileType)) {
               // For plain file types, the child reached must equal the block number looked up
               // from the old record, otherwise the block is rejected. Unlike insert and remove,
               // nothing in this block is rewritten on the way back.
               if (childBlockNumber != index.getBlockNumber(tempRecord)) throw block.createException(index,"An invalid index data block");
                return index.parent.updateKeyAt(childBlockNumber,tempRecord,newRecord);
           } else return index.parent.getKeyAt(childBlockNumber,newRecord);
       } else throw block.createException(index,"An invalid index data block");
    }
}
