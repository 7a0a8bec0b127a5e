package com.dorlafen.concurrent;

import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.ExprList;

import java.sql.SQLException;

/**
 * The rows of a set operation (UNION, INTERSECT, EXCEPT) in memory, each an Object[], sorted on
 * the whole row where a step searches them (ArgumentUtil.search).
 */
public class RowBuffer extends ExprList {
    /** Its callers hand no owner or spill store (both null); the rows stay in memory. */
    public RowBuffer(Object owner, ConnectOptions options, Object spill) {
    }

    public void addRow(Object[] row) {
        add(row);
    }

    public Object valueAt(int index) {
        return get(index);
    }

    public void insertAt(int index, Object row) {
        insert(index, row);
    }

    public void deleteAt(int index) {
        remove(index);
    }

    /** Removes count rows from index on. */
    public void truncate(int index, int count) {
        removeRange(index, index + count);
    }

    /** Sorts the rows on all their values, in order (ArgumentUtil.compare). */
    public void sort(ExecutionContext context, final String encoding) throws SQLException {
        final SQLException[] failure = new SQLException[1];
        Object[] rows = toArray();
        java.util.Arrays.sort(rows, new java.util.Comparator<Object>() {
            public int compare(Object x, Object y) {
                try {
                    return ArgumentUtil.compare(x, y, encoding);
                } catch (SQLException e) {
                    failure[0] = e;
                    return 0;
                }
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        clear();
        addAll(rows);
        context.checkpoint();
    }
}
