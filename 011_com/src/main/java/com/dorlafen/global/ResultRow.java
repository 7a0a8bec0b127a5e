package com.dorlafen.global;

/**
 * A described result column whose name another column takes.
 */
public interface ResultRow {
    String getColumnName();
}
