/*
 * Implements one node of a block-based index on disk. Each block holds an 8-byte header (entry
 * count, then child block number) followed by fixed-length entries, each a record number and then
 * a key. Nodes are loaded on demand by following childOffset, which points to a block of keys that
 * sort before this node's entries, so reads visit the child first and then the node's own entries.
 * isDeletedAt inserts a key and splits a full block by moving its lower part into a new child
 * block. parseRecord deletes through searchBlock and removeAt, and each change ends in moveNext
 * writing the block back at position.
 */
package com.valsalia.sql.dbf;

import com.valsalia.time.ByteCodec;
import com.valsalia.time.CharsetCodec;
import com.valsalia.time.DateUtil;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;

class MDXNode extends Node {
    /**
     * Zero means there is no child block; every descent tests childOffset against this value or 0.
     */
    static final long emptyOffset = 0L;

    /**
     * Set only for nodes loaded by following a childOffset; removeAt uses it to relink the parent
     * when this block becomes empty.
     */
    private MDXNode parent = null;
    private MDXNode spareLink = null;

    private int capacity;
    private int recordLength;

    /**
     * Kept as a byte offset, block number times recordLength, while the block header stores only
     * the block number; with recordLength 512 a stored 4 gives 2048.
     */
    private long childOffset;//低级块偏移位置

    // when new instance
    protected MDXNode(MDXHeader anIndex, int recordsPerBlock,
                      int allKeyLength) throws SQLException {
        // Root node: position comes from header.rootOffset, and capacity and recordLength size the
        // buffers that loadBlock allocates.
        parent = null;
        header = anIndex;
        position = header.rootOffset;
        this.capacity = recordsPerBlock;
        this.recordLength = allKeyLength;
        loadBlock();
    }

    private MDXNode(MDXNode parent, long blockOffset) throws
        SQLException {
        // Child nodes take header, capacity and recordLength from the parent, so every block in
        // the chain has the same size.
        this.parent = parent;
        this.header = parent.header;
        this.position = blockOffset;
        this.capacity = parent.capacity;
        this.recordLength = parent.recordLength;
        loadBlock();
    }

    /**
     * Empties the node in place with a zero count and no child, and writes only the 8-byte header;
     * the entry bytes on disk stay as they were.
     */
    private synchronized void resetBlock() throws
        SQLException { // 不要读旧的竟然全部重新设置
        cursor = 0;

        ByteCodec.writeIntLE(cursor, buffer, 0, 4);

        childOffset = emptyOffset;
        ByteCodec.writeLongLE(childOffset / recordLength,
                buffer, 4, 4);
        header.getStorage().write(position, buffer);
    }

    /**
     * Removes the entry at this byte offset in rawData. If entries remain, the later ones shift
     * down. An emptied non-root block gives its child to the parent and is freed. An emptied root
     * with a child takes over that child. An emptied root without a child is cleared.
     */
    private synchronized void removeAt(int offset) throws
        SQLException { //考虑低级区合并到自身
        cursor--;

        if (cursor != 0) {
            ByteCodec.writeIntLE(cursor, buffer, 0, 4);
            // The length covers only the entries after the removed one: with 5 entries and offset
            // equal to entryLength, cursor becomes 4 and 3 entries shift down.
            ByteCodec.move(rawData, offset + header.entryLength,
                             offset,
                             cursor * header.entryLength - offset);
        }
        else if (parent != null) { // 自身巳经为空, 影响高级区发生变化
            header.setFreeOffset(position);//把巳经空的自身块删除, 位置放到空闲列表中
            // The parent takes over this block's child so the lower keys stay reachable, and the
            // parent's header is written at once through moveNext.
            parent.childOffset = childOffset;
            ByteCodec.writeLongLE(childOffset / recordLength,
                    parent.buffer, 4, 4);
            parent.dirty = true;
            parent.moveNext();
        }
        else if (childOffset != emptyOffset) {
            // The root keeps its own position but takes the child's count, child pointer and
            // buffers, and the child's block goes to the free list.
            MDXNode child = new MDXNode(this, childOffset);

            header.setFreeOffset(childOffset); //把被合并的低级块的位置放到空闲列表中

            //组成新节点

            cursor = child.cursor;
            childOffset = child.childOffset;
            buffer = child.buffer;
            rawData = child.rawData;
        }
        else {
            ByteCodec.writeIntLE(cursor, buffer, 0, 4);
            ByteCodec.clear(rawData); //不需要重新计算长度
        }

        // In moveNext, dirty causes the 8-byte header to be written and atEnd causes rawData to be
        // written, so setting both rewrites the whole block.
        dirty = true;

        atEnd = true;
        moveNext(); //把改变写到缓冲区,或者文件中
    }

