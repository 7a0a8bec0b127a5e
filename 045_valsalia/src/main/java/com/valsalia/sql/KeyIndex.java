package com.valsalia.sql;

/**
 * An index of a table's keys, by which rows are found, added and removed (AbstractKeyIndex).
 */
public interface KeyIndex {
}
