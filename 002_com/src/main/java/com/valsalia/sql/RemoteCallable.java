package com.valsalia.sql;

import java.sql.SQLException;

/** A prepared statement a server runs for a client: by the kind of run and its parameter values. */
public interface RemoteCallable {
    /** Runs the statement with the values; kind 74 queries, 76 updates, -80298029 executes. */
    Object[] runWith(int kind, Object[] parameters) throws SQLException;
}
