package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * The SQL parser of a connection. Its parse tables are empty in this release, so parse reports
 * that the statement can't be parsed: SQL statements stop here.
 */
public class SqlParser {
    public String collation;

    private String sql;

    public void reset(String sql) {
        this.sql = sql;
    }

    public ParseItem parse() throws SQLException {
        throw SQLState.SQLException("Can't parse " + sql + ": the SQL parser's tables are empty in this release.", 270337);
    }
}
