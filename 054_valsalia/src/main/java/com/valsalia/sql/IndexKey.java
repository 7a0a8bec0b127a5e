package com.valsalia.sql;

/** A key of a table's index, as a table builds it for a key definition. */
public interface IndexKey {
}