    /**
     * Deletes the entry whose key and 4-byte little-endian record number both match; returns true
     * only if an entry was removed.
     */
    protected boolean parseRecord(byte[] key, int recordNo) throws
        SQLException {
        return searchBlock(key, ByteCodec.intToBytesLE(recordNo), recordNo);
    }

    /**
     * Walks the entries in order. At the first entry, if a child exists and the first key is not
     * below the search key, the child is searched first. A stored key greater than the search key
     * ends the search with false.
     */
    private synchronized boolean searchBlock(byte[] key,
                                             byte[] recordNoBytes,
                                             int recordNo) throws
        SQLException {
        int offset = 0;
        MDXNode child;
        for (int i = 0; i < cursor; i++) {
            int j1 = ByteCodec.compare(rawData, offset + lengthSize, key);

            if (i == 0 && childOffset != emptyOffset && j1 >= 0) {
                child = new MDXNode(this, childOffset);
                if (child.searchBlock(key, recordNoBytes, recordNo)) {
                    return true;
                }
            }
            if (j1 > 0) {
                return false;
            }
            else if (j1 == 0 && ByteCodec.compare(rawData, offset, recordNoBytes) == 0) {
                removeAt(offset);
                return true;
            }
            offset += header.entryLength;
        }
        return false;
    }

    protected Object toObject() {
        return header.keyExpression;
    }

    /**
     * Turns a column value into fixed key bytes for byte comparison. A null value gives
     * columnLength zero bytes. A value whose class does not fit its column type falls out of the
     * switch and reaches the SQLException.
     */
    private static final byte[] encodeKeyValue(int columnType, Object columnValue,
                                            int columnLength,
                                            String requestedDataEncoding) throws
        SQLException {
        if (columnValue == null) {
            return new byte[columnLength];
        }
        switch (columnType) {
            case Types.LONGVARCHAR:
            case Types.VARCHAR:
            case Types.CHAR: {
                byte[] data = null;
                if (columnValue instanceof String) {
                    data = CharsetCodec.encode( (
                        String) columnValue, requestedDataEncoding);
                }
                else if (columnValue instanceof byte[]) {
                    data = (byte[]) columnValue;
                }
                if (data != null) {
                    if (data.length == columnLength) {
                        return data;
                    }
                    else {
                        byte[] newData = new byte[columnLength];
                        // Truncates the value, or pads it on the right with spaces: "AB" with
                        // columnLength 5 becomes "AB   ".
                        int len = data.length <= columnLength ?
                            data.length : columnLength;
                        int i;
                        for (i = 0; i < len; i++) {
                            newData[i] = data[i];
                        }
                        for (i = len; i < columnLength; i++) {
                            newData[i] = ' ';
                        }
                        return newData;
                    }
                }
                break;
            }
            case Types.TIMESTAMP:
            case Types.TIME:
            case Types.DATE: {
                if (columnValue instanceof Date) {
                    // Dates become their Julian day number as a double, with the bytes reversed
                    // from doubleToBytes order.
                    long julian = DateUtil.toJulianDay(
                        ( (Date) columnValue));
                    byte[] data = ByteCodec.doubleToBytes( (double)julian);
                    byte[] newdata = new byte[data.length];
                    for (int i = 0; i < data.length; i++) {
                        newdata[i] = data[data.length - 1 - i];
                    }
                    return newdata;
                }
                break;
            }
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.TINYINT:
            case Types.OTHER:
            case Types.BIGINT:
            {
                if (columnValue instanceof Number) {
                    int intValue = ( (Number) columnValue).intValue();
                    // Flipping the sign bit makes the big-endian bytes sort as unsigned in numeric
                    // order: -1 becomes 0x7FFFFFFF, 0 becomes 0x80000000 and 1 becomes 0x80000001.
                    intValue = (intValue >= 0) ?
                        (intValue | 0x80000000) : (intValue & 0x7fffffff);
                    return ByteCodec.intToBytesBE(intValue);
                }
                break;
            }
            case Types.BIT: {
                if (columnValue instanceof Boolean) {
                    byte[] data = new byte[1];
                    if ( ( (Boolean) columnValue).booleanValue()) {
                        data[0] = 'T';
                    }
                    else {
                        data[0] = 'F';
                    }
                    return data;
                }
                break;
            }
            case Types.REAL:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.DECIMAL:
            case Types.NUMERIC: {
                if (columnValue instanceof Number) {
                    double dValue = ( (Number) columnValue).doubleValue();
                    byte[] bValue = ByteCodec.doubleToBytes(dValue);
                    // The test !(dValue >= 0) is also true for NaN, so NaN takes the path that
                    // inverts every byte; non-negative values only get the top bit of byte 0 set.
                    if (!(dValue >= 0)) {
                        for (int i = 0; i < bValue.length; i++) {
                            bValue[i] = (byte) (~bValue[i]);
                        }
                    }
                    else {
                        bValue[0] = (byte) (bValue[0] | 0x80);
                    }
                    return bValue;
                }
                break;
            }
        }
        throw new SQLException("Failed to transfer class " +
                               columnValue.getClass().getName() +
                               ": " + columnValue +
                               " to byte[] because data type is " +
                               columnType + ".",
                               "Data exception", 139264);
    }

