package com.valsalia.sql;

/**
 * A statement that reads rows of a table through column expressions.
 */
public interface StatementOwner extends CacheBase {
}
