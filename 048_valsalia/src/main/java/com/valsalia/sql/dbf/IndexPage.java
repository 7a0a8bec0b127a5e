/*
 * Keeps index keys in fixed-size pages of an index file. Each page is an 8-byte header (entry
 * count, then the id of one child page, both little-endian) followed by entries, each a record
 * pointer and a key. Search, scans, insertion and deletion consult the child only while looking at
 * the first entry. On insert, a full page moves part of its entries into a newly allocated page
 * that becomes its child. insertKey and removeAt end with flush, which writes the header and
 * entries arrays back; bulkLoad instead builds pages from a sorted buffer and writes whole blocks
 * directly. encodeValue turns column values into byte strings compared byte by byte.
 */
package com.valsalia.sql.dbf;

import com.valsalia.concurrent.PageBuffer;
import com.valsalia.expr.Predicate;
import com.valsalia.expr.SortBuffer;
import com.valsalia.global.SQLState;
import com.valsalia.sql.Money;
import com.valsalia.util.ByteCodec;
import com.valsalia.util.DateConverter;
import com.valsalia.util.ArrayUtil;
import com.valsalia.util.IntList;
import com.valsalia.util.ValueConverter;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

/** the page in the index file */
class IndexPage extends IndexNodeBase {
    /** null-pointer, also means none pointer. */
    final static int NONE = 0;
    private int recordSize;
    /**
     * Also the factor between a page id and its file offset: a child id times capacity gives the
     * offset, and offsets divided by capacity give the ids stored in headers.
     */
    private int capacity;
    /** the sub page's id or pointer. */
    private int childPage;
    @SuppressWarnings("unused")
	private int level;
    @SuppressWarnings("unused")
    private final static int LEAF = 1;
    @SuppressWarnings("unused")
	private final static int BRANCH = 2;

    /** load from index file. */
    protected IndexPage(DBFBlockGroup table, int recordSize, int capacity) throws SQLException {
        super(table);
        this.recordSize = recordSize;
        this.capacity = capacity;
        // Must follow the two assignments, because loadHeader sizes its buffers from capacity and
        // recordSize.
        loadHeader();
    }

    /** load the sub page. */
    private IndexPage(IndexPage parent, int id) throws SQLException {
        // Offset is the child id times capacity, the inverse of the division used when child ids
        // are written.
        super(parent, id * parent.capacity);
        this.recordSize = parent.recordSize;
        this.capacity = parent.capacity;
        loadHeader();
    }

    /** read the page's header and entries. */
    private synchronized void loadHeader() throws SQLException {
        header = new byte[8];
        // Header and entries together fill capacity * recordSize bytes, the same block size
        // bulkLoad writes.
        entries = new byte[capacity * recordSize - header.length];
        table.getFile().readEntry(pageOffset, header, entries);
        // Bytes 0 to 3 hold the entry count and bytes 4 to 7 the child page id; NONE there means
        // no child.
        count = ByteCodec.readIntLE(header, 0, 4);
        childPage = ByteCodec.readIntLE(header, 4, 4);
    }

    @Override
	protected synchronized void collectRows(IntList result, Predicate predicate, byte[][] keys) throws SQLException {
        // Each entry is table.state bytes, a pointerSize-byte record pointer then the key, so key
        // comparison starts at pos + pointerSize. With count zero the loop never runs and the
        // child is not searched.
        int pos = 0;
        for (int i = 0; i < count; i++) {
            // The result is read as bits: 4 skips the child, 2 stops the scan, 1 reports this
            // entry's record pointer.
            int flag = searchPosition(entries, pos + pointerSize, table.length, keys, NONE, predicate);
            if (i == 0 && childPage != NONE && (flag & 4) == 0) {
                // Only the first entry can trigger the descent, so the child subtree is searched
                // once, before any of this page's entries are reported.
                new IndexPage(this, childPage).collectRows(result, predicate, keys);
            }
            if ((flag & 2) != 0) break;
            if ((flag & 1) != 0) {
                result.setCount(ByteCodec.readIntLE(entries, pos, pointerSize));
            }
            pos += table.state;
        }
    }

