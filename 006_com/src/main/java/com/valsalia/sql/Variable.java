package com.valsalia.sql;

import com.dorlafen.global.KeyWrapper;
import com.valsalia.data.RowUtil;

import java.sql.SQLException;

/**
 * A variable of a connection: its name, SQL type code and value, kept in the session's cache by
 * its name (DECLARE, SET).
 */
public class Variable {
	private final KeyWrapper key;
	private final int typeCode;
	private Object value;

	public Variable(KeyWrapper key, int typeCode, Object value) {
		this.key = key;
		this.typeCode = typeCode;
		this.value = value;
	}

	public KeyWrapper getKey() {
		return key;
	}

	public int getTypeCode() {
		return typeCode;
	}

	public Object getValue() {
		return value;
	}

	/** The value read as an expression would be (a value source is evaluated). */
	public Object getValue(int flags, String charset) throws SQLException {
		return RowUtil.convert(value, flags, charset);
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String toString() {
		return key.asString();
	}
}
