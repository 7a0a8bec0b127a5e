package com.dorlafen.global;

import java.sql.SQLException;

/**
 * A value that orders itself against another, with the caller's reference (a collation name or a
 * Comparer) passed along.
 */
public interface FileBase {
    int compareValue(Object other, Object reference) throws SQLException;
}
