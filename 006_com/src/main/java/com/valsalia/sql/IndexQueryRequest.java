/*
 * Prepares a temporary index over the key value or values returned by getOwner(). The first
 * prepare call measures the key columns, picks a page size from the total key length, and writes
 * an index header plus an empty root node into a new "TIDX" store. It then wraps that store in a
 * TableHeader. Every call, including later ones, re-reads the header, copies the key metadata onto
 * the storage, opens it and attaches a fresh IndexTreeNode. The storage field is shared state:
 * once it is set, later calls skip the build step.
 */
package com.valsalia.sql;

import java.sql.SQLException;

class IndexQueryRequest extends TempIndexStream {
    protected IndexQueryRequest(int j, String n, Object part, com.valsalia.concurrent.ConnectionConfig ii) throws SQLException {
        super(j, n, part, ii);
    }

    /**
     * buffer is passed on as the character set for header parsing and for encoding the expression
     * text.
     */
    protected void prepare(String buffer) throws SQLException {
        // The index file is built only once. Later calls reuse the existing storage and only
        // refresh its metadata and tree.
        if (this.storage == null) {
            Object key = getOwner();
            // An array key gives a composite index with one entry per element. keyLength is the
            // sum of their column sizes; for example, sizes 4 and 10 give keyLength 14.
            if (key instanceof Object[]) {
                // A new boolean array is all false, so every key part is ascending.
                this.metadata.descending = new boolean[((Object[]) key).length];
                this.metadata.keyLengths = new int[((Object[]) key).length];
                this.metadata.keyLength = 0;
                for (int i = 0; i < ((Object[]) key).length; i++) {
                    this.metadata.keyLengths[i] = com.valsalia.data.RowUtil.columnSize(((Object[]) key)[i], this.lock.charSet);
                    this.metadata.keyLength += this.metadata.keyLengths[i];
                }
            } else {
                this.metadata.descending = new boolean[]{false};
                this.metadata.keyLengths = new int[]{com.valsalia.data.RowUtil.columnSize(key, this.lock.charSet)};
                this.metadata.keyLength = this.metadata.keyLengths[0];
            }
            // Per-part sizes must be known before this point, because pageSizeFor and the header
            // both depend on keyLength.
            com.valsalia.concurrent.AbstractStore x = com.valsalia.concurrent.StoreFactory.createStore("TIDX", this.lock);
            String s = this.metadata.expression;
            // The header is written with the expression text "1" in place of the real expression.
            // The finally block restores the real text even if the write throws, so the metadata
            // is left unchanged.
            this.metadata.expression = "1";
            try {
                writeIndexHeader(x, false, this.metadata, pageSizeFor(this.metadata.keyLength), buffer);
            } finally {
                this.metadata.expression = s;
            }
            // The header was written at offset 0, so the TableHeader is opened at position 0.
            this.storage = new TableHeader(x, 0, com.dorlafen.global.DefaultKeyHolder.defaultKey, buffer);
            this.storage.setKey(key);
        }
        // Reached on every call, so the storage always picks up the current metadata before
        // open().
        this.storage.parseHeader(buffer);
        this.storage.expression = this.metadata.expression;
        this.storage.keyOptions = this.metadata.keyOptions;
        this.storage.filter = this.metadata.filterCondition;
        this.storage.descending = this.metadata.descending;
        this.storage.keyLengths = this.metadata.keyLengths;
        this.storage.keyLength = this.metadata.keyLength;
        this.storage.open();
        ((TableHeader) this.storage).indexTree = new IndexTreeNode((TableHeader) this.storage);
    }

    /**
     * Writes the header block, then a single root node of recordSize bytes, together at file
     * position 0.
     */
    private final void writeIndexHeader(com.valsalia.concurrent.AbstractStore file, boolean unique, ColumnSpec h, int recordSize, String key) throws SQLException {
        int padSize = 512;
        // When recordSize does not divide 512, the block becomes 512/recordSize + recordSize. With
        // recordSize 1024 that is 0 + 1024 = 1024, so for every size pageSizeFor returns, the
        // header fills one whole page.
        if (padSize % recordSize != 0) {
            padSize = (padSize / recordSize) + recordSize;
        }
        byte[] data = new byte[padSize];
        com.dorlafen.global.ByteUtils.putInt(padSize, data, 0, 4);
        com.dorlafen.global.ByteUtils.putInt(-1, data, 4, 4);
        // Offset 8 holds the position just past the header and root node. With padSize 1024 and
        // recordSize 1024 it holds 2048.
        com.dorlafen.global.ByteUtils.putInt(padSize + recordSize, data, 8, 4);
        com.dorlafen.global.ByteUtils.putInt(h.keyLength, data, 12, 2);
        // Byte 14 is a flag set. Bit 1 wins over bit 4, so a key that is unique (or has flags bit
        // 2) never also gets bit 4. Bit 8 marks a filter.
        if (unique || (h.flags & 2) != 0) {
            data[14] = (byte) (data[14] | 1);
        } else if ((h.flags & 4) != 0) {
            data[14] = (byte) (data[14] | 4);
        }
        if (h.filterCondition != null) {
            data[14] = (byte) (data[14] | 8);
        }
        data[15] = 1;
        byte[] temp = com.dorlafen.global.Equality.toBytes(h.expression, key);
        // The expression field runs from offset 16 up to the filter field at 236, so it is capped
        // at 220 bytes in the given charset.
        if (temp.length > 220) {
            throw com.dorlafen.global.ErrorFactory.create(new StringBuffer().append("the length of ").append(h.expression).append(" expression is over 220 bytes limitation.").toString(), 139264);
        }
        com.dorlafen.global.ByteArrayUtil.copyInto(temp, data, 16);
        if (h.filterCondition != null) {
            byte[] temp2 = com.dorlafen.global.Equality.toBytes(h.filterExpression, key);
            if (temp2.length > 220) {
                throw com.dorlafen.global.ErrorFactory.create(new StringBuffer().append("the length of ").append(h.filterExpression).append(" expression is over 220 bytes limitation.").toString(), 139264);
            }
            com.dorlafen.global.ByteArrayUtil.copyInto(temp2, data, 236);
        }
        // The record size goes at offset 457 as two bytes. A value this large needs both bytes.
        com.dorlafen.global.ByteUtils.putInt(recordSize, data, 457, 2);
        byte[] child = new byte[recordSize];
        // Initialises the empty root node's link fields before it is written.
        IndexNode.writeLinks(child, 3, 0, -1, -1);
        file.writePair(0L, data, child);
    }

    /**
     * Maps key length to page size: up to 32 bytes gives 1024, up to 64 gives 2048, and anything
     * longer gives 4096. For example, a 40-byte key gets 2048.
     */
    protected static int pageSizeFor(int keyBytes) {
        if (keyBytes <= 32) {
            return 1024;
        }
        if (keyBytes <= 64) {
            return 2048;
        }
        return 4096;
    }
}
