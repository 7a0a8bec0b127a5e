package com.dorlafen.global;

import java.sql.SQLException;

/**
 * Takes text as it is written: the builder's chars are bound in the given charset and the builder
 * is emptied.
 */
public interface StringBinder {
    void bindString(CharStringBuilder value, String charset) throws SQLException;
}
