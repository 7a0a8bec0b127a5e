package com.valsalia.sql.common;

import com.valsalia.global.IntHashTable;
import com.valsalia.global.SQLState;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A result set over rows held as value arrays: the subclass moves the cursor (moveRelative,
 * resetPosition, setPositionAfterLast) and counts the rows; the row under the cursor is
 * currentRow, its place position (-1 before the first row). Columns are found by name through
 * columnMap and described by columnDefs. Written from MemoryResultSet.
 */
public abstract class AbstractResultSet extends RemoteResultSet {
    protected ColumnDef[] columns;
    protected ColumnDef[] columnDefs;
    protected int position = -1;
    protected Object[] currentRow;
    protected IntHashTable columnMap;

    protected abstract boolean moveRelative(int rows) throws SQLException;

    protected abstract void resetPosition() throws SQLException;

    protected abstract void setPositionAfterLast() throws SQLException;

    public Object[] getCurrentRow() {
        return currentRow;
    }

    public ColumnDef[] getColumns() {
        return columns;
    }

    public ColumnDef[] getColumnDefs() {
        return columnDefs;
    }

    public boolean next() throws SQLException {
        return moveRelative(1);
    }

    public boolean previous() throws SQLException {
        return moveRelative(-1);
    }

    public boolean relative(int rows) throws SQLException {
        return moveRelative(rows);
    }

    public boolean absolute(int row) throws SQLException {
        checkOpen();
        if (row >= 0)
            resetPosition();
        else
            setPositionAfterLast();
        return row != 0 && moveRelative(row);
    }

    public boolean first() throws SQLException {
        return absolute(1);
    }

    public boolean last() throws SQLException {
        return absolute(-1);
    }

    public void beforeFirst() throws SQLException {
        checkOpen();
        resetPosition();
    }

    public void afterLast() throws SQLException {
        checkOpen();
        setPositionAfterLast();
    }

    public boolean isBeforeFirst() throws SQLException {
        return position < 0 && getRowCount(false) > 0;
    }

    public boolean isAfterLast() throws SQLException {
        int count = getRowCount(false);
        return count > 0 && position >= count;
    }

    public boolean isFirst() throws SQLException {
        return currentRow != null && position == 0;
    }

    public boolean isLast() throws SQLException {
        return currentRow != null && position == getRowCount(false) - 1;
    }

    public int getRow() throws SQLException {
        return currentRow == null ? 0 : position + 1;
    }

    public Object getObject(int columnIndex) throws SQLException {
        checkOpen();
        if (columnIndex < 1 || columnIndex > columns.length)
            throw SQLState.SQLException("Invalid column index: " + columnIndex, 139299);
        if (currentRow == null)
            throw SQLState.SQLException("No current row.", 139299);
        return currentRow[columnIndex - 1];
    }

    public int findColumn(String columnLabel) throws SQLException {
        checkOpen();
        int i = columnMap.get(columnLabel);
        if (i == Integer.MIN_VALUE)
            throw SQLState.SQLException("Invalid column name: " + columnLabel, 139299);
        return i + 1;
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        checkOpen();
        return new Meta(columnDefs);
    }

    /** The description of the result's columns, read from their definitions. */
    private static final class Meta implements ResultSetMetaData {
        private final ColumnDef[] defs;

        Meta(ColumnDef[] defs) {
            this.defs = defs;
        }

        private ColumnDef def(int column) throws SQLException {
            if (column < 1 || column > defs.length)
                throw SQLState.SQLException("Invalid column index: " + column, 139299);
            return defs[column - 1];
        }

        public int getColumnCount() {
            return defs.length;
        }

        public boolean isAutoIncrement(int column) throws SQLException {
            def(column);
            return false;
        }

        public boolean isCaseSensitive(int column) throws SQLException {
            return getColumnClassName(column).equals("java.lang.String");
        }

        public boolean isSearchable(int column) throws SQLException {
            def(column);
            return true;
        }

        public boolean isCurrency(int column) throws SQLException {
            def(column);
            return false;
        }

        public int isNullable(int column) throws SQLException {
            return def(column).getNullable();
        }

        public boolean isSigned(int column) throws SQLException {
            String c = getColumnClassName(column);
            return c.startsWith("java.lang.") && !c.equals("java.lang.String") && !c.equals("java.lang.Boolean")
                    || c.equals("java.math.BigDecimal");
        }

        public int getColumnDisplaySize(int column) throws SQLException {
            return def(column).getColumnSize();
        }

        public String getColumnLabel(int column) throws SQLException {
            return def(column).getLabel();
        }

        public String getColumnName(int column) throws SQLException {
            return def(column).getName();
        }

        public String getSchemaName(int column) throws SQLException {
            ColumnMeta t = def(column).getTable();
            return t == null || t.getSchema() == null ? "" : t.getSchema();
        }

        public int getPrecision(int column) throws SQLException {
            return def(column).getPrecision();
        }

        public int getScale(int column) throws SQLException {
            return def(column).getScale();
        }

        public String getTableName(int column) throws SQLException {
            ColumnMeta t = def(column).getTable();
            return t == null || t.getTable() == null ? "" : t.getTable();
        }

        public String getCatalogName(int column) throws SQLException {
            ColumnMeta t = def(column).getTable();
            return t == null || t.getCatalog() == null ? "" : t.getCatalog();
        }

        public int getColumnType(int column) throws SQLException {
            return def(column).getType();
        }

        public String getColumnTypeName(int column) throws SQLException {
            try {
                return java.sql.JDBCType.valueOf(def(column).getType()).getName();
            } catch (IllegalArgumentException e) {
                return "OTHER";
            }
        }

        public boolean isReadOnly(int column) throws SQLException {
            def(column);
            return true;
        }

        public boolean isWritable(int column) throws SQLException {
            def(column);
            return false;
        }

        public boolean isDefinitelyWritable(int column) throws SQLException {
            def(column);
            return false;
        }

        public String getColumnClassName(int column) throws SQLException {
            switch (def(column).getType()) {
            case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR:
            case Types.NCHAR: case Types.NVARCHAR: case Types.LONGNVARCHAR:
                return "java.lang.String";
            case Types.BIT: case Types.BOOLEAN:
                return "java.lang.Boolean";
            case Types.TINYINT:
                return "java.lang.Byte";
            case Types.SMALLINT:
                return "java.lang.Short";
            case Types.INTEGER:
                return "java.lang.Integer";
            case Types.BIGINT:
                return "java.lang.Long";
            case Types.REAL:
                return "java.lang.Float";
            case Types.FLOAT: case Types.DOUBLE:
                return "java.lang.Double";
            case Types.DECIMAL: case Types.NUMERIC:
                return "java.math.BigDecimal";
            case Types.DATE:
                return "java.sql.Date";
            case Types.TIME:
                return "java.sql.Time";
            case Types.TIMESTAMP:
                return "java.sql.Timestamp";
            case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY:
                return "[B";
            default:
                return "java.lang.Object";
            }
        }

        public <T> T unwrap(Class<T> iface) throws SQLException {
            if (iface.isInstance(this))
                return iface.cast(this);
            throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 393216);
        }

        public boolean isWrapperFor(Class<?> iface) {
            return iface.isInstance(this);
        }
    }
}
