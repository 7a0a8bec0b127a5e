package com.valsalia.sql;

/**
 * A parsed statement bound to a statement's parameters (CompiledSql.bind), as AbstractConnection
 * runs it: the tables its FROM names (from.tables), which decide whether a compiled command is
 * kept in the connection's cache, and the plan made for it (a query's QueryPlan, whose columns
 * PreparedStatementImpl.getMetaData describes). Written from AbstractConnection and
 * PreparedStatementImpl.
 */
abstract class BoundStatement {
	static final class From {
		Object[] tables;
	}

	final From from = new From();
	Object plan;
}
