package com.valsalia.data.export.model;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Receives each row of a query run by JdbcUtil.forEachRow.
 */
public abstract class RowCallback {

    public abstract void processRow(ResultSet rs) throws SQLException;
}
