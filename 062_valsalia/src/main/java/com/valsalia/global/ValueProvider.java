package com.valsalia.global;

import java.sql.SQLException;

/**
 * What gives a value when it is read (missing from the first commit, written from ResultColumn,
 * which reads its value through one, and the expressions that are one): the value under the
 * connection's flags and charset.
 */
public interface ValueProvider {
    Object getValue(int flags, String charset) throws SQLException;
}
