package com.valsalia.sql;

/**
 * An index as the query code sees it: its key columns, their offsets and names (AbstractIndex
 * gives them).
 */
public interface IndexDescriptor {
}
