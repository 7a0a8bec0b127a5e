package com.valsalia.sql.common;

/**
 * Type of the entries that describe a table's record for the lock listing (RecordEntry: its
 * table, number, data and name). Written from RecordEntry, which implements it; no caller reads
 * an entry through this type.
 */
public interface RecordDescriptor {
}
