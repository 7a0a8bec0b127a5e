package com.valsalia.sql;

/** Something a statement reads a value from (DfPreparedStatement.getValue). */
public interface ValueSource {
}
