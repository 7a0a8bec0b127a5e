package com.valsalia.sql;

import java.sql.SQLException;

/**
 * An update value worked out from the row's current value, such as col = col + 1.
 */
public interface RangeValue {
    /** The new value, given the row's current value kind and the charset. */
    Object expand(int currentIndex, int opening, String charset) throws SQLException;
}
