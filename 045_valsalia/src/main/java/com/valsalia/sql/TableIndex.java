package com.valsalia.sql;

/** An index of a table's file, as the table hands it out by position (AccessTableHandle.getColumnInfo); no member is called. */
public interface TableIndex {
}
