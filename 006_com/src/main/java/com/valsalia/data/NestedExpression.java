package com.valsalia.data;

import java.sql.SQLException;

/** A parenthesized expression: the value of its content, which ColumnKeys' reference walks enter. */
public class NestedExpression implements com.dorlafen.access.ValueSource, com.dorlafen.syntax.SyntaxNode {
	public Object content;

	public NestedExpression(Object content) {
		this.content = content;
	}

	public Object readValue(int flags, String charset) throws SQLException {
		return RowUtil.convert(content, flags, charset);
	}
}
