package com.valsalia.sql;

import com.dorlafen.global.ObjectStack;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseNode;

import java.sql.SQLException;

/**
 * Stand-in for the semantic actions of the SQL grammar, which are not in this part (its parse
 * tables are empty strings as well). With empty tables no rule is reduced; a reduction reports
 * the rule it would need.
 */
class ParserActions {
	ParserContext context;

	ParseNode dispatchAction(int rule, LRParser parser, ObjectStack stack, int top) throws SQLException {
		throw SqlErrors.createSqlException("Syntax error: no action for SQL rule " + rule, 270336);
	}
}
