package com.valsalia.sql;

import com.valsalia.global.ObjectList;

/**
 * A subquery's select as its enclosing statement registers it, written from the parser actions:
 * the finished inner select and the subqueries registered inside it. A statement keeps the
 * clauses registered at its level as an array, built and extended as SubqueryResult does for
 * the subqueries' values.
 */
class WhereClause {
    protected CursorBase select;

    protected WhereClause[] where;

    protected WhereClause(CursorBase select) {
        this.select = select;
    }

    /** The list's clauses as an array; null for a null or empty list. */
    protected static WhereClause[] fromList(ObjectList list) {
        WhereClause[] array = null;
        if (list != null && list.size() > 0) {
            array = new WhereClause[list.size()];
            list.toArray(array);
        }
        return array;
    }

    /** The list's clauses, then the array's. */
    protected static WhereClause[] merge(WhereClause[] array, ObjectList list) {
        if (list == null || list.size() == 0) {
            return array;
        } else if (array == null) {
            return fromList(list);
        }
        WhereClause[] merged = new WhereClause[array.length + list.size()];
        list.toArray(merged);
        System.arraycopy(array, 0, merged, list.size(), array.length);
        return merged;
    }
}
