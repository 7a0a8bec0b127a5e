/*
 * Walks a list of integer row keys, taken either from an IntList or decoded from a
 * LazyDataColumn's byte entries. A map from keys to indexes is built from the list on first
 * request and then kept. The merge overloads join two row sources into a new instance holding the
 * union of their rows.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.IntIntMap;
import com.dorlafen.global.IntList;

public class ResultRows extends RowIterator {

    transient volatile IntIntMap cachedRows;

    protected IntList rows;

    public static final ResultRows empty(String n) {
        return new ResultRows(n, new IntList(0), 0);
    }

    /**
     * Double-checked locking on the volatile field builds the map once; later changes to rows are
     * not reflected in it.
     */
    protected IntIntMap getCachedRows() {
        if (cachedRows == null) {
            synchronized(this) {
                if (cachedRows == null) {
                    cachedRows = rows.toIndexMap();
                }
            }
        }
        return cachedRows;
    }

    protected int getRowKey(int i) {
        return rows.get(i);
    }

    public ResultRows(String name, IntList rows, int count) {
        super(name, count, rows.size());
        this.rows = rows;
    }

    /**
     * The size and entries of src are read under its lock, and each entry becomes an int through
     * ByteUtils.toInt.
     */
    public ResultRows(LazyDataColumn src) {
        super(src.name, src.direction, src.getSize());
        synchronized(src) {
            rows = new IntList(src.getSize());
            for (int i = 0; i < src.getSize(); i++) {
                rows.add(ByteUtils.toInt(src.source.get(i)));
            }
        }
    }

    public int getSize() {
        return rows.size();
    }

    /**
     * Four bytes per row: an array of 5 keys gives 5 << 2 = 20.
     */
    public int getByteLength() {
        return rows.toArray().length << 2;
    }

    /**
     * Returns the row key at the current position, not the position itself.
     */
    protected int getIndex() {
        return rows.get(position);
    }

    public SequenceCursor createCursor(int t) {
        return new BitSetIndex(this.rows, true, selectCode(this, t));
    }

    protected static final ResultRows merge(String name, ResultRows rs1,
                                            ResultRows rs2) {
        // Every merge returns the union of both row lists and keeps the first operand's direction.
        return new ResultRows(name, IntList.union(rs1.rows, rs2.rows), rs1.direction);
    }

    protected static final ResultRows merge(String name, ResultRows rs1,
                                            BitmapScanner f2) {
        return new ResultRows(name,
                                     IntList.union(rs1.rows, f2.bitmap.getIndex()),
                                     rs1.direction);
    }

    protected static final ResultRows merge(String name, ResultRows rs1,
                                            RowidRangeResult f2) {
        return new ResultRows(name, IntList.union(rs1.rows, f2.rowids), rs1.direction);
    }

    protected static final ResultRows merge(String name, RowidRangeResult f1,
                                            ResultRows rs2) {
        return new ResultRows(name, IntList.union(f1.rowids, rs2.rows), f1.direction);
    }

    /**
     * Appends every row key to w.
     */
    protected void writeTo(IntList w) {
        w.addAll(rows);
    }
}
