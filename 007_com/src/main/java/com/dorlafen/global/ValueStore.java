package com.dorlafen.global;

import java.sql.SQLException;

/** ValueUtil kept sorted, so that they can be searched (ArgumentUtil.searchStore). */
public interface ValueStore {
    int size();

    Object get(int index);

    /** The values in order, as an array. */
    Object[] toArray();

    /** Adds a value at its sorted place, once. */
    void add(Object value, String encoding) throws SQLException;
}
