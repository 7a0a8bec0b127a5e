package com.valsalia.sql;

/**
 * A join of two table references in a FROM clause, as SqlParseActions builds it (missing from the
 * first commit, written from it): the left one (a table or a join before it), the right one, the
 * join's kind (the code of the token that named it), its flag (distinct, which a parenthesised
 * join sets as well) and its ON condition, null where it has none.
 */
class FunctionCall {
	protected Object left;
	protected Object right;
	protected int code;
	protected boolean distinct;
	protected Object filter;

	protected FunctionCall(Object left, Object right, int code, boolean distinct, Object filter) {
		this.left = left;
		this.right = right;
		this.code = code;
		this.distinct = distinct;
		this.filter = filter;
	}
}
