package com.valsalia.expr;

import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.util.SqlErrors;

import java.sql.SQLException;

/**
 * A column named in an expression, and the column it was bound to; its value is the column's
 * current value.
 */
public class Identifier extends Expression {
	private String name;
	private Object target;

	public Identifier(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The column the name was bound to, or null. */
	public Object getTarget() {
		return target;
	}

	public void setTarget(Object target) {
		this.target = target;
	}

	public Object evaluate(int mode, String charset) throws SQLException {
		if (target instanceof ColumnMeta) {
			return ((ColumnMeta) target).getValue();
		}
		throw SqlErrors.create("Column " + name + " isn't bound to a table.", 0x42000);
	}

	public String toString() {
		return name;
	}
}
