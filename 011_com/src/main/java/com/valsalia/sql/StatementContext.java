package com.valsalia.sql;

/**
 * The statement a table writes rows for.
 */
public interface StatementContext {
}
