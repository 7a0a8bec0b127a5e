package com.valsalia.sql;

/**
 * A join in FROM as the parser builds it (missing from the first commit, written from the parser
 * actions): the left side (a table reference, or the previous join, so "a JOIN b JOIN c" nests as
 * ((a, b), c)), the right side, the join symbol's code as the join kind, whether that symbol
 * carried a value, the ON condition, and whether the join was written inside parentheses.
 */
class JoinedTable
{
    protected JoinedTable(Object left, Object right, int kind, boolean flagged, Object condition)
    {
        this.left = left;
        this.right = right;
        this.kind = kind;
        this.flagged = flagged;
        this.condition = condition;
    }

    Object left;
    Object right;
    int kind;
    boolean flagged;
    Object condition;
    boolean parenthesized;
}
