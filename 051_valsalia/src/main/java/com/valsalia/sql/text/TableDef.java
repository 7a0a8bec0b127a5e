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
}
