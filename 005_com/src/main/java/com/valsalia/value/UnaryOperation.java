/*
 * Represents an operator applied to a single operand. getValue converts the operand to the
 * requested SQL type and applies the operator to it. count takes the operator's fixed result type
 * or else the operand's type. buildString places the symbol before or after the operand depending
 * on the code, and serves both toString and appendTo, which hashCode also uses.
 */
package com.valsalia.value;

import com.dorlafen.global.SqlConstants;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.resultset.TableSource;
import com.dorlafen.sql.SqlValues;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class UnaryOperation implements TableSource, ColumnInfo, Serializable {

	public int opCode = -80298029;
	public Object operand = null;

	public UnaryOperation(int opCode, Object operand) {
		super();
		this.opCode = opCode;
		this.operand = operand;
	}

	public Object clone() {
		return new UnaryOperation(opCode, ValueConverter
				.deepCopy(operand));
	}

	public boolean equals(Object x) {
		// Unwraps any chain of ColumnRef2 wrappers through their bound value before comparing, as
		// NaryOperation does.
		while (x instanceof ColumnRef2)
			x = ((ColumnRef2) x).getValue();
		if (!(x instanceof UnaryOperation))
			return false;
		if (opCode != ((UnaryOperation) x).opCode)
			return false;
		// normal comparison
		UnaryOperation b = (UnaryOperation) x;
		return ValueConverter.valuesEqual(operand, b.operand,
				false);
	}

	public final Object getValue(int sqlType, String acqID)
			throws SQLException {
		// The operand is converted to sqlType first and then passed to unaryOperation.
		return ExpressionOps.unaryOperation(opCode,
				ExpressionOps.convertValue(operand,
						sqlType, acqID));
	}

	public int resolve(int sqlType, int flags)
			throws SQLException {
		// The length is based on count(); the sqlType argument is not used.
		return ExpressionOps.computeLength(
				count(), operand, flags);
	}

	public String toString() {
		return buildString(new StringBuffer(), false).toString();
	}

	public int hashCode() {
		return appendTo(new StringBuffer()).toString().hashCode();
	}

	public StringBuffer appendTo(StringBuffer buffer) {
		return buildString(buffer, true);
	}

	private StringBuffer buildString(StringBuffer buffer,
			boolean simulate) {
		String opChars = SqlConstants
				.operatorSymbol(opCode);
		int priority = ExpressionOps
				.operatorPriority(opCode);
		// Codes 1026, 1057 and 1058 are prefixed with no space, 1076 and 1077 follow the operand,
		// and all others are prefixed with one space.
		switch (opCode) {
		// prefix operators written without a space
		case 1026:
		case 1057:
		case 1058:
		{
			buffer.append(opChars);
			return ExprNode.appendOperand(buffer, priority, operand,
					simulate);
		}
		// postfix operators
		case 1076:
		case 1077:

			ExprNode.appendOperand(buffer, priority, operand,
					simulate);
			// A postfix symbol beginning with a letter is separated from the operand by one space,
			// while a symbol beginning with punctuation is attached directly.
			if (Character.isLetter(opChars.charAt(0)))
				buffer.append(' ');
			return buffer.append(opChars);
		default:
			buffer.append(opChars);
			buffer.append(' ');
			return ExprNode.appendOperand(buffer, priority, operand,
					simulate);
		}
	}

	public int getPriority() {
		return ExpressionOps.operatorPriority(opCode);
	}

	public boolean isValid() {
		return ExpressionOps.containsUnresolved(operand);
	}

	public final int count() {
		int sqlType = ExpressionOps
				.functionResultType(opCode);
		// Without a fixed result type for the operator, the type comes from the operand's value.
		if (sqlType == -80298029)
			sqlType = SqlValues.getSqlType(operand);
		return sqlType;
	}

	private void writeFields(ObjectOutputStream o)
			throws IOException {
		// Writes the code and then the operand, the order that readFields reads them back in.
		o.writeInt(opCode);
		o.writeObject(operand);
	}

	private void readFields(ObjectInputStream o)
			throws IOException, ClassNotFoundException {
		opCode = o.readInt();
		operand = o.readObject();
	}

}
