package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A value that a query of its own gives, as the SQL parser builds it (NodeFactory) from the query's text: a row of
 * as many values as the columns it is set to (WordTable, ResultSetTable). Running its query takes the parser, whose
 * grammar tables are empty in this release, so it stops there.
 */
public class ExprNode {

	/** The SQL text of its query. */
	protected final String sourceText;

	public ExprNode(String sourceText) {
		this.sourceText = sourceText;
	}

	/** The values its query gives for a group of the number of columns given. */
	public Object evaluate(int width, int mode, String encoding) throws SQLException {
		throw BaseConnection.unparsed(sourceText);
	}
}
