package com.valsalia.expr;

import com.valsalia.sql.ResultRow;

/**
 * A key column as an index holds it: the column's literal text, one per column of the key, in
 * key order. Bound to the table's column (bind), it gives that column's value in the loaded record.
 */
public class Literal {

    private final String text;

    private ResultRow column;

    public Literal(String text) {
        this.text = text;
    }

    public void bind(ResultRow column) {
        this.column = column;
    }

    /** The column this literal is bound to; null while unbound. */
    public ResultRow getColumn() {
        return column;
    }

    public String toString() {
        return text;
    }
}
