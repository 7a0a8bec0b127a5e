package com.valsalia.c;

import com.dorlafen.expr.Evaluable;

import java.sql.SQLException;

/**
 * A key column of an index as an expression: the column's name and the value it reads the
 * column from (setSource), which its value is.
 */
public class ColumnExpression implements Evaluable {
    private final String name;
    private Object source;

    public ColumnExpression(String name) {
        this.name = name;
    }

    public void setSource(Object source) {
        this.source = source;
    }

    public Object evaluate(int mode, String encoding) throws SQLException {
        return SqlUtil.evaluate(source, mode, encoding);
    }

    public String toString() {
        return name;
    }
}
