package com.valsalia.sql;

import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.CachedRows;
import com.dorlafen.global.IntList;

/**
 * Row iterator backed by an IntList of row keys.
 */
public class ResultRows extends RowIterator {

    transient CachedRows cachedRows;

    protected IntList rows;

    public static final ResultRows empty(String n) {
        return new ResultRows(n, new IntList(0), 0);
    }

    protected CachedRows getCachedRows() {
        // Built from rows on the first call and then kept. Later changes to rows are not
        // reflected.
        if (cachedRows == null) {
            synchronized(this) {
                if (cachedRows == null) {
                    cachedRows = rows.toCachedRows();
                }
            }
        }
        return cachedRows;
    }

    protected int getRowKey(int i) {
        return rows.get(i);
    }

    public ResultRows(String name, IntList rows, int count) {
        // The size is taken from rows when constructed.
        super(name, count, rows.size());
        this.rows = rows;
    }

    public ResultRows(LazyDataColumn src) {
        super(src.name, src.count, src.getSize());
        // Copies every row key out of src while holding src's lock, turning each key's bytes into
        // an int.
        synchronized(src) {
            rows = new IntList(src.getSize());
            for (int i = 0; i < src.getSize(); i++) {
                rows.add(ByteUtils.toInt(src.source.getRowKeyAt(i)));
            }
        }
    }

    public int getSize() {
        return rows.size();
    }

    public int getByteLength() {
        // Four bytes per key, so 10 rows give 40.
        return rows.toArray().length << 2;
    }

    protected int getIndex() {
        return rows.get(position);
    }

    public AbstractCursor2 createCursor(int t) {
        return new BitSetIndex(this.rows, true, cursorType(this, t));
    }

    protected static final ResultRows merge(String name, ResultRows rs1,
                                            ResultRows rs2) {
        // Every merge returns the union of both row lists and keeps the first operand's count.
        return new ResultRows(name, IntList.union(rs1.rows, rs2.rows), rs1.count);
    }

    protected static final ResultRows merge(String name, ResultRows rs1,
                                            BitmapScanner f2) {
        return new ResultRows(name,
                                     IntList.union(rs1.rows, f2.bitmap.getIndex()),
                                     rs1.count);
    }

    protected static final ResultRows merge(String name, ResultRows rs1,
                                            RowidRangeResult f2) {
        return new ResultRows(name, RowidSets.union(rs1.rows, f2.rowids), rs1.count);
    }

    protected static final ResultRows merge(String name, RowidRangeResult f1,
                                            ResultRows rs2) {
        return new ResultRows(name, RowidSets.union(f1.rowids, rs2.rows), f1.count);
    }

    protected void writeTo(IntList w) {
        w.addAll(rows);
    }
}
