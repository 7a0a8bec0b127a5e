package com.valsalia.sql;

/**
 * A statement of the parse tree. type is its statement code, which the connection reads to pick
 * how the statement runs (2 CREATE option, 6 text flag, 7 sequence, 9 column, ...).
 */
abstract class BaseIndex {
	protected int type;
	/** The text that follows the statement, given back by a comment statement (190). */
	protected String text;
	/** The sub-selects of the statement's own level, as the parser gives them (TreeNode). */
	protected TreeNode[] nodes;
	/** The sub-query results of the statement's own level, beside their nodes, as the parser gives them. */
	protected SubqueryResult[] subqueries;
}
