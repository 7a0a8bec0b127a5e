package com.valsalia.sql;

/**
 * Base of the statements the parser reduces: the type code (a SymbolID number), the name the
 * statement is labelled with, its SQL text, and the subqueries it holds.
 */
abstract class AbstractStatement {
	int type;
	String name;
	String sqlText;
	/** The subqueries collected at the statement's level, and their scopes; null for none. */
	SubqueryRef[] source;
	Placeholder[] placeholders;
}
