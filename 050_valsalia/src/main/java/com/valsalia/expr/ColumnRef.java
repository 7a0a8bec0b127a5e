package com.valsalia.expr;

import com.valsalia.sql.ByteSource;

import java.sql.SQLException;

/**
 * A name no source of a statement has, read as a column of the statement's default table
 * (CompiledSql.lookupColumn): the named column of the source it is bound to (ExpressionBinder2).
 */
public class ColumnRef implements Evaluable {
	private final String name;
	private Object source;

	public ColumnRef(String name) {
		this.name = name;
	}

	public void bind(Object source) {
		this.source = source;
	}

	@Override
	public Object evaluate(int languageId, String threadId) throws SQLException {
		return source instanceof ByteSource ? ((ByteSource) source).readValue(name) : null;
	}

	@Override
	public int collate(int languageId) throws SQLException {
		return 0;
	}

	@Override
	public StringBuffer appendTo(StringBuffer sb) {
		return sb.append(name);
	}

	@Override
	public int getType() {
		return java.sql.Types.OTHER;
	}
}
