/*
 * Holds a table's 512-byte header block, read from the store at offset tableId, and keeps
 * in-memory fields and headerBytes in step. Keys are added and removed through an IndexTreeNode
 * created at the end of parsing. Record slots come from a one-entry free list or by extending the
 * file by a page, and each change marks the header dirty so flushHeader writes it back once. flush
 * bulk-loads the tree through the writer and then writes the header.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.AbstractStore;
import com.valsalia.data.RowSource;

import java.sql.SQLException;

class TableHeader extends BaseTable {
    public byte[] headerBytes;
    public int tableId = 0;
    public int recordCount = 0;
    protected IndexTreeNode indexTree = null;
    /**
     * Marks an empty free list; a stored 0 is read as this value.
     */
    static final int NO_BLOCK = -1;
    protected int recordSize = 0;
    protected int recordsPerBlock = 0;
    protected int flags = 0;

    protected int headerType = 0;
    /**
     * Set whenever headerBytes changes, so flushHeader writes the block only when needed.
     */
    private boolean headerDirty = false;
    private int freeListHead = 0;
    private int lastBlock = 0;

    protected boolean removeValue(Object key,int frn,int f_opcode,String f_lfn) throws SQLException {
        return indexTree.remove(encode(key,f_opcode,f_lfn),frn);
    }

    protected boolean writeValue(Object key, int rn,int f_opcode,String f_lfn) throws SQLException {
        return indexTree.insert(encode(key,f_opcode,f_lfn),rn);
    }

    public com.dorlafen.global.IntList matchRows(RowSource filter, byte[][] range) throws SQLException {
        com.dorlafen.global.IntList rc = new com.dorlafen.global.IntList(5);
        indexTree.scan(rc, filter, range);
        return rc;
    }
    public int lookupIndex(byte[] key) throws SQLException {
        return indexTree.lookup(key);
    }

    /**
     * Rounds the file length up to a multiple of recordSize and writes one zero byte at the
     * block's last offset, e.g. length 1000 and size 512 give position 1024 and a write at 1535;
     * returns the block start.
     */
    protected synchronized int allocateBlock(int recordSize) throws SQLException {
        int position = (int) store.getLength();
        int modulo;
        if (position % recordSize != 0) {
            modulo = position % recordSize;
            position += recordSize - modulo;
        }
        store.writeByteAt(position + recordSize - 1, 0); // extend the file to a whole block
        return position;
    }

    protected synchronized int allocateRecordSlot() throws SQLException {
        int rc;
        // With no free slot a new page is allocated and lastBlock, stored at header offset 8,
        // moves to its end; otherwise the free head is taken and the list becomes empty, stored at
        // offset 4.
        if (freeListHead == NO_BLOCK) {
            // allocate one
            rc = allocateBlock(pageSize);
            lastBlock = rc + pageSize;
            com.dorlafen.global.ByteUtils.writeInt(lastBlock, headerBytes, 8, 4);
            headerDirty = true;
        } else {
            // use free list
            rc = freeListHead;
            freeListHead = NO_BLOCK;
            com.dorlafen.global.ByteUtils.writeInt(freeListHead, headerBytes, 4, 4);
            headerDirty = true;
        }
        return rc;
    }

    protected synchronized void setFreeListHead(int pn) {
        // The header is rewritten and dirtied only when the head actually changes.
        if (freeListHead != pn) {
            freeListHead = pn;
            com.dorlafen.global.ByteUtils.writeInt(freeListHead, headerBytes, 4, 4);
            headerDirty = true;
        }
    }

    /**
     * queue is not read; the result is true only when a write happened.
     */
    protected synchronized boolean flushHeader(boolean queue) throws SQLException {
        if (headerDirty) {
            store.writeAt(tableId, headerBytes);
            headerDirty = false;
            return true;
        }
        return false;
    }

    public void flush(com.valsalia.data.ByteWriter writer) throws SQLException {
        IndexTreeNode.bulkLoad(indexTree, writer, keyLength);
        flushHeader(false);
    }

    protected TableHeader(AbstractStore file, int f, byte[] dataBlock, String encoding) throws SQLException {
        // setName runs before parsing and, when dataBlock is null, again with the name read from
        // the header.
        super(file, true);
        tableId = f;
        setName(dataBlock);
        parseHeader(encoding);
        if (dataBlock == null) {
            setName(name);
        }
    }

    protected void parseHeader(String encoding) throws SQLException {
        headerBytes = new byte[512];
        store.readAt(tableId, headerBytes);
        // Layout: count at 0, free list head at 4, last block at 8, key length at 12 (2 bytes),
        // flags at 14, header type at 15, name from 16, condition from 236, page size at 457 (2
        // bytes).
        recordCount = com.dorlafen.global.ByteUtils.getIntSwapped(headerBytes, 0, 4);
        freeListHead = com.dorlafen.global.ByteUtils.getIntSwapped(headerBytes, 4, 4);
        lastBlock = com.dorlafen.global.ByteUtils.getIntSwapped(headerBytes, 8, 4);
        keyLength = com.dorlafen.global.ByteUtils.getIntSwapped(headerBytes, 12, 2);
        // Each record is the key plus 4 bytes.
        recordSize = keyLength + 4;
        flags = headerBytes[14];
        // Flag 4 takes precedence over flag 1, so flags 5 give table type 4.
        if((flags & 4) != 0){
            tableType = 4;
        }else if ((flags & 1) != 0) {
            tableType = 2;
        }else {
            tableType = 1;
        }
        if (freeListHead == 0)
            freeListHead = NO_BLOCK; // 0 means an empty free list
        headerType = headerBytes[15];
        descending = new boolean[]{false};
        keyLengths = new int[]{keyLength};
        int pos = 16;
        // The name is NUL-terminated within bytes 16 to 235; an empty name leaves name as it was.
        while (pos < 236 && headerBytes[pos] != 0) {
            pos++;
        }
        if (pos > 16) {
            name = com.dorlafen.global.TextCodec.decodeRange(headerBytes, 16, pos - 16, encoding);
        }
        // Flag 8 marks a stored condition text, NUL-terminated within bytes 236 to 455.
        if ((flags & 8) != 0) {
            pos = 236;
            while (pos < 456 && headerBytes[pos] != 0) {
                pos++;
            }
            if (pos > 236) {
                conditionText = com.dorlafen.global.TextCodec.decodeRange(headerBytes, 236, pos - 236, encoding);
            }
        }
        pageSize = com.dorlafen.global.ByteUtils.getIntSwapped(headerBytes, 457, 2);
        // e.g. page size 512 and key length 8 give (512 - 12) / 12 = 41 records per block.
        recordsPerBlock = (pageSize - 12) / recordSize;
        int actualFileSize = (int) store.getLength();
        // A missing last block, or one more than a page past the file end, falls back to the file
        // length.
        if (lastBlock == 0 ||
                lastBlock > actualFileSize + pageSize)
            lastBlock = actualFileSize;
        // The index tree is created last, once every header field and the parsed expressions are
        // in place.
        SelectParser.parseExpressions(this, encoding);
        indexTree = new IndexTreeNode(this);
    }
}
