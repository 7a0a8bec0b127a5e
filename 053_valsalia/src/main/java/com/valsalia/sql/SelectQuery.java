package com.valsalia.sql;

import com.valsalia.global.ObjectList;

/**
 * One SELECT of a query, as SelectSource.create holds it: its columns, which
 * ExpressionParser.parseExpression reads the parsed expression from.
 */
class SelectQuery {
	ObjectList columns;

	SelectQuery(ObjectList columns) {
		this.columns = columns;
	}
}
