package com.valsalia.sql;

import com.dorlafen.global.ObjectList;

/**
 * A subquery standing where a list of values is read: the right side of IN (op 1081), of a
 * quantified comparison (1082), or in the parser's forms 1083 and 1084. The parser collects those
 * of each query level and each statement.
 */
public class ListMerger {
    public int op;

    /** The subqueries of a list, in order (null for none). */
    public static ListMerger[] merge(ObjectList items) {
        return merge(null, items);
    }

    /** items followed by the subqueries of more (either may be null). */
    public static ListMerger[] merge(ListMerger[] items, ObjectList more) {
        if (more == null) {
            return items;
        }
        int start = items == null ? 0 : items.length;
        ListMerger[] merged = new ListMerger[start + more.size()];
        if (items != null) {
            System.arraycopy(items, 0, merged, 0, start);
        }
        for (int i = 0; i < more.size(); i++) {
            merged[start + i] = (ListMerger) more.get(i);
        }
        return merged;
    }

    /**
     * The subquery's row as the n values a column list (a, b) = (subquery) takes: running a
     * subquery needs the statement engine, which is not in this release.
     */
    public Object[] expand(int n, int mode, String encoding) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("Subqueries are not supported in this release");
    }
}
