package com.valsalia.data;

import java.sql.SQLException;

/** A grouped expression: the value of its content (getContent), which ColumnKeys' reference walks enter. */
public class GroupExpression implements com.dorlafen.access.ValueSource, com.dorlafen.syntax.SyntaxNode {
	private final Object content;

	public GroupExpression(Object content) {
		this.content = content;
	}

	public Object getContent() {
		return content;
	}

	public Object readValue(int flags, String charset) throws SQLException {
		return RowUtil.convert(content, flags, charset);
	}
}
