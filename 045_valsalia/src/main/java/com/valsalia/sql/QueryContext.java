package com.valsalia.sql;

/** The query a statement's query runs inside (DfPreparedStatement.executeQuery); no member is called. */
public interface QueryContext {
}
