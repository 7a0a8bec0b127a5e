/*
 * Holds a name, a type code and a value. evaluate returns the stored value whatever the arguments,
 * and identity rests on the lower-cased name alone.
 */
package com.valsalia.sql;

import com.valsalia.expr.Evaluable;
import com.valsalia.expr.ExpressionUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public final class NamedValue implements Evaluable, Serializable {
	private String name = null;
	private Object value = null;
	private int typeCode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public NamedValue(String name, int typeCode, Object value) throws SQLException {
		this.name = name;
		this.typeCode = typeCode;
		setValue(value);
	}

	public void setValue(Object value) throws SQLException {
		this.value = value;
	}

	@Override
	public Object evaluate(int st, String charset) throws SQLException {
		return value;
	}

	@Override
	public int collate(int w) throws SQLException {
		// A fixed length for typeCode wins; a negative result falls back to the length of the
		// current value under w.
		int index = ExpressionUtil.fixedLength(typeCode);
		if (index < 0) {
			index = ExpressionUtil.valueLength(value, w);
		}
		return index;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public StringBuffer appendTo(StringBuffer sb) {
		return sb.append(name.toLowerCase());
	}

	@Override
	public int hashCode() {
		return appendTo(new StringBuffer()).toString().hashCode();
	}

	/**
	 * Compares lower-cased renderings with any Evaluable, so names ID and id match; hashCode
	 * hashes the same text, which keeps the two consistent. Both need a non-null name.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj instanceof Evaluable)
			return appendTo(new StringBuffer()).toString()
					.equals(((Evaluable) obj).appendTo(new StringBuffer()).toString());
		else
			return false;
	}

	@Override
	public int getType() {
		return typeCode;
	}

	/**
	 * readState must read name, typeCode and value in the same order that writeState writes them.
	 */
	private void writeState(ObjectOutputStream out) throws IOException {
		out.writeObject(name);
		out.writeInt(typeCode);
		out.writeObject(value);
	}

	private void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
		name = (String) in.readObject();
		typeCode = in.readInt();
		value = in.readObject();
	}
}
