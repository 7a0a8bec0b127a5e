package com.valsalia.data;

import java.sql.SQLException;

/** A node around one expression (inner), which ColumnKeys' reference walks follow; its value is that expression's. */
public class Wrapper implements com.dorlafen.access.ValueSource, com.dorlafen.syntax.SyntaxNode {
	public Object inner;

	public Wrapper(Object inner) {
		this.inner = inner;
	}

	public Object readValue(int flags, String charset) throws SQLException {
		return RowUtil.convert(inner, flags, charset);
	}
}
