package com.valsalia.sql;

/**
 * A query whose result columns (ResultRow) are built from the columns of its tables.
 */
public abstract class QueryNode {
}