    protected byte[] encodeValue(Object columnValue,
                                 String requestedDataEncoding) throws
        SQLException {
        return encodeKeyValue(header.getKeyType(),
                           columnValue, header.keyLength,
                           requestedDataEncoding);
    }

    protected Object createValue() {
        return header.forExpression;
    }

    /**
     * Reads the block at position into an 8-byte header and a rawData area of recordLength *
     * capacity - 8 bytes, for example 1016 bytes for 512 and 2. The count is in bytes 0-3 and the
     * child block number in bytes 4-7.
     */
    private synchronized void loadBlock() throws
        SQLException {
        buffer = new byte[8];
        rawData = new byte[recordLength * capacity - 8];
        header.getStorage().readTwoBuffers(position,
                          buffer, rawData);
        cursor = ByteCodec.readIntLE(buffer, 0, 4);
        childOffset = ByteCodec.readIntLE(buffer, 4, 4) * recordLength;
    }

    /**
     * Inserts key with recordNo in sorted position and returns true. In unique mode an equal key
     * instead returns false when uniqueMode is 1, and throws otherwise.
     */
    protected synchronized boolean isDeletedAt(byte[] key, int recordNo) throws
        SQLException {
        // comparisonWeight receives 18 in unique mode and 16 otherwise. The scan stops at the
        // first entry whose weight has bit 0x01 set, which leaves i and offset at the insert
        // position.
        int flag = (header.uniqueMode != 0
                    ? 18 : 16);
        int offset = 0, i = 0, j = - 1;
        MDXNode child;
        for (i = 0; i < cursor;
             i++, offset += header.entryLength) {
            j = ByteCodec.compareRange(rawData, offset + lengthSize,
                             header.keyLength,
                             key, 0, key.length);
            if ( (comparisonWeight(j, flag) & 0x01) != 0) { //拿key的时候有key,结果就是0
                break;
            } //index位置为查找到的位置
        }
        // j holds the last comparison made; 0 or either Integer extreme is treated as a duplicate.
        if (header.uniqueMode != 0) {
            if (j == 0 || j == Integer.MAX_VALUE || j == Integer.MIN_VALUE) {
                //拿key的时候有key,结果就是0
                if (header.uniqueMode == 1) {
                    return false;
                }
                else {
                    throw new SQLException(
                        "Failed to insert a duplicate key of Record " +
                        recordNo
                        , "Integrity constraint violation",
                        143360);
                }
            }
        }

        // A key that belongs before the first entry goes down into the child, which holds the
        // lower keys.
        if (i == 0 && childOffset != 0) { //是最小值的节点, 而且有下级块
            child = new MDXNode(this, childOffset);
            return child.isDeletedAt(key, recordNo);
        }

        if (header.maxEntries > cursor) { // 如果没有超过MDX中规定的一页中的最大记录数,就直接追加.这么说,offset也就是可以追加记录的位置
            // Shifts the entries from offset onward up by one slot to open room for the new entry.
            ByteCodec.move(rawData, offset,
                             offset + header.entryLength,
                             cursor * header.entryLength - offset);
            ByteCodec.writeIntLE(recordNo, rawData, offset,
                             lengthSize);
            int len = key.length > header.keyLength ?
                header.keyLength : key.length;
            ByteCodec.copy(key, 0, rawData, offset + lengthSize, len);
            cursor++;
            ByteCodec.writeIntLE(cursor, buffer, 0, 4);
        } //需要重组节点
        else {
            // m is the number of entries that go to the new lower child block. It is 1 when
            // inserting at the front, and otherwise a third, half or two thirds of cursor
            // depending on i. For example, cursor 9 and i 7 give m 6 and n 4.
            int m = i;
            if (m == 0) {
                m++;
            }
            else if (m == cursor + 1) {
                m--;
            }
            else {
                if (m > cursor * 2 / 3) { //很后面
                    m = cursor * 2 / 3;
                }
                else if (m > cursor / 3) {
                    m = cursor / 2;
                }
                else {
                    m = cursor / 3;
                }
            }
            // n is the number of entries this block keeps after the split, counting the new entry.
            int n = cursor + 1 - m;
            byte[] newData = new byte[rawData.length];
            int len;
            // Insert into the lower part: the entries from m-1 up go to newData, and the new entry
            // is placed among the first m-1 in rawData. With i 0 and no child, m is 1, so the
            // child gets only the new entry.
            if (i < m) {
                int splitOffset = (m - 1) * header.entryLength;
                ByteCodec.copy(rawData, splitOffset, newData, 0,
                                 n * header.entryLength);
                ByteCodec.move(rawData, offset,
                                 offset + header.entryLength,
                                 splitOffset - offset);
                ByteCodec.writeIntLE(recordNo, rawData,
                                 offset, lengthSize);
                len = key.length > header.keyLength ?
                    header.keyLength : key.length;
                ByteCodec.copy(key, 0, rawData,
                                 offset + lengthSize, len);
            }
            else {
                // Insert into the upper part: newData gets entries m to i-1, then the new entry,
                // then entries i onward; rawData keeps its first m entries.
                int splitOffset = m * header.entryLength;
                ByteCodec.copy(rawData, splitOffset, newData, 0,
                                 offset - splitOffset);
                ByteCodec.writeIntLE(recordNo, newData,
                                 offset - splitOffset, lengthSize);
                len = key.length > header.keyLength ?
                    header.keyLength : key.length;
                ByteCodec.copy(key, 0, newData,
                                 offset - splitOffset + lengthSize, len);
                ByteCodec.copy(rawData, offset, newData,
                                 offset - splitOffset + header.entryLength,
                                 cursor * header.entryLength - offset);
            }

            // The lower part is written to a fresh block. The header still carries this node's old
            // child pointer, so the new block takes over the old chain. This node then points to
            // the new block and keeps the upper part.
            long childPos = header.nextFreeOffset();
            ByteCodec.writeIntLE(m, buffer, 0, 4);
            header.getStorage().writeTwo(childPos,
                                      buffer, rawData);
            cursor = n;
            ByteCodec.writeIntLE(cursor, buffer, 0, 4);
            childOffset = childPos;
            ByteCodec.writeLongLE(childOffset / recordLength,
                             buffer, 4, 4);
            rawData = newData;
        }
        dirty = true;

        atEnd = true;
        moveNext(); //把改变写到缓冲区,或者文件中

        return true;
    }

