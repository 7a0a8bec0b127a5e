/*
 * Receives a value together with an int mode, and accepting it may throw SQLException.
 */
package com.valsalia.global;

import java.sql.SQLException;

public interface ValueSink {
    public static final int MODE_ONE = 1;
    public void accept (int mode, Object v) throws SQLException;
}
