/*
 * Abstract type whose single method turns an object into a byte array, given a date format string.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public abstract class BinaryEncoder extends IndexInfo {
    public abstract byte[] encode(Object o, String dateFormat) throws SQLException;
}
