package com.valsalia.data;

import com.dorlafen.expr.Expression;
import com.dorlafen.global.KeyWrapper;
import com.dorlafen.global.ErrorFactory;

import java.sql.SQLException;

/**
 * A parameter marker of a statement (? or a named one): its 0-based position among the
 * statement's parameters, its name when it has one, and the value bound at that position in the
 * statement's parameter buffer.
 */
public class Parameter implements Expression, com.dorlafen.syntax.SyntaxNode {
	private final int position;
	private KeyWrapper key;
	private transient ParameterBuffer buffer;

	public Parameter(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public void setKey(KeyWrapper key) {
		this.key = key;
	}

	public KeyWrapper getKey() {
		return key;
	}

	/** Reads its value from the buffer's current row from now on. */
	public void bind(ParameterBuffer buffer) {
		this.buffer = buffer;
	}

	public Object readValue(int sqlType, String charset) throws SQLException {
		if (buffer == null || buffer.valueRows == null) {
			throw ErrorFactory.create("A sql with ? can not run directly.", 213250);
		}
		return buffer.valueRows[buffer.rowIndex][position];
	}

	public StringBuffer appendTo(StringBuffer text) {
		return key == null ? text.append('?') : text.append(':').append(key.asString());
	}

	public String toString() {
		return appendTo(new StringBuffer()).toString();
	}
}
