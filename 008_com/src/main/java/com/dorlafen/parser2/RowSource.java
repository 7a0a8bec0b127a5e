package com.dorlafen.parser2;

import java.sql.SQLException;

/**
 * The cells BlockFinder lays out in text blocks: whether a column is to be passed over, and the
 * block at a row and column, or null past the row's last cell.
 */
public interface RowSource {
    boolean isDirty(int column);

    TextBlock fetchRow(int row, int column, Object context, boolean option) throws SQLException;
}
