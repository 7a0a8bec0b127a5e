package com.valsalia.expr;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * A call of a function that is neither built in nor registered, kept as its SQL text
 * (ExpressionUtil.createFunctionCall): it parses, and fails only when a row needs its value.
 */
public class PassThroughFunction implements Evaluable {
	private final String content;

	public PassThroughFunction(String content) {
		this.content = content;
	}

	/** The call's SQL text. */
	public String getContent() {
		return content;
	}

	@Override
	public Object evaluate(int languageId, String threadId) throws SQLException {
		throw SQLState.SQLException("The driver doesn't support function " + content + " now.", 213251);
	}

	@Override
	public int collate(int languageId) throws SQLException {
		evaluate(languageId, null);
		return 0;
	}

	@Override
	public StringBuffer appendTo(StringBuffer sb) {
		return sb.append(content);
	}

	/** Not known before evaluation (TypeUtil's -80298029). */
	@Override
	public int getType() {
		return -80298029;
	}

	@Override
	public String toString() {
		return content;
	}
}
