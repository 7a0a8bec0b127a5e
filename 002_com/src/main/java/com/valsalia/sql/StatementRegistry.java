package com.valsalia.sql;

/**
 * Where a prepared statement gives back the parsed text it held when it closes
 * (ParameterizedStatement.close). Written from that caller (in no file): as the connection keeps
 * no parsed texts (RemoteConnection.getCachedResult parses anew), the statement's own is closed,
 * after its connection's delay when it still has one.
 */
class StatementRegistry {
    private StatementRegistry() {
    }

    /** The statement numbered statementId is done with state. */
    static void unregister(ParsedStatement state, int statementId) {
        state.close(state.connection == null ? -1 : state.connection.getOptions().delayedCloseMillis);
    }
}
