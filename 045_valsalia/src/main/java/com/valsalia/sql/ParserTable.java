package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.valsalia.concurrent.ConnectionConfig;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * INFORMATION_PARSER.SQL, the table of how the parser reads a statement, and DESCRIBE of a
 * statement: both read the SQL parser's tables, which are not in this release.
 */
public class ParserTable implements TableCursor {
    ParserTable(AbstractConnection connection, String name, ConnectionConfig config) throws SQLException {
        throw new SQLFeatureNotSupportedException("INFORMATION_PARSER." + name + " is not supported in this release");
    }

    static Object describe(SqlStatement statement, String encoding) throws SQLException {
        throw new SQLFeatureNotSupportedException("DESCRIBE is not supported in this release");
    }

    public String getTableName() {
        return "SQL";
    }

    public ColumnRef[] getColumnRefs() {
        return new ColumnRef[0];
    }

    public ObjectList indexInfo(int type, boolean unique, String encoding) {
        return new ObjectList(0);
    }

    public ResultColumn getResultColumn(int ordinal, ColumnRef column) {
        return new ResultColumn(null, null, ordinal, column.lookup(null), column, null);
    }
}
