/*
 * Models a one-operand operation as an operator code with a single operand. eval converts the
 * operand to the requested value type and lets ValueOps.unaryOperation apply the code. size falls
 * back to the operand's SQL type when the operator has no fixed result type. format places the
 * symbol before or after the operand by code, for toString and for the typed getKeyName used by
 * hashCode.
 */
package com.valsalia.expr;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class UnaryPredicate implements RecordSource, Expression,Serializable {
	public int type = -19720829;

	public Object value = null;

	protected UnaryPredicate(int operator, Object operand) {
		type = operator;
		value = operand;
	}

	public boolean equals(Object another) {
		// After unwrapping column references to their owner, the type must match and the operands
		// must be identical or equal.
		for (; another instanceof ColumnRef; another = ((ColumnRef) another).getOwner())
			;
		if ((another instanceof UnaryPredicate) && type == ((UnaryPredicate) another).type) {
			UnaryPredicate other = (UnaryPredicate) another;
			if (value == other.value || (value != null && value.equals(other.value))) {
				return true;
			}
		}
		return false;
	}

	public final Object eval(int value_type, String jdbc_version) throws SQLException {
		return ValueOps.unaryOperation(type, ValueOps.convertValue(value, value_type, jdbc_version), jdbc_version);
	}

	public int getValueLength(int value_type) throws SQLException {
		return ValueOps.getLength(this.size(), value, value_type);
	}

	public String toString() {
		return format(false);
	}

	public String getKeyName() {
		return format(true);
	}

	private String format(boolean withType) {
		String opstr = ValueOps.operatorSymbol(type);
		String l_str = ValueOps.formatOperand(ValueOps.operatorPrecedence(type), value, withType);

		// 0x13 and 0x14 put the symbol directly before the operand, 0x84 and 0x85 after it with a
		// space, and all others before it with a space.
		switch (type) { // format by operator type:
		case 0x13:
		case 0x14:
			return new StringBuffer().append(opstr).append(l_str).toString();
		case 0x84:
		case 0x85:
			return new StringBuffer().append(l_str).append(" ").append(opstr).toString();
		default:
			return new StringBuffer().append(opstr).append(" ").append(l_str).toString();
		}
	}

	public int hashCode() {
		return getKeyName().hashCode();
	}

	public int getType() {
		return ValueOps.operatorPrecedence(type);
	}

	public boolean isParameterized() {
		return ValueOps.isUnknown(value);
	}

	public final int size() {
		int result = ValueOps.operatorResultType(type);
		if (result == -19720829) {
			result = ValueOps.getSqlType(value);
		}
		return result;
	}

	private void writeTo(ObjectOutputStream out) throws IOException {
		out.writeInt(type);
		out.writeObject(value);
	}

	private void readFrom(ObjectInputStream in) throws IOException, ClassNotFoundException {
		type = in.readInt();
		in.readInt();
		value = in.readObject();
	}
}
