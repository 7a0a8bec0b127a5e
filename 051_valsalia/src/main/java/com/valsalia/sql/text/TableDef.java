package com.valsalia.sql.text;

import com.valsalia.sql.common.ColumnType;

/**
 * A column of a text table file as the table's layout holds it: its name, position (index) and
 * byte offset within a record, whether it is of variable width or a large object, and its default
 * (stored bytes or an expression, unless skipDefault). As the definition of a text record set it
 * also gives that set's column count and types.
 */
class TableDef extends ColumnType {
    String name;
    int index;
    int offset;
    boolean variable;
    boolean isLob;
    byte[] defaultBytes;
    Object defaultExpr;
    boolean skipDefault;
    int columnCount;
    ColumnType[] columnTypes;

    /** Whether values of the SQL type are large objects: LONGVARBINARY, LONGVARCHAR, JAVA_OBJECT, BLOB, CLOB. */
    static boolean isLobType(int sqlType) {
        switch (sqlType) {
            case java.sql.Types.LONGVARBINARY:
            case java.sql.Types.LONGVARCHAR:
            case java.sql.Types.JAVA_OBJECT:
            case java.sql.Types.BLOB:
            case java.sql.Types.CLOB:
                return true;
            default:
                return false;
        }
    }

    /**
     * Whether a column's slot of len bytes at offset holds no value: a large object's when its first
     * byte is 0; an INTEGER, BIGINT, REAL or DOUBLE one when it is -128 then zeros; a text, DECIMAL,
     * NUMERIC, DATE, TIME, BIT or BOOLEAN one when all spaces; a TIMESTAMP or binary one when all
     * zeros. Other types are never blank.
     */
    static boolean isBlank(byte[] buffer, int offset, int len, TableDef column) {
        byte pad = 0;
        switch (column.getType()) {
            case java.sql.Types.VARCHAR:
            case java.sql.Types.CHAR:
            case java.sql.Types.NUMERIC:
            case java.sql.Types.DECIMAL:
            case java.sql.Types.DATE:
            case java.sql.Types.TIME:
            case java.sql.Types.BIT:
            case java.sql.Types.BOOLEAN:
                pad = 32;
                break;
            case java.sql.Types.REAL:
            case java.sql.Types.DOUBLE:
            case java.sql.Types.BIGINT:
            case java.sql.Types.INTEGER:
                if (buffer[offset] != -128)
                    return false;
                for (int i = 1; i < len; i++)
                    if (buffer[offset + i] != 0)
                        return false;
                return true;
            case java.sql.Types.JAVA_OBJECT:
            case java.sql.Types.BLOB:
            case java.sql.Types.CLOB:
            case java.sql.Types.LONGVARCHAR:
            case java.sql.Types.LONGVARBINARY:
                return buffer[offset] == 0;
            case java.sql.Types.TIMESTAMP:
            case java.sql.Types.BINARY:
            case java.sql.Types.VARBINARY:
                break;
            default:
                return false;
        }
        for (int i = 0; i < len; i++)
            if (buffer[offset + i] != pad)
                return false;
        return true;
    }
}
