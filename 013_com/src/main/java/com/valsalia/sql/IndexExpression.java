package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A key of an index being created: its text, its filter's text, and the bytes of its keys (0
 * until worked out from the key's type).
 */
public class IndexExpression {
    public final String text;
    public final String filterText;
    public Object expression;
    public Object condition;
    public int keyLength;
    public boolean descending;

    public IndexExpression(String text, String filterText, int keyLength, boolean descending) {
        this.text = text;
        this.filterText = filterText;
        this.keyLength = keyLength;
        this.descending = descending;
        this.expression = text;
        this.condition = filterText;
    }

    /** Turns the texts into expressions, not bound to a table yet. */
    public void compile() throws SQLException {
        expression = ExpressionBinder.compile(text);
        condition = ExpressionBinder.compile(filterText);
    }

    /** The index's name: its key's text. */
    public String getName(String charset) {
        return text;
    }
}
