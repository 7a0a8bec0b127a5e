package com.valsalia.sql;

/**
 * An updatable table as a statement opened it, through which the table resolves the columns and
 * indexes the statement names.
 */
public abstract class ColumnResolver {
}
