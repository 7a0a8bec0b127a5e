package com.valsalia.expression;

import com.valsalia.aggregate.Converter;

import java.sql.SQLException;

/**
 * A select-list term with its alias (missing from the first commit, written from ResultColumn,
 * which describes one as its term's column under the alias and compares it with a column by its
 * text): the term, its alias; its value and its text are the term's.
 */
public class AliasedExpression implements Expression {
	private Object expression;
	private String alias;

	public AliasedExpression(Object expression, String alias) {
		this.expression = expression;
		this.alias = alias;
	}

	public Object getExpression() {
		return expression;
	}

	public String getAlias() {
		return alias;
	}

	public Object getValue(int flags, String charset) throws SQLException {
		return Converter.convert(expression, flags, charset);
	}

	public StringBuffer appendValue(StringBuffer buffer) {
		return Converter.append(buffer, expression);
	}
}
