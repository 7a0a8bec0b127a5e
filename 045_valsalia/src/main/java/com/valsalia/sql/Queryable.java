package com.valsalia.sql;

import java.sql.SQLException;

/** A statement whose rows can be counted and searched by key. */
public interface Queryable {
    long countRecords(boolean quick) throws SQLException;

    /** Whether the current row's key is one the statement seeks. */
    boolean matchesKey(Object key) throws SQLException;

    boolean isAtEnd() throws SQLException;
}
