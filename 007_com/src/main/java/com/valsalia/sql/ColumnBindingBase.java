package com.valsalia.sql;

import com.dorlafen.global.ExprList;
import com.dorlafen.sql.Column;

/**
 * The common base of a table's index set (IndexSet) and of the cursor over an index or result
 * (ResultCursor). It notes for each column the entries whose expressions read it
 * (CursorUtil.bindIndexExpressions registers them), so an update re-keys only the entries that
 * read a changed column.
 */
public abstract class ColumnBindingBase {
    /** The entries that read each column, by the column's name; under null those that read no single column. */
    private final java.util.HashMap<String, ExprList> readers = new java.util.HashMap<String, ExprList>();

    /** Notes that entry reads column of table; a null column: it reads what no single column holds. */
    public void registerColumn(Object table, Column column, Object entry) {
        String key = column == null ? null : String.valueOf(column.getName()).toUpperCase();
        ExprList list = readers.get(key);
        if (list == null) {
            list = new ExprList();
            readers.put(key, list);
        }
        if (!list.contains(entry)) {
            list.add(entry);
        }
    }

    /** Of entries, in their order, those that read one of columns or no single column. */
    protected ExprList readersOf(ExprList entries, Column[] columns) {
        ExprList result = new ExprList();
        for (int i = 0; i < entries.size(); i++) {
            Object entry = entries.get(i);
            boolean reads = readers.containsKey(null) && readers.get(null).contains(entry);
            for (int j = 0; !reads && columns != null && j < columns.length; j++) {
                ExprList list = readers.get(String.valueOf(columns[j].getName()).toUpperCase());
                reads = list != null && list.contains(entry);
            }
            if (reads) {
                result.add(entry);
            }
        }
        return result;
    }
}
