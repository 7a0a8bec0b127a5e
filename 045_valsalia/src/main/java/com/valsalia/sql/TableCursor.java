package com.valsalia.sql;

import com.dorlafen.global.ObjectList;

import java.sql.SQLException;
import java.sql.Types;

/**
 * A table as a statement opened it (AbstractConnection.openTable): its name, its columns in
 * order, and its index rows; the connection lists its metadata from it (collectMetaData).
 */
public interface TableCursor {
    String getTableName() throws SQLException;

    ColumnRef[] getColumnRefs() throws SQLException;

    /** The result column a statement reads column by, at ordinal: its precision is the column's size. */
    ResultColumn getResultColumn(int ordinal, ColumnRef column) throws SQLException;

    /** The index rows (type 51, getIndexInfo) or primary-key rows (52) of the table. */
    ObjectList indexInfo(int type, boolean unique, String encoding) throws SQLException;

    /**
     * Adds the table's rows of metadata type (31: getColumns, one per column; 32:
     * getColumnPrivileges, one per column and privilege) for the columns columnPattern matches.
     */
    static void collectMetaData(int type, ObjectList rows, TableCursor table, String catalog, String schema, String columnPattern)
            throws SQLException {
        ColumnRef[] columns = table.getColumnRefs();
        String tableName = table.getTableName();
        for (int i = 0; i < columns.length; i++) {
            ColumnRef column = columns[i];
            String name = column.getName();
            if (!AbstractConnection.matchesPattern(name, columnPattern)) {
                continue;
            }
            if (type == 32) {
                for (String privilege : new String[] {"SELECT", "INSERT", "UPDATE", "REFERENCES"}) {
                    rows.add(new Object[] {catalog, schema, tableName, name, null, null, privilege, "YES"});
                }
                continue;
            }
            int sqlType = column.getSqlType();
            boolean numeric = column.getNumericPrecision() > 0;
            int size = table.getResultColumn(i, column).getPrecision();
            boolean nullable = column.getNullability() != java.sql.ResultSetMetaData.columnNoNulls;
            Object defaultValue = column.getDefaultValue();
            boolean text = sqlType == Types.CHAR || sqlType == Types.VARCHAR || sqlType == Types.LONGVARCHAR
                    || sqlType == Types.NCHAR || sqlType == Types.NVARCHAR || sqlType == Types.LONGNVARCHAR;
            rows.add(new Object[] {catalog, schema, tableName, name, Integer.valueOf(sqlType), column.getTypeName(),
                    Integer.valueOf(size), null, numeric ? Integer.valueOf(column.getScale()) : null, Integer.valueOf(10),
                    Integer.valueOf(nullable ? java.sql.DatabaseMetaData.columnNullable : java.sql.DatabaseMetaData.columnNoNulls),
                    column.getDescription(), defaultValue == null ? null : defaultValue.toString(), null, null,
                    text ? Integer.valueOf(column.getLength()) : null, Integer.valueOf(i + 1), nullable ? "YES" : "NO",
                    null, null, null, null, column.isAutoIncrement() ? "YES" : "NO", "NO"});
        }
    }
}