    @Override
	protected final synchronized void writeRows(IntList result) throws SQLException {
        // Child first, then this page's entries in stored order; unlike collectRows, the child is
        // visited even when count is zero.
        if (childPage != NONE) {
            new IndexPage(this, childPage).writeRows(result);
        }
        int pos = 0;
        for (int i = 0; i < count; i++) {
            result.setCount(ByteCodec.readIntBE(entries, pos, pointerSize));
            pos += table.state;
        }
    }

    @Override
	protected boolean deleteKey(byte[][] columns, int recordNo) throws SQLException {
        // Four little-endian bytes, so the number can be compared byte for byte with the pointer
        // stored in each entry.
        return removeKey(columns, ByteCodec.intToBytesLE(recordNo), recordNo);
    }

    private synchronized boolean removeKey(final byte[][] columns, byte[] recordNo, int id) throws SQLException {
        int pos = 0;
        for (int i = 0; i < count; i++) {
            // Entries are scanned in ascending key order; cmp > 0 means the stored key sorts after
            // the one being removed.
            int cmp = ArrayUtil.compareRange(entries, pos + pointerSize, columns[0]);
            // The child is tried only at the first entry and only when that entry's key is not
            // smaller than the target.
            if (i == 0 && childPage != NONE && cmp >= 0
                    && new IndexPage(this, childPage).removeKey(columns, recordNo, id)) {
                return true;
            }
            // Past the target key nothing later in this page can match, so the scan ends and false
            // is returned.
            if (cmp > 0) break;
            // 若索引值相同且唯一标识相同，即删除当前行
            if (cmp == 0 && ArrayUtil.compareRange(entries, pos, recordNo) == 0) {
                removeAt(pos);
                return true;
            }
            pos += table.state;
        }
        return false;
    }

    /**删除pos处的条目
     * @param pos
     * @throws SQLException */
    private synchronized void removeAt(int pos) throws SQLException {
        // count drops first, so count * table.state - pos is exactly the number of bytes after the
        // removed entry. Example: state 16, three entries, pos 16: count becomes 2, 16 bytes move
        // from 32 to 16, then 16 bytes at 32 are cleared.
        count--;
        if (count != 0) {//1.节点内还有其他条目
            // changed page → update header and flush to file
            ByteCodec.writeIntLE(count, header, 0, 4);
            ByteCodec.moveBytes(entries,pos+table.state,pos,count * table.state - pos);
            ByteCodec.clearRange(entries,count*table.state,table.state);
        } else if (parent != null) {// 2.当节点无条目，有父节点
            table.seek(pageOffset);
            // 孩子节点挂到父亲节点上
            ((IndexPage) parent).childPage = childPage;
            // The parent holds its own header copy, so bytes 4 to 7 are patched there and the
            // parent is flushed at once.
            ByteCodec.writeIntLE(childPage,parent.header,4,4);
            parent.headerDirty = true;
            parent.flush();
        } else if (childPage != NONE) {//3.节点无条目，但有孩子节点
            // borrow son page to myself
            IndexPage son1 = new IndexPage(this, childPage);
            table.seek(childPage * capacity);
            count = son1.count;
            childPage = son1.childPage;
            header = son1.header;
            entries = son1.entries;
        } else {// 4.节点无条目，无父节点，无孩子节点
            // With no parent and no child, the page just records zero entries.
            ByteCodec.writeIntLE(count, header, 0, 4);
        }
        // Marked dirty in every case so flush writes this page's header and entries.
        headerDirty = true;
        entriesDirty = true;
        flush();
    }

    @Override
	protected void buildFrom(SortBuffer buffer) throws SQLException {
        // table.length is the key size and table.state the slot size.
        bulkLoad(this, buffer, table.length, table.state);
        table.isValid();
    }

