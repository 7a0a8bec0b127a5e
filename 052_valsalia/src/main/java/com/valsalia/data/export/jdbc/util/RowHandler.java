/*
 * Callbacks for JdbcUtils.query: onStart runs once before the rows, then onRow runs for each row.
 */
package com.valsalia.data.export.jdbc.util;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface RowHandler {
    void onRow(ResultSet rs) throws SQLException;
    void onStart(ResultSet rs) throws SQLException;
}
