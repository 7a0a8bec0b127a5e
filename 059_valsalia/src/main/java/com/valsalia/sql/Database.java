package com.valsalia.sql;

/**
 * A table source of a query as the SQL parser builds it: a named source, or an earlier source
 * that this one chains onto, with the joining keyword's kind and whether it was given.
 */
class Database {
    protected Object source;
    protected Object orient;
    protected int kind;
    protected boolean keyword;
    protected Object useUNICODE;
    /** Set when the source stood in parentheses. */
    protected boolean parenthesized;

    Database(Object source, Object orient, int kind, boolean keyword, Object useUNICODE) {
        this.source = source;
        this.orient = orient;
        this.kind = kind;
        this.keyword = keyword;
        this.useUNICODE = useUNICODE;
    }
}
