package com.valsalia.encoder;

import com.valsalia.global.SqlAppendable;

import java.sql.SQLException;

/**
 * A node of an expression tree: it gives its value, the size of that value for a SQL type, its
 * SQL type, and its text.
 */
public interface Expression extends SqlAppendable {
    Object evaluate(int order, String table) throws SQLException;

    int getPrecision(int sqlType) throws SQLException;

    int getSqlType();

    StringBuffer appendTo(StringBuffer buffer);
}
