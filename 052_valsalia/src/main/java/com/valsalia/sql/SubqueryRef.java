package com.valsalia.sql;

/**
 * A subquery used as a table source, written from the parser action that builds it: its index
 * among the subqueries registered at the current level.
 */
class SubqueryRef {
    protected int index;

    protected SubqueryRef(int index) {
        this.index = index;
    }
}
