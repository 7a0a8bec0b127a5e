package com.dorlafen.value;

import java.sql.SQLException;

/**
 * Gives a value for a row: the value of an expression or column at row ROW, its text read in
 * CHARSET.
 */
public interface ValueGetter {
    Object evaluate(int row, String charset) throws SQLException;
}
