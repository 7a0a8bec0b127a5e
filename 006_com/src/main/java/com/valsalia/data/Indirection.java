package com.valsalia.data;

import java.sql.SQLException;

/** A reference to another expression (getTarget), whose value it gives; ColumnKeys' operand walk follows it. */
public class Indirection implements com.dorlafen.access.ValueSource, com.dorlafen.syntax.SyntaxNode {
	private final Object target;

	public Indirection(Object target) {
		this.target = target;
	}

	public Object getTarget() {
		return target;
	}

	public Object readValue(int flags, String charset) throws SQLException {
		return RowUtil.convert(target, flags, charset);
	}
}
