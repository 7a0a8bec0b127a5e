package com.valsalia.sql;

import java.sql.SQLException;

/**
 * An index of an open table as statements use it: its name, key width, and the table it is
 * opened on.
 */
public interface IndexHandle {
    String getName();

    int getWidth();

    void open(String tableName, Object context) throws SQLException;
}
