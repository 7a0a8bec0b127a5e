package com.valsalia.sql;

import com.valsalia.expr.ParamUtil;

/**
 * A condition on a table's rows that an index or the record numbers answer (in no file), written
 * from the tables that open a cursor for one (AbstractTable.lookupJoin, TableBase.openRowCache)
 * and the index cursors built for it: the comparison (kind: 26 one record number, 34 a key prefix,
 * 36 a list, 37 a range, 84 and 92 every record), the operand compared with, the index it goes
 * through (indexId, as the table's index map names it), the place of the column in the join, the
 * cursor's row limit and order, whether its cursor is kept in the table's cache, and the cursor a
 * condition already has and whether its rows are filtered again.
 */
public class ColumnRef {
    public int kind;
    public Object argument;
    public String indexId;
    public int columnIndex;
    public int ordered;
    public boolean ascending = true;
    public boolean skipCache;
    public Object cursor;
    public boolean needsFilter;

    /** The key a cursor for the condition is cached under: its index, comparison and value. */
    public static StringBuffer stringOf(ColumnRef column, Object value) {
        StringBuffer key = new StringBuffer().append(column.indexId).append(':').append(column.kind).append(':');
        return ParamUtil.appendValue(key, value);
    }

    /** The value a lookup for the condition goes by: its operand as the predicate evaluated it. */
    public static Object eval(ColumnRef column, com.valsalia.expr.Predicate predicate, int row, String encoding) {
        return predicate.value;
    }
}
