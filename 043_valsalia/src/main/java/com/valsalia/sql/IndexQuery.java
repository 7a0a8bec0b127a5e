package com.valsalia.sql;

/**
 * A query that a table builds for one of its indexes (createIndexQuery) and is handed back to
 * match or scan that index.
 */
public abstract class IndexQuery {
}
