package com.valsalia.sql;

/** An entry of a table's index for one key. */
public interface IndexRecord {
}
