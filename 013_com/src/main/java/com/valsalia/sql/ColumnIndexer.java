package com.valsalia.sql;

import com.valsalia.table.TableInfo;

import java.sql.SQLException;

/**
 * Binds the value source of a column (an expression worked out for each new record) to its
 * table.
 */
public final class ColumnIndexer {
    private ColumnIndexer() {
    }

    public static void index(Object valueSource, CurrentRecord lock, AbstractTable table, TableInfo name)
            throws SQLException {
        ExpressionBinder.bindOne(lock, table, name.getName(), valueSource);
    }
}
