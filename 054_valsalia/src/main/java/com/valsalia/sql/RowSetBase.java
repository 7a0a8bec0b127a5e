package com.valsalia.sql;

import com.valsalia.sql.common.QuerySource;

/**
 * A result over a table: it reads the table's rows (a RowSource) and is the query its columns
 * come from.
 */
public abstract class RowSetBase extends RowSource implements QuerySource {
}
