/*
 * Gives a name or alias to a target expression: evaluate returns an override value once one is set
 * and otherwise evaluates the target. toString, appendTo, hashCode and equals work from the
 * target's SQL text, or from the name when there is no target. Serialization writes only name,
 * alias and target.
 */
package com.valsalia.aggregate;

import com.valsalia.sql.common.SqlTypes;
import com.valsalia.sql.ResultValue;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class NamedExpression implements Expression, Serializable, com.valsalia.collect.SqlTyped {
	private String name = null; // COLUMN: String

	private String alias = null;

	private Object target = null;

	private boolean hasOverride;

	private Object overrideValue = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public NamedExpression(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	/**
	 * Example: with name "ID", setAlias("id") keeps the current alias, since the comparison
	 * ignores case; a null alias is always stored.
	 */
	public void setAlias(String alias) {
		// an alias equal to the underlying name is not stored
		Object field;
		for (field = name; field instanceof NamedExpression; field = ((NamedExpression) field).name)
			;
		if (alias == null || field == null || !alias.equalsIgnoreCase(field.toString()))
			this.alias = alias;
	}

	public Object getTarget() {
		return target;
	}

	public void setTarget(Object target) {
		this.target = target;
	}

	/**
	 * From then on, evaluate returns re, even when it is null, instead of evaluating the target;
	 * clone does not copy it.
	 */
	public void setOverrideValue(Object re) {
		this.overrideValue = re;
		this.hasOverride = true;
	}

	public Object evaluate(int resultSet_index, String parserEncoding) throws SQLException {
		if (hasOverride)
			return overrideValue;
		else
			return ExprUtil.evaluate(target, resultSet_index, parserEncoding);
	}

	public int getDisplayType(int maxDisplayWidth) throws SQLException {
		return ExprUtil.getObjectSize(getTarget(), maxDisplayWidth);
	}

	public Object clone() {
		NamedExpression clone = new NamedExpression(name);
		clone.alias = alias;
		clone.target = ExprUtil.copy(target);
		return clone;
	}

	public String toString() {
		if (target instanceof ResultValue || name == null && target != null)
			return target.toString();
		else
			return name;
	}

	public StringBuffer appendTo(StringBuffer originalSql) {
		// 没有目标时输出小写的名字
		if (target == null)
			return originalSql.append(name.toLowerCase());
		else
			return ExprUtil.appendSql(originalSql, target);
	}

	public int hashCode() {
		return appendTo(new StringBuffer()).toString().hashCode();
	}

	/**
	 * Any Expression with the same appendTo text is equal, an AggregateFunction included, which
	 * matches hashCode.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		else if (obj instanceof Expression)
			return appendTo(new StringBuffer()).toString().equals(((Expression) obj).appendTo(new StringBuffer()).toString());
		else
			return false;
	}

	public int getSqlType() {
		// Without a target there is no type to ask SqlTypes for, so a fixed negative code is
		// returned.
		if (target != null)
			return SqlTypes.getSqlType(target);
		else
			return -80298029;
	}

	/******************************************************************************************
	 * serialization
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// readObject must read the same three fields in this order; hasOverride and overrideValue
		// are not written, so a deserialized instance evaluates its target.
		out.writeObject(name);
		out.writeObject(alias);
		out.writeObject(target);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		name = (String) in.readObject();
		alias = (String) in.readObject();
		target = in.readObject();
	}
}