    /**
     * 将buffer中的条目加载到索引文件中
     * @param page 当前读取的节点
     * @param buffer 读取的临时条目区
     * @param keySize 索引大小
     * @param entrySize 区块大小
     * @throws SQLException
     */
    private final static void bulkLoad(IndexPage page, SortBuffer buffer, int keySize, int entrySize)
            throws SQLException {
        // 创建1个和索引相同大小的缓冲空间，一个表示一个条目
        byte[] record = new byte[keySize + 4];
        // 临时存放中间索引条目
        PageBuffer pages = new PageBuffer(record.length,buffer.getFile(), 500);
        // count1 counts entries in the block being filled; childPage is the id of the last leaf
        // block written, which becomes the child of the next block, chaining the leaves.
        int count1 = 0;
        // table.mode is the per-page entry limit, the same limit insertKey checks before
        // splitting.
        int maxCount = page.table.mode;
        int childPage = 0;
        byte[] block = new byte[page.capacity * page.recordSize];
        for (int i=0;i<buffer.capacity();i++) {
            // The key goes after a four-byte gap, the payload fills that gap, and the gap's byte
            // order is then reversed.
            buffer.readHeaderAt(i,record,4);
            buffer.readPayloadAt(i,record,0);
            ByteCodec.reverseBytes(record,0,4);
            // 1.1 若该页面内的条目够了
            if (maxCount > count1) {
                ByteCodec.copyBytes(record,0,block,8+count1*entrySize,record.length);
                count1++;
                // 1.2该页面已经放不下临时条目了
            } else {
                // 1.2.1 记录新的子页面索引
                int blockOffset = page.table.readValue();

                // 1.2.2 更新页面头
                writePointers(block,count1, childPage);

                // 1.2.3 将子页面内容写入索引文件
                page.table.getFile().writeFully(blockOffset, block);
                // Ids in headers and separator records are offsets divided by capacity.
                childPage = blockOffset / page.capacity;

                // 1.2.4 清空缓冲区
                ByteCodec.clearRange(block,0,block.length);

                // 1.2.4.1 重新读入record，这次有中间索引
                buffer.readHeaderAt(i-1,record,4);
                // The separator reuses the key of item i-1, the last one placed in the block just
                // written, with that block's id in place of a record pointer.
                ByteCodec.writeIntLE(childPage,record,0,4);
                //  1.2.4.1 将中间索引值和子页面索引存入临时区
                pages.write(record);

                // 1.2.4.2 归零使用
                count1 = 0;
                // The loop's increment returns to this same item, which then lands in the cleared
                // block.
                i--;// 因为推迟读取了，所以这里减1
            }
        }
        int childPage2;
        // No block was flushed, so everything fit in one page, written straight to the root
        // offset.
        if(childPage==NONE){//第1次写根节点
            childPage2 = page.pageOffset;
        }
        else{
            // The last partial leaf gets a fresh offset and, like the others, the previous leaf as
            // its child.
            childPage2 = page.table.readValue();//为新的最右端页面分配记录
        }
        writePointers(block,count1, childPage);
        page.table.getFile().writeFully(childPage2, block);
        // 第2部分：处理中间节点，填满中间节点地页面块
        if (pages.getWriteCount() > 0) {
            int count2;
            ByteCodec.clearRange(block,0,block.length);
            // Each pass reads the records queued so far; records appended during a pass form the
            // next level up and are read by the following pass, because i jumps to the count taken
            // when the pass began.
            for (int i=0;i<(count2 = pages.getWriteCount());i=count2) {
                count1=0;
                // 遍历该页面的每一条记录
                for (int j = i; j < count2; j++) {
                    pages.readRecord(j,record);
                    // 若该页面放的下
                    if (maxCount > count1) {// 模块2.1
                        ByteCodec.copyBytes(record,0,block,8+(count1*entrySize),record.length);
                        count1++;
                    }
                    // 该页面剩余空间不足，写入文件，同时存入上一级的中间索引
                    else {
                        // The record that no longer fits lends its first four bytes, a child id,
                        // to the slot after the counted entries and to the header's child field.
                        ByteCodec.writeIntLE(count1,block,0,4);
                        ByteCodec.copyBytes(record,0,block,8+count1*entrySize,4);
                        System.arraycopy(record, 0, block, 4, 4);
                        int blockOffset = page.table.readValue();
                        page.table.getFile().writeFully(blockOffset, block);
                        int childId = blockOffset / page.capacity;
                        ByteCodec.clearRange(block,0,block.length);  //2.1.2 清除缓冲区
                        // The queued separator carries the key of the record that did not fit and
                        // the new block's id; j-- then places that record at the start of the
                        // cleared block.
                        ByteCodec.writeIntLE(childId,record,0,4);

                        //将写入下个索引页面2.1.1
                        pages.write(record);
                        count1 = 0;    // 当前页面已写入节点数目归零
                        j--;
                    }

                }
                int blockOffset;
                // Nothing queued during this pass means this block is the top level and goes to
                // the root offset; otherwise it gets a new offset and one more queued record
                // forces another pass.
                if(count2==pages.getWriteCount()){//最后1个索引页面记录
                    blockOffset = page.pageOffset;
                }else{
                    blockOffset = page.table.readValue();
                    ByteCodec.writeIntLE(blockOffset / page.capacity,record,0,4);
                    pages.write(record);
                }

                // 将最新的子页面索引数据写入索引文件
                ByteCodec.writeIntLE(--count1,block,0,4);
                System.arraycopy(record,0,block,4,4);
                page.table.getFile().writeFully(blockOffset, block);
            }        }
        // 释放临时条目buffer
        pages.close();
    }

