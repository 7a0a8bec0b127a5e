/*
 * Query state for a source read through an index, carrying the index and an integer kind.
 */
package com.valsalia.sql;

class IndexedSource extends QueryState {
    protected IndexInfo index;
    protected int kind;

    protected IndexedSource(JdbcStatement statement, com.valsalia.encoder.ExpressionContext source, IndexInfo index, int kind) {
        super(statement, source);
        this.index = index;
        this.kind = kind;
    }
}
