/*
 * Lets a caller write its content into a BinaryBuffer, possibly failing with SQLException.
 */
package com.dorlafen.global;

import java.sql.SQLException;

public interface SqlCallback {
    void writeTo(BinaryBuffer bytes) throws SQLException;
}
