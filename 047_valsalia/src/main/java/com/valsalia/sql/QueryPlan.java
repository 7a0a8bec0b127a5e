package com.valsalia.sql;

/**
 * The plan made for a bound query (BoundStatement.plan): the columns of its result, which
 * PreparedStatementImpl.getMetaData describes. Written from PreparedStatementImpl.
 */
class QueryPlan {
	ColumnDefinition[] columns;
}
