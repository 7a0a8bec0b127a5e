package com.valsalia.xml.parse;

import com.dorlafen.global.ObjectStack;
import com.dorlafen.parser.LRParser;
import com.dorlafen.parser.ParseNode;
import com.valsalia.xml.WrappedNode;

import java.sql.SQLException;

/**
 * Stand-in for the XML grammar's reduce actions, which are in no file: the grammar's tables are empty in this
 * release, so no rule number is known and each is refused, as an action table's unknown number is.
 */
class ParserActions {
	DocumentParser parser;

	WrappedNode document;

	ParseNode doAction(int rule, LRParser p, ObjectStack stack, int top) throws SQLException {
		throw new SQLException("Invalid action number found in internal parse table");
	}
}
