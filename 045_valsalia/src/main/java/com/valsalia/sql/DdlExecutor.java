package com.valsalia.sql;

import com.valsalia.expr.Operand;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/** Runs the DDL statements of sequences and indexes that the statement engine plans; not in this release. */
class DdlExecutor {
    static int alterTable(AbstractConnection connection, boolean ifNotExists, Object table, Object options) throws SQLException {
        throw new SQLFeatureNotSupportedException("ALTER SEQUENCE is not supported in this release");
    }

    static int renameTable(AbstractConnection connection, Object table, Object options) throws SQLException {
        throw new SQLFeatureNotSupportedException("RENAME is not supported in this release");
    }

    static int dropIndex(AbstractConnection connection, boolean ifExists, Object target) throws SQLException {
        throw new SQLFeatureNotSupportedException("DROP INDEX is not supported in this release");
    }
}
