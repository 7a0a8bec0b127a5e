package com.valsalia.sql;

import com.dorlafen.global.SqlErrors;

import java.sql.SQLException;
import java.util.regex.Pattern;

/**
 * Turns the text of an index's key and filter into expressions over its table. A column's name
 * is read here; any other expression needs the SQL parser, whose grammar tables are empty in
 * this release.
 */
public final class ExpressionBinder {
    private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_$]*|\"[^\"]+\"");

    private ExpressionBinder() {
    }

    /** The expression the text stands for, not bound yet; null text gives null. */
    public static Object compile(String text) throws SQLException {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        String t = text.trim();
        if (!NAME.matcher(t).matches()) {
            throw SqlErrors.create("Can't parse " + t + ": the SQL grammar tables of this driver release are empty",
                    270336);
        }
        return new ColumnKey(t.startsWith("\"") ? t.substring(1, t.length() - 1) : t);
    }

    /**
     * Binds the expressions to the table's columns, read in the record the lock holds. With an
     * entry, its key and filter are replaced by the bound ones.
     */
    public static void bind(CurrentRecord lock, AbstractTable table, String indexName, Object indexSet, IndexEntry entry,
            Object expression, Object filter) throws SQLException {
        Object key = bindOne(lock, table, indexName, expression);
        Object condition = bindOne(lock, table, indexName, filter);
        if (entry != null) {
            entry.expression = key;
            entry.filter = condition;
        }
    }

    static Object bindOne(CurrentRecord lock, AbstractTable table, String indexName, Object expression)
            throws SQLException {
        if (expression instanceof String) {
            expression = compile((String) expression);
        }
        if (expression instanceof ColumnKey) {
            ColumnKey key = (ColumnKey) expression;
            ColumnDefinition column = table.columnByName(key.toString());
            if (column == null) {
                throw SqlErrors.create("Index " + indexName + " names no column of " + table.getTableName() + ": "
                        + key, 213249);
            }
            key.bind(table, column, lock);
        }
        return expression;
    }
}
