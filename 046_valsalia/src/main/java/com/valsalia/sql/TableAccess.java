package com.valsalia.sql;

/**
 * What opening a table hands a statement: a cursor over its records (RecordBase) or over the rows
 * of a read-only table (RecordSet).
 */
public interface TableAccess {
}
