/*
 * Loads an object's data through a JDBC connection for the shared loader interface. request
 * carries the connection, the connection properties, and either an ObjectInfo or SQL text. When
 * the properties resolve to a catalog, the connection switches to it for the call and is switched
 * back afterwards, even on failure. An ObjectInfo is run once and copied into an in-memory
 * snapshot result set. SQL text is opened as a live cursor, and the result set keeps the statement
 * open.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

class QueryExecutor implements com.valsalia.concurrent.ObjectLoader {
    /**
     * Expects args[0] to be an AbstractConnection, args[1] ConnectionProperties and args[2] an
     * ObjectInfo or a String. Any other shape fails with a ClassCastException.
     */
    @Override
    public Object execute(String name, int tableNumber, Object request, int maxWaitTime, com.valsalia.concurrent.ConnectionConfig schema, Object connectionProperties) throws SQLException {
        Object[] args = (Object[]) request;
        AbstractConnection connection = (AbstractConnection) args[0];
        com.valsalia.sql.ConnectionProperties cp = (com.valsalia.sql.ConnectionProperties) args[1];
        // The current catalog is saved so the outer finally can restore it.
        String alternative = connection.getCatalog();
        String sc = com.valsalia.sql.ConnectionProperties.resolveCatalog(cp.getCatalogName(), cp.getSchemaName());
        if (sc != null) {
            connection.setCatalog(sc);
        }
        QueryResultSet srs;
        try {
            // Uses the JDBC constants for a scroll-insensitive, read-only statement.
            JdbcStatement statement = (JdbcStatement) connection.createStatement(1004, 1007);
            if (args[2] instanceof ObjectInfo) {
                ResultSet rs1 = (ResultSet) connection.executeStatement(statement, 65, connection.getCachedStatement(((ObjectInfo) args[2]).sql, false), new ColumnFilter());
                com.valsalia.sql.common.CachedResultSet crs;
                try {
                    // Copies the rows before rs1 and the statement are closed. An existing
                    // CachedResultSet is cloned, and other results are converted.
                    crs = rs1 instanceof com.valsalia.sql.common.CachedResultSet ? (com.valsalia.sql.common.CachedResultSet) ((com.valsalia.sql.common.CachedResultSet) rs1).clone() : ((ConfigurableSource) rs1).toCachedResultSet();
                } finally {
                    rs1.close();
                    statement.close();
                }
                return new SnapshotResultSet(name, cp.getSourceName(), crs, maxWaitTime, schema.storageMode, schema.refreshPolicy);
            }
            // The SQL text must parse so that its first command is a CreateViewCommand. Otherwise
            // the cast throws.
            StatementBase session = connection.getCachedStatement((String) args[2], false);
            CreateViewCommand query = (CreateViewCommand) session.query.commands.get(0);
            QueryCursor cursor = null;
            QueryState state = new QueryState(session);
            try {
                cursor = ColumnKeys.openCursor(0, null, query.viewOptions, state, statement.getFetchSize(), true, schema);
                // Timeout covering only result-set creation. See the existing comment below.
                com.valsalia.concurrent.ScheduledTask st = connection.createTimeout(statement.getQueryTimeout(), session.getSqlText());
                com.valsalia.sql.common.BaseResultSet data;
                try {
                    data = ColumnKeys.createResultSet(false, cursor, st, statement, statement.getMaxRows(), statement.getFetchSize(), false, false, schema);
                } finally {
                    // The timeout is cancelled once the result set exists or creating it fails, so it
                    // covers only opening the query.
                    st.cancel();
                }
                // On success the statement is not closed here. It stays owned by the returned
                // QueryResultSet.
                srs = new QueryResultSet(cp, query.sqlBuffer, data, statement, schema, schema.charSet);
            } catch (SQLException e) {
                // On failure the query state is released and the statement is closed. A close
                // error is attached to the original exception rather than replacing it.
                state.release(-1);
                try {
                    statement.close();
                } catch (SQLException closeError) {
                    e.addSuppressed(closeError);
                }
                throw e;
            } finally {
                // The cursor is released whether or not creation succeeded.
                if (cursor != null) {
                    cursor.release(-1);
                }
            }
        } finally {
            if (sc != null) {
                connection.setCatalog(alternative);
            }
        }
        return srs;
    }
}
