package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A page of a B-tree index file: its header and entries as read from the index's page file, the
 * page above it, and whether it has changed since it was read.
 */
public abstract class BTreePage {
    /** The index the page belongs to. */
    protected ColumnMeta indexFile;
    /** The page above this one; null for the root. */
    protected BTreePage parent;
    /** The page's number (or offset) in the page file. */
    protected long pageNumber;
    protected byte[] header;
    /** The entries. */
    protected byte[] data;
    /** The number of entries. */
    protected int count;
    /** Whether the page must be written back. */
    protected boolean dirty;
    /** Whether the index changed through this page. */
    protected boolean changed;

    /** The root page of index, at the position its header names. */
    protected BTreePage(ColumnMeta index) {
        this.indexFile = index;
        this.pageNumber = index.lastPosition;
    }

    /** The page numbered page below parent. */
    protected BTreePage(BTreePage parent, long page) {
        this.indexFile = parent.indexFile;
        this.parent = parent;
        this.pageNumber = page;
    }

    /**
     * Tests the entry of length bytes at offset in data against the search keys of operator op:
     * bit 1 a match, bit 2 no later entry matches, bit 4 no key below a branch entry matches. A
     * branch entry holds the highest key below it, so it is tested as a leaf entry is; the order
     * is the index's first key field's.
     */
    protected static int matchEntry(ColumnMeta index, byte[] data, int offset, int length,
            byte[][] keys, int op, Object value, boolean branch) throws SQLException {
        return FilterCondition.findBlockIndex(index.keyLayout.reversed[0], data, offset, length, keys, op, value);
    }

    /** The row at which a full page of count rows is split: the middle one. */
    protected static int splitPoint(int insertRow, int count) {
        return count / 2;
    }

    /** The bytes of a page number in an entry. */
    protected int pointerSize() {
        return indexFile.getPointerSize();
    }

    /** Adds key with the record number recNo below this page; false when it was not added. */
    protected abstract boolean insert(byte[] key, long recNo) throws SQLException;

    /** Removes key with the record number recNo below this page; false when it was not found. */
    protected abstract boolean delete(byte[] key, long recNo) throws SQLException;

    /** The record number of the first entry equal to key, or 0 when there is none. */
    public abstract int lookupValue(byte[] key) throws SQLException;

    /** Adds to result the record numbers of the entries whose keys pass filter, laid out as layout. */
    public abstract void collect(com.dorlafen.global.IdSet result, ParamBlock filter, KeyLayout layout)
            throws SQLException;

    /** Adds to result the row ids of the entries that match keys under operator. */
    public abstract void search(com.dorlafen.global.IdSet result, byte[][] keys, int operator, Object argument,
            int option) throws SQLException;

    /** The record numbers of the entries in key order; null for a page kind that keeps none (a bitmap). */
    public com.dorlafen.global.BlockSet getBlockSet() throws SQLException {
        return null;
    }

    /** Adds key with the record number recNo, as insert does (IndexRoot.createIndex fills a compound root so). */
    public void insertRow(byte[] key, int recNo) throws SQLException {
        insert(key, recNo);
    }

    /** Ends a series of insertRow calls: the page is written back. */
    public void finish() throws SQLException {
        flush();
    }

    /** Writes the page back when it changed. */
    public void flush() throws SQLException {
        if (dirty) {
            indexFile.getIndex().writeAt(pageNumber, header, data);
            dirty = false;
        }
    }
}
