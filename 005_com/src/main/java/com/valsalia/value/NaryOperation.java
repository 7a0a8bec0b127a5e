/*
 * Represents an operator applied across several operands, folding them from left to right.
 * getValue converts each operand to the requested SQL type and applies the operator to the running
 * result and the next operand. count takes the operator's fixed result type when ExpressionOps
 * gives one, and otherwise combines the operands' types pairwise. buildString renders the
 * expression for both toString and appendTo, and hashCode follows that rendering.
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

public class NaryOperation implements TableSource,
		ColumnInfo, Serializable {

	public int opCode = -80298029;
	public Object[] operands = null;

	public NaryOperation(int opCode, Object[] params) {
		super();
		this.opCode = opCode;
		operands = params;
	}

	public Object clone() {
		return new NaryOperation(opCode, (Object[]) ValueConverter
				.deepCopy(operands));
	}

	public boolean equals(Object x) {
		// Peels off any number of ColumnRef2 wrappers by their bound value, so a reference
		// wrapping an equal operation compares equal.
		while (x instanceof ColumnRef2)
			x = ((ColumnRef2) x).getValue();
		if (!(x instanceof NaryOperation))
			return false;
		if (opCode != ((NaryOperation) x).opCode)
			return false;
		// normal comparison
		NaryOperation b = (NaryOperation) x;
		return ValueConverter.arraysEqual(operands, b.operands,
				false);
	}

	public final Object getValue(int sqlType, String acqID)
			throws SQLException {
		// operands must hold at least one element, since operands[0] is read without a check; for
		// operands a, b and c the result is op(op(a, b), c), each operand converted before use.
		Object base = ExpressionOps.convertValue(
				operands[0], sqlType, acqID);
		for (int i = 1; i < operands.length; i++)
			base = ExpressionOps.applyOperator(opCode, base,
					ExpressionOps.convertValue(operands[i],
							sqlType, acqID), sqlType, acqID);
		return base;
	}

	public int resolve(int sqlType, int flags)
			throws SQLException {
		// The length is based on count(), not the sqlType passed in.
		return ExpressionOps.computeArrayLength(
				count(), operands, flags, this);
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

		ExprNode.appendOperand(buffer, priority,
				operands[0], simulate);
		for (int i = 1; i < operands.length; i++) {

			// special separators
			switch (opCode) {
			// Operator codes 1042 and 1043 get a space on each side of their symbol; every other
			// operator is written directly between its operands.
			case 1042:
			case 1043:
				buffer.append(' ');
				break;
			}
			buffer.append(opChars);
			switch (opCode) {
			case 1042:
			case 1043:
				buffer.append(' ');
				break;
			}

			ExprNode.appendOperand(buffer, priority,
					operands[i], simulate);
		}
		return buffer;
	}

	public int getPriority() {
		return ExpressionOps.operatorPriority(opCode);
	}

	public boolean isValid() {
		// Returns true as soon as one operand satisfies containsUnresolved, and false when none
		// does or the array is empty.
		for (int i = 0; i < operands.length; i++) {
			if (ExpressionOps
					.containsUnresolved(operands[i]))
				return true;
		}
		return false;
	}

	public final int count() {
		int sqlType = ExpressionOps
				.functionResultType(opCode);
		// When the operator has no fixed result type, the operand types are combined left to right
		// through resolveType, starting with the first operand's type.
		if (sqlType == -80298029) {

			sqlType = SqlValues
					.getSqlType(operands[0]);
			for (int i = 1; i < operands.length; i++)
				sqlType = ExpressionOps.resolveType(opCode,
						sqlType, SqlValues
								.getSqlType(operands[i]));
		}
		return sqlType;
	}

	private void writeFields(ObjectOutputStream o)
			throws IOException {
		// Writes the code, the operand count and then each operand, the order that readFields
		// reads them back in.
		o.writeInt(opCode);
		o.writeInt(operands.length);
		for (int i = 0; i < operands.length; i++)
			o.writeObject(operands[i]);
	}

	private void readFields(ObjectInputStream o)
			throws IOException, ClassNotFoundException {
		opCode = o.readInt();
		operands = new Object[o.readInt()];
		for (int i = 0; i < operands.length; i++) {
			operands[i] = o.readObject();
		}
	}
}
