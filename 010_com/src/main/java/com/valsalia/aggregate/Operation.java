/*
 * Applies one opcode left to right across an operand list: evaluate folds the operands into a
 * running value, so operands a, b, c give op(op(a, b), c). Type, text and equality all come from
 * the opcode plus the operands, and operands[0] must exist. format builds SQL text by placing the
 * opcode's keyword between operands. appendTo and hashCode use the compare form of that text,
 * while toString uses the display form.
 */
package com.valsalia.aggregate;

import com.dorlafen.expression.Expression;
import com.dorlafen.global.ObjectUtil;
import com.valsalia.global.SQLID;
import com.valsalia.sql.common.ValueConverter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * Implements a combination of operation and operands.
 */

public class Operation implements Expression, TypedNode, Serializable
{
	public int opcode = -80298029;
	public Object[] operands = null;
	public Operation(int opcode1, Object[] operands1)
	{
		opcode = opcode1;
		operands = operands1;
	}
	@Override
	public Object clone()
	{
		return new Operation(opcode, ObjectUtil.copy(operands));
	}
	@Override
	public boolean equals(Object obj)
	{
		// NamedValue wrappers are unwrapped, however deeply nested, so an Operation equals a
		// NamedValue holding an equal Operation.
		while (obj instanceof NamedValue)
			obj = ((NamedValue) obj).getValue();
		if (obj instanceof Operation && opcode == ((Operation) obj).opcode)
		{
			Operation that = (Operation) obj;
			return ObjectUtil.arraysEqual(operands, that.operands, false);
		}
		else
			return false;
	}
	@Override
	public final Object evaluate(int rowNumber, String tableAlias) throws SQLException
	{
		Object
			v = Operators.evaluate(operands[0], rowNumber, tableAlias); // v is the starting value

		for (int i = 1; i < operands.length; i++)
		{
			Object operand = operands[i];
			Object v2 = Operators.evaluate(operand, rowNumber, tableAlias);
			v = Operators.evaluate(opcode, v, v2, rowNumber, tableAlias);
		}

		return v;
	}
	@Override
	public int evaluateCode(int rowNumber) throws SQLException
	{
		int type = getSqlType();
		return Operators.evaluateCode(type, operands, rowNumber, this);
	}
	@Override
	public String toString()
	{
		return format(new StringBuffer(), false).toString();
	}
	@Override
	public int hashCode()
	{
		return appendTo(new StringBuffer()).toString().hashCode();
	}
	@Override
	public StringBuffer appendTo(StringBuffer strbuf)
	{
		return format(strbuf, true);
	}
	private StringBuffer format(StringBuffer strbuf, boolean forCompare)
	{
		String expTosql = SQLID.getKeyword(opcode);
		int typecode = Operators.operatorTypeCode(opcode);
		ColumnSet.appendOperand(strbuf, typecode, operands[0], forCompare);
		for (int i = 1; i < operands.length; i++)
		{
			// these opcodes get a space on both sides of the keyword
			switch (opcode)
			{
				case 1042:
				case 1043:
					strbuf.append(' ');
			}
			strbuf.append(expTosql);
			switch (opcode)
			{
				case 1042:
				case 1043:
					strbuf.append(' ');
			}
			ColumnSet.appendOperand(strbuf, typecode, operands[i], forCompare);
		}
		return strbuf;
	}
	@Override
	public int getTypeCode()
	{
		return Operators.operatorTypeCode(opcode);
	}
	/**
	 * Returns true as soon as any single operand is a null literal.
	 */
	@Override
	public boolean isNullLiteral()
	{
		for (int i = 0; i < operands.length; i++)
		{
			if (Operators.isNullLiteral(operands[i]))
				return true;
		}
		return false;
	}
	@Override
	public final int getSqlType()
	{
		// Opcodes with a fixed result type return it directly. For the rest, the type is folded
		// across the operands the same way evaluate folds values, starting from operands[0].
		int ret = Operators.resultType(opcode);
		if (ret == -80298029)
		{
			ret = ValueConverter.getTypeCode(operands[0]);
			for (int i = 1; i < operands.length; i++)
			{
				ret = Operators.combineTypes(opcode, ret, ValueConverter.getTypeCode(operands[i]));
			}
		}
		return ret;
	}
	/**
	 * The stream holds the opcode, the operand count, then each operand, and readFields reads them
	 * back in that order.
	 */
	private void writeFields(ObjectOutputStream oos) throws IOException
	{
		oos.writeInt(opcode);
		oos.writeInt(operands.length);
		for (int i = 0; i < operands.length; i++)
			oos.writeObject(operands[i]);
	}
	private void readFields(ObjectInputStream ois) throws IOException, ClassNotFoundException
	{
		opcode = ois.readInt();
		operands = new Object[ois.readInt()];
		for (int i = 0; i < operands.length; i++)
			operands[i] = ois.readObject();
	}
}
