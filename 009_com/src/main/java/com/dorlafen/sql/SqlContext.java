package com.dorlafen.sql;

import com.dorlafen.global.ErrorFactory;

import java.sql.SQLException;

/**
 * The SQL environment of a connection: resolve turns a statement's text into its parsed form. The
 * grammar tables of this driver release are empty strings, so no text can be parsed; a statement
 * without text yet resolves to nothing.
 */
public class SqlContext {
    public Object resolve(String sql) throws SQLException {
        if (sql == null)
            return null;
        throw ErrorFactory.create("Can't parse " + sql + ": the SQL grammar tables of this driver release are empty", 0x42000);
    }
}
