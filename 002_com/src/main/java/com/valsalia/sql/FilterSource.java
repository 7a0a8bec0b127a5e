/*
 * Reports whether more input remains and how much, and fetches a value by type and name.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public interface FilterSource {
    boolean hasMore() throws SQLException;

    int getCount() throws SQLException;

    Object fetchValue(ResultValue target, int type, String name) throws SQLException;
}