    /** updates the pointer infomation in the head of the index page.*/
    private final static void writePointers(byte[] block, int count, int child) {
        // Same layout loadHeader reads: count at byte 0, child id at byte 4, little-endian.
        ByteCodec.writeIntLE(count, block, 0,4);
        ByteCodec.writeIntLE(child,block,4,4);
    }

    @Override
	protected synchronized boolean insertKey(byte[][] columns, int recordNo) throws SQLException {
        // matchFlags uses this value, and bit 1 of its result ends the scan at the insertion slot;
        // the constant depends on whether table.sqlType is set.
        int flag = (table.sqlType != 0) ? 25 : 23;
        int pos = 0, i, rs;
        int cmp = -1;
        for (i = 0; i < count; pos += table.state, i++) {
            // When no entry stops the loop, i ends at count and pos at the first free slot.
            cmp = ArrayUtil.compareRange(entries, pos + pointerSize, table.length, columns[0]);
            if ((matchFlags(cmp, flag) & 1) != 0) break;
        }
        // With sqlType nonzero, a cmp of 0, Integer.MAX_VALUE or Integer.MIN_VALUE at the stopping
        // entry counts as a duplicate: sqlType 1 returns false, other values throw. With count
        // zero cmp stays -1, so no duplicate is reported.
        if (table.sqlType != 0
                && (cmp == 0 || cmp == Integer.MAX_VALUE || cmp == Integer.MIN_VALUE)) {
            if (table.sqlType == 1) return false;
            throw SQLState.SQLException("Failed to insert a duplicate key of Record " + recordNo, 143360);
        }
        // Keys stopping at the first entry go down to the child, so they are added here only when
        // this page has no child.
        if (i == 0 && childPage != NONE) {// 非叶子节点，下移
            return new IndexPage(this, childPage).insertKey(columns, recordNo);
        }
        // Entries from pos onward move one slot right, then the pointer and key fill the gap.
        if (table.mode > count) { // 将插入值添加到条目区
            // 新条目插入操作
            ByteCodec.moveBytes(entries, pos, pos + table.state, count * table.state - pos);
            ByteCodec.writeIntLE(recordNo,entries,pos,pointerSize);
            ByteCodec.copyBytesLimited(columns[0], entries,pos + pointerSize,table.length);
            count++;
            ByteCodec.writeIntLE(count,header,0,4);
        } else {
            // 页面已满：选择分区点split，并得到剩余节点数目
            // Picks how many entries move down to the child. With count 9, i = 7 gives split 6
            // and rs 4, while i = 2 gives split 3 and rs 7.
            int split = i;
            {
                if (split == 0) {
                    split++;
                }else if (split == count + 1) {
                    split--;
                } else if (split > count * 2 / 3) {
                    split = count * 2 / 3;
                }
                else if (split > count / 3) {
                    split = count / 2;
                }
                else {
                    split = count / 3;

                }
                int _n = count + 1 - split;
                rs = _n;
            } // rs:留在本页面的条目数目
            // newBlock gets the rs entries that stay here; the first split entries, including the
            // new one when i < split, stay in entries and become the new child page.
            byte[] newBlock = new byte[entries.length];
            int splitPos;
            if (i < split) {
                // Inserting left of the split pushes one old entry across it, so copying starts at
                // slot split - 1 and takes slots split-1 to count-1, exactly rs entries.
                splitPos = (split - 1) * table.state;
                ByteCodec.copyBytes(entries, splitPos,newBlock,0,rs*table.state);
                ByteCodec.moveBytes(entries, pos,pos+table.state,splitPos-pos);
                ByteCodec.writeIntLE(recordNo,entries,pos,pointerSize);
                ByteCodec.copyBytesLimited(columns[0],entries,pos+pointerSize,table.length);
            } else {
                // newBlock gets old entries from split up to pos, then the new entry, then the
                // rest: count - split + 1 = rs in all.
                splitPos = split * table.state;
                ByteCodec.copyBytes(entries, splitPos,newBlock,0, pos - splitPos);
                ByteCodec.writeIntLE(recordNo,newBlock,pos-splitPos,pointerSize);
                ByteCodec.copyBytesLimited(columns[0],newBlock,pos-splitPos+pointerSize,table.length);
                ByteCodec.copyBytes(entries,pos,newBlock,pos - splitPos + table.state, count * table.state - pos);
            }

            // 分区点之前的条目写入新页面，新页面成为本页面的子页面
            int newPageOffset = table.readValue();
            int clearLength = (count - split) * table.state;
            // Only split entries remain in the buffer written out; the header still holds this
            // page's old child id, so the previous child ends up under the new page.
            ByteCodec.clearRange(entries, split * table.state, clearLength);
            ByteCodec.writeIntLE(split,header,0,4);
            table.getFile().writeEntry(newPageOffset,header,entries);
            count = rs;
            entries = newBlock;

            ByteCodec.writeIntLE(count,header,0,4);

            // This page keeps its offset and now points at the new page with the smaller keys.
            childPage = newPageOffset / capacity;
            ByteCodec.writeIntLE(childPage,header,4,4);
        }
        headerDirty = true;
        entriesDirty = true;
        flush();
        return true;
    }

