package com.valsalia.sql;

import com.valsalia.sql.common.BaseColumn;

import com.valsalia.global.SQLState;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

/**
 * An index kept in memory over one column of a table, made when a search names the column.
 */
public class MemoryIndex {
    protected final String name;
    protected final int column;
    protected final BaseColumn definition;
    protected final KeyTree tree = new KeyTree();

    public MemoryIndex(String name, int column, BaseColumn definition) {
        this.name = name;
        this.column = column;
        this.definition = definition;
    }

    /** The keys of search values, a numeric column's text values taken as numbers. */
    public byte[][] keysOf(Object values, String encoding) throws SQLException {
        Object[] list = values instanceof Object[] ? (Object[]) values : new Object[] {values};
        byte[][] keys = new byte[list.length][];
        for (int i = 0; i < list.length; i++) {
            keys[i] = KeyTree.toKey(keyValue(list[i]), encoding);
        }
        return keys;
    }

    private Object keyValue(Object value) throws SQLException {
        if (value instanceof String) {
            switch (definition.getSqlType()) {
                case Types.INTEGER:
                case Types.BIGINT:
                case Types.SMALLINT:
                case Types.TINYINT:
                case Types.REAL:
                case Types.FLOAT:
                case Types.DOUBLE:
                case Types.DECIMAL:
                case Types.NUMERIC:
                    try {
                        return new BigDecimal(((String) value).trim());
                    } catch (NumberFormatException e) {
                        throw SQLState.SQLException("Not a number: " + value, 393216);
                    }
                default:
                    break;
            }
        }
        return value;
    }
}
