package com.valsalia.expr;

import java.sql.SQLException;

/**
 * A node of a parsed SQL expression, written from its callers: its value for the current row, its
 * SQL text, and the width its value may take.
 */
public interface Expression {

    public Object evaluate(int charSet, String charSetName) throws SQLException;

    public StringBuffer appendTo(StringBuffer sb);

    public int estimateSize(int charSet) throws SQLException;
}
