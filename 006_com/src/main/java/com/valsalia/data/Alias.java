package com.valsalia.data;

import java.sql.SQLException;

/** A select item under its alias, the node a label's DbValue holds: the value of the expression it names (ref), which ColumnKeys' reference walks follow and replace. */
public class Alias implements com.dorlafen.access.ValueSource, com.dorlafen.syntax.SyntaxNode {
	public Object ref;

	public Alias(Object ref) {
		this.ref = ref;
	}

	public Object readValue(int flags, String charset) throws SQLException {
		return RowUtil.convert(ref, flags, charset);
	}
}
