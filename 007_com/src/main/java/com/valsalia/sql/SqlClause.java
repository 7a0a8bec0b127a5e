package com.valsalia.sql;

import com.dorlafen.global.ExprList;

/**
 * A command that reads from a list of tables (SELECT, UPDATE): the tables are its target.
 */
abstract class SqlClause extends SqlCommand {
	/** The tables of the FROM list, the first being the one an UPDATE writes. */
	protected ExprList tables;

	protected Object getTarget() {
		return tables;
	}
}
