package com.dorlafen.msg;

/** A connection as the objects it opens see it. */
public interface Session extends ConnectionMessage {
    /** What the connection reports of itself through JDBC. */
    java.sql.DatabaseMetaData getMetaData() throws java.sql.SQLException;
}
