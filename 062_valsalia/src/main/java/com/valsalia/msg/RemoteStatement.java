package com.valsalia.msg;

import java.sql.SQLException;

/**
 * A listener of transaction events: connections report their opening, commit and rollback,
 * tables their changes, under a type number (201 opened, 202 commit, 203 rollback, 300 and 301
 * table events, 1xx service events of the server).
 */
public interface RemoteStatement {
    void doTransaction(int sqlType, GetServerInterface sqlInfo) throws SQLException;
}
