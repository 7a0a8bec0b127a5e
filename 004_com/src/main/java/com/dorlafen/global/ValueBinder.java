/*
 * Single-method callback over a Binder, DbValues and label that may throw SQLException.
 */
package com.dorlafen.global;

import java.sql.SQLException;

public interface ValueBinder {
    public void bind(Binder binder, DbValues dbValues, String label) throws SQLException;
}