    /**
     * Gathers the record numbers of entries that match value under flag, then reverses them for a
     * descending index.
     */
    protected void readFields(ArrayList rows, int flag, byte[] value) throws
        SQLException {
        collectInto(rows, flag, value);
        if (!header.ascending) {
            reverse(rows);
        }
    }

    /**
     * Flushes the header object first, then this node's 8-byte header if dirty and rawData just
     * after it if atEnd. Returns true when this node wrote something, otherwise the result from
     * writeIfDirty.
     */
    protected boolean moveNext() throws SQLException {
        boolean somethingChanged = header.writeIfDirty();

        if (!dirty && !atEnd) {
            return somethingChanged;
        }
        if (dirty) {
            header.getStorage().write(position, buffer);
            dirty = false;
        }
        if (atEnd) {
            header.getStorage().write(position + buffer.length,
                                      rawData);
            atEnd = false;
        }

        return true;
    }

    /**
     * Scans in key order. The child is visited before the first entry unless weight bit 0x04 is
     * set. Bit 0x02 stops the scan, and bit 0x01 adds the entry's record number.
     */
    private synchronized void collectInto(ArrayList rows, int flag,
                                          byte[] value) throws
        SQLException {
        int columnType = header.getKeyType();
        int recno = - 1, offset = 0, i = 0, j = 0;
        MDXNode child;
        for (i = 0; i < cursor; i++, offset += header.entryLength) {
            // recno holds a comparison result here, not a record number; DATE keys use compareDate
            // and all other types a byte-range compare.
            recno =
                (columnType == Types.
                 DATE ?
                 ByteCodec.compareDate(rawData,
                                 offset + lengthSize, header.keyLength, value, 0, value.length)
                 :
                 ByteCodec.compareRange(rawData, offset + lengthSize,
                                 header.keyLength, value, 0, value.length));
            j = comparisonWeight(recno, flag);

            if (i == 0 && childOffset != 0 && (j & 0x04) == 0) {
                child = new MDXNode(this, childOffset);
                child.collectInto(rows, flag, value);
            }

            if ( (j & 0x02) != 0) {
                break;
            }
            else if ( (j & 0x01) != 0) {
                rows.add(new Long(ByteCodec.readLongLE(rawData,
                    offset, lengthSize)));
            }
        }
    }

