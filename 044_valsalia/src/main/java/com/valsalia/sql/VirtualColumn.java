package com.valsalia.sql;

/**
 * A pseudo column whose value comes from the row's state rather than from stored data: the
 * _rowid_ and _LockFlag_ columns.
 */
public interface VirtualColumn {
}
