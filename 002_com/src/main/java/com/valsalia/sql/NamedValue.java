/*
 * Named constant expression: evaluate returns the held value whatever the row or locale, and the
 * display size comes from the type, or from the value when the type gives a negative size.
 * Identity is the lowercased name alone, so hashCode and equals ignore type and value, and equals
 * accepts any Expression whose appendTo text matches.
 */
package com.valsalia.sql;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

import com.valsalia.aggregate.Expression;
import com.valsalia.aggregate.ExprUtil;

public final class NamedValue implements Expression, Serializable {
	private String name = null;

	private int type;

	private Object value = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public NamedValue(String name, int type, Object value) {
		this.name = name;
		this.type = type;
		setValue(value);
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object evaluate(int p, String locale) throws SQLException {
		return value;
	}

	public int getDisplaySize(int locale) throws SQLException {
		int i = ExprUtil.getTypeSize(type);
		// For a negative type size the value itself is measured, with the locale passed along.
		if (i < 0)
			i = ExprUtil.getObjectSize(value, locale);
		return i;
	}

	/**
	 * Copies the value through ExprUtil.copy, so the clone does not share it with the
	 * original.
	 */
	public Object clone() {
		return new NamedValue(name, type, ExprUtil.copy(value));
	}

	public String toString() {
		return name;
	}

	public StringBuffer appendTo(StringBuffer buf) {
		// Lowercasing makes names that differ only in case equal and hash alike.
		return buf.append(name.toLowerCase());
	}

	public int hashCode() {
		return appendTo(new StringBuffer()).toString().hashCode();
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj instanceof Expression) {
			return appendTo(new StringBuffer()).toString().equals(
					((Expression) obj).appendTo(new StringBuffer())
							.toString());
		}
		return false;
	}

	public int getColumnType() {
		return type;
	}

	private void writeFields(ObjectOutputStream writer) throws IOException {
		writer.writeObject(name);
		writer.writeInt(type);
		writer.writeObject(value);
	}

	private void readFields(ObjectInputStream reader) throws IOException,
			ClassNotFoundException {
		name = (String) reader.readObject();
		type = reader.readInt();
		value = reader.readObject();
	}
}
