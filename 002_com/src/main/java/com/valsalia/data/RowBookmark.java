package com.valsalia.data;

import java.sql.SQLException;

/** A row a cursor can go back to, by its row number (TextResultSet.moveTo). */
public interface RowBookmark {
    int getRowNumber() throws SQLException;
}