    @Override
	protected boolean flush() throws SQLException {
        // isValid runs on every flush, but its result is returned only when nothing was dirty.
        boolean valid = table.isValid();
        if (!headerDirty && !entriesDirty) return valid;
        if (headerDirty) { // update the header
            // Entries are written right after the eight header bytes, and each dirty flag is
            // cleared only after its own write.
            table.getFile().writeFully(pageOffset, header);
            headerDirty = false;
        }
        if (entriesDirty) {
            table.getFile().writeFully(pageOffset + header.length, entries);
            entriesDirty = false;
        }
        return true;
    }

    @SuppressWarnings("unused")
	private synchronized void reset() throws SQLException {
        // Only the header is rewritten; entry bytes in the file stay as they were.
        count = 0;
        ByteCodec.writeIntLE(count,header,0,4);
        childPage = NONE;
        ByteCodec.writeIntLE(childPage,header,4,4);
        table.getFile().writeFully(pageOffset, header);
    }

    @Override
	protected byte[] encodeKey(Object key, String encoding) throws SQLException {
        return encodeValue(table.getType(), key, table.length, encoding);
    }

    private final static byte[] encodeValue(final int type, final Object key, int keyLength, String encoding) throws SQLException {
        if (key == null) {
            // A null key becomes keyLength zero bytes.
            return new byte[keyLength];
        }
        switch (type) {
        case Types.TINYINT:
        case Types.BIGINT:
        case Types.INTEGER:
        case Types.SMALLINT:
            int i = ValueConverter.getInt(key, encoding);
            // Setting bit 31 for non-negatives and clearing it for negatives makes unsigned
            // big-endian order follow signed order: -1 (0xFFFFFFFF) becomes 0x7FFFFFFF, 0 becomes
            // 0x80000000, 1 becomes 0x80000001.
            if (i >= 0) i = i | (1 << 31);
            else i = i & ~(1 << 31);
            return ByteCodec.intToBytesBE(i);
        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:
        	// key must be a Number here. Byte 0 is treated as holding the sign bit: non-negatives
        	// get it set and negatives are fully inverted, so 0.0 encodes as 0x80 then zeros,
        	// sorting above every negative.
        	byte[] buffer = ByteCodec.doubleToBytes(((Number) key).doubleValue());
        	// 非负数置符号位，负数所有位取反
        	if((buffer[0] & 0x80) == 0) 
        		buffer[0] |= 0x80;
        	else 
        		for(int j=0;j<buffer.length;j++) buffer[j] ^= 0xFF; 
        	return buffer;
        case Types.BIT:
            // BIT keys are one byte, 'T' or 'F'.
            byte[] result = new byte[1];
            if (ValueConverter.getBoolean(key)) {
                result[0] = 'T';
            } else {
                result[0] = 'F';
            }
            return result;
        case Types.LONGVARCHAR:
        case Types.VARCHAR:
            byte[] source = ValueConverter.getBytes(key, encoding);
            // Character keys are right-aligned: shorter values get leading spaces and longer ones
            // keep their first keyLength bytes. Example: keyLength 5 and "ab" give k = 3 spaces,
            // then t = 2 bytes, "   ab".
            if (source.length == keyLength) return source;
            byte[] newObject = new byte[keyLength];
            int t = source.length <= keyLength ? source.length : keyLength;
            int k = keyLength > source.length ? keyLength - source.length : 0;
            for (int i2 = 0; i2 < k; i2++) {
                newObject[i2] = ' ';
            }
            for (int i2 = 0; i2 < t; i2++) {
                newObject[k + i2] = source[i2];
            }
            return newObject;
        // 对于日期:先  调整字节序
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            // The Julian day double is stored with its bytes reversed; no sign transform is
            // applied.
            byte[] julian = ByteCodec.doubleToBytes(DateConverter.toJulianDay(ValueConverter.getDate(key)));
            byte[] reversed = new byte[julian.length];
            for (int i2=0;i2<julian.length;i2++){
            	reversed[i2] = julian[julian.length-1-i2];
            }
        	return reversed;
        case 1112: // currency
            // Currency is a long scaled by 10^4: 1.5 becomes 15000, and longValue drops digits
            // past the fourth decimal. The sign-bit flip then matches the integer case, over eight
            // bytes.
            long scaled ;
            if(key instanceof Money)
            	scaled = ((Money) key).getValue();
            else
            	scaled = BigDecimal.valueOf(ValueConverter.getDouble(key,encoding)).movePointRight(4).longValue();
            long ordered;
            if (scaled >= 0) ordered = scaled | (1L << 63);
            else ordered = scaled & ~(1L << 63);
            return ByteCodec.longToBytesBE(ordered);

        }

        // key is non-null here because of the first check, so getClass can be called.
        throw SQLState.SQLException("Failed to transfer class " + key.getClass().getName() + ": " + key
                + " to byte[] because data type is " + type + ".",139264);
    }

}
