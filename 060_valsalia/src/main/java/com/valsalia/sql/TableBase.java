/*
 * An abstract base for tables addressed by a qualified name. It supplies defaults for optional
 * hooks, row extraction under a temporarily restored state, and rows for column metadata listings.
 * Subclasses provide state save and restore, positioning and column access. prepareRow and
 * writeState build on saveState and restoreState. addColumnInfo reads only the column count, the
 * columns, the table name and the default size and precision.
 */
package com.valsalia.sql;

import com.valsalia.encoder.ExpressionOperators;
import com.valsalia.encoder.RecordWriter;
import com.valsalia.global.RecordList;
import com.valsalia.global.Resource;
import com.valsalia.global.SQLState;
import com.valsalia.global.TypeMapping;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.QualifiedName;
import com.valsalia.sql.common.TypeNames;
import com.valsalia.store.RecordLocator;
import com.valsalia.store.RecordSource;

import java.sql.SQLException;

/**
 * <p>Description: The base class of all table.</p>
 */
public abstract class TableBase extends QualifiedName implements RecordCursor, RecordSource, Resource {
    /**
     * Starts true; none of the code here changes it.
     */
    protected boolean open = true;
    public abstract int readLength(boolean packageInside) throws SQLException;
    public abstract byte[] saveState() throws SQLException;
    public abstract boolean restoreState(byte[] state) throws SQLException;
    public abstract boolean locate(RecordLocator locator) throws SQLException;
    /**
     * These hooks are defaults for tables lacking the feature: no next row, an invalid row, no
     * property, result 0, no such column, no key handle and no rows filled.
     */
    public boolean hasNextRow() throws SQLException {
        return false;
    }
    public boolean isRowValid() throws SQLException {
        return false;
    }
    protected Object getProperty(String objectName) throws SQLException {
        return null;
    }
    protected int invokeFunction(int callPoint, String functionName, Object[] arguments) throws SQLException {
        return 0;
    }
    protected boolean hasColumn(String columnName) throws SQLException {
        return false;
    }
    protected ResultHandle resolveKey(KeyExpression key, int index) throws SQLException {
        return null;
    }
    protected void fillRows(int type, RecordList records, RecordList filter, int columns, boolean flag) throws SQLException {
    }
    protected TableBase(String name) {
        super(name);
    }
    public StringBuffer appendUpperName(StringBuffer buffer) {
        return buffer.append(this.toString().toUpperCase());
    }
    /**
     * Hashes the upper-cased name, so names differing only in case hash alike.
     */
    public int hashCode() {
        return appendUpperName(new StringBuffer()).toString().hashCode();
    }
    /**
     * Prepares an array for retrieval
     */
    protected Object[] prepareRow(boolean rowIdSaved,
                                  Object[] filter,
                                  byte[] tableRow,
                                  int columnIndex,
                                  String columnName) throws
        SQLException {
        // The current state is saved first and restored in finally, so the table's state is the
        // same afterwards whether the row is read, rejected or an exception is thrown.
        byte[] state = saveState();
        try {
            // tableRow is restored as a state, and if that fails the method returns null.
            if (!restoreState(tableRow)) {
                return null;
            }
            // Example: a filter of 3 with rowIdSaved gives a 4-slot array, with slot 3 holding a
            // RowRecord of tableRow and hasNextRow as seen at that state.
            Object[] o = new Object[filter.length + (rowIdSaved ? 1 : 0)];
            ExpressionOperators.resolveArrayInto(filter, o, columnIndex, columnName);
            if (rowIdSaved) {
                o[filter.length] = new RowRecord(tableRow, hasNextRow());
            }
            return o;
        }
        finally {
            restoreState(state);
        }
    }

    /**
     * Free resources associated with this object
     */
    protected void finalize() throws SQLException {
        // The cursor is closed with cause -1 when the object is finalized.
        closeCursor(-1);
    }
    abstract protected void closeCursor(int callPoint) throws SQLException;
    abstract protected int getColumnCount()throws SQLException;
    abstract protected Column getColumn(int index);
    abstract protected Column findColumn(String columnName) throws SQLException;
    protected RowIdColumn createMetadata() throws SQLException {
        // The row id column uses size 4 and precision 4 unless a subclass overrides the two
        // getters.
        return new RowIdColumn(this, getDefaultSize(),
                               getDefaultPrecision());
    }
    protected int getDefaultSize() {
        return 4;
    }
    protected int getDefaultPrecision() throws SQLException {
        return 4;
    }

    /**
     * Writes the current state together with the given record
     * @param out writer that receives the data
     * @param cRecord record bytes
     * @param rowIdOffset offset of the row id
     * @throws SQLException
     */
    protected void writeState(RecordWriter out, byte[] cRecord, int rowIdOffset) throws SQLException {
        // The current saved state and the record bytes go out together in one write.
        out.write(saveState(), cRecord, rowIdOffset);
    }

