/*
 * Holds the constant FLAG, equal to 1, and a callback over an int and an object.
 */
package com.valsalia.global;

import java.sql.SQLException;

public interface FLAG {
    public static final int FLAG = 1;

    void accept(int i, Object obj) throws SQLException;
}
