/*
 * A single-method callback that receives a StringBinder, a CharStringBuilder and a constants
 * prefix, and may throw SQLException.
 */
package com.dorlafen.global;

import java.sql.SQLException;

public interface StatementBinder {
    abstract public void execute(StringBinder binder, CharStringBuilder sb, String constantsPrefix) throws SQLException;
}
