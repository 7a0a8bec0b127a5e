/*
 * Names a column and either holds a value, whose evaluation is passed to Operators, or a preset
 * constant from setPreset, which evaluate returns instead. Equality and hashing compare the text
 * produced by appendTo, so any two Expressions that render the same text are equal. Custom
 * serialization writes only ident, alias and value, so presetValue and bound are lost, and a
 * deserialized instance evaluates value again.
 */
package com.valsalia.aggregate;

import com.dorlafen.expression.Expression;
import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ObjectUtil;
import com.valsalia.sql.common.ValueConverter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * A value bound to a column reference, with an optional alias and an optional preset value.
 */
public class NamedValue implements Expression, Serializable
{
	private ColumnRef ident=null;
	private String alias=null;
	private Object value=null;
	private Object presetValue=null;
	/**
	 * Set only by setPreset. Once true, evaluate returns presetValue and isUnset reports false
	 * even when value is null.
	 */
	private boolean bound;

	public ColumnRef getIdent()
	{
		return ident;
	}
	public void setIdent(ColumnRef ident1)
	{
		ident = ident1;
	}
	public NamedValue(String column)
	{
		ident = new ColumnRef(column);
	}
	public NamedValue(ColumnRef column)
	{
		ident = column;
	}
	public String getAlias()
	{
		return alias;
	}
	public void setAlias(String alias1)
	{
		// An alias that just repeats the column name is ignored, leaving the previous alias in
		// place, while null always clears it.
		if (alias1==null || !ident.matchesName(alias1))
			alias = alias1;
	}
	public Object getValue()
	{
		return value;
	}
	public void setValue(Object val)
	{
		value = val;
	}
	/**
	 * Checks whether the value has not yet been set.
	 *
	 * @return boolean             true if the NamedValue is considered unset
	 */
	public boolean isUnset()
	{
		return value==null && !bound;
	}
	/**
	 * Sets the NamedValue to a constant value.
	 *
	 */
	public void setPreset(Object value)
	{
		presetValue = value;
		bound = true;
	}
	@Override
	public Object evaluate(int rowNumber, String tableAlias) throws SQLException
	{
		if (bound)
			return presetValue;
		return Operators.evaluate(value, rowNumber, tableAlias);
	}
	@Override
	public int evaluateCode(int rowNumber) throws SQLException
	{
		return Operators.evaluateCode(getValue(), rowNumber);
	}
	@Override
	public Object clone()
	{
		// The clone gets a new ColumnRef built from ident and ObjectUtil.copy of value.
		// presetValue and bound are not carried over.
		NamedValue clone = new NamedValue(new ColumnRef(ident));
		clone.alias = alias;
		clone.value = ObjectUtil.copy(value);
		return clone;
	}
	@Override
	public String toString()
	{
		if (ident==null && value!=null)
			return value.toString();
		else
			return ident.toString();
	}
	@Override
	public StringBuffer appendTo(StringBuffer strbuf)
	{
		// Renders the column while no value is set, otherwise the value. This text is also what
		// equals and hashCode compare.
		if (value==null)
			return Operators.appendValue(strbuf, ident);
		else
			return Operators.appendValue(strbuf, value);
	}
	@Override
	public int hashCode()
	{
		return appendTo(new StringBuffer()).toString().hashCode();
	}
	@Override
	public boolean equals(Object obj)
	{
		if (this==obj)
			return true;
		else
		if (obj instanceof Expression)
			return appendTo(new StringBuffer()).toString().equals(((Expression) obj).appendTo(new StringBuffer()).toString());
		else
			return false;
	}
	@Override
	public int getSqlType()
	{
		if (value != null)
			return ValueConverter.getTypeCode(value);
		else
			return -80298029; // unset
	}
	private void writeObject(ObjectOutputStream oos) throws IOException
	{
		oos.writeObject(ident);
		oos.writeObject(alias);
		oos.writeObject(value);
	}
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
	{
		ident = (ColumnRef) ois.readObject();
		alias = (String) ois.readObject();
		value = ois.readObject();
	}
}
