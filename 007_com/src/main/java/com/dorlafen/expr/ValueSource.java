package com.dorlafen.expr;

import java.sql.SQLException;

/** Where a result column reads its value for a row (ResultValue.getObject). */
public interface ValueSource {
    Object getValue(int rowIndex, String encoding) throws SQLException;
}
