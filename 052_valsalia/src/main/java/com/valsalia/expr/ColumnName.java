/*
 * Named column reference that is bound later to an underlying expression through setExpr. evaluate
 * converts that expression for the given charset unless setOverride has pinned a value, and reset
 * removes the pin. equals and hashCode compare the rendered appendTo text, so any Expression that
 * renders the same text is equal. name, alias and expr are serialized; the override is not.
 */
package com.valsalia.expr;

import com.valsalia.sql.ColumnMeta2;
import com.valsalia.sql.common.SqlTypes;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public final class ColumnName implements Expression, Evaluable, Serializable {

	private String name = null;

	private String alias = null;

	private Object expr = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ColumnName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	/**
	 * An alias that matches the name ignoring case is not stored, which leaves the alias as it
	 * was; a null alias always clears it.
	 */
	public void setAlias(String alias) {
		Object name = this.name;
		while (name instanceof ColumnName) {
			name = ((ColumnName) name).name;
		}
		if (alias == null || !alias.equalsIgnoreCase(name.toString())) {
			this.alias = alias;
		}
	}

	public Object getExpr() {
		return expr;
	}

	public void setExpr(Object expr) {
		this.expr = expr;
	}

	public void reset() {
		overridden = false;
		value = null;
	}

	private boolean overridden;

	private Object value = null;

	public void setOverride(Object obj) {
		value = obj;
		overridden = true;
	}

	/**
	 * The override wins even when its value is null.
	 */
	public Object evaluate(int charSet, String charSetName)
			throws SQLException {
		if (overridden) {
			return value;
		} else {
			return ValueOps.convertValue(expr, charSet, charSetName);
		}
	}

	/**
	 * The size comes from the bound expression, not from the name.
	 */
	public int estimateSize(int charSet) throws SQLException {
		return ValueOps.objectSize(getExpr(), charSet);
	}

	public String toString() {
		// Shows the name while unbound or when expr is not a ColumnMeta2 and a name is set.
		// Otherwise the expr's text is shown.
		return (!(expr instanceof ColumnMeta2) && (name != null || expr == null)) ? name
				: expr.toString();
	}

	public StringBuffer appendTo(StringBuffer sb) {
		// While unbound, the name is written in upper case, so names that differ only in case
		// render, hash and compare the same.
		return (expr == null) ? sb.append(name.toUpperCase()) : ValueOps
				.appendValue(sb, expr);
	}

	public int hashCode() {
		return appendTo(new StringBuffer()).toString().hashCode();
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof Expression) {
			return appendTo(new StringBuffer()).toString().equals(
					((Expression) obj).appendTo(new StringBuffer()).toString());
		}
		return false;
	}

	public int sqlType() {
		// -80298029 marks a type that is not known yet
		return expr != null ? SqlTypes.getSqlType(expr)
				: -80298029;
	}

	/**
	 * @serialField name String
	 * @serialField alias String
	 * @serialField expr Object
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(name);
		out.writeObject(alias);
		out.writeObject(expr);
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		name = (String) in.readObject();
		alias = (String) in.readObject();
		expr = in.readObject();
	}

}
