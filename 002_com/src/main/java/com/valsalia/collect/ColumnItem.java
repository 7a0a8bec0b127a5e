package com.valsalia.collect;

/** What sql.common.ColumnInfo is as an item of a column list; no caller reaches a member through it. */
public interface ColumnItem {
}
