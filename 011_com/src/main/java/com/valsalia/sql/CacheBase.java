package com.valsalia.sql;

/**
 * The owner of a statement's column expressions: it gives them the row they read.
 */
public interface CacheBase {
    /** The current row's values. */
    Object getRow();
}
