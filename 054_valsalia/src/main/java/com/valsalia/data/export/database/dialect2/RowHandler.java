package com.valsalia.data.export.database.dialect2;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Handles the rows of a query one at a time, as JdbcUtils.forEachRow hands them on.
 */
public abstract class RowHandler {

    public abstract void handleRow(ResultSet rs) throws SQLException;
}
