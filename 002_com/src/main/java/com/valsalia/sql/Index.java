package com.valsalia.sql;

/**
 * An index a table plans a query's conditions on (AbstractTable.getIndex), as AbstractTable's
 * planner and ColumnDef's key match ask it: how deep a column lies in its key, its key columns
 * and their order, and a new plan of conditions over it. Written from those callers (in no file);
 * no table of this release has such an index (AbstractTable.getIndexCount gives 0, and the text
 * table keeps its indexes as handles), so the planner's index branch is not taken.
 */
interface Index {
    /** The depth of column in the key, 0 for the leading key column; negative when it isn't in it. */
    int matchDepth(String column);

    int keyCount();

    /** The table column of key position i. */
    int keyColumn(int i);

    /** The key position of the named column. */
    int keyPosition(String column);

    /** The order key position i is searched in. */
    int keyOrder(int i);

    int keyLength();

    IndexPlan newPlan();
}
