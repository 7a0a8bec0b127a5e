package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * A query with the names its result's columns take, as QueryExecutor opens a named query's rows
 * by it: the query, and the column names (null keeps the query's own); only the SQL parser, whose
 * tables are empty, would make one.
 */
class QueryInfo extends AbstractWriter {
	protected AbstractWriter query;
	protected ObjectArrayList resultColumns;
}
