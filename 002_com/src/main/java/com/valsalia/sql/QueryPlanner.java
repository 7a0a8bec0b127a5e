package com.valsalia.sql;

import com.valsalia.collect.IntList;
import com.valsalia.data.RangeList;

/**
 * A row set of row numbers kept as ranges (RangeSet), beside RowIndexSet's list of row numbers,
 * and the row numbers from low to high that a condition on the row number itself keeps: a
 * comparison with one number (32 &gt;, 33 &lt;, 34 &gt;=, 35 &lt;=, 36 &lt;&gt;, 37 =), IN a list
 * (40) or BETWEEN two (41). AbstractTable, RowHandler and IndexedQueryPlanner build it so (their
 * FilterBuilder, BinaryPair and QueryPlanner, in no file); RowIndexSet combines with its ranges.
 */
public class QueryPlanner extends CacheEntry {
    protected RangeSet ranges;

    public QueryPlanner(String name, RangeSet ranges, int kind) {
        super(name, kind, ranges.getSize());
        this.ranges = ranges;
    }

    public int getLength() {
        return ranges.getSize();
    }

    public int getByteCount() {
        return ranges.getByteSize();
    }

    protected int toInt() {
        return ranges.get(index);
    }

    public ResultCursor getItemAt(int kind) {
        return new ValueWriter(ranges, true, getKindCode(this, kind));
    }

    /** The rows from low to high whose number compares so with value; null for another operator. */
    public static RangeList buildRowSet(int low, int high, int operator, int value) {
        RangeList rows = new RangeList(2);
        switch (operator) {
        case 32: add(rows, Math.max(low, value + 1), high); break;
        case 33: add(rows, low, Math.min(high, value - 1)); break;
        case 34: add(rows, Math.max(low, value), high); break;
        case 35: add(rows, low, Math.min(high, value)); break;
        case 36:
            add(rows, low, Math.min(high, value - 1));
            add(rows, Math.max(low, value + 1), high);
            break;
        case 37: add(rows, Math.max(low, value), Math.min(high, value)); break;
        default: return null;
        }
        return rows;
    }

    /** The listed rows that lie from low to high (IN). */
    public static RangeList buildRowListSet(int low, int high, int operator, int[] values) {
        RangeList rows = new RangeList(values.length);
        for (int i = 0; i < values.length; i++)
            add(rows, Math.max(low, values[i]), Math.min(high, values[i]));
        return rows;
    }

    /** The rows from first to last that lie from low to high (BETWEEN). */
    public static RangeList buildRangeSet(int low, int high, int operator, int first, int last) {
        RangeList rows = new RangeList(1);
        add(rows, Math.max(low, first), Math.min(high, last));
        return rows;
    }

    private static void add(RangeList rows, int from, int to) {
        if (from <= to)
            rows.addRange(from, to);
    }

    /** The row set of the rows: a list when they are few, else ranges (RangeSet.optimize). */
    public static CacheEntry cursorFor(String name, RangeList rows) {
        Object set = RangeSet.optimize(rows);
        return set instanceof IntList ? (CacheEntry) new RowIndexSet(name, (IntList) set, 0)
                : new QueryPlanner(name, (RangeSet) set, 0);
    }
}
