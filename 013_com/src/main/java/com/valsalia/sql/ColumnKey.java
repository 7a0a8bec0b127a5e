package com.valsalia.sql;

import com.dorlafen.global.SqlErrors;

import java.sql.SQLException;

/**
 * An index or default expression that is a column of the table: once bound, its value is the
 * column's value in the record its table's CurrentRecord holds.
 */
public class ColumnKey implements ColumnExpression {
    private final String name;
    private AbstractTable table;
    private ColumnDefinition column;
    private CurrentRecord lock;

    public ColumnKey(String name) {
        this.name = name;
    }

    void bind(AbstractTable table, ColumnDefinition column, CurrentRecord lock) {
        this.table = table;
        this.column = column;
        this.lock = lock;
    }

    public ColumnDefinition getColumn() {
        return column;
    }

    public Object evaluate(int flags, String encoding) throws SQLException {
        if (table == null || lock == null || lock.getRecord() == null) {
            throw SqlErrors.create("Column " + name + " isn't bound to a record", 393216);
        }
        return table.readColumn(lock.getRecord(), column, flags, encoding);
    }

    public String toString() {
        return name;
    }
}
