package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * Parses index key and filter expressions. That is the work of the SQL parser, which this driver
 * part does not hold, so every text fails here.
 */
public final class ExpressionParser {
    private ExpressionParser() {
    }

    public static Object parse(int mode, String text, String encoding) throws SQLException {
        throw SQLState.SQLException("Can't parse " + text + ": the SQL parser is not part of this driver release",
                270336);
    }
}
