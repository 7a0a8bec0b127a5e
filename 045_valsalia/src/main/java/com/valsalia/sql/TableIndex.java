package com.valsalia.sql;

/** An index of a table's file, as the table hands it out by position (AccessTable2.getColumnInfo); no member is called. */
public interface TableIndex {
}
