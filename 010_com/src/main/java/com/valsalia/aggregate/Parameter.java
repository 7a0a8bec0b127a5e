/*
 * Stands for the parameter at a given index and is resolved through a RowBuffer supplied by
 * setBindings. Until bindings are set, evaluate returns the Parameter itself, toString gives "?",
 * and appendTo gives "?" plus the index, or the literal if one is set. Equality and hashing
 * compare the appendTo text, so they change once bindings are attached.
 */
package com.valsalia.aggregate;

import com.dorlafen.expression.Expression;
import com.dorlafen.global.ColumnRef;
import com.valsalia.sql.common.ValueConverter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * Object which represents a parameter.
 */
public final class Parameter implements Expression, Serializable
{
	private static final long version = 2;

	private int index;
	private ColumnRef literal=null;
	/**
	 * Transient and not cloned, so copies and deserialized instances start without bindings.
	 */
	private transient RowBuffer bindings=null;

	public int getIndex()
	{
		return index;
	}
	public Parameter(int index)
	{
		this.index = index;
	}
	public ColumnRef getLiteral()
	{
		return literal;
	}
	public void setLiteral(ColumnRef x)
	{
		literal = x;
	}
	public void setBindings(RowBuffer v)
	{
		bindings = v;
	}
	@Override
	public Object evaluate(int rowNumber, String tableAlias) throws SQLException
	{
		// A NullPointerException, as thrown when bindings is null, makes evaluate return this
		// parameter unevaluated.
		try {
			return bindings.getValue(index);
		} catch (NullPointerException e) {
			return this;
		}
	}
	@Override
	public int evaluateCode(int rowNumber) throws SQLException
	{
		// Without bindings the parameter is sized as an unset value, as getSqlType types it.
		return Operators.evaluateCode(bindings==null ? null : bindings.getValue(index), rowNumber);
	}
	@Override
	public Object clone()
	{
		Parameter p = new Parameter(index);
		p.literal = literal;
		return p;
	}
	@Override
	public String toString()
	{
		// A bound null value gives a null string here, while appendTo writes "null".
		if (bindings==null)
			return "?";
		else if (bindings.getValue(index)==null)
			return null;
		else
			return bindings.getValue(index).toString();
	}
	@Override
	public StringBuffer appendTo(StringBuffer strbuf)
	{
		if (bindings==null)
		{
			if (literal==null)
				return strbuf.append("?"+index);
			else
				return Operators.appendValue(strbuf, literal);
		}
		else if (bindings.getValue(index)==null)
			return strbuf.append("null");
		else
			return Operators.appendValue(strbuf, bindings.getValue(index));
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
		else if (obj instanceof Expression)
			return appendTo(new StringBuffer()).toString().equals(((Expression) obj).appendTo(new StringBuffer()).toString());
		else
			return false;
	}
	@Override
	public int getSqlType()
	{
		// As in evaluate, a null bindings reference is caught and reported as the unset type code.
		try
		{
			return ValueConverter.getTypeCode(bindings.getValue(index));
		}
		catch (NullPointerException e)
		{
			return -80298029; // unset
		}
	}
	private void writeFields(ObjectOutputStream oos) throws IOException
	{
		oos.writeInt(index);
		oos.writeObject(literal);
	}
	private void readFields(ObjectInputStream ois) throws IOException, ClassNotFoundException
	{
		index = ois.readInt();
		literal = (ColumnRef) ois.readObject();
	}
}
