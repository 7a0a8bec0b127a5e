/*
 * RowHandler whose methods do nothing, so a subclass overrides only the callback it needs.
 */
package com.valsalia.data.export.jdbc.util;

import java.sql.ResultSet;
import java.sql.SQLException;

public class RowHandlerAdapter implements RowHandler {

    @Override
    public void onRow(ResultSet rs) throws SQLException {
    }

    @Override
    public void onStart(ResultSet rs) throws SQLException {
    }
}