    protected RecordList newRowBuffer(int maxRowBytes, boolean useCache, String cacheFile) throws SQLException {
        // The default ignores its arguments and returns an empty list.
        return new RecordList(0);
    }
    /**
     * Adds info to the columns vector for columns whose column name matches
     * columnPattern
     * @param resultSetType 1 for column rows, 2 for column privilege rows
     * @param columns list that receives the rows
     * @param table Table Data
     * @param catalog String
     * @param schema String
     * @param columnPattern String
     * @throws SQLException
     */
    protected static final void addColumnInfo(int resultSetType,
        RecordList columns, TableBase table, String catalog,
        String schema, String columnPattern) throws SQLException {
        String tableName = table.getTable();
        // Columns are visited in index order, and only those whose name matches the pattern
        // produce a row.
        for (int i = 0; i < table.getColumnCount(); i++) {
            Column column = table.getColumn(i);
            if (BaseConnection.matchesPattern(column.getName(), columnPattern)) {
                Object[] row;
                switch (resultSetType) {
                    case 1:

                        // The row has 18 values. For the listed type codes COLUMN_SIZE reports
                        // TypeMapping.MAX_SIZE instead of the column's size, ORDINAL_POSITION is
                        // the 0-based index plus 1, and IS_NULLABLE is YES only for nullable code
                        // 1.
                        row = new Object[] {
                            catalog, // TABLE_CAT
                            schema, // TABLE_SCHEM
                            tableName, // TABLE_NAME
                            column.getName(), // COLUMN_NAME
                            ValueConverter.toInteger(TypeMapping.toJdbcType(column.getSqlType())), // DATA_TYPE
                            column.getTypeName(), // TYPE_NAME
                            ( (column.getSqlType() == -4 ||
                               column.getSqlType() == -1 ||
                               column.getSqlType() == 1113 ||
                               column.getSqlType() == 1114 ||
                               column.getSqlType() == 1117 ||
                               column.getSqlType() == 2000 ||
                               column.getSqlType() == 2004 ||
                               column.getSqlType() == 2005))
                            ? TypeMapping.MAX_SIZE
                            : ValueConverter.toInteger(column.getSize()), // COLUMN_SIZE
                            null, // BUFFER_LENGTH
                            ValueConverter.toInteger(column.getScale()), // DECIMAL_DIGITS
                            ValueConverter.toInteger(10), // NUM_PREC_RADIX
                            ValueConverter.toInteger(column.getNullable()), // NULLABLE
                            column.getRemarks(), // REMARKS
                            column.getDefaultValue(), // COLUMN_DEF
                            null, // SQL_DATA_TYPE
                            null, // SQL_DATETIME_SUB
                            ValueConverter.toInteger(254), // CHAR_OCTET_LENGTH
                            ValueConverter.toInteger(column.getIndex() + 1), // ORDINAL_POSITION
                            column.getNullable() == 1 ? "YES" : "NO" // IS_NULLABLE
                        };
                        break;
                    case 2:
                        // A privilege row has 8 values, with a fixed grantee, privilege text and
                        // grantable flag.
                        row = new Object[] {
                            catalog, schema, // SCHEMA
                            tableName, // TABLE_NAME
                            column.getName(), // COLUMN_NAME
                            null, // GRANTOR
                            "",   // GRANTEE
                            "SELECT, INSERT, UPDATE,REFRENCES,...", // PRIVILEGE
                            "YES" // IS_GRANTABLE
                        };
                        break;
                    default:
                        // Any other result set type is rejected with code 393216, but only once
                        // some column has matched.
                        throw SQLState.SQLException(
                            "Pleae report this bug in addColumnInfo", 393216);
                }
                columns.add((Object) row);
            }
        }
        // The virtual _rowid_ column is listed only for an explicit pattern other than % that
        // matches it, so a null or % pattern never includes it.
        if ( (columnPattern != null && !"%".equals(columnPattern))
            && BaseConnection.matchesPattern("_rowid_", columnPattern)) {
            Object[] row;
            switch (resultSetType) {
                case 1:
                    // The row id row takes the table's default size and precision, and has ordinal
                    // 0, nullable 1 and a fixed remark.
                    row = new Object[] {
                        catalog, // TABLE_CAT
                        schema, // TABLE_SCHEM
                        tableName, // TABLE_NAME
                        "_rowid_", // COLUMN_NAME
                        ValueConverter.toInteger(table.getDefaultSize()), // DATA_TYPE
                        TypeNames.typeName(table.getDefaultSize(), true), // TYPE_NAME
                        ValueConverter.toInteger(table.getDefaultPrecision()), // COLUMN_SIZE
                        null, // BUFFER_LENGTH
                        ValueConverter.toInteger(0), // DECIMAL_DIGITS
                        ValueConverter.toInteger(10), // NUM_PREC_RADIX
                        ValueConverter.toInteger(1), // NULLABLE
                        "virtual column", // REMARKS
                        null, // COLUMN_DEF
                        null, null, // SQL_DATA_TYPE, SQL_DATETIME_SUB
                        ValueConverter.toInteger(254), // CHAR_OCTET_LENGTH
                        ValueConverter.toInteger(0), // ORDINAL_POSITION
                        "YES" // IS_NULLABLE
                    };
                    break;
                case 2:
                    row = new Object[] {
                        catalog, schema, // SCHEMA
                        tableName, // TABLE_NAME
                        "_rowid_", // COLUMN_NAME
                        null, // GRANTOR
                        "",   // GRANTEE
                        "SELECT, INSERT, UPDATE,REFRENCES,...", // PRIVILEGE
                        "YES" // IS_GRANTABLE
                    };
                    break;
                default:
                    // An unknown type here returns without adding a row.
                    return;
            }
            columns.add((Object) row);
        }
    }
}
