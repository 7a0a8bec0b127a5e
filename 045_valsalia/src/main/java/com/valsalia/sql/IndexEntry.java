package com.valsalia.sql;

/** An index in a table's index map that is no index of the table's file: how wide its keys are. */
public interface IndexEntry {
    int getBitSize();
}
