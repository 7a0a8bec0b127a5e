package com.valsalia.sql;

import com.valsalia.global.NameList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.QualifiedName;

import java.sql.SQLException;

/**
 * SHOW and DESCRIBE. A plain stand-in: these requests come only from the SQL parser, whose
 * tables are empty in this release, so none reaches it; each method refuses.
 */
final class SchemaCommands {
    private SchemaCommands() {
    }

    private static SQLException noParser() {
        return SQLState.SQLException("SQL statements can't run: the SQL parser's tables are empty in this release.", 270337);
    }

    static int execute(BaseConnection connection, QualifiedName target, NameList pattern) throws SQLException {
        throw noParser();
    }

    static int execute(BaseConnection connection, boolean option, QualifiedName target, NameList pattern) throws SQLException {
        throw noParser();
    }

    static int execute(BaseConnection connection, boolean option, QualifiedName target) throws SQLException {
        throw noParser();
    }
}
