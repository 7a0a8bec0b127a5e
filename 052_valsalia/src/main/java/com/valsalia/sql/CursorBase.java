package com.valsalia.sql;

/**
 * Base of the statement nodes the parser actions build: the node's type code, which the
 * connection checks against the entry point (executeQuery or executeUpdate), its alias, the
 * text a comment statement shows and the subqueries registered in it.
 */
abstract class CursorBase {
	protected int type;

	protected String alias;

	/** The text a comment statement shows. */
	protected Object value;

	/** The subqueries registered at this statement's level. */
	protected WhereClause[] where;

	/** The subqueries' values registered at this statement's level. */
	protected SubqueryResult[] subquery;
}