    /**
     * Returns every record number in key order, reversed for a descending index; 250 is only the
     * starting capacity.
     */
    protected ArrayList getColumns() throws SQLException {
        ArrayList rows = new ArrayList(250);
        collectAll(rows);
        if (!header.ascending) {
            reverse(rows);
        }
        return rows;
    }

    /**
     * Walks the child chain first and then this node's entries, which gives ascending key order.
     */
    private final synchronized void collectAll(ArrayList rows) throws
        SQLException {
        if (childOffset != 0) {
            MDXNode child = new MDXNode(this, childOffset);
            child.collectAll(rows);
        }
        long recno;
        int offset = 0;
        for (int i = 0; i < cursor; i++, offset += header.entryLength) {
            recno = ByteCodec.readIntLE(rawData, offset,
                lengthSize);
            rows.add(new Long(recno));
        }
    }

    /**
     * Resets each node and writes its header, then sets the free offset to 0 and the file length
     * to the highest position plus one block. list must hold at least one node and only MDXNode
     * elements, or the null node or the cast throws.
     */
    protected static void writeAll(Node[] list) throws
        SQLException {
        MDXNode node = null;
        long fileLength = 0;
        for (int i = 0; i < list.length; i++) {
            node = (MDXNode) list[i];
            node.resetBlock();
            if (fileLength < node.position) {
                fileLength = node.position;
            }
        }

        Header header = node.header.getHeader();
        // Example: a highest position of 4096 with an 8-byte header and 1016 bytes of rawData sets
        // the file length to 5120.
        header.setFreeOffset(0L);
        ( (MDXHeader) header).setFileLength(fileLength + node.buffer.length +
            node.rawData.length); //全部节点的长度都计算过了,就能把文件长度写到标头中
    }
}
