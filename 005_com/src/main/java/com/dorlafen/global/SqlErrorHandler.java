/*
 * Handles an error code string together with a CharBuilder, and may throw SQLException.
 */
package com.dorlafen.global;

import java.sql.SQLException;

public interface SqlErrorHandler {
    void handle(CharBuilder s, String errorCode) throws SQLException;
}
