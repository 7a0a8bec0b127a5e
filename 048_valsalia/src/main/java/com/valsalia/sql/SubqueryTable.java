package com.valsalia.sql;

/**
 * A derived table of a FROM list: the position of its query block among the blocks its enclosing
 * SELECT collects at that nesting level (SelectColumns.items). Written from its caller ParseActions.
 */
class SubqueryTable {
    protected final int position;

    protected SubqueryTable(int position) {
        this.position = position;
    }
}
